package net.talvomex.rssp.cas;

import java.util.HashMap;

import net.talvomex.util.IpComponent;
import net.talvomex.util.IpComponentFactory;

import org.apache.log4j.Logger;
import org.jdom.Document;
import org.jdom.Element;

/**
 * CsMessage is the class that represents the incoming component status event.
 * This event is parsed and then converted into the internal format required and 
 * used by the Component Status Filtering package.
 * 
 *
 */
public class CsMessage {
  /**
   * Role of the CAS sensor
   */
  String m_roleId;
  
  /**
   * Name of the CAS sensor
   */
  String m_sensorName;
  
  /**
   * IP address of the CAS sensor
   */
  IpComponent m_sensorIpAddress;
  
  /**
   * Host Name of the CAS sensor
   */
  String m_hostName;

  /**
   * Version of the CAS sensor
   */
  String m_sensorVersion;

  /**
   * The new status of the CAS sensor
   */
  String m_sensorStatus;

  /**
   * The previous status of the CAS sensor
   */
  String m_previousStatus;
  
  /**
   * The LastContactTime value from the CS message
   */
  String m_lastContact;
  
  /** 
   * This is the container that can be used to hold the attributes
   */
  HashMap m_messageHashMap = new HashMap(7);
  
  /**
   * An instance of the Logger class that can be used to put brief tace/debug
   */
  protected transient Logger trace;

  /***
   * This is the Avp parameter that will hold the database webm info file avp parameter
   */
  String databaseAvpParameter;
  

  /***
   * This is the Avp parameter that will hold the database webm info avp value "percent" 
   */
  String databasePercentFullValue;
  
  /***
   * This is the Avp parameter that will hold the database webm info avp "message" 
   */
  String databasePurgeMessageValue;
  
	// *******************************************************************************************
  /**
   * Constructor of CsMessage class.
   */
  public CsMessage() {
    trace = Logger.getLogger("net.talvomex.rssp.cas");
  }
	// *******************************************************************************************

