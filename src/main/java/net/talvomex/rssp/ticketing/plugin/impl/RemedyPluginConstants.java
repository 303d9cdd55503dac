package net.talvomex.rssp.ticketing.plugin.impl;

/**
 * Constants for Remedy plugin
 *
 */
public class RemedyPluginConstants 
{
	  // Remedy ticket type for the agent management schema
	  public static final String TICKET_TYPE_AGENT = "Agent";
	
	  // Ticket type for the asset plugin
	  public static final String TICKET_TYPE_ASSET = "Asset";
	
	  // Ticket type for the sensor data collection plugin
	  public static final String TICKET_TYPE_SENSORDATA = "SensorData";
	
	  // Ticketing constant for the ticket id data item.
	  public static final long REMEDY_FIELD_ID_TICKET_ID = 1;
	
	  // Ticketing constant for the ticket field id for submitter
	  public static final long REMEDY_FIELD_ID_SUBMITTER = 2;
	  
	  // Ticketing constant for the ticket field id for remedy create date 	  
	  public static final long REMDY_FIELD_ID_CREATE_DATE = 3;
	  
	  // Ticketing constant for the ticket id for the assigned to field	  
	  public static final long REMEDY_FIELD_ID_ASSIGNEDTO = 4;
	  
	  // Ticketing constant for the ticket field id for last modified by/user  
	  public static final long REMEDY_FIELD_ID_LAST_MODIFIED_BY = 5;
	  
	  // Ticketing constant for the modified date field	  
	  public static final long REMEDY_FIELD_ID_MODIFIED_DATE = 6;
	  
	  // Ticketing constant for the status field 	  
	  public static final long REMEDY_FIELD_ID_STATUS = 7;
	
	  // Ticketing constant for the synopsis field	  
	  public static final long REMEDY_FIELD_ID_SUMMARY = 8;


	  
	  /**
	   *	Remedy Form Keynames
	   *	This variables are used to build the Ticketing Forms 
	   *	with their respective fields
	   *
	   */

	  // Remedy plugin constant for the ticket form.
	  public static final String KEY_NAME_FORM_TICKET = "Ticket";
	  
	  // Schema for the agent
	  public static final String KEY_NAME_FORM_AGENT = "Agent";

	  // Schema for the asset 
	  public static final String KEY_NAME_FORM_ASSET = "Asset";
	  
	  // Schema for the sensor data
	  public static final String KEY_NAME_FORM_SENSORDATA = "SensorData";

	  // Schema for the custom data
	  public static final String KEY_NAME_FORM_CUSTOMDATA = "CustomData";

	  // Schema for the senor data AVP
	  public static final String KEY_NAME_FORM_SENSORDATA_AVP = "SensorDataAVP";

	  
	  
	  
	  /**
	   *	Remedy Field Keynames
	   *	This variables are used to build the ticketing 
	   *	fields.
	   *
	   */
	 
	  //The key name for the synopsis field
	  public static final String KEY_NAME_FILED_SYNOPSIS = "Synopsis";

	  //The key name for the status field
	  public static final String KEY_NAME_FIELD_STATUS = "Status";		  	
	  
	  
	 //
	 // Friendly fields of the TASK Ticketing Form
	 //
	  
	  //The key name for the responsibility field
	  public static final String KEY_NAME_FIELD_RESPONSIBILITY= "Responsibility";

	  //The key name for the due date field
	  public static final String KEY_NAME_FIELD_DUEDATE= "DueDate";

	  //The key name for the priority field
	  public static final String KEY_NAME_FIELD_PRIORITY= "Priority";
	  
	  
	  //Required fields of the TASK Ticketing Form
	  
	  //The key name for the ticket id
	  public static final String KEY_NAME_FIELD_TICKET_ID = "TicketID";
	  
	  //The key name for the custom field
	  public static final String KEY_NAME_FIELD_CUSTOM_FIELD_NAME = "CustomFieldName";
	  
	  //The key name for the custom data
	  public static final String KEY_NAME_FIELD_CUSTOM_FIELD_DATA = "CustomFieldData";
	  
	  /**
	   * Key name for the full custom field data field.
	   */
	  public static final String KEY_NAME_FIELD_FULL_CUSTOM_FIELD_DATA = "FullCustomFieldData";
	  
	  
	  // The Required fields of the Asset Ticket
	  
	  //The key name for the DNS name
	  public static final String KEY_NAME_FIELD_DNS_NAME = "DNSName";
	  
	  //The key name for the field ticket type
	  public static final String KEY_NAME_FIELD_TICKET_TYPE = "TicketType";
	  
	  //The key name for the custom data number
	  public static final String KEY_NAME_FIELD_CUSTOM_DATA_NUMBER = "NumberOfCustomData";
	  
	  
	  //The Required fields of the Agent Ticket

	  //The key name for the agent type
	  public static final String KEY_NAME_FIELD_AGENT_TYPE = "AgentType";
	  
