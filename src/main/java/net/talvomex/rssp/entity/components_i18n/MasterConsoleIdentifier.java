/*
 * Holds a console identifier in two forms: the original string, and an item derived from it for
 * display. The exact strings "Unassigned" and "Unknown" become localizable property keys, so their
 * text follows the console language. Any other string becomes a simple item shown as it is. The
 * localized and formatted values and toString come from the derived item, while getValue, equals
 * and hashCode use only the original string. setOriginalIdentifier keeps both fields in step, but
 * setLocalizableIdentifier changes only the derived item.
 */
package net.talvomex.rssp.entity.components_i18n;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlSeeAlso;

import net.talvomex.rssp.console.TabContext;

/**
 * AgentDetailsItem that saves the name of Slave Console.
 * Represents identifier in Master Console and changes its content when language of Master Console is changed.
 */
@XmlRootElement(name = "MasterConsoleIdentifier")
@XmlAccessorType(XmlAccessType.FIELD)
@XmlSeeAlso(value = {AgentDetailsItemPropertyValue.class,
        AgentDetailsItemCompositeProperty.class})
public class MasterConsoleIdentifier extends AgentDetailsItem {
    private static final long serialVersionUID = 5732479518274601029L;
    // Written to XML along with the original, so both forms are restored when it is read back.
    @XmlElement(name = "localizableIdentifier")
    private AgentDetailsItem localizableIdentifier;
    @XmlElement(name = "originalIdentifier")
    private String originalIdentifier;

    public MasterConsoleIdentifier() {
    }

    public AgentDetailsItem getLocalizableIdentifier() {
        return localizableIdentifier;
    }

    public void setLocalizableIdentifier(AgentDetailsItem localizableIdentifier) {
        this.localizableIdentifier = localizableIdentifier;
    }

    public String getOriginalIdentifier() {
        return originalIdentifier;
    }

    public void setOriginalIdentifier(String originalIdentifier) {
        this.originalIdentifier = originalIdentifier;
        // Rebuilds the derived item from the new string, replacing any item set earlier through
        // setLocalizableIdentifier.
        this.localizableIdentifier = translateIdentifier(originalIdentifier);
    }

    /**
     * Creates localized representation of this object based on the parameter.
     * The identifiers "Unassigned" and "Unknown" are replaced by localizable properties,
     * any other value is kept as it is.
     *
     * @param untranslatedIdentifier name of Slave Console(Slave XPU)
     */
    public MasterConsoleIdentifier(String untranslatedIdentifier) {
        // A null identifier is allowed here and becomes a simple item built from null.
        localizableIdentifier = translateIdentifier(untranslatedIdentifier);
        originalIdentifier = untranslatedIdentifier;
    }

    public static MasterConsoleIdentifier buildUnknownIdentifier() {
        // Maps to the unknown property key, so its shown text changes with the language.
        return new MasterConsoleIdentifier("Unknown");
    }

    public static MasterConsoleIdentifier buildBlankIdentifier() {
        // The empty string matches neither keyword, so it becomes a simple item.
        return new MasterConsoleIdentifier("");
    }

    public static MasterConsoleIdentifier buildEngineHostnameIdentifier(String engineUserName, String hostName) {
        // Engine user "ops" and host "h1" give the identifier "ops_h1".
        return new MasterConsoleIdentifier(engineUserName + "_" + hostName);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public String getLocalizedValue() {
        return localizableIdentifier.getLocalizedValue();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public String getLocalizedValue(TabContext context) {
        return getLocalizedValue();
    }

    /**
     * Returns the original, untranslated identifier.
     */
    @Override
    public String getValue() {
        // Returns the string exactly as given, even for "Unknown", so it stays the same in every
        // language.
        return originalIdentifier;
    }

    @Override
    public String toString() {
        // Returns the localized text, not the original, so it changes with the language.
        return localizableIdentifier.getLocalizedValue();
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        MasterConsoleIdentifier that = (MasterConsoleIdentifier) o;

        // Two identifiers with the same original string are equal even if one had its derived item
        // replaced by the setter.
        if (originalIdentifier != null ? !originalIdentifier.equals(that.originalIdentifier) : that.originalIdentifier != null)
            return false;

        return true;
    }

    @Override
    public int hashCode() {
        return originalIdentifier != null ? originalIdentifier.hashCode() : 0;
    }

    private AgentDetailsItem translateIdentifier(String untranslatedIdentifier) {
        // The null check keeps equals from being called on null. Matching is exact and
        // case-sensitive, so "unknown" is kept as plain text.
        if (untranslatedIdentifier != null) {
            if (untranslatedIdentifier.equals("Unassigned")) {
                return AgentDetailsInfo.buildLocalizableItem("iss.properties.agentDetails.masterConsole.unassigned");
            } else if (untranslatedIdentifier.equals("Unknown")) {
                return AgentDetailsInfo.buildLocalizableItem("iss.properties.agentDetails.masterConsole.unknown");
            }
        }
        return AgentDetailsInfo.buildSimpleItem(untranslatedIdentifier);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public String getFormattedValue() {
        return localizableIdentifier.getFormattedValue();
    }
}
