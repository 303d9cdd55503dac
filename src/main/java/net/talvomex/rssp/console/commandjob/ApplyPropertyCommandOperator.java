/*
 * Opens the property editor for an ApplyPropertyCommand. editCommand reads the sensor role's XML
 * action element for the edit-properties action, and parseAndConstructStrategy turns that element
 * into a PropertiesEditStrategy. The strategy then edits the sensor's properties against the main
 * window. A strategy class named in the element is loaded by reflection; otherwise
 * DefaultPropertiesEditStrategy is used.
 */
package net.talvomex.rssp.console.commandjob;

import java.lang.reflect.Constructor;

import javax.swing.JOptionPane;

import net.talvomex.gui.JOptionPaneMultiLine;
import net.talvomex.rssp.console.I18n;
import net.talvomex.rssp.console.TabContext;
import net.talvomex.rssp.console.agent.DefaultPropertiesEditStrategy;
import net.talvomex.rssp.console.agent.PropertiesEditStrategy;
import net.talvomex.rssp.entity.ApplyPropertyCommand;
import net.talvomex.rssp.entity.BaseCommand;
import net.talvomex.rssp.entity.exceptions.PropertyFileNotFoundException;
import net.talvomex.rssp.security.PermissionSecurityException;

import org.jdom.Element;

public class ApplyPropertyCommandOperator extends GenericCommandOperator {

    public ApplyPropertyCommandOperator() {
        super(null, "iss.menu.action.agent.editProperties");
    }

    public void editCommand(TabContext context, BaseCommand command) {
        ApplyPropertyCommand applyPropertyCommand = (ApplyPropertyCommand) command;
        try {
            // A null element is allowed here and leads to the default strategy.
            Element actionElement = applyPropertyCommand.getSensorRole().getActionElement(
                    "iss.menu.action.agent.editProperties",
                    "Sensor",
                    "Subject");

            // The result is never null: a missing element, a missing EditStrategy child or a
            // failed reflective construction all end in DefaultPropertiesEditStrategy.
            PropertiesEditStrategy strategy = parseAndConstructStrategy(context, actionElement, applyPropertyCommand);

            strategy.editProperty(applyPropertyCommand.getSensorInfo(), context.getMainWindow());
        } catch (PropertyFileNotFoundException pdse) {
            // A missing property file gets its own localized error dialog naming the sensor,
            // instead of the generic error view used for other exceptions.
            JOptionPaneMultiLine.showMessageDialog(context.getMainWindow(),
                    I18n.getInstance().getI18n("iss.property.fileNotFoundMessage",
                            new Object[]{applyPropertyCommand.getSensorInfo().getSensorName()}),
                    I18n.getInstance().getI18n("iss.property.fileNotFoundTitle"),
                    JOptionPane.ERROR_MESSAGE);
        } catch (PermissionSecurityException e) {
            context.showAccessDenied(e.getPermission());
        } catch (Exception e) {
            context.showError(e);
        }
    }

    private PropertiesEditStrategy parseAndConstructStrategy(TabContext context, Element actionElement, ApplyPropertyCommand command) {
        if (actionElement != null) {
            // The EditStrategy child is looked up in the parent's own namespace, so a child in any
            // other namespace is not found and the default strategy is used.
            Element strategyElem = actionElement.getChild("EditStrategy", actionElement.getNamespace());
            if (strategyElem != null) {
                try {
                    Class strategyClass = Class.forName(strategyElem.getAttributeValue("class"));
                    // The named class must declare a constructor taking exactly (TabContext,
                    // ApplyPropertyCommand). Any lookup, instantiation or cast error is shown to
                    // the user, and the code then falls through to the default strategy below.
                    Constructor ctor = strategyClass.getDeclaredConstructor(new Class[]{TabContext.class, ApplyPropertyCommand.class});
                    return (PropertiesEditStrategy) ctor.newInstance(new Object[]{context, command});
                } catch (Exception e) {
                    context.showError(e);
                }
            }
        }
        return new DefaultPropertiesEditStrategy(context, command);
    }
}
