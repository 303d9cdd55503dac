/*
 * Navigation record for the sandbox property sheet. When history replays it, the inherited
 * createPropertySheetController calls constructPropertySheetController to build a
 * SandboxEntryPropertySheetContentController from the stored definition and selection. It then
 * creates that controller's actions and restores its state from this record.
 */
package net.talvomex.rssp.console.properties;

import java.lang.reflect.InvocationTargetException;
import java.util.List;

import net.talvomex.rssp.console.TabContext;

import org.jdom.Element;

/**
 * remembers the context information that will let us sandbox entry
 * to a properties sheet.
 */
public class SandboxEntryPropertySheetNavObject extends PropertySheetNavObject {
    public SandboxEntryPropertySheetNavObject(String factoryName, Element thePropertySheetElement, List theSelectedObjects) {
        super(factoryName, thePropertySheetElement, theSelectedObjects);
    }

    public PropertySheetContentController constructPropertySheetController(TabContext context, String factoryName) throws NoSuchMethodException, IllegalAccessException, InvocationTargetException, InstantiationException {
        // The factoryName argument, not the one stored at construction, is passed to the
        // controller.
        return new SandboxEntryPropertySheetContentController(factoryName, context, selectedObjects, propertySheetElement);
    }
}
