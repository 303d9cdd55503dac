/*
 * Navigation history entry for the database maintenance sheet, which rebuilds its controller when
 * the user returns to it. It passes on the stored sheet element and selected objects, with the
 * factory name supplied by the caller.
 */
package net.talvomex.rssp.console.properties;

import java.lang.reflect.InvocationTargetException;
import java.util.List;

import net.talvomex.rssp.console.TabContext;

import org.jdom.Element;

public class DatabaseMaintPropertySheetNavObject extends PropertySheetNavObject {
	
	public DatabaseMaintPropertySheetNavObject (String factoryName, Element thePropertySheetElement, List theSelectedObjects) {
		super(factoryName, thePropertySheetElement, theSelectedObjects);
	}
	
	public PropertySheetContentController constructPropertySheetController (TabContext context, String factoryNameToUse) throws NoSuchMethodException, IllegalAccessException, InvocationTargetException, InstantiationException {
		// A new controller is built on each call, so its data is loaded again rather than reused.
		return new DatabaseMaintCpePropertySheetContentController(factoryNameToUse, context, selectedObjects, propertySheetElement);
	}
}
