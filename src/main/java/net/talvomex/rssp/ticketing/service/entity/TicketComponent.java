package net.talvomex.rssp.ticketing.service.entity;

import net.talvomex.rssp.entity.SensorInfo;

/**
 * This class holds host details and passes in Host Data for a ticket during 
 * ticket creation
 * 
 */
public class TicketComponent extends TicketAppendedData
{
	/**
	 * The value is the same text as COMPONENT_IDENTIFIER, so getIdentifier returns the same string
	 * as that constant.
	 */
	private final String IDENTIFIER = "COMPONENT";

	// contants to be used for storing attributes in TicketAVP.
	public static final String TICKET_ID = "Ticket ID";
	public static final String COMPONENT_ID = "Component ID";
	public static final String HOST_ID = "Host ID";
	public static final String SITE_ID = "Site ID";
	public static final String ROLE_ID = "Role ID";
	public static final String HOST = "Host";
	public static final String AGENT_TYPE = "Agent Type";
	public static final String AGENT_NAME = "Agent Name";
	public static final String LICENSE_STATE = "License State";
	public static final String XPU_STATE = "XPU State";
	public static final String POLICY = "Policy";
	/**
	 * Several of these keys are short, generic names; TicketAVP rejects adding the same key twice,
	 * so each one can be stored only once per map.
	 */
	public static final String COMPONENT_PRIORITY = "Priority";
	public static final String COMPONENT_PRIORITY_ID = "Priority ID";
	public static final String COMPONENT_STATUS = "Status";
	public static final String COMPONENT_STATUS_ID = "Status ID";
	
	/** Constant used in UI */
	public static final String COMPONENT_COMMENTS = "Component Comments";   
	public static final String MODEL_DESCRIPTION = "Model Description";
	/**
	 * This is the same string as AGENT_TYPE, so both constants refer to a single map entry.
	 */
	public static final String COMPONENT_ROLE_NAME = "Agent Type";
	public static final String COMPONENT_VERSION = "Version";

	
	/** Host information */
	private TicketHost hostDetail;
	
	/** Sensor Information */
	private SensorInfo sensorInfo;
	
	/** Last Contact with the computer */
	public static final String LAST_HEART_BEAT = "Last Contact";
	
	/** Get Policy From */
	public static final String POLICY_GROUP_ID = "Get Policy From";
	
	/** Event Collector Name*/
	public static final String EVENT_COLLECTOR = "Event Manager";
	
	/**
	 * Returns the Identifer of this instance
	 */
	public String getIdentifier() {
		return IDENTIFIER;
	}

	/**
	 * Returns the host detail
	 * @return
	 */
	public TicketHost getHostDetail()
	{
		return hostDetail;
	}

	/**
	 * Sets the host detail
	 * @param hostDetail
	 */
	public void setHostDetail(TicketHost hostDetail)
	{
		this.hostDetail = hostDetail;
	}

	/**
	 * Sets the sensor information
	 * @param sensorInfo
	 */
	public void setSensorInfo(SensorInfo sensorInfo)
	{
		this.sensorInfo = sensorInfo;
	}

	
	/**
	 * Gets the sensor information
	 * 
	 * @return
	 */
	public SensorInfo getSensorInfo()
	{
		return sensorInfo;
	}
	
	
}
