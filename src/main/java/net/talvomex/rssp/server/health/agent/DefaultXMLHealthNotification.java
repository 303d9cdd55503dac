package net.talvomex.rssp.server.health.agent;

import net.talvomex.rssp.entity.SensorInfo;
import net.talvomex.rssp.entity.exceptions.MissingCheckEntityException;
import net.talvomex.rssp.entity.health.AbstractHealthResult;
import net.talvomex.rssp.entity.health.HealthCheckEntity;
import net.talvomex.rssp.entity.health.HealthResult;
import net.talvomex.rssp.server.health.HealthDocumentAttachment;

import org.jdom.Element;

/**
 * Reads the checkResult element of a stored notification. The check may no longer be defined
 * for the sensor (or the sensor may be gone): the result then keeps its key, state and
 * severity without data.
 */
public class DefaultXMLHealthNotification implements DeserializeXMLHealthCheck {

    public HealthResult deserialize(SensorInfo sensor, Element element, HealthDocumentAttachment attachment)
        throws Exception {
        String key = element.getAttributeValue(AbstractHealthResult.XML_KEY);
        HealthCheckEntity entity = null;
        if (sensor != null) {
            try {
                entity = sensor.getHealthCheckInfo().getCheckEntity(key);
            }
            catch (MissingCheckEntityException e) {
                // the check went away; the notification stays readable
            }
        }
        if (entity == null) {
            entity = new HealthCheckEntity(key);
        }
        return new DefaultXMLHealthCheck(entity).deserialize(sensor, element, attachment);
    }
}
