package net.talvomex.rssp.server.health.agent;

import net.talvomex.rssp.entity.SensorInfo;
import net.talvomex.rssp.entity.SiteNotificationSeverity;
import net.talvomex.rssp.entity.health.AbstractHealthResult;
import net.talvomex.rssp.entity.health.HealthCheckEntity;
import net.talvomex.rssp.entity.health.HealthCheckResult;
import net.talvomex.rssp.entity.health.HealthCheckState;
import net.talvomex.rssp.entity.health.HealthResult;
import net.talvomex.rssp.server.health.HealthDocumentAttachment;
import net.talvomex.rssp.server.health.readers.HealthDataReader;

import org.jdom.Element;

/**
 * Reads a checkResult element of a check the sensor type defines: its state, severity and
 * subkey from the attributes, its data with the data reader the check names.
 */
public class DefaultXMLHealthCheck implements DeserializeXMLHealthCheck {

    private final HealthCheckEntity checkEntity;

    public DefaultXMLHealthCheck(HealthCheckEntity checkEntity) {
        this.checkEntity = checkEntity;
    }

    public static DeserializeXMLHealthCheck getCheckDeserializer(HealthCheckEntity checkEntity) {
        return new DefaultXMLHealthCheck(checkEntity);
    }

    public HealthResult deserialize(SensorInfo sensor, Element element, HealthDocumentAttachment attachment)
        throws Exception {
        HealthCheckState state = readState(element);
        Object data = readData(checkEntity, element, attachment);
        return new HealthCheckResult(checkEntity, element.getAttributeValue(AbstractHealthResult.XML_SUBKEY),
                                     state, readSeverity(element, state), data);
    }

    /**
     * The data of the result, read by the check's data reader; null when the check names none.
     */
    static Object readData(HealthCheckEntity entity, Element element, HealthDocumentAttachment attachment)
        throws Exception {
        String readerClass = entity.getDataReader();
        if (readerClass == null || readerClass.trim().length() == 0) {
            return null;
        }
        HealthDataReader reader = (HealthDataReader) Class.forName(readerClass.trim()).newInstance();
        if (entity.getArgsElement() != null) {
            reader.setArguments(entity.getArgsElement());
        }
        return reader.read(element, attachment);
    }

    /**
     * The state attribute: a HealthCheckState name, or the agents' words for it (OK, Warning,
     * Critical, Error, Info); anything else is Unclassified.
     */
    static HealthCheckState readState(Element element) {
        String state = element.getAttributeValue(AbstractHealthResult.XML_STATE);
        if (state == null) {
            return HealthCheckState.Unclassified;
        }
        state = state.trim();
        for (HealthCheckState value : HealthCheckState.values()) {
            if (value.name().equalsIgnoreCase(state)) {
                return value;
            }
        }
        if (state.equalsIgnoreCase("OK") || state.equalsIgnoreCase("Success")) {
            return HealthCheckState.Succeed;
        }
        if (state.equalsIgnoreCase("Warn")) {
            return HealthCheckState.Warning;
        }
        if (state.equalsIgnoreCase("Critical") || state.equalsIgnoreCase("Error") || state.equalsIgnoreCase("Failed")) {
            return HealthCheckState.Fail;
        }
        if (state.equalsIgnoreCase("Info")) {
            return HealthCheckState.Informational;
        }
        return HealthCheckState.Unclassified;
    }

    /**
     * The severity attribute when it names a severity, otherwise the severity of the state.
     */
    static SiteNotificationSeverity readSeverity(Element element, HealthCheckState state) {
        String severity = element.getAttributeValue(AbstractHealthResult.XML_SEVERITY);
        if (severity != null) {
            for (SiteNotificationSeverity value : SiteNotificationSeverity.values()) {
                if (value.name().equalsIgnoreCase(severity.trim())) {
                    return value;
                }
            }
        }
        return SiteNotificationSeverity.forState(state);
    }
}