	  //The key name for the agent name
	  public static final String KEY_NAME_FIELD_AGENT_NAME = "AgentName";
	  
	  //The key name for the version field
	  public static final String KEY_NAME_FIELD_VERSION = "Version";
	  
	  //The key name for the host IP field	  
	  public static final String KEY_NAME_FIELD_HOSTIP = "HostIP";
	  
	  //The key name for the actions field
	  public static final String KEY_NAME_FIELD_ACTIONS = "Actions";
	  
	  //The key name for the last contact field
	  public static final String KEY_NAME_FIELD_LAST_CONTACT = "LastContact";
	  
	  //The key name for the agent status field
	  public static final String KEY_NAME_FIELD_AGENT_STATUS = "Status";
	  
	  //The key name for the XPU status field
	  public static final String KEY_NAME_FIELD_XPU_STATUS = "XPUStatus";
	  
	  //The key name for the policy field
	  public static final String KEY_NAME_FIELD_POLICY = "Policy";				
	  
	  //The key name for the get policy from field
	  public static final String KEY_NAME_FIELD_GET_POLICY_FROM = "GetPolicyFrom";
	  
	  //The key name for the event manager field
	  public static final String KEY_NAME_FIELD_EVENT_MANAGER = "EventManager";
	  
	  //The Required fields of the Asset Ticket

	  //The key name for the host DNS field
	  public static final String KEY_NAME_FIELD_HOST_DNS = "HostDNS";
	  
	  //The key name for the NetBIOS name
	  public static final String KEY_NAME_FIELD_NETBIOS_NAME = "NetBIOSName";
	  
	  //The key name for the host owner field
	  public static final String KEY_NAME_FIELD_HOST_OWNER = "HostOwner";
	  
	  //The key name for the host criticality field
	  public static final String KEY_NAME_FIELD_HOST_CRITICALITY = "HostCriticality";
	  
	  //The key name for the OS name field
	  public static final String KEY_NAME_FIELD_HOST_OSNAME = "OSName";
	  
	  //The key name for the host function field
	  public static final String KEY_NAME_FIELD_HOST_FUNCTION = "Function";
	  
	  //The key name for the IPV6 address field
	  public static final String KEY_NAME_FIELD_HOST_IPV6ADDRESS = "IPV6Address";
	  
	  //The key name for the inventory tag field
	  public static final String KEY_NAME_FIELD_HOST_INVENTORY_TAG = "InventoryTag";
	  
	  //The key name for the host protection field
	  public static final String KEY_NAME_FIELD_HOST_PROTECTION = "Protection";
	  

	  //The key name for the sensor data id field
	  public static final String KEY_NAME_FIELD_SENSOR_DATA_ID = "SensorDataID";
	  
	  //The key name for the attribute name field
	  public static final String KEY_NAME_FIELD_ATTRIBUTE_NAME = "AttributeName";
	  
	  //The key name for the attribute value field
	  public static final String KEY_NAME_FIELD_ATTRIBUTE_VALUE = "AttributeValue";
	  
	  //The key name for the NumberOfAdditionalData field
	  public static final String KEY_NAME_FIELD_NUMBER_OF_ADDITIONAL_DATA = "NumberOfAdditionalData";
	
	  //The key name for the alert time field
	  public static final String KEY_NAME_FIELD_ALERT_TIME = "AlertTime";
	  
	  //The key name for the alert name field 
	  public static final String KEY_NAME_FIELD_ALERT_NAME = "AlertName";						
	  
	  // The key name for the alert count field
	  public static final String KEY_NAME_FIELD_COUNT = "Count";
	  
	  //The key name for the vulnerability status field
	  public static final String KEY_NAME_FIELD_VULNERABLILITY_STATUS = "VulnerabilityStatus";
	  
	  //The key name for the severity field
	  public static final String KEY_NAME_FIELD_SEVERITY = "Severity";
	  
	  // The key name for the source IP field
	  public static final String KEY_NAME_FIELD_SOURCE_IP = "SourceIP";
	  
	  // The key name for the target IP field
	  public static final String KEY_NAME_FIELD_TARGET_IP = "TargetIP";
	  
	  //The key name for the sensor data DNS field
	  public static final String KEY_NAME_FIELD_SENSOR_DNS_NAME = "SensorDNSName";
	  
	  //The key name for the object type field
	  public static final String KEY_NAME_FIELD_OBJECT_TYPE = "ObjectType";
	  
	  //The key name for the object name field
	  public static final String KEY_NAME_FIELD_OBJECT_NAME = "ObjectName";	
	  
	  //The key name for the user name field
	  public static final String KEY_NAME_FIELD_USER_NAME = "UserName";
	  
	  //The key name for the source port field
	  public static final String KEY_NAME_FIELD_SOURCE_PORT = "SourcePort";
	  
	 
}
