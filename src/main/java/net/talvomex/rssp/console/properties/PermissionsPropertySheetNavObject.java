/*
 * Records a permissions property sheet as a navigation object, holding the factory name, sheet
 * element and selected objects through its superclass. When asked, it builds the matching
 * controller, and the type chosen depends on the first selected object.
 */
package net.talvomex.rssp.console.properties;

import java.lang.reflect.InvocationTargetException;
import java.util.List;

import net.talvomex.rssp.console.TabContext;
import net.talvomex.rssp.entity.Group;

import org.jdom.Element;

/**

 class PermissionsPropertySheetNavObject extends PropertySheetNavObject
 This class is used to construct the GroupPermissionsPropertySheetContentController or
 PermissionsGlobalPropertySheetContentController based on the Properties selected

 */

public class PermissionsPropertySheetNavObject extends PropertySheetNavObject {

    /*
    Class constructor
    */

    public PermissionsPropertySheetNavObject(String factoryName, Element thePropertySheetElement,
                                             List theSelectedObjects) {
        super(factoryName, thePropertySheetElement, theSelectedObjects);
    }


    /**
     * As per the object selected constructs the GroupPermissionsPropertySheetContentController or
     * the PermissionsGlobalPropertySheetContentController
     */
    public PropertySheetContentController constructPropertySheetController(TabContext context,
                                                                           String factoryNameToUse)
            throws NoSuchMethodException, IllegalAccessException, InvocationTargetException, InstantiationException {
        PropertySheetContentController wrappedApiPropertySheetContentController
                = null;

        // Only the first selected object decides: a Group gives the group controller and anything
        // else gives the global one. An empty selection makes get(0) throw before either
        // controller is built.
        if (selectedObjects.get(0) instanceof Group) {
            wrappedApiPropertySheetContentController = new GroupPermissionsPropertySheetContentController(
                    factoryNameToUse, context, selectedObjects,
                    this.propertySheetElement);
        } else {
            // This controller builds its UI in its constructor, so its permission check and config
            // loading happen at this point.
            wrappedApiPropertySheetContentController = new PermissionsGlobalPropertySheetContentController(
                    factoryNameToUse, context, selectedObjects,
                    this.propertySheetElement);
        }


        return wrappedApiPropertySheetContentController;


    }


}
