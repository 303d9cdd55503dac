/*
 * Wraps a HealthCheckResult as a health-type agent notification. Its title comes from the
 * inherited i18n properties rather than from the check key.
 */
package net.talvomex.rssp.entity.health;

import java.util.Date;

import net.talvomex.rssp.entity.AbstractAgentNotification;
import net.talvomex.rssp.entity.SensorInfo;
import net.talvomex.rssp.entity.SiteNotificationType;

/**
 * A HealthNotification is a Notification Result resulting from the Health Checks
 */
public class HealthNotification extends AbstractAgentNotification {

    public HealthNotification(HealthCheckResult check, Date initialTime, Date lastTime, SensorInfo sensorInfo) {
        super(check, SiteNotificationType.Health, initialTime, lastTime, sensorInfo);
    }

    @Override
    public HealthCheckResult getHealthResult() {
        // The narrowing cast is backed by the constructor, which takes only a HealthCheckResult.
        return (HealthCheckResult) super.getHealthResult();
    }

    @Override
    public String getNotificationTitle() {
        return geti18nProperties().getNotification();
    }

    @Override
    public HealthNotification clone() {
        // The result copy drops its content data, and the dates and sensor info are cloned, so
        // only the site reference is shared with the original.
        HealthNotification theClone = new HealthNotification(getHealthResult().clone(),
                (Date)initialTime.clone(), (Date)lastTime.clone(), getSensorInfo().clone());
        
        theClone.setSite(getSite());
        return theClone;
    }

    @Override
    public String toString() {
        return super.toString() + "HealthNotification{" +
                 '}';
    }
}
