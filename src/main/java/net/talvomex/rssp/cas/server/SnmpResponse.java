package net.talvomex.rssp.cas.server;

import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.Date;

import net.talvomex.rssp.i18n.LocalizedMessage;

import org.apache.log4j.Logger;

/**
 * 
 * Response that forwards an event as an SNMP trap.
 */
public class SnmpResponse extends Response {
	public final static String IssMibBranch = "1.3.6.1.4.1.2499";
	
	/**
	 * The trailing dot lets setTrapValue append a field index directly, giving e.g. "...1.1.1.1.3"
	 * for Time.
	 */
	public final static String IssEvent25MibBranch = "1.3.6.1.4.1.2499.1.1.2.1.1.1.1.";
	
	public final static String IssEventEntryName = "1.3.6.1.4.1.2499.1.1.2.1.1.1.1.1";
	
	public final static String IssEventEntryTime ="1.3.6.1.4.1.2499.1.1.2.1.1.1.1.2";
	
	public final static int IssEvent25MibSourcePortIndex = 8;
	
	public final static int IssEvent25MibDestinationPortIndex = 9;
	
	public final static int IssEvent25MibBranchHighestIndex = 11;
	
	public final static int IssEvent25MibBranchLowestIndex = 1;
	
	/**
	 * Array position equals the OID suffix under IssEvent25MibBranch; reordering entries changes
	 * which OID each value is sent under. Index 0 (Priority) is never sent as a varbind.
	 */
	public static String [] SNMP_IssEvent25_MIB_Fields_InBranchOrder ={"Priority", "Name", "Time","Protocol",
	                                                      "SourceIPAddress","DestinationIPAddress","ICMPType",
	                                                      "ICMPCode","SourcePort","DestinationPort",
	                                                      "UserActionList","EventSpecificInfo"}; 
		
	/** Captures the type of Response required to be performed */
	public final static String RESPONSE_TYPE = "snmp";
	
	private String manager;
	
	private String community;
	
	private String name;
	
	private String version;
		
	private transient Logger logger = Logger.getLogger("net.talvomex.rssp.cas");

	/**
	 *  The SnmpResponse constructor
	 * @param id	Response ID
	 */
	public SnmpResponse (String id) {
		super(id, RESPONSE_TYPE);
	}
	
	/**
	 * Returns the manager
	 * @return	The manager
	 */
	public String getManager() {
		return manager;
	}
	
	/**
	 * Sets the manager
	 * @param manager	The manager
	 */
	public void setManager(String manager) {
		this.manager = manager;
	}
	
	/**
	 * Returns the community
	 * @return	The community
	 */
	public String getCommunity() {
		return community;
	}
	
	/**
	 * Sets the community
	 * @param community	The community
	 */
	public void setCommunity(String community) {
		this.community = community;
	}
	
	/**
	 * Returns the SNMP Server name
	 * @return	The SNMP Server name
	 */
	public String getName() {
		return name;
	}
	
	/**
	 * Sets the SNMP Server name
	 * @param name	The SNMP Server name
	 */
	public void setName(String name) {
		this.name = name;
	}
	
	/**
	 * Returns the SNMP version
	 * @return	The SNMP version
	 */
	public String getVersion() {
		return version;
	}
	
	/**
	 * Sets the SNMP version
	 * @param version	The SNMP version
	 */
	public void setVersion(String version) {
		this.version = version;
	}
	/**
	 * Fires the SNMP response.
	 */
	public boolean fire(CAEvent caEvent) {
		Date date = new Date();
		String time = ResponseUtil.getInstance().getFormattedDate(date);
		int alertPriority = 0;
		try {
			// A missing or non-numeric Priority leaves alertPriority at 0, which later selects
			// specific trap 1 for SNMPv1.
			alertPriority	= new Integer(caEvent.getAttribute("Priority")).intValue();
		}
		catch(Exception e) {
			if (logger.isDebugEnabled()) {
				logger.debug("Error in converting alert priority integer string to int", e);
			}
		}

		try {
			if(logger.isDebugEnabled()) {
				logger.debug(new LocalizedMessage("CAS.Debug.FireResponsesIsGeneratingSNMPTrap",caEvent.getId()));
			}
			// The local host address is passed as the agent address; if it cannot be resolved no
			// trap is sent and false is returned.
			SnmpUtil.getInstance().sendSNMPTrap(getManager(), getCommunity(), InetAddress.getLocalHost().getHostAddress(), caEvent.getId(), time, alertPriority, caEvent, getVersion());
			// True only means the send was attempted; send failures inside SnmpUtil are logged
			// there and not reported back.
			return true;
		} catch (UnknownHostException e) {
			logger.debug("Error in getting local host IP address", e);
			return false;
		}
	}
}
