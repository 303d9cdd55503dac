/*
 * Navigation record for the group membership rules tab. It stores the group alongside the factory
 * name, sheet element and selection kept by PropertySheetNavObject.
 */
package net.talvomex.rssp.console.properties;

import java.lang.reflect.InvocationTargetException;
import java.util.List;

import net.talvomex.rssp.console.TabContext;
import net.talvomex.rssp.entity.Group;

import org.jdom.Element;

/**
 *  Used by navigation to recreate property sheet.
 */
public class GroupMembershipRulesPropertySheetNavObject extends PropertySheetNavObject {
    /**
     * Passed unchanged to each controller built by constructPropertySheetController.
     */
    Group group;

    public GroupMembershipRulesPropertySheetNavObject (String factoryName, Element thePropertySheetElement,
        List theSelectedObjects, Group group) {
        super (factoryName, thePropertySheetElement, theSelectedObjects);
        this.group = group;
    }

    public GroupMembershipRulesContentController constructPropertySheetController (TabContext context,
        String factoryNameToUse) throws NoSuchMethodException, IllegalAccessException, InvocationTargetException,
            InstantiationException {
        // Builds a fresh controller with the given context and factory name, reusing the stored
        // selection, sheet element and group. It declares the reflective exceptions but calls the
        // constructor directly.
        return new GroupMembershipRulesContentController (factoryNameToUse, context, selectedObjects, propertySheetElement, group);
    }
}
