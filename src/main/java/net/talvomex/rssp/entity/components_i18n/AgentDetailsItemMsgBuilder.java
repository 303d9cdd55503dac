package net.talvomex.rssp.entity.components_i18n;

import java.util.Arrays;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlElementRef;
import javax.xml.bind.annotation.XmlElementWrapper;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlSeeAlso;

import net.talvomex.rssp.console.I18n;
import net.talvomex.rssp.console.TabContext;

/**
 * AgentDetailsItem that keeps message key with some parameters for its substitution in message.
 * Represents message in Master Console and changes its content when language of Master Console is changed.
 */

@XmlRootElement(name = "AgentDetailsItemMsgBuilder")
@XmlAccessorType(XmlAccessType.NONE)
@XmlSeeAlso(value = {AgentDetailsItemSimpleValue.class,
        AgentDetailsItemPropertyValue.class,
        AgentDetailsItem.class
})
public class AgentDetailsItemMsgBuilder extends AgentDetailsItem {
    private static final long serialVersionUID = 2787970458411067776L;
    // The same separator is used by the string constructor to split and by getValue to join.
    public static final String ELEM_SEPARATOR = "!#!#";

    // The message key is mapped by its element reference, so its concrete subclass is kept when it
    // is read back.
    @XmlElementRef
    private AgentDetailsItem property;

    @XmlElementWrapper(name = "replacementParameters")
    @XmlElement(name = "parameter")
    private AgentDetailsItem[] replacementParameters;

    public AgentDetailsItemMsgBuilder() {
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        AgentDetailsItemMsgBuilder that = (AgentDetailsItemMsgBuilder) o;

        if (property != null ? !property.equals(that.property) : that.property != null)
            return false;
        // The parameter arrays are compared element by element, so their order matters.
        if (!Arrays.equals(replacementParameters, that.replacementParameters)) return false;

        return true;
    }

    @Override
    public int hashCode() {
        int result = property != null ? property.hashCode() : 0;
        result = 31 * result + (replacementParameters != null ? Arrays.hashCode(replacementParameters) : 0);
        return result;
    }

    /**
     * Creates new AgentDetailsItemMsgBuilder.
     * The message key is treated as a localizable property.
     *
     * @param property localizable message key
     * @param replacementParameters items that are used in substitution
     */
    public AgentDetailsItemMsgBuilder(String property, AgentDetailsItem[] replacementParameters) {
        // The key is checked for null, but replacementParameters is not. A null array throws later
        // when a value is built.
        if (property == null) {
            throw new NullPointerException();
        }
        this.property = AgentDetailsInfo.buildLocalizableItem(property);
        this.replacementParameters = replacementParameters;
    }
    /**
     * Creates new AgentDetailsItemMsgBuilder from string that keeps message key with list of replacement parameters.
     * The message key and all parameters are treated as localizable properties.
     *
     * @param compositeValues list of property names(message key with list of replacement parameters) separated by !#!#
     */
    public AgentDetailsItemMsgBuilder(String compositeValues) {
        if (compositeValues == null) {
            throw new NullPointerException();
        }
        if (compositeValues.length() == 0) {
            throw new IllegalArgumentException("value must not be empty");
        }
        // split takes a regular expression. These characters are literal there, and trailing empty
        // pieces are dropped. For example, "key!#!#a!#!#b" gives key "key" and two parameters,
        // while "key!#!#" gives none.
        String[] elements = compositeValues.split(ELEM_SEPARATOR);
        this.property = AgentDetailsInfo.buildLocalizableItem(elements[0]);
        // Every element after the first becomes a localizable parameter, in order.
        this.replacementParameters = new AgentDetailsItem[elements.length - 1];
        for (int i = 1; i < elements.length; i++) {
            replacementParameters[i-1] = AgentDetailsInfo.buildLocalizableItem(elements[i]);
        }
    }

    /**
     * {@inheritDoc}.
     */
    @Override
    public String getLocalizedValue() {
        String[] localizedReplacementParameters = new String[replacementParameters.length];
        for (int i = 0; i < replacementParameters.length; i++) {
            AgentDetailsItem replacementParameter = replacementParameters[i];
            localizedReplacementParameters[i] = replacementParameter.getLocalizedValue();
        }
        // Parameters are localized first and then substituted into the localized message text.
        return AgentDetailsInfo.renderMessage(property.getLocalizedValue(), localizedReplacementParameters);
    }

    /**
     * {@inheritDoc}.
     */
    @Override
    public String getLocalizedValue(TabContext context) {
        return getLocalizedValue();
    }

    /**
     * Calls getValue for property and its replacement parameters and constructs string with elements separated by "!#!#"
     */
    @Override
    public String getValue() {
        // The raw value repeats the separator format that the string constructor reads. For
        // example, key k with parameters 1 and 2 gives "k!#!#1!#!#2".
        String compositeValue = property.getValue();
        for(AgentDetailsItem replacementParameter:replacementParameters){
            compositeValue += ELEM_SEPARATOR;
            compositeValue += replacementParameter.getValue();
        }
        return compositeValue;
    }

    /**
     * Returns formatted value of property with all replacement parameters.
     */
    @Override
    public String getFormattedValue() {
        Object[] parameters = new Object[replacementParameters.length];
        int i = 0;
        for (AgentDetailsItem replacementParameter : replacementParameters) {
            parameters[i] = replacementParameter.getFormattedValue();
            i++;
        }
        // The key's raw value, not its localized text, is passed on together with the formatted
        // parameters.
        String formattedValue = I18n.createFormatString(property.getValue(), parameters);
        return formattedValue;
    }
}
