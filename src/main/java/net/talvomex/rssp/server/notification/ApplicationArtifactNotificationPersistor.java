/*
 * Builds an ApplicationArtifactNotification from the base class's deserialized result, casting it
 * to ApplicationArtifact and adding the initial and last times and the sensor.
 */
package net.talvomex.rssp.server.notification;

import java.io.IOException;

import net.talvomex.rssp.entity.health.ApplicationArtifact;
import net.talvomex.rssp.entity.health.ApplicationArtifactNotification;
import net.talvomex.rssp.entity.health.HealthResult;

/**
 * Persistor for application artifact notifications received from agents.
 *
 */
public class ApplicationArtifactNotificationPersistor extends AbstractAgentNotificationPersistor
{
  
  @Override
  public ApplicationArtifactNotification construct() throws IOException
  {
    HealthResult report = this.constructHealthResult();

    // getSensorInfo is called again here, repeating the broker lookup already done inside
    // constructHealthResult. A result that is not an ApplicationArtifact fails the cast.
    ApplicationArtifactNotification notification = new ApplicationArtifactNotification((ApplicationArtifact)report, getInitialTime(), getLastTime(), getSensorInfo());

    return notification;
  }
  
}
