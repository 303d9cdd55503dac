/*
 * Represents host data attached to a ticket. It adds no state beyond a fixed identifier, which it
 * reports through its override of getIdentifier. It also publishes string constants that name host
 * and asset attributes.
 */
package net.talvomex.rssp.ticketing.service.entity;

/**
 * Host class attributes for Host object.
 */
public class TicketHost extends TicketAppendedData
{
  /**
   * Every instance holds the same value, so getIdentifier reports "HOST" for each TicketHost.
   */
  private final String IDENTIFIER = "HOST";
  
  public static final String TICKET_ID = "Ticket ID";
  public static final String HOST_ID = "Host ID";
  public static final String HOST_IP_ADDRESS = "IP Address";
  public static final String HOST_DNS_NAME = "DNS Name";
  public static final String HOST_NB_DOMAIN = "NB Domain";
  /**
   * Several labels differ only in spacing, such as "OS Name" here and "OSName" in OS_NAME. They
   * are distinct strings and do not match each other when compared.
   */
  public static final String HOST_OS_NAME = "OS Name";
  public static final String HOST_OS_VERSION = "OS Version";
  public static final String HOST_COMMENTS = "Comments";
  public static final String HOST_OWNER = "Owner";
  public static final String ASSET_ID = "AssetID";
  public static final String ASSET_CRITICALITY = "Criticality";
  public static final String ASSET_OWNER_ID = "AssetOwnerID";
  public static final String ASSET_OWNER = "AssetOwner";
  public static final String INVENTORY_TAG = "Inventory Tag";
  public static final String IPV6_DISPLAY_STRING = "IPV6 Address";
  
  /** The Network InterfaceID **/
  public static final String NETWORK_INTERFACE_ID = "NetworkInterfaceID";
  
  /** The Host Name */
  public static final String HOST_NAME = "HostName";
  
  /** The Domain */
  public static final String DOMAIN = "Domain";
  
  /** The OS Name */
  public static final String OS_NAME = "OSName";
  
  /** The Protection */
  public static final String PROTECTION = "Protection";

  /** The Asset Function ID */
  public static final String ASSET_FUNCITON_ID = "AssetFunctionID";
  
  /**
   * The Asset Function 
   */
  public static final String ASSET_FUNCTION = "Function";
  
  public TicketHost()
  {
  }
  
  @Override
  public String getIdentifier()
  {
    return IDENTIFIER;
  }
}
