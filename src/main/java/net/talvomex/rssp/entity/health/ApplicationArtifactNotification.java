/*
 * Wraps an ApplicationArtifact as a health-type agent notification whose title is the artifact's
 * key.
 */
package net.talvomex.rssp.entity.health;

import java.util.Date;

import net.talvomex.rssp.entity.AbstractAgentNotification;
import net.talvomex.rssp.entity.SensorInfo;
import net.talvomex.rssp.entity.SiteNotificationType;

public class ApplicationArtifactNotification extends AbstractAgentNotification {

    public ApplicationArtifactNotification(ApplicationArtifact artifact, Date initialTime, Date lastTime, SensorInfo sensorInfo) {
        super(artifact, SiteNotificationType.Health, initialTime, lastTime, sensorInfo);
    }

    @Override
    public ApplicationArtifact getHealthResult() {
        // The constructor accepts only an ApplicationArtifact, which is what lets this narrowing
        // cast hold for the result it passes up.
        return (ApplicationArtifact) super.getHealthResult();
    }

    @Override
    public String getNotificationTitle() {
        return getHealthResult().getKey();
    }

    @Override
    public ApplicationArtifactNotification clone() {
        // The artifact, both dates and the sensor info are copied, so changing the clone's times
        // leaves this notification untouched. The site is handed over by reference.
        ApplicationArtifactNotification theClone = new ApplicationArtifactNotification(
                getHealthResult().clone(), (Date) initialTime.clone(), (Date) lastTime.clone(),
                getSensorInfo().clone());

        theClone.setSite(getSite());
        return theClone;
    }

    @Override
    public String toString() {
        return super.toString() + "ApplicationArtifactNotification{" + "" + '}';
    }
}
