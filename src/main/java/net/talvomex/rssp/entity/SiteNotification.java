package net.talvomex.rssp.entity;

import java.io.Serializable;
import java.util.Date;
import java.util.Properties;

import net.talvomex.rssp.server.notification.NotificationPersistor;

import org.apache.log4j.Logger;
import org.jdom.Element;

public abstract class SiteNotification implements Serializable, Cloneable {
    private static Logger logger = Logger.getLogger(SiteNotification.class);
    
	protected SiteNotificationType type;
	protected Date initialTime;
	protected Date lastTime;
	/**
	 * Transient, so after deserialization the site is null and getSiteGuid ends in "-null", which
	 * changes equality and the hash.
	 */
	protected transient String site = ""; // a notification is unique based on guid-site pair
	
    /**
     * Constructs a SiteNotification with the given constructor parameters.
     *
     * @param type SiteNotificationType to which this SiteNotification belongs.
     * @param initialTime Initial time is the Date that the SiteNotification is first recognized as
     * having been triggered.
     * @param lastTime Last time is the Date that the SiteNotification was most recently recognized
     * as being triggered.
     */
    public SiteNotification(SiteNotificationType type, Date initialTime, Date lastTime) {
        this.type = type;
        this.initialTime = initialTime;
        this.lastTime = lastTime;
    }
    
	/**
	 * The object(s) this SiteNotification applies to.
	 * 
	 * @return Generic object referring to the SiteNotification.
	 */
	public abstract Object getAppliesToObject();
	
	/**
	 * The importance of this notification.
	 * 
	 * @return SiteNotificationSeverity to which the SiteNotification belongs.
	 */
	public abstract SiteNotificationSeverity getSeverity();
	
	/**
	 * Gets the GUID of the notification.
	 * 
	 * @return String notification GUID.
	 */
	public abstract String getGuid();

    /**
     * Gets the link and tooltip resource strings
     * @return Properties resource strings
     */
	public abstract Properties geti18nProperties();
	
	/**
	 * The title of the notification in user presentable form.
	 * 
	 * @return String SiteNotification title.
	 */
	public abstract String getNotificationTitle();
	
	/**
	 * Type of SiteNotification specified by a SiteNotificationType.
	 * 
	 * @return SiteNotificationType of the SiteNotification.
	 */
	public SiteNotificationType getType()  { return type; }	
	
	/**
	 * Initial time is the Date that the SiteNotification was first recognized as having been 
	 * triggered.
	 * 
	 * @return Date indicating when the SiteNotification was first recognized as "in effect."
	 */
	public Date getInitialTime() { return initialTime; }
	
	/**
	 * Last time is the Date that the SiteNotification was most recently recognized as being 
	 * triggered.
	 * 
	 * @return Date indicating when the SiteNotification was most recently recognized as "in effect."
	 */
	public Date getLastTime() { return lastTime; }

    /**
     * Sets the initial time for the notification.
     * 
     * @param initialTime Date to be set as the first time the notification
     * was recognized. 
     */
    public void setInitialTime(Date initialTime) {
        this.initialTime = initialTime;
    }

    /**
     * Identity key for equals and hashCode. For example, guid "abc" and site "s1" give "abc-s1",
     * so the same guid on two sites gives two distinct notifications.
     */
    public String getSiteGuid() { return getGuid() + "-" + site; }

    public void setSite(String site) { this.site = site; }
	
    public String getSite() { return site; }
	
    /**
     * Consistent with equals because both use only getSiteGuid; type, times and severity are
     * ignored.
     */
    public int hashCode() { return getSiteGuid().hashCode(); }

	public boolean equals(Object o) {
		if (o == this) {
			return true;
		} 
        else if (!(o instanceof SiteNotification)) {
			return false;
		}
		
        SiteNotification sn = (SiteNotification)o;
        return sn.getSiteGuid().equals(getSiteGuid());
	}
	
    /**
     * Renders the SiteNotification as an XML element.
     * 
     * @return Element XML representation of the SiteNotification
     */
    public Element toXML() {
        // The element is named after the concrete subclass, for example "HealthNotification", in
        // the persistor namespace.
        Element notificationElement = new Element(getClass().getSimpleName(), NotificationPersistor.getNamespace());
        // nullGuard only covers a null toString result; a null type or severity still throws here,
        // before the guard is reached.
        notificationElement.setAttribute("type", nullGuard(getType().toString(), SiteNotificationType.Unclassified.toString()));
        notificationElement.setAttribute("severity", nullGuard(getSeverity().toString(), SiteNotificationSeverity.Unclassified.toString()));
        // Times are written as epoch milliseconds, so both dates must be non-null.
        notificationElement.setAttribute("initialTime", String.valueOf(getInitialTime().getTime()));
        notificationElement.setAttribute("lastTime", String.valueOf(getLastTime().getTime()));
        
        logger.debug(this.toString() + " generated xml: " + notificationElement);
        return notificationElement;
    }
    
    protected String nullGuard(String value, String defaultValue) {
        return value != null ? value : defaultValue;
    }

	
	public String toString() {
		StringBuilder builder = new StringBuilder();
		builder.append("SiteNotification{type=");
		builder.append(type);
		builder.append(", initialTime=");
		builder.append(initialTime);
		builder.append(", lastTime=");
		builder.append(lastTime);
		builder.append(", site='");
		builder.append(site);
		builder.append('\'');
		builder.append('}');
		return builder.toString();
	}
    
}
