/*
 * A health result that carries a timestamped message and also serves as a HealthEvent. Its key is
 * reused as the event title, and its type is a localized label. Its XML form adds time and
 * artifact child elements to the base attributes.
 */
package net.talvomex.rssp.entity.health;

import java.io.Serializable;
import java.util.Date;

import net.talvomex.rssp.console.I18n;
import net.talvomex.rssp.entity.SiteNotificationSeverity;

import org.jdom.Element;

public class ApplicationArtifact extends AbstractHealthResult implements Serializable, HealthEvent{
    private Date timestamp;
    private String message;

    public static final String XML_ELEMENT_NAME = "applicationArtifact";
    public static final String XML_TIME = "time";
    public static final String XML_ARTIFACT = "artifact";


    public ApplicationArtifact(HealthEntity check, HealthCheckState state, SiteNotificationSeverity severity,
                               Date timestamp, String message) {
        setHealthEntity(check);
        setState(state);
        setSeverity(severity);
        this.timestamp = timestamp;
        this.message = message;
    }
    
    public String getType(){
    	// The label comes from the I18n lookup for the application-artifact event type, so it
    	// follows the active locale.
    	return I18n.getInstance().getI18n("iss.healthEvent.type.appArtifact");
    }
    public String getTitle(){
    	return getKey();
    }

    /**
     * The copy refers to the same entity and the same Date instance as this artifact.
     */
    public ApplicationArtifact clone() {
        return new ApplicationArtifact(getHealthEntity(), getState(), getSeverity(), getTimestamp(), getMessage());
    }


    public Date getTimestamp() {
        return timestamp;
    }

    public String getMessage() {
        return message;
}

    public Element addToXML(Element appendToElement) {
        Element timeElement = new Element(XML_TIME);
        Element artifactElement = new Element(XML_ARTIFACT);

        // The time is written as milliseconds since the epoch; a Date one and a half seconds after
        // the epoch gives the text "1500".
        timeElement.setText(nullGuard(getTimestamp().getTime()));
        // A null message becomes empty element text.
        artifactElement.setText(nullGuard(getMessage()));

        appendToElement.addContent(timeElement);
        appendToElement.addContent(artifactElement);
        return appendToElement;
    }

    @Override
    public String getElementName() {
        return XML_ELEMENT_NAME;
    }

    @Override
    public String toString() {
        return super.toString() + "ApplicationArtifact{" +
                "timestamp=" + timestamp +
                ", message='" + message + '\'' +
                '}';
    }

}
