/*
 * Builds a HealthNotification from the base class's deserialized result, cast to
 * HealthCheckResult, adding the initial and last times and a second sensor lookup.
 */
package net.talvomex.rssp.server.notification;

import java.io.IOException;

import net.talvomex.rssp.entity.health.HealthCheckResult;
import net.talvomex.rssp.entity.health.HealthNotification;
import net.talvomex.rssp.entity.health.HealthResult;

/**
 * Persistor for health check notifications received from agents.
 *
 */
public class HealthNotificationPersistor extends AbstractAgentNotificationPersistor
{
  
  @Override
  public HealthNotification construct() throws IOException
  {
    HealthResult report = this.constructHealthResult();

    // A result that is not a HealthCheckResult fails this cast with a ClassCastException.
    HealthNotification notification = new HealthNotification((HealthCheckResult)report, getInitialTime(), getLastTime(), getSensorInfo());

    return notification;
  }
  
}
