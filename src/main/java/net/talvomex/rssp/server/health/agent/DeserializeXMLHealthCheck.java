package net.talvomex.rssp.server.health.agent;

import net.talvomex.rssp.entity.SensorInfo;
import net.talvomex.rssp.entity.health.HealthResult;
import net.talvomex.rssp.server.health.HealthDocumentAttachment;

import org.jdom.Element;

/**
 * Turns one result element of an agent's health document (checkResult, applicationArtifact)
 * into a health result of the sensor.
 */
public interface DeserializeXMLHealthCheck {

    public HealthResult deserialize(SensorInfo sensor, Element element, HealthDocumentAttachment attachment)
        throws Exception;
}
