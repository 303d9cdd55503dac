/*
 * Navigation history entry for the details sheet, which rebuilds a group details controller only
 * when the first selected object is a Group.
 */
package net.talvomex.rssp.console.properties;

import java.lang.reflect.InvocationTargetException;
import java.util.List;

import net.talvomex.rssp.console.TabContext;
import net.talvomex.rssp.entity.Group;

import org.jdom.Element;

public class DetailsPropertySheetNavObject extends PropertySheetNavObject {
	
	public DetailsPropertySheetNavObject (String factoryName, Element thePropertySheetElement, List theSelectedObjects) {
		super(factoryName, thePropertySheetElement, theSelectedObjects);
	}
	
	public PropertySheetContentController constructPropertySheetController (TabContext context, String factoryNameToUse) throws NoSuchMethodException, IllegalAccessException, InvocationTargetException, InstantiationException {
		// Only the first element is checked, and an empty list makes get(0) throw
		// IndexOutOfBoundsException.
		if (selectedObjects.get(0) instanceof Group) {
			return new GroupDetailsPropertySheetContentController(factoryNameToUse, context, selectedObjects, propertySheetElement);
		} else {			
			// For any other first object, callers receive null instead of a controller.
			return null;
		}
	}
}