  /**
   * Constructs the Component Status event object taking a org.jdom.Document object as
   * argument.
   * @return true if successful, false otherwise
   */
  public boolean init(Document doc) 
  {
    // A null document throws here, outside the try, and reaches the caller.
    String msg = "Initializing CsMessage with "+doc.toString();
    trace.debug(msg);
    
    IpComponentFactory factory = IpComponentFactory.newInstance();
    
    //*****************************************************
    // Initialize all attributes needed for matching:
    //*****************************************************
    Element rootElement = doc.getRootElement();

    try {
      // the values of the root element attributes are populated in the HashMap
      // under their corresponding rule attribute names.
     if(rootElement.getAttribute(CsConstants.SENSORROLEID) != null) {
        m_roleId = rootElement.getAttribute(CsConstants.SENSORROLEID).getValue();
        // Stored under both names so rules can use either the message name or the rule name.
        m_messageHashMap.put(CsConstants.SENSORROLEID,m_roleId);
        m_messageHashMap.put(CsConstants.COMPONENT_SENSORROLEID,m_roleId);
     }
      if(rootElement.getAttribute(CsConstants.SENSORNAME) != null) {
        m_sensorName = rootElement.getAttribute(CsConstants.SENSORNAME).getValue();
        m_messageHashMap.put(CsConstants.COMPONENT_SENSORNAME,m_sensorName);
      }
      if(rootElement.getAttribute(CsConstants.SENSORADDRESS) != null){

        String sensorIpAddress = rootElement.getAttribute(CsConstants.SENSORADDRESS).getValue();
        // A parse failure jumps to the catch and returns false, skipping every later attribute;
        // the ones read earlier stay set.
        m_sensorIpAddress = factory.parse(sensorIpAddress);
        // The address is stored as its parsed string form, not the raw attribute text.
        m_messageHashMap.put(CsConstants.COMPONENTADDRESS,m_sensorIpAddress.toString());
      } 
      if(rootElement.getAttribute(CsConstants.SENSORHOSTNAME) != null){
        // hostName
        m_hostName = rootElement.getAttribute(CsConstants.SENSORHOSTNAME).getValue();
        m_messageHashMap.put(CsConstants.COMPONENT_SENSORHOSTNAME,m_hostName);
      } 
      // version
      if(rootElement.getAttribute(CsConstants.SENSORVERSION) != null){
        m_sensorVersion = rootElement.getAttribute(CsConstants.SENSORVERSION).getValue();
        m_messageHashMap.put(CsConstants.COMPONENT_VERSION,m_sensorVersion);
      }
      if(rootElement.getAttribute(CsConstants.NEWSTATUSID) != null){
        // sensor status
        m_sensorStatus = rootElement.getAttribute(CsConstants.NEWSTATUSID).getValue();
        m_messageHashMap.put(CsConstants.NEWSTATUSID,m_sensorStatus);
      }
      if(rootElement.getAttribute(CsConstants.OLDSTATUSID) != null){
        // previous sensor status
        m_previousStatus = rootElement.getAttribute(CsConstants.OLDSTATUSID).getValue();
        m_messageHashMap.put(CsConstants.OLDSTATUSID,m_previousStatus);
      }
      if(rootElement.getAttribute(CsConstants.LASTCONTACTTIME) != null){
        // last contact time
        m_lastContact = rootElement.getAttribute(CsConstants.LASTCONTACTTIME).getValue();
        m_messageHashMap.put(CsConstants.LASTCONTACTTIME,m_lastContact);
      }

      if(rootElement.getAttribute(CsConstants.DATABASE_AVP_PARAMETER_TAG) != null){
          databaseAvpParameter = rootElement.getAttribute(CsConstants.DATABASE_AVP_PARAMETER_TAG).getValue();
          m_messageHashMap.put(CsConstants.DATABASE_AVP_PARAMETER_TAG,databaseAvpParameter);
      }
      
      if(rootElement.getAttribute(CsConstants.DATABASE_FILE_STATUS_TAG) != null){
          databasePercentFullValue = rootElement.getAttribute(CsConstants.DATABASE_FILE_STATUS_TAG).getValue();
          m_messageHashMap.put(CsConstants.DATABASE_FILE_STATUS_TAG,databasePercentFullValue);
      }
      
      if(rootElement.getAttribute(CsConstants.DATABASE_PURGE_MESSAGE_TAG) != null){
          databasePurgeMessageValue = rootElement.getAttribute(CsConstants.DATABASE_PURGE_MESSAGE_TAG).getValue();
          m_messageHashMap.put(CsConstants.DATABASE_PURGE_MESSAGE_TAG,databasePurgeMessageValue);
      }
      
      
    } catch (Exception e) {
       msg = "An exception occurred while initializing CsMessage.";
       trace.error(msg, e);
       e.printStackTrace();
       return false;
    }
    return true;
  }
  
	// *******************************************************************************************
	// get attribute value for the specified attribute name, or an empty string if absent
	public String getAttributeValue(String attributeName)
	{
	    // Returns "" rather than null when absent, so callers that test for null never see a
	    // missing attribute.
	    String value = "";
	    
      // The isEmpty test is redundant with containsKey; only the key lookup decides.
      if(!m_messageHashMap.isEmpty() &&
         m_messageHashMap.containsKey(attributeName))
      {
          value = (String)m_messageHashMap.get(attributeName);
      }
      
      return value;
  }

	// *******************************************************************************************
	// getters

  public String getLastContact() {
    return m_lastContact;
  }


  public String getPreviousStatus() {
    return m_previousStatus;
  }

  public String getRoleId() {
    return m_roleId;
  }


  public IpComponent getSensorIpAddress() {
    return m_sensorIpAddress;
  }



  public String getSensorName() {
    return m_sensorName;
  }


  public String getSensorStatus() {
    return m_sensorStatus;
  }

  public String getSensorVersion() {
    return m_sensorVersion;
  }
	// *******************************************************************************************
  
}
