package net.talvomex.rssp.cas.server;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import net.talvomex.rssp.i18n.LocalizedMessage;
import net.talvomex.rssp.utils.StringUtil;

import org.apache.log4j.Logger;

/**
 * This class will encapsulate one CML AlertingMessage Event
 * This is only used when the event is sent to CAS and not by 3d party clients.
 * It needs to take the data sent through the alerting interface (server side)
 * and make rule evaluation and response easier (client side)
 */
public class CAEvent 
{
  private  String id;
  private Date date;
  private HashMap<String, String> attributes;
  /**
   * Transient, so a deserialized instance would have a null logger.
   */
  private transient Logger logger = Logger.getLogger("net.talvomex.rssp.cas");
  private String type;

  /**
   * Instantiates a new cA event.
   * 
   * @param id the id
   * @param thisType the this type
   */
  public CAEvent(String id, String thisType)
  {
    this.id = id;
    this.date = null;
    this.attributes = new HashMap<String, String>();
    this.type = thisType;
  }
  
  /**
   * Adds the attribute.
   * 
   * @param name the name
   * @param value the value
   */
  public void addAttribute(String name, String value)
  {
    if(attributes == null)
    {
      attributes = new HashMap<String, String>();
    }
    attributes.put(name, value);
  }
  
  /**
   * Gets the type.
   * 
   * @return the type
   */
  public String getType()
  {
    return type;
  }
  
  /**
   * Gets the attribute names.
   * 
   * @return the attribute names
   */
  public List<String> getAttributeNames()
  {
    List<String> attributeNames = new ArrayList<String>();
    attributeNames.addAll(attributes.keySet());
    return attributeNames;
  }
  
  /**
   * Process.
   */
  public void process()
  {
    // Only rule events take their date from AlertDateTime. A rule event with no AlertDateTime is
    // dropped without being processed.
    if ( getType().equals( CAInfo.EVENT_TYPE_RULE ) )
    {
        String dateString = attributes.get("AlertDateTime");
                
        if (StringUtil.isNullOrEmpty(dateString))
            return;

        // No precision is passed here, so AlertTimePrecision is ignored and the date has
        // whole-second resolution.
        date = longStringToDate(dateString, null);
    }            
     
    

    CentralAlertingEventProcessor.getInstance().processEvent(this);
  }
  
  /**
   * Gets the time.
   * 
   * @return the time
   */
  public long getTime()
  {
    // Returns epoch seconds, e.g. 1096392415000 ms gives 1096392415. Throws NullPointerException
    // for component events, whose date is never set.
    return date.getTime()/1000;
  }
  
  /**
   * Reset.
   */
  public void reset() { /*NOOP*/ }
    
  /**
   * Long string to date.
   * 
   * @param dateString the date string
   * @param precisionString the precision string
   * @return the date
   */
  public Date longStringToDate(String dateString, String precisionString)
  {
    if (dateString == null)
    {
        // A null input yields the current time rather than epoch zero.
        return new Date();
    }

    long eventDateTime = 0;
    try
    {
      // The input is epoch seconds; multiplying by 1000 gives milliseconds, e.g. "1096392415"
      // becomes 1096392415000.
      eventDateTime = new Long(dateString).longValue() * 1000;
       
      // Check to see if we also have additional time precision
      long eventTimeAdditionalPrecision;
      if (precisionString == null)
        eventTimeAdditionalPrecision = 0;
      else
        eventTimeAdditionalPrecision = new Long(precisionString).longValue();
       
      // Precision is divided by 1,000,000 before being added to milliseconds, e.g. 5000000 adds 5
      // ms.
      eventDateTime += (eventTimeAdditionalPrecision / 1000000);              
        
    }
    catch (Exception e)
    {
      // On a parse failure the error is logged and the date falls back to epoch zero, or to whole
      // seconds only if just the precision failed.
      Object[] args = new Object[] {dateString};
      LocalizedMessage msg = new LocalizedMessage("CAS.ConvertLongToDateException", args);
      logger.error(msg, e);
    }

    //This works fine for converting because as of now this value is epoch.
    Date d = new Date(eventDateTime);
    return d;
  }
  
  /**
   * Gets the id.
   * 
   * @return the id
   */
  public String getId()
  {
    return this.id;
  }
  
  /**
   * Gets the attribute.
   * 
   * @param attributeName the attribute name
   * @return the attribute
   */
  public String getAttribute( String attributeName )
  {
    // Client-facing names are mapped to the keys the alerting interface sends; any other name is
    // looked up unchanged.
    if (attributeName.equals("Priority"))
    {
        return attributes.get("AlertPriority");
    }

    if (attributeName.equals("Action"))
    {
        return attributes.get("ResponseList");
    }

    if (attributeName.equals("Protocol"))
    {
        return attributes.get("IANAProtocolId");
    }

    if (attributeName.equals("DestinationIPAddress"))
    {
        return attributes.get("DestinationAddress");
    }

    if (attributeName.equals("SensorIPAddress"))
    {
        return attributes.get("SensorAddress");
    }

    if (attributeName.equals("SourceIPAddress"))
    {
        return attributes.get("SourceAddress");
    }

    if (attributeName.equals("VLANTag"))
    {
        return attributes.get("VLAN");
    }

    if (attributeName.equals("PhysicalPort"))
    {
        return attributes.get("AdapterID");
    }

    if (attributeName.equals("ComponentType"))
    {
        return attributes.get("SensorRoleID");
    }
                                                   
    return attributes.get( attributeName );    
    
  }//getAttribute(String)

}//CAEvent
