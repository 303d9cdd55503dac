package net.talvomex.rssp.entity.components_i18n;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

import net.talvomex.rssp.console.TabContext;

/**
 * AgentDetailsItem that saves a property (bundle key); its localized value is the text of the
 * property in the language of the console, found as {@link AgentDetailsInfo#getProperty} finds it.
 */
@XmlRootElement(name = "AgentDetailsItemPropertyValue")
@XmlAccessorType(XmlAccessType.FIELD)
public class AgentDetailsItemPropertyValue extends AgentDetailsItem {
    private static final long serialVersionUID = 1L;
    @XmlElement(name = "property")
    private String property;

    public AgentDetailsItemPropertyValue() {
    }

    public AgentDetailsItemPropertyValue(String property) {
        this.property = property;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        AgentDetailsItemPropertyValue that = (AgentDetailsItemPropertyValue) o;
        return property != null ? property.equals(that.property) : that.property == null;
    }

    @Override
    public int hashCode() {
        return property != null ? property.hashCode() : 0;
    }

    @Override
    public String getLocalizedValue() {
        return property == null ? "" : AgentDetailsInfo.getProperty(property);
    }

    @Override
    public String getLocalizedValue(TabContext context) {
        return getLocalizedValue();
    }

    /**
     * @return the property itself
     */
    @Override
    public String getValue() {
        return property == null ? "" : property;
    }

    @Override
    public String getFormattedValue() {
        return getLocalizedValue();
    }
}
