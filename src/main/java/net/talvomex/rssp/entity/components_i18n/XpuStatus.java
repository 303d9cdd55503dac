/*
 * Combines an XPU state code with a description item. For the state, ComponentConstants gives a
 * list of property names, which become a composite item. The localized and formatted forms choose
 * what to show: when both the description and that composite are non-empty, they fill the two
 * parameters of the ValueReasons2 message. When only the description is non-empty, it is shown
 * alone, and otherwise the composite is shown. The raw form is the number, " - ", then the raw
 * description. Sorting compares the localized texts with the default-locale Collator.
 */
package net.talvomex.rssp.entity.components_i18n;

import java.text.Collator;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlSeeAlso;

import net.talvomex.rssp.console.TabContext;
import net.talvomex.rssp.constants.ComponentConstants;

/** This class represents the presence status of an Xpu connected to a Slave Arch Master Console.
 *
 */

@XmlRootElement(name = "XpuStatus")
@XmlAccessorType(XmlAccessType.FIELD)
@XmlSeeAlso(value = {AgentDetailsItemSimpleValue.class,
        AgentDetailsItemCompositeProperty.class})
public class XpuStatus extends AgentDetailsItem implements Comparable {

    public static final long serialVersionUID = -5551640039519187748L;

    @XmlElement(type = Integer.class, name = "m_iXpuState")
    private int m_iXpuState;

    // Read through the localized, raw and formatted methods, so it must be set before any of them
    // are called.
    @XmlElement(name = "m_xpuStateDescription")
    private AgentDetailsItem m_xpuStateDescription;


    ////////////////////////////////////////////////////////////////////// Public Methods

    public XpuStatus() {
    }

    public int getM_iXpuState() {
        return m_iXpuState;
    }

    public void setM_iXpuState(int m_iXpuState) {
        this.m_iXpuState = m_iXpuState;
    }

    public AgentDetailsItem getM_xpuStateDescription() {
        return m_xpuStateDescription;
    }

    public void setM_xpuStateDescription(AgentDetailsItem m_xpuStateDescription) {
        this.m_xpuStateDescription = m_xpuStateDescription;
    }

    public XpuStatus(int state, AgentDetailsItem desc)
    {
        m_iXpuState = state;
        m_xpuStateDescription = desc;
    }


    //////////////////////////////////////////////////////////////////////// Result Access Methods

    public int getXpuState()
    {
        return m_iXpuState;
    }

    public String getXpuStateDescription()
    {
        // Gives only the description's localized text, without the state names.
        return m_xpuStateDescription.getLocalizedValue();
    }


    //////////////////////////////////////////////////////////////////////// Misc

    @Override
    public String toString()
    {
        // Follows the current language, and compareTo relies on it.
        return getLocalizedValue();
    }

    /**
     * Should allow for sorting lists of these entities.
     * @param o object to compare to
     * @return result of string compare
     */
    public int compareTo(Object o)
    {
        // The argument must be an XpuStatus, or the cast fails. Ordering uses localized text, so
        // the same list can sort differently in another language.
        return Collator.getInstance().compare(this.toString(), ((XpuStatus)o).toString());
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public String getLocalizedValue() {
        // Built again on each call, so a language change is seen the next time the value is read.
        List<String> xpuStatuses = new ArrayList<String>(Arrays.asList(ComponentConstants.getXpuStatusPropertiesByState(this.getXpuState())));
        AgentDetailsItem xpuStatusesItem = AgentDetailsInfo.buildCompositeItem(xpuStatuses.toArray(new String[xpuStatuses.size()]));
        AgentDetailsItem value;
        // Example: description "" gives the state composite, even when that composite is also "".
        // Description "x" with composite "" gives "x", and when both are non-empty the message is
        // used.
        if (!m_xpuStateDescription.getLocalizedValue().isEmpty()) {
            if (xpuStatusesItem.getLocalizedValue().isEmpty()) {
                value = m_xpuStateDescription;
            } else {
                // The state composite fills the first message parameter and the description the
                // second.
                value = AgentDetailsInfo.buildMsgBuilderItem("iss.properties.agentDetails.ValueReasons2",
                        xpuStatusesItem,
                        m_xpuStateDescription);
            }
        } else {
            value = xpuStatusesItem;
        }
        return value.getLocalizedValue();
    }

    /**
     * {@inheritDoc}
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
        // State 3 with a raw description "link" gives "3 - link".
        return Integer.toString(m_iXpuState) + " - " + m_xpuStateDescription.getValue();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public String getFormattedValue() {
        List<String> xpuStatuses = new ArrayList<String>(Arrays.asList(ComponentConstants.getXpuStatusPropertiesByState(this.getXpuState())));
        AgentDetailsItem xpuStatusesItem = AgentDetailsInfo.buildCompositeItem(xpuStatuses.toArray(new String[xpuStatuses.size()]));
        AgentDetailsItem value;
        // Makes the same choice as getLocalizedValue but tests formatted values, so the branch
        // taken can differ between the two methods.
        if (!m_xpuStateDescription.getFormattedValue().isEmpty()) {
            if (xpuStatusesItem.getFormattedValue().isEmpty()) {
                value = m_xpuStateDescription;
            } else {
                value = AgentDetailsInfo.buildMsgBuilderItem("iss.properties.agentDetails.ValueReasons2",
                        xpuStatusesItem,
                        m_xpuStateDescription);
            }
        } else {
            value = xpuStatusesItem;
        }
        return value.getFormattedValue();
    }
}
