/*
 * Contract for pluggable health module factories, each of which builds one module tab from a
 * HealthComponentResult and its module view element and reports a state whose icon labels that
 * tab.
 */
package net.talvomex.rssp.console.health;

import java.util.ArrayList;

import javax.swing.Icon;
import javax.swing.JComponent;

import net.talvomex.rssp.console.TabContext;
import net.talvomex.rssp.entity.health.HealthCheckState;
import net.talvomex.rssp.entity.health.HealthComponentResult;

import org.jdom.Element;

public interface HealthModuleFactoryInterface {

    /**
     * KEY and FACTORY_NAME are attribute names read from each module view element, giving the i18n
     * key prefix and the factory to load.
     */
    public static final String KEY = "key";
    public static final String FACTORY_NAME = "factoryName";

    public JComponent construct(HealthComponentResult healthComponentResult, final Element moduleView, final TabContext context);

    public JComponent layoutModuleComponents(final HealthComponentResult healthComponentResult, final Element moduleView, final ArrayList<JComponent> components);

    public HealthCheckState getState(final HealthComponentResult healthComponentResult, final Element moduleView);

    public Icon getIconForState(HealthCheckState state);
}
