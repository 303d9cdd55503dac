package net.talvomex.rssp.entity.health;

import java.io.Serializable;
import java.util.Date;

import net.talvomex.rssp.console.I18n;
import net.talvomex.rssp.entity.SiteNotificationSeverity;

/**
 * Informational health event built from one sensor data record, with every field set only by the
 * constructor. The HealthEvent methods map onto those fields: the title comes from the tag name
 * and the message from the message text. The type is a localized label, and the state is fixed at
 * Unclassified. The event carries the severity it was created with, but that severity never
 * affects its state.
 */
public class InfoEvent implements Serializable, HealthEvent
{
	private long         sensorDataId;
	private Date         timestamp;
	private int          sensorId;
	private String       sensorName;
	private SiteNotificationSeverity severity;
	private String       tagName;
	private long         observanceId;
	private String       messageText;
	
	public InfoEvent(long         sensorDataId, 
	                 Date         timestamp,
	                 int          sensorId,       
		             String       sensorName,     
		             SiteNotificationSeverity severity,       
		             String       tagName,        
		             long         observanceId,   
		             String       messageText)
	{
		this.sensorDataId = sensorDataId;
		this.timestamp    = timestamp;
		this.sensorId     = sensorId;
		this.sensorName   = sensorName;
		this.severity     = severity;
		this.tagName      = tagName;
		this.observanceId = observanceId;
		this.messageText  = messageText;
	}
	
	public long getSensorDataId()
	{
		return this.sensorDataId;
	}
	
	public Date getTimestamp()
	{
		return this.timestamp;
	}
	
	public int getSensorId()
	{
		return this.sensorId;
	}
	
	public String getSensorName()
	{
		return this.sensorName;
	}
	
	public SiteNotificationSeverity getSeverity()
	{
		return this.severity;
	}
	
	public String getTagName()
	{
		return this.tagName;
	}
	
	public long getObservanceId()
	{
	    return this.observanceId;
	}
	
	public String getMessageText()
	{
		return this.messageText;
	}

	/**
	 * The type label is fetched from I18n on every call rather than cached in a field.
	 */
	public String getType() 
	{		
		return I18n.getInstance().getI18n("iss.healthEvent.type.infoEvent");
	}

	public String getTitle() 
	{
		return getTagName();
	}

	/**
	 * Returns Unclassified for every info event, whatever severity it was created with.
	 */
	public HealthCheckState getState()
	{		
		return HealthCheckState.Unclassified;
	}

	public String getMessage() 
	{
		return getMessageText();
	}
}
