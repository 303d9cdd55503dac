/*
 * Navigation object for the auto-ticketing property sheet page. Its constructor passes everything
 * to PropertySheetNavObject, and when asked for the page's controller it builds a
 * TicketingRuleContentController for the selected objects.
 */
package net.talvomex.rssp.console.properties.autoticketing;

import java.lang.reflect.InvocationTargetException;
import java.util.List;

import net.talvomex.rssp.console.TabContext;
import net.talvomex.rssp.console.properties.PropertySheetContentController;
import net.talvomex.rssp.console.properties.PropertySheetNavObject;
import net.talvomex.rssp.entity.Group;

import org.jdom.Element;

public class TicketingRulePropertySheetNavObject extends PropertySheetNavObject{

	
	public TicketingRulePropertySheetNavObject(
			String factoryName, Element propertySheetElement,
			List selectedObjects)
	{
		super(factoryName, propertySheetElement, selectedObjects);		
	}

	public PropertySheetContentController constructPropertySheetController(
			TabContext context, String factoryNameToUse) throws NoSuchMethodException,
			IllegalAccessException, InvocationTargetException,
			InstantiationException
	{
		PropertySheetContentController propertySheetContentController = null;
		// Only the first selected object is checked, so the list must hold at least one; if it is
		// not a Group, null is returned and no controller is built.
		if ((selectedObjects.get(0)) instanceof Group)
		{
			propertySheetContentController =  new TicketingRuleContentController(factoryNameToUse, context, selectedObjects,propertySheetElement);
		}
		return propertySheetContentController;		
	}

}
