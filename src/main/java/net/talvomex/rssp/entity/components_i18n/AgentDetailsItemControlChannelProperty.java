package net.talvomex.rssp.entity.components_i18n;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

import net.talvomex.rssp.ccengine.applicationdata.IssComponent;
import net.talvomex.rssp.console.I18n;
import net.talvomex.rssp.console.TabContext;

/**
 * AgentDetailsItem that saves control channel status.
 * Method getLocalizedValue knows how to get localized version of control channel property from bundles.
 * Is used in MsgBuilderItem as parameter. Parameter will be localized.
 */
@XmlRootElement(name = "AgentDetailsItemControlChannelProperty")
@XmlAccessorType(XmlAccessType.FIELD)
public class AgentDetailsItemControlChannelProperty extends AgentDetailsItem {
    private static final long serialVersionUID = -65511483888590364L;

    @XmlElement(type = Integer.class, name = "status")
    private int status;

    /**
     * JAXB needs this constructor. It leaves status at 0, which makes it table entry 0.
     */
    public AgentDetailsItemControlChannelProperty() {
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        AgentDetailsItemControlChannelProperty that = (AgentDetailsItemControlChannelProperty) o;

        // Equality and the hash both depend only on the status number.
        if (status != that.status) return false;

        return true;
    }

    @Override
    public int hashCode() {
        return status;
    }

    /**
     * Uses int value to create AgentDetailsItemControlChannelProperty.
     * Int value must conform to existing control channel statuses.
     *
     * @param status int representation of control channel status
     */
    public AgentDetailsItemControlChannelProperty(int status) {
        this.status = status;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public String getLocalizedValue() {
        // The status is used directly as an index into the property-name table. A negative status
        // or one past the end of the table throws ArrayIndexOutOfBoundsException.
        return AgentDetailsInfo.getProperty(IssComponent.controlChannelStatusesPropertyNames[status]);
    }

    /**
     * {@inheritDoc}.
     * The tab context is not used here.
     */
    @Override
    public String getLocalizedValue(TabContext context) {
        return getLocalizedValue();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public String getValue() {
        // The raw value is the decimal status number and needs no bundle lookup.
        return String.valueOf(status);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public String getFormattedValue() {
        // This uses the same table index as getLocalizedValue, so the same range rule applies to
        // status.
        return I18n.createFormatString(IssComponent.controlChannelStatusesPropertyNames[status]);
    }
}
