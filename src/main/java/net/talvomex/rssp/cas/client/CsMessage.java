package net.talvomex.rssp.cas.client;

import java.util.HashMap;

import net.talvomex.util.IpComponent;
import net.talvomex.util.IpComponentFactory;

import org.apache.log4j.Logger;
import org.jdom.Document;
import org.jdom.Element;

/**
 * Flattened view of a component status XML message; each root attribute is kept both in a field
 * and in a map keyed by the names rule AVPs are matched against.
 */
public class CsMessage {
	
	// SensorRoleID attribute of the root element
	String m_roleId;

	// SensorName attribute of the root element
	String m_sensorName;
	
	// SensorAddress attribute of the root element
	IpComponent m_sensorIpAddress;
	
	// SensorHostname attribute of the root element
	String m_hostName;
	
	// SensorVersion attribute of the root element
	String m_sensorVersion;

	// NewStatusID attribute of the root element
	String m_sensorStatus;

	// OldStatusID attribute of the root element
	String m_previousStatus;

	// LastContactTime attribute of the root element
	String m_lastContact;

	// Attribute values of the message, keyed by the names used in the rules
	HashMap m_messageHashMap = new HashMap(7);

	protected transient Logger trace = Logger.getLogger("net.talvomex.rssp.cas");
	
	// The following field holds the value of the DBStatusAvpParameter attribute
	String databaseAvpParameter;

	// The following field holds the value of the DataFileStatus attribute
	String databasePercentFullValue;

	// The following field holds the value of the DatabasePurgeMessage attribute
	String databasePurgeMessageValue;
	
	/**
	 * Copies every present root attribute into fields and the map; absent attributes leave the
	 * field null and add no map key. Returns false if any step throws, in which case attributes
	 * read before the failure stay set.
	 */
	public boolean init(Document doc){

		String msg = "Initializing CsMessage with " + doc.toString();
		trace.debug(msg);
		IpComponentFactory factory = IpComponentFactory.newInstance();
		
		Element rootElement = doc.getRootElement();
		
		try {
			if (rootElement.getAttribute("SensorRoleID") != null){
				this.m_roleId = rootElement.getAttribute("SensorRoleID").getValue();
				// The role is stored under two keys so rules naming either SensorRoleID or the
				// converted ComponentTypeID can match it.
				m_messageHashMap.put("SensorRoleID", this.m_roleId);
				m_messageHashMap.put("ComponentTypeID", this.m_roleId);
			}
			if (rootElement.getAttribute("SensorName") != null){
				this.m_sensorName = rootElement.getAttribute("SensorName").getValue();
				m_messageHashMap.put("ComponentName", this.m_sensorName);
			}
			if (rootElement.getAttribute("SensorAddress") != null){
				String sensorIpAddress = rootElement.getAttribute("SensorAddress").getValue();
				// A malformed address makes parse throw, which ends init with false and skips all
				// attributes after this one.
				this.m_sensorIpAddress = factory.parse(sensorIpAddress);
				// Stored in the form produced by IpComponent.toString, not the raw attribute text,
				// so rule values must match that form.
				m_messageHashMap.put("ComponentAddress", this.m_sensorIpAddress.toString());
			}
			if (rootElement.getAttribute("SensorHostname") != null){
				this.m_hostName = rootElement.getAttribute("SensorHostname").getValue();
				m_messageHashMap.put("ComponentHostname", this.m_hostName); 
			} 
			if (rootElement.getAttribute("SensorVersion") != null){
				this.m_sensorVersion = rootElement.getAttribute("SensorVersion").getValue();
				m_messageHashMap.put("ComponentVersion", this.m_sensorVersion);
			}
			if (rootElement.getAttribute("NewStatusID") != null){
				this.m_sensorStatus = rootElement.getAttribute("NewStatusID").getValue();
				m_messageHashMap.put("NewStatusID", m_sensorStatus);
			}
			if (rootElement.getAttribute("OldStatusID") != null){
				this.m_previousStatus = rootElement.getAttribute("OldStatusID").getValue();
				m_messageHashMap.put("OldStatusID", m_previousStatus);
			}
			if (rootElement.getAttribute("LastContactTime") != null){
				this.m_lastContact = rootElement.getAttribute("LastContactTime").getValue();
				m_messageHashMap.put("LastContactTime", m_lastContact);
			}
			if (rootElement.getAttribute("DBStatusAvpParameter") != null){
				this.databaseAvpParameter = rootElement.getAttribute("DBStatusAvpParameter").getValue();
				m_messageHashMap.put("DBStatusAvpParameter", databaseAvpParameter);
			}
			if (rootElement.getAttribute("DataFileStatus") != null){
				this.databasePercentFullValue = rootElement.getAttribute("DataFileStatus").getValue();
				m_messageHashMap.put("DataFileStatus", databasePercentFullValue);
			}
			if (rootElement.getAttribute("DatabasePurgeMessage") != null){
				this.databasePurgeMessageValue = rootElement.getAttribute("DatabasePurgeMessage").getValue();
				m_messageHashMap.put("DatabasePurgeMessage", databasePurgeMessageValue);
			}
			// Returns true even when the root carries none of these attributes; the map is then
			// empty.
			return true;
		} catch (Exception e){
			msg = "An exception occurred while initializing CsMessage.";
			trace.error(msg, e);
			e.printStackTrace();
			return false;
		}
	}

	/**
	 * @param attributeName
	 * 
	 * @return String value associated with the attributeName given or an empty string!
	 */
    public String getAttributeValue (String attributeName){
        // A missing key yields an empty string rather than null, so callers testing for null never
        // see an absent attribute.
        String value = "";
        
        // Casting assumes only String values are ever put in the map, which init guarantees.
        if (!m_messageHashMap.isEmpty() && m_messageHashMap.containsKey(attributeName)){
            value = (String) m_messageHashMap.get(attributeName); 
        }
        return value;
    }
	public String getLastContact(){
		return m_lastContact;
	}
	public String getPreviousStatus(){
		return m_previousStatus;
	}
	public String getRoleId(){
		return m_roleId;
	}
	public IpComponent getSensorIpAddress(){
		return m_sensorIpAddress;
	}

	public String getSensorName(){
		return m_sensorName;
	}
	
	public String getSensorStatus(){
		return m_sensorStatus;
	}
	
	public String getSensorVersion(){
		return m_sensorVersion;
	}
}
