/*
 * Base for site notifications about one agent, pairing the agent's SensorInfo with the
 * HealthResult that raised the notification. Severity, the GUID, localized text and the XML form
 * are all derived from those two objects.
 */
package net.talvomex.rssp.entity;

import java.util.Date;
import java.util.Properties;

import net.talvomex.rssp.console.health.HealthProperties;
import net.talvomex.rssp.entity.health.HealthResult;

import org.apache.log4j.Logger;
import org.jdom.Element;

//base class
public abstract class AbstractAgentNotification extends SiteNotification {
  private static Logger logger = Logger.getLogger(AbstractAgentNotification.class);

  private SensorInfo sensorInfo;
  private HealthProperties healthProperties;
  private HealthResult healthResult;

  protected AbstractAgentNotification(HealthResult healthResult, SiteNotificationType type, Date initialTime, Date lastTime, SensorInfo sensorInfo) {
    super(type, initialTime, lastTime);
    this.sensorInfo = sensorInfo;
    this.healthResult = healthResult;
  }

  public SensorInfo getSensorInfo() {
    return sensorInfo;
  }

  public SensorInfo getAppliesToObject() {
    return getSensorInfo();
  }

  public SiteNotificationSeverity getSeverity() {
    return getHealthResult().getSeverity();
  }

  public HealthResult getHealthResult() {
    return healthResult;
  }

  /**
   * Combines sensor id and health result key, so id 42 and key cpu give 42-cpu. Unlike toXML, this
   * needs both objects non-null.
   */
  public String getGuid() {
    return getSensorInfo().getId() + "-" + healthResult.getKey();
  }

  /**
   * Built on first call from the sensor type's message bundle and the result's key, sub key and
   * state, then cached; later calls return the same object.
   */
  public HealthProperties geti18nProperties() {
    if (healthProperties == null) {
      Properties properties = getAppliesToObject().getSensorType().getI18nBundle();
      healthProperties = new HealthProperties(properties, getHealthResult().getKey(), getHealthResult().getSubKey(), getHealthResult().getState().toString());
    }

    return healthProperties;
  }

  /**
   * Adds the health result's data to the parent element, which may hand back a different element,
   * then sets agentId, left empty when there is no sensor.
   */
  public Element toXML() {
    Element element = super.toXML();
    if (getHealthResult() != null) {
      element = getHealthResult().toXML(element);
    }

    String agentId = (getSensorInfo() != null) ? String.valueOf(getSensorInfo().getId()) : "";
    element.setAttribute("agentId", agentId);

    logger.debug(toString() + " generated xml: " + element);
    return element;
  }


  public String toString() {
    return super.toString() +
            "AbstractAgentNotification{" +
            "sensorInfo=" + sensorInfo +
            ", healthProperties=" + healthProperties +
            ", healthResult=" + healthResult +
            '}';
  }
}
