package net.talvomex.rssp.cas.server;

import java.util.HashMap;
import java.util.Set;

import net.talvomex.rssp.cas.client.MalformedCAInfo;
import net.talvomex.util.StringUtil;

/**
 * The Class CAInfo.
 */
public class CAInfo 
{

  //----------------------------------------------------------------------------
  // DECLARATIONS
  //----------------------------------------------------------------------------

  // Example of the lines a CAInfo is built from:
  // FilterID=1018#35802#0
  // AlertDateTime=1096392415
  // SensorIPAddress=10.3.42.220
  // SensorRoleID=552
  // SensorName=XPE-SensorHost-041340
  // SourceIPAddress=10.3.24.160
  // Source_Port=1024
  // DestinationIPAddress=10.3.24.245
  // DestPort=50882
  // ComponentTypeID=553
  // IpFragTooMany=ON
  // Action=1
  // Priority=2
  // VLANTag=0
  // PhysicalPort=<NONE>
  // Protocol=6
  // Direction=IP_Protocol__Unknown
  // Layer=IPLayer

  /** The filter id. */
  public static final String FilterID = "filterId";
  
  /** The event type rule. */
  public static final String EVENT_TYPE_RULE = "event";
  
  /** The component type rule. */
  public static final String COMPONENT_TYPE_RULE = "component";

  /** CAInfo banner element for Alert date/time. */
  public static final String AlertDateTime       = "AlertDateTime";
  
  /** The Alert time precision. */
  public static final String AlertTimePrecision  = "AlertTimePrecision";
  
  /** The Vulnerability status. */
  public static final String VulnStatus          = "VulnStatus";
  
  /** The Priority. */
  public static final String Priority            = "Priority";
  
  /** The Alert Type. */
  public static final String AlertType           = "AlertType";
  
  /** The Action. */
  public static final String Action              = "Action";
  
  /** The Protocol. */
  public static final String Protocol            = "Protocol";
  
  /** The Destination ip address. */
  public static final String DestinationIPAddress   = "DestinationIPAddress";
  
  /** The Sensor ip address. */
  public static final String SensorIPAddress     = "SensorIPAddress";
  
  /** The source ip address. */
  public static final String SourceIPAddress     = "SourceIPAddress";
  
  /** The Product id. */
  public static final String ProductID           = "ProductID";
  
  /** The Object type. */
  public static final String ObjectType          = "ObjectType";
  
  /** The VLAN tag. */
  public static final String VLANTag             = "VLANTag";
  
  /** The Physical port. */
  public static final String PhysicalPort        = "PhysicalPort";

  /** The sensor role id. */
  public static final String SENSOR_ROLE_ID       = "SensorRoleID";
  
  /** The new status id. */
  public static final String NEW_STATUS_ID        = "NewStatusID";
  
  /** The last contact time. */
  public static final String LAST_CONTACT_TIME    = "LastContactTime";
  
  /** The old status id. */
  public static final String OLD_STATUS_ID        = "OldStatusID";
  
  /** The Component type. */
  public static final String ComponentType    = "ComponentType";
  
  /** The Component type id. */
  public static final String ComponentTypeID    = "ComponentTypeID";

  /** Source port */
  public static final String SOURCE_PORT        = "SourcePort";
  /**
   * The client spelling of the source port key, distinct from SOURCE_PORT.
   */
  public static final String SOURCE_PORT_CLIENT = "Source_Port";
  
  /** Map of CAInfo elements. */
  protected HashMap<String, String> elements;
   
  /** Type of CAInfo. */
  private String infoType;    

  //----------------------------------------------------------------------------
  // CONSTRUCTORS
  //----------------------------------------------------------------------------

  /**
   * Instantiates a new cA info.
   * 
   * @param type the type
   */
  public CAInfo(String type)
  {
    elements = new HashMap<String, String>();
    infoType = type;
  }    
  
  //----------------------------------------------------------------------------
  // ATTRIBUTES
  //----------------------------------------------------------------------------

  public String getInfoType()
  {
    return infoType;
  }//getInfoType()


  //----------------------------------------------------------------------------
  // OPERATIONS
  //----------------------------------------------------------------------------
  
  /**
   * Adds the attribute to CAInfo's list of attributes.
   * 
   * @param aLine one line of CAInfo text from the XML file, in the form: "key=value".
   */
  public void addAttribute(String aLine)
  {
    try
    {
      if(elements == null)
      {
        elements = new HashMap<String, String>();
      }
      if(StringUtil.isNullOrEmpty(aLine))
      {
        return;
      }
      // The line is split only at the first '=', so the value may itself contain '=' signs, e.g.
      // "a=b=c" gives key "a", value "b=c". A line with no '=' is ignored.
      String[] attributes = StringUtil.stripCRLF(aLine).split("=", 2);
      if(attributes != null && attributes.length == 2)
      elements.put(attributes[0], attributes[1]);
  
    }catch(Exception e){throw new MalformedCAInfo(aLine, e);}
     
  }//addAttribute(String)
  
  /**
   * Generate a CAEvent from this CAInfo's elements and process it.
   * 
   * @return true, if successful
   */
  public boolean generateCAEvents()
  {
    // The id comes from the "filterId" key. The sample lines show "FilterID", which would not
    // match this lowercase key, leaving the id null.
    CAEvent caEvent = new CAEvent(elements.get("filterId"), getInfoType());
    Set<String> keySet = elements.keySet();
    for (String key : keySet)
    {
      // filterId becomes the event id and is not copied as an attribute.
      if (!"filterId".equals(key))
      {
        caEvent.addAttribute(key, elements.get(key));
      }
    }
     caEvent.process();
     // Always returns true; failures inside processing surface only as exceptions.
     return true;
  }//generateCAEvents()

    
}//CAInfo
