/*
 * Remembers a browser URL together with the selected objects, so navigation history can reopen the
 * appliance admin tab at the page that was showing. No property sheet element is involved; the
 * controller it builds receives the URL as its start page.
 */
package net.talvomex.rssp.console.properties;

import java.lang.reflect.InvocationTargetException;
import java.util.List;

import net.talvomex.rssp.console.TabContext;

public class ApplianceAdminNavObject extends PropertySheetNavObject {

	private String url;
	
	public ApplianceAdminNavObject(
		String factoryName,
		List selectedObjects)	{
		// This form stores a null URL, which makes the controller leave the browser on whatever
		// page the factory opened.
		this(factoryName, selectedObjects, null);
	}

	public ApplianceAdminNavObject(
		String factoryName,
		List selectedObjects,
		String url)	{
		// The appliance admin tab has no property sheet definition, so null is passed for the
		// element.
		super(factoryName, null, selectedObjects);
		this.url = url;
	}

	public PropertySheetContentController constructPropertySheetController(
		TabContext context,
		String factoryNameToUse)
		throws
			NoSuchMethodException,
			IllegalAccessException,
			InvocationTargetException,
			InstantiationException {
		
		return new ApplianceAdminPropertySheetContentController(
			factoryNameToUse,
			context,
			selectedObjects,
			url);
		}
	
}
