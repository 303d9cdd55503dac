package net.talvomex.rssp.console.properties;

import java.lang.reflect.InvocationTargetException;
import java.util.List;

import net.talvomex.rssp.console.TabContext;

import org.jdom.Element;

/**  Navigation object derived from PropertySheetNavObject.
 * This will pass the tab navObject an AgentDetailsPropertySheetContentController with a list
 * of information to display on the properties sheet.
 */
public class AgentDetailsPropertySheetNavObject extends PropertySheetNavObject
{
	public AgentDetailsPropertySheetNavObject(String factoryName, Element thePropertySheetElement, List theSelectedObjects)
	{
		// This class only selects which controller the property sheet builds; all navigation state
		// is kept in the superclass.
		super(factoryName, thePropertySheetElement, theSelectedObjects);
	}
	
	public PropertySheetContentController constructPropertySheetController(TabContext context, String factoryNameToUse ) 
		throws NoSuchMethodException, IllegalAccessException, InvocationTargetException, InstantiationException
	{		
		// The list of selected objects is handed over as is, so the controller sees the same
		// selection this nav object holds.
		return new AgentDetailsPropertySheetContentController(factoryNameToUse, context, selectedObjects, propertySheetElement);
	}
}
