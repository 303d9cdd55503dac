/*
 * Reads date/time format patterns from the config element at a fixed key, collecting the "pattern"
 * attribute of each "format" child into a list that callers read through getFormatPatterns.
 * Storing is not supported and throws UnsupportedOperationException.
 */
package net.talvomex.rssp.console.config;

import java.util.ArrayList;
import java.util.List;

import org.jdom.Element;

public class TimeFormatConfigElement implements ConfigElement {

    /**
     * Each load appends to this list; a "format" child without a pattern attribute adds null.
     */
    ArrayList formatPatterns = new ArrayList();

    public String getKey() {
        return "/iss/console/base/time";
    }

    public ConfigElement load(Element element) {
        if (element != null) {
            List children = element.getChildren("format");
            for (int i = 0; i < children.size(); i++) {
                Element child = (Element) children.get(i);
                String pattern = child.getAttributeValue("pattern");
                formatPatterns.add(pattern);
            }
        }
        return this;
    }

    public ArrayList getFormatPatterns() {
        return formatPatterns;
    }

    public Element store() {
        throw new UnsupportedOperationException("Saving date/time format patterns is currently unsupported.");
    }
}
