/*
 * Base for health-check factories whose panel wraps a subclass-built component in a
 * ComponentCheckPanel. construct stores the result first, builds the body through
 * constructComponentContent, and picks the icon from the result's state. An optional labelKey from
 * the configuration element overrides the key that would otherwise be derived from the result's
 * key, and reset clears it.
 */
package net.talvomex.rssp.console.health;

import java.util.Properties;

import javax.swing.JComponent;

import net.talvomex.rssp.console.TabContext;
import net.talvomex.rssp.entity.health.HealthCheckResult;

import org.jdom.Element;

public abstract class ComponentHealthCheckFactory extends AbstractHealthCheckFactory
{
    private String labelKey;
    HealthCheckResult result;

    public void setArguments(Element element) {
        super.setArguments(element);
        if (element == null) {
            return;
        }
        // The labelKey child is looked up in the element's own namespace; if the child is absent,
        // any earlier value is kept.
        String s = element.getChildText("labelKey", element.getNamespace());
        if (s != null) {
            labelKey = s;
        }
    }

    public HealthCheckResult getResult() {
        return result;
    }

    /**
     * Without a configured key, a result must already be set (by construct or setResult), since
     * the default is built from it: a result key "Disk" yields "Disk.Label".
     */
    public String getLabelKey() {
        if (labelKey == null) {
            return getResult().getKey() + ".Label";
        } else {
            return labelKey;
        }
    }

    public void setResult(HealthCheckResult result) {
        this.result = result;
    }

    public JComponent construct(HealthCheckResult result, Properties i18n, TabContext context) {
        // The result is stored before constructComponentContent runs, so subclass code that calls
        // getResult or getLabelKey during construction sees this result.
        setResult(result);
        return new ComponentCheckPanel(result, i18n, getIconForState(result.getState()), constructComponentContent(result, i18n), context);
    }

    /***
     * This method is meant to construct the ComponentcheckPanel's main component
     */
    public abstract JComponent constructComponentContent(HealthCheckResult result, Properties i18n);

    public void reset() {
        super.reset();
        labelKey = null;
    }
}
