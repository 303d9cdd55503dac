package net.talvomex.rssp.entity;

import java.util.Date;
import java.util.Properties;

import org.jdom.Element;

/**
 * Tells that an agent registered with the site for the first time.
 */
public class NewAgentNotification extends SiteNotification {

    private static final long serialVersionUID = 1L;

    private final SensorInfo sensorInfo;

    public NewAgentNotification(SensorInfo sensorInfo, Date initialTime) {
        super(SiteNotificationType.System, initialTime, initialTime);
        this.sensorInfo = sensorInfo;
    }

    @Override
    public SensorInfo getAppliesToObject() {
        return sensorInfo;
    }

    @Override
    public SiteNotificationSeverity getSeverity() {
        return SiteNotificationSeverity.Low;
    }

    @Override
    public String getGuid() {
        return "newAgent-" + (sensorInfo != null ? sensorInfo.getId() : null);
    }

    @Override
    public Properties geti18nProperties() {
        return new Properties();
    }

    @Override
    public String getNotificationTitle() {
        return sensorInfo != null ? sensorInfo.getSensorName() : "";
    }

    /**
     * Adds the agent id, by which the agent is found again when the notification is read back.
     */
    @Override
    public Element toXML() {
        Element element = super.toXML();
        element.setAttribute("agentId", sensorInfo != null ? String.valueOf(sensorInfo.getId()) : "");
        return element;
    }
}
