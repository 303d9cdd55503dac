/*
 * Navigation entry for the mail server configuration page; it holds the factory name, sheet
 * element and selection, and turns them back into a MailServerConfigurationContentController.
 */
package net.talvomex.rssp.console.admin;

import java.lang.reflect.InvocationTargetException;
import java.util.List;

import net.talvomex.rssp.console.TabContext;
import net.talvomex.rssp.console.properties.PropertySheetContentController;
import net.talvomex.rssp.console.properties.PropertySheetNavObject;

import org.jdom.Element;

public class MailServerConfigurationNavObject extends PropertySheetNavObject {
	public MailServerConfigurationNavObject(String factoryName,
			Element thePropertySheetElement, List theSelectedObjects) {
		super(factoryName, thePropertySheetElement, theSelectedObjects);
	}

	public MailServerConfigurationNavObject(String factoryName) {
		// Creates an entry with no sheet element and no selection.
		super(factoryName, null, null);
	}

	@Override
	public PropertySheetContentController constructPropertySheetController(
			TabContext context, String factoryNameToUse)
			throws NoSuchMethodException, IllegalAccessException,
			InvocationTargetException, InstantiationException {
		// A new controller is built each time, and it reads both mail values from the broker as it
		// builds its view.
		return new MailServerConfigurationContentController(factoryNameToUse,
				context, selectedObjects, propertySheetElement);
	}
}
