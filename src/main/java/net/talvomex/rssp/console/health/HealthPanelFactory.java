/*
 * Builds the tabbed module panel for one sensor's health result. construct walks the child
 * elements of the sensor's health view element, resolves a module factory for each through
 * constructModule, and adds a tab titled from the sensor's i18n bundle with an icon from the
 * factory's reported state. A module whose factory cannot be built is logged and skipped, so the
 * remaining tabs still appear. The health events tab is always added last, after the modules. The
 * panel built most recently is kept in cardPanel, so getCurrentModuleTitle describes the previous
 * build until construct is called again.
 */
package net.talvomex.rssp.console.health;

import java.util.HashMap;
import java.util.List;
import java.util.Properties;

import javax.swing.Icon;
import javax.swing.JComponent;

import net.talvomex.gui.grid.GridTableModel;
import net.talvomex.rssp.console.I18n;
import net.talvomex.rssp.console.TabContext;
import net.talvomex.rssp.entity.Sensor;
import net.talvomex.rssp.entity.health.HealthComponentResult;
import net.talvomex.rssp.entity.health.HealthEvent;

import org.apache.log4j.Logger;
import org.jdom.Element;

/**
 * Builds the card panel holding every module tab and a final health events tab.
 */
public class HealthPanelFactory extends CachedHealthFactory {

    HashMap<String, Object> factoryCache;

    private ModulePanel cardPanel;
    protected Logger logger = Logger.getLogger(this.getClass());

    public HealthPanelFactory() {
    }

    public JComponent construct(final HealthComponentResult healthComponentResult, final TabContext context, String currentTitle, HealthEventsTableModel tableModel,
                                GridTableModel gridModel) {
        Sensor sensor = (Sensor) healthComponentResult.getSensorInfo().getRole();
        Element viewElement = sensor.getHealthViewElement();
        Properties i18n = sensor.getI18nBundle();
        String title;
        // A new ModulePanel replaces the previous one on every call. A caller that passes
        // getCurrentModuleTitle() as currentTitle therefore gets the old panel's title, because
        // Java evaluates arguments before this line runs.
        cardPanel = new ModulePanel(healthComponentResult, this, context);
        if (viewElement != null) {
            List moduleViewElements = viewElement.getChildren();
            for (Object moduleViewElement : moduleViewElements) {
                Element moduleView = (Element) moduleViewElement;
                try {
                    HealthModuleFactoryInterface moduleFactory = constructModule(moduleView);
                    // The tab title is the bundle value for the module's key plus ".title"; for
                    // key "disk" it looks up "disk.title".
                    title = i18n.getProperty(moduleView.getAttributeValue(HealthModuleFactoryInterface.KEY) + ".title");
                    if (currentTitle == null) {
                        currentTitle = title;
                    }
                    Icon icon = moduleFactory.getIconForState(moduleFactory.getState(healthComponentResult, moduleView));
                    cardPanel.addPanel(title, icon, moduleView);
                } catch (Exception e) {
                    logger.error("Failed to construct factory for healthModule", e);
                }
            }
        }
        List<HealthEvent> artifacts = healthComponentResult.getApplicationEvents();
        title = I18n.getInstance().getI18n("iss.healthEvent.moduleTitle");
        if (currentTitle == null) {
            currentTitle = title;
        }
        HealthEventsPanel apppanel = new HealthEventsPanel(context, tableModel, gridModel);
        JComponent moduleComponent = apppanel.getView();
        // The events tab icon comes from a state derived from all application events, mapped
        // through HealthImageUtil rather than a module factory.
        cardPanel.addPanel(title, HealthImageUtil.getIconForState(HealthEventUtils.getStateForEvents(artifacts)), moduleComponent);
        return cardPanel;
    }

    public String getCurrentModuleTitle() {
        return cardPanel != null ? cardPanel.getCurrentModuleTitle() : null;
    }

    /**
     * A missing or empty factoryName attribute is rejected before any lookup. Otherwise a factory
     * already in the inherited cache is reused, and a new one is built only when the cache returns
     * null.
     */
    public HealthModuleFactoryInterface constructModule(Element moduleView) throws Exception {
        String factoryName = moduleView.getAttributeValue(HealthModuleFactoryInterface.FACTORY_NAME);
        if (factoryName == null || factoryName.equals("")) {
            throw new InstantiationException("factoryName element cannot be null or empty string.");
        }
        HealthModuleFactoryInterface factory = (HealthModuleFactoryInterface) getFromCache(factoryName);
        if (factory == null) {
            factory = (HealthModuleFactoryInterface) constructNewFactory(factoryName);
            return factory;
        } else {
            return factory;
        }
    }
}
