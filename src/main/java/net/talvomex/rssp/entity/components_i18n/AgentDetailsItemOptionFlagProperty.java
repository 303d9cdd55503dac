package net.talvomex.rssp.entity.components_i18n;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

import net.talvomex.rssp.console.I18n;
import net.talvomex.rssp.console.TabContext;
import net.talvomex.rssp.constants.OptionFlag;

/**
 * AgentDetailsItem that saves option flag.
 * Method getLocalizedValue knows how to get localized version of option flag from bundles.
 * Is used in MsgBuilderItem as parameter. Parameter will be localized.
 */
@XmlRootElement(name = "AgentDetailsItemOptionFlagProperty")
@XmlAccessorType(XmlAccessType.FIELD)
public class AgentDetailsItemOptionFlagProperty extends AgentDetailsItem {
    private static final long serialVersionUID = 6307914904426457186L;
    @XmlElement(type = Integer.class, name = "options")
    private int options;

    public int getOptions() {
        return options;
    }

    public void setOptions(int options) {
        this.options = options;
    }

    public AgentDetailsItemOptionFlagProperty() {
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        AgentDetailsItemOptionFlagProperty that = (AgentDetailsItemOptionFlagProperty) o;

        // Equality and the hash both depend only on the options value.
        if (options != that.options) return false;

        return true;
    }

    @Override
    public int hashCode() {
        return options;
    }

    /**
     * Uses int value to create AgentDetailsItemOptionFlagProperty.
     * Int value must conform to existing option flags.
     *
     * @param options int representation of option flag
     */
    public AgentDetailsItemOptionFlagProperty(int options) {
        this.options = options;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public String getLocalizedValue() {
        // The options value is passed through whole to look up its short description.
        return OptionFlag.getShortDescriptionByOption(options);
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
        return String.valueOf(options);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public String getFormattedValue() {
        // Here options is used as an index into the key table. A value outside its range throws
        // ArrayIndexOutOfBoundsException.
        return I18n.createFormatString(OptionFlag.OPTION_FLAG_KEY[options]);
    }
}
