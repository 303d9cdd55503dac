/*
 * Holds one portlet's default time period and exceptions flag, keyed by the portlet name with its
 * first 20 characters removed. load replaces defaultData with a fresh object parsed from the
 * element's attributes, and addPortletDefaultData overwrites the fields of the current one. store
 * writes those values into an element named with the same suffix. getKey and store call
 * substring(20) on the name, so a name shorter than 20 characters makes them throw
 * StringIndexOutOfBoundsException.
 */
package net.talvomex.rssp.console.config;

import net.talvomex.rssp.console.summary.PortletDefaultData;

import org.jdom.Element;

/**
 * Config element for saving/loading portlets with timePeriod attributes to and from the Configstore/Preferences.
 */
public class TimedPortletsConfigElement implements ConfigElement {

    private static final String DEFAULT_DATA = "defaultData";
    private static final String TIMEPERIOD = "timePeriod";
    private static final String INCLUDE_EXCEPTIONS = "includeExceptions";
    private static final String NAME = "name";
    private static final String KEY = "/iss/console/summary/portletsDefaultData/defaultData";

    private String portletName;

    /**
     * When set, store writes attributes into this element instead of building a new one.
     */
    Element element;
    PortletDefaultData defaultData = new PortletDefaultData();

    public TimedPortletsConfigElement(String name) {
        this.portletName = name;
    }

    public String getKey() {
        // Example: the name "abcdefghijklmnopqrstPortlet" gives ".../defaultData_Portlet".
        String portletKey = KEY + "_" + portletName.substring(20);
        return portletKey;
    }

    public PortletDefaultData getPortletDefaultData() {
        return defaultData;
    }

    public ConfigElement load(Element element) {
        if (element != null) {
            parseTimedPortlets(element);
        }

        return this;
    }

    private void parseTimedPortlets(Element element) {
        String name = element.getAttributeValue(NAME);
        String timePeriod = element.getAttributeValue(TIMEPERIOD);
        String includeExceptions = element.getAttributeValue(INCLUDE_EXCEPTIONS);

        PortletDefaultData portletData = new PortletDefaultData();
        portletData.setPortletName(name);

        if (timePeriod != null) {
            portletData.setTimePeriod(timePeriod);
        }

        // Only the exact lowercase string "true" enables the flag; a missing value or "TRUE" gives
        // false.
        if ((includeExceptions != null) && (includeExceptions.equals("true"))) {
            portletData.setIncludeExceptions(true);
        } else {
            portletData.setIncludeExceptions(false);
        }

        // Replaces the whole object, so values set earlier through addPortletDefaultData are
        // discarded.
        defaultData = portletData;
    }

    public void addPortletDefaultData(String name, String timePeriod, boolean includeExceptions) {
        defaultData.setPortletName(name);
        defaultData.setTimePeriod(timePeriod);
        defaultData.setIncludeExceptions(includeExceptions);
    }

    public Element store() {
        Element portletElement = this.element;

        if (portletElement == null) {
            portletElement = new Element(DEFAULT_DATA + "_" + portletName.substring(20));
            portletElement.setAttribute(NAME, portletName);
        }

        // A null time period writes nothing, so on a reused element any existing timePeriod
        // attribute stays.
        if (defaultData.getTimePeriod() != null) {
            portletElement.setAttribute(TIMEPERIOD, defaultData.getTimePeriod());
        }

        // Portlets whose name contains "XPUState" never get an includeExceptions attribute.
        if (!defaultData.getPortletName().contains("XPUState")) {
            if (defaultData.isIncludeExceptions()) {
                portletElement.setAttribute(INCLUDE_EXCEPTIONS, "true");
            } else {
                portletElement.setAttribute(INCLUDE_EXCEPTIONS, "false");
            }
        }

        return portletElement;
    }
}
