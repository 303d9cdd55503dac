package net.talvomex.rssp.server.health.agent;

import net.talvomex.rssp.entity.SensorInfo;
import net.talvomex.rssp.entity.health.AbstractHealthResult;
import net.talvomex.rssp.entity.health.ApplicationArtifact;
import net.talvomex.rssp.entity.health.HealthCheckEntity;
import net.talvomex.rssp.entity.health.HealthCheckState;
import net.talvomex.rssp.entity.health.HealthResult;
import net.talvomex.rssp.entity.health.data.ApplicationArtifactHealthData;
import net.talvomex.rssp.server.health.HealthDocumentAttachment;
import net.talvomex.rssp.server.health.readers.XMLApplicationArtifactDataReader;

import org.jdom.Element;

/**
 * Reads an applicationArtifact element: a message an application on the agent reported, with
 * its time.
 */
public class DefaultXMLApplicationArtifact implements DeserializeXMLHealthCheck {

    private final XMLApplicationArtifactDataReader reader = new XMLApplicationArtifactDataReader();

    public HealthResult deserialize(SensorInfo sensor, Element element, HealthDocumentAttachment attachment)
        throws Exception {
        HealthCheckState state = DefaultXMLHealthCheck.readState(element);
        ApplicationArtifactHealthData data = reader.read(element, attachment);
        return new ApplicationArtifact(new HealthCheckEntity(element.getAttributeValue(AbstractHealthResult.XML_KEY)),
                                       state, DefaultXMLHealthCheck.readSeverity(element, state),
                                       data.getTimestamp(), data.getArtifact());
    }
}
