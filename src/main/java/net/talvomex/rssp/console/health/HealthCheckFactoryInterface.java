/*
 * Contract for factories that turn a health-check result into a Swing component. Each factory can
 * be configured from an XML element, return to its defaults with reset, and supply an icon for
 * each check state.
 */
package net.talvomex.rssp.console.health;

import java.util.Properties;

import javax.swing.Icon;
import javax.swing.JComponent;

import net.talvomex.rssp.console.TabContext;
import net.talvomex.rssp.entity.health.HealthCheckResult;
import net.talvomex.rssp.entity.health.HealthCheckState;

import org.jdom.Element;

public interface HealthCheckFactoryInterface
{
    JComponent construct(HealthCheckResult result, Properties i18n, TabContext context);

    Icon getIconForState(HealthCheckState state);

    void setArguments(Element e);

    void reset();
}
