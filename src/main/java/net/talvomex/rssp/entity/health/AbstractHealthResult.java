/*
 * Holds the state every health result shares: the checked entity, its outcome state and its
 * notification severity. It can also write that state as a JDOM element. toXML writes the key,
 * subkey, state and severity as attributes, passes the element to addToXML so a subclass can add
 * children, and only then attaches it to the caller's parent. Subclasses supply the element name
 * and may override getSubKey.
 */
package net.talvomex.rssp.entity.health;

import java.io.Serializable;

import net.talvomex.rssp.entity.SiteNotificationSeverity;

import org.jdom.Element;

public abstract class AbstractHealthResult implements HealthResult, Serializable {
    public static final String XML_KEY = "key";
    public static final String XML_SUBKEY = "subkey";
    public static final String XML_SEVERITY = "severity";
    public static final String XML_STATE = "state";

    private HealthEntity checkEntity;
    private HealthCheckState state;
    private SiteNotificationSeverity severity;

    public void setHealthEntity(HealthEntity checkEntity) {
        this.checkEntity = checkEntity;
    }

    public void setState(HealthCheckState state) {
        this.state = state;
    }

    public void setSeverity(SiteNotificationSeverity severity) {
        this.severity = severity;
    }

    public void setCheckEntity(HealthEntity checkEntity) {
        this.checkEntity = checkEntity;
    }

    public HealthEntity getHealthEntity() {
        return checkEntity;
    }

    /**
     * With no entity the key is the empty string rather than null.
     */
    public String getKey() {
        return checkEntity != null ? checkEntity.getKey() : "";
    }

    public HealthCheckState getState() {
        return state;
    }

    public SiteNotificationSeverity getSeverity() {
        return severity;
    }

    /**
     * Base results have no subkey, and nullGuard writes it as an empty attribute.
     */
    public String getSubKey() {
        return null;
    }

    /* --------------- serialization ---------------
     *
     */
    public Element toXML(Element appendToElement) {
        Element element = new Element(getElementName());

        // Each attribute goes through nullGuard, so a missing value becomes "" rather than a null
        // attribute value.
        element.setAttribute(XML_KEY, nullGuard(getKey()));
        element.setAttribute(XML_SUBKEY, nullGuard(getSubKey()));
        element.setAttribute(XML_STATE, nullGuard(getState()));
        element.setAttribute(XML_SEVERITY, nullGuard(getSeverity()));

        // Runs before the element is attached, so subclass children are already in place when it
        // joins the parent.
        element = addToXML(element);

        // Returns what JDOM's addContent gives back, which is the parent element, not the new
        // child.
        return appendToElement.addContent(element);
    }

    public abstract String getElementName();

    /**
     * To be overridden by subclasses to add their own properties
     *
     * @param appendToElement
     * @return
     */
    public Element addToXML(Element appendToElement) {
        return appendToElement;
    }

    protected String nullGuard(Object o) {
        return o != null ? o.toString() : "";
    }

    @Override
    public String toString() {
        return "AbstractHealthResult{" +
                "checkEntity=" + checkEntity +
                ", state=" + state +
                ", severity=" + severity +
                '}';
    }
}
