/*
 * Turns the notification element held by the persistor into a HealthResult. It picks the first
 * child element, looks up the sensor from the agentId attribute, and uses the child's name,
 * checkResult or applicationArtifact, to choose a deserializer. Every failure along the way
 * surfaces as an IOException, so subclasses only cast the result and wrap it with timing and
 * sensor data.
 */
package net.talvomex.rssp.server.notification;

import java.io.IOException;

import net.talvomex.rssp.entity.SensorInfo;
import net.talvomex.rssp.entity.health.HealthResult;
import net.talvomex.rssp.server.LocalServiceFacade;
import net.talvomex.rssp.server.health.HealthDocumentAttachment;
import net.talvomex.rssp.server.health.agent.DefaultXMLApplicationArtifact;
import net.talvomex.rssp.server.health.agent.DefaultXMLHealthNotification;
import net.talvomex.rssp.server.health.agent.DeserializeXMLHealthCheck;

import org.apache.log4j.Logger;
import org.jdom.Element;

/**
 * Base persistor for notifications received from agents.
 *
 */
public abstract class AbstractAgentNotificationPersistor extends NotificationPersistor
{
  
  private static Logger logger = Logger.getLogger(AbstractAgentNotificationPersistor.class);
  
  public static final String AGENT_ID = "agentId";

  public SensorInfo getSensorInfo() throws IOException
  {
    // Obtain the agent id from the attribute list of the notification
    SensorInfo sensor =null;
    // A missing attribute leaves the sensor null rather than failing, and that null is passed on
    // to deserialization.
    String agentId = notificationElement.getAttributeValue(AGENT_ID);

    // Retrieve the SensorInfo from the site notification broker based on agent ID
    if (agentId != null)
    {
      try
      {
     
        // A non-numeric id throws NumberFormatException, which is wrapped in an IOException just
        // like broker errors.
        sensor = LocalServiceFacade.getServiceFacade().getSiteNotificationBroker().getSensorInfo(Integer.parseInt(agentId));
      } catch (Exception e)
      {
        throw new IOException(e);
      }
    }
    
    return sensor;
  }
  
  protected HealthResult constructHealthResult() throws IOException
  {
      // Only the first child is read; any further children are ignored.
      Element element = notificationElement.getChildren().isEmpty()
          ? null : (Element) notificationElement.getChildren().get(0);
      
      if (element == null)
      {
        throw new IOException("Missing child element from element " +
                              notificationElement.getName() +
                              " from notification persistance file");
      }
      
      // Obtain the sensor for the agent id of the notification
      SensorInfo sensor = getSensorInfo();
      
      String elementName = element.getName();
      
      try
      {
        DeserializeXMLHealthCheck deserializer = null;
        
        if (elementName.equals("checkResult")) {
            deserializer = new DefaultXMLHealthNotification();
        } else if (elementName.equals("applicationArtifact")) {
          deserializer = new DefaultXMLApplicationArtifact();
        }

        
        if (deserializer == null)
        {
          // This is thrown inside the try, so it is also logged below and rewrapped as an
          // IOException whose cause is this one.
          throw new IOException("Element: " + elementName + " cannot generate a HealthResult");
        }
        
        return deserializer.deserialize(sensor, element, new HealthDocumentAttachment());
      }
      catch (Exception e)
      {
        // The sensor may be null here, so its name is read only when the sensor is present.
        logger.error("Failed to construct a check deserializer for check " +
                     element.getAttributeValue("key")
                     + ", under sensor: " + (sensor != null ? sensor.getSensorName() : null), e);
        throw new IOException(e);
      }
    
  }
  
}
