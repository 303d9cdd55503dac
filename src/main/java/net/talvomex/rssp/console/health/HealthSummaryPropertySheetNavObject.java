/*
 * History entry for the health summary sheet that also remembers the notification that led to it.
 * When the view is rebuilt, constructPropertySheetController passes the stored notification to the
 * new controller, so that controller can select the matching module and check.
 */
package net.talvomex.rssp.console.health;

import java.lang.reflect.InvocationTargetException;
import java.util.List;

import net.talvomex.rssp.console.TabContext;
import net.talvomex.rssp.console.properties.PropertySheetContentController;
import net.talvomex.rssp.console.properties.PropertySheetNavObject;
import net.talvomex.rssp.entity.AbstractAgentNotification;

import org.jdom.Element;

public class HealthSummaryPropertySheetNavObject extends PropertySheetNavObject {
    AbstractAgentNotification selectedNotification;

    public HealthSummaryPropertySheetNavObject(String factoryName, Element thePropertySheetElement, List theSelectedObjects, AbstractAgentNotification notification) {
        super(factoryName, thePropertySheetElement, theSelectedObjects);
        this.selectedNotification = notification;
    }

    public PropertySheetContentController constructPropertySheetController(TabContext context, String factoryNameToUse) throws NoSuchMethodException, IllegalAccessException, InvocationTargetException,
            InstantiationException {
        return new HealthSummaryPropertySheetContentController(factoryNameToUse, context, selectedObjects, propertySheetElement, selectedNotification);
    }
    
    public AbstractAgentNotification getSelectedNotification() {
        return selectedNotification;
    }
}
