package net.talvomex.rssp.entity.components_i18n;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

import net.talvomex.rssp.console.TabContext;

/**
 * AgentDetailsItem that saves a plain text, shown as it is in every language.
 */
@XmlRootElement(name = "AgentDetailsItemSimpleValue")
@XmlAccessorType(XmlAccessType.FIELD)
public class AgentDetailsItemSimpleValue extends AgentDetailsItem {
    private static final long serialVersionUID = 1L;
    @XmlElement(name = "value")
    private String value;

    public AgentDetailsItemSimpleValue() {
    }

    public AgentDetailsItemSimpleValue(String value) {
        this.value = value;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        AgentDetailsItemSimpleValue that = (AgentDetailsItemSimpleValue) o;
        return value != null ? value.equals(that.value) : that.value == null;
    }

    @Override
    public int hashCode() {
        return value != null ? value.hashCode() : 0;
    }

    @Override
    public String getLocalizedValue() {
        return getValue();
    }

    @Override
    public String getLocalizedValue(TabContext context) {
        return getValue();
    }

    @Override
    public String getValue() {
        return value == null ? "" : value;
    }

    @Override
    public String getFormattedValue() {
        return getValue();
    }
}
