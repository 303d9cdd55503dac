/*
 * Finds which module of a sensor's health view contains a given health check, returning that
 * module's key attribute. Each module element is searched with an XPath query for check elements
 * whose key matches.
 */
package net.talvomex.rssp.console.health;

import java.util.List;

import net.talvomex.rssp.entity.Sensor;
import net.talvomex.rssp.entity.health.HealthResult;
import net.talvomex.rssp.utils.XPathAdaptor;

import org.jdom.Element;

public class HealthRoleUtil {
    protected final String KEY_SEARCH = ".//st:check[@key=''{0}'']";

    public HealthRoleUtil() {
    }

    /**
     * Returns the key of the first module, in document order, that holds the check, or null when
     * the view is null or no module matches.
     */
    public String findCheckInHealthView(HealthResult healthResult, Element viewElement) {
        if (viewElement != null) {
            List moduleViewElements = viewElement.getChildren();
            for (Object moduleViewElement : moduleViewElements) {
                Element moduleView = (Element) moduleViewElement;
                if (findCheckInModule(moduleView, healthResult.getKey())) {
                    return moduleView.getAttributeValue("key");
                }
            }
        }
        return null;
    }

    /**
     * A module counts only if the query finds exactly one matching check element; zero or several
     * matches return false. The key is then compared again without regard to case.
     */
    private boolean findCheckInModule(Element moduleView, String checkKey) {
        Object[] args = {checkKey};
        List selectedNodes = XPathAdaptor.selectNodes(moduleView, KEY_SEARCH, args, Sensor.NS_CONTEXT);
        if (selectedNodes.size() == 1) {
            Element checkElement = (Element) selectedNodes.get(0);
            if (checkKey.equalsIgnoreCase(checkElement.getAttributeValue("key"))) {
                return true;
            }
        }
        return false;
    }
}
