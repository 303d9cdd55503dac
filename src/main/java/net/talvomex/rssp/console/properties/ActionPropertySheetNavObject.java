/*
 * Records an action property sheet for navigation. On request it builds an
 * ActionPropertySheetContentController from the inherited selected objects and sheet element,
 * together with the tab context the caller supplies.
 */
package net.talvomex.rssp.console.properties;

import java.lang.reflect.InvocationTargetException;
import java.util.List;

import net.talvomex.rssp.console.TabContext;

import org.jdom.Element;

public class ActionPropertySheetNavObject extends PropertySheetNavObject {

    public ActionPropertySheetNavObject(String factoryName,
            Element thePropertySheetElement, List theSelectedObjects) {
        super(factoryName, thePropertySheetElement, theSelectedObjects);
    }// end ActionPropertySheetNavObject constructor
    
    /**
     * The new controller is built with the caller's factoryNameToUse and context, not with the
     * factory name given to this object's constructor.
     */
    public PropertySheetContentController constructPropertySheetController(TabContext context, String factoryNameToUse)
            throws NoSuchMethodException, IllegalAccessException,
            InvocationTargetException, InstantiationException {
        return new ActionPropertySheetContentController(factoryNameToUse,
                context, this.selectedObjects, this.propertySheetElement);
    }// end constructPropertySheetController method
}// end ActionPropertySheetNavObject class
