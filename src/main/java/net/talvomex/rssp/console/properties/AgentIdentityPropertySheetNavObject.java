package net.talvomex.rssp.console.properties;

import java.lang.reflect.InvocationTargetException;
import java.util.List;

import net.talvomex.rssp.console.TabContext;

import org.jdom.Element;

/**  Navigation object derived from PropertySheetNavObject.
 *  It does not modify the agent at all; it lets the user select an agent
 *  and view its identity.
 */
public class AgentIdentityPropertySheetNavObject extends PropertySheetNavObject
{
	/**
	 * Holds the same constructor state as the other property sheet nav objects; only the
	 * controller it builds differs.
	 */
	public AgentIdentityPropertySheetNavObject(String factoryName, Element thePropertySheetElement, List theSelectedObjects)
	{
		super(factoryName, thePropertySheetElement, theSelectedObjects);
	}
	
	public PropertySheetContentController constructPropertySheetController(TabContext context, String factoryNameToUse ) 
		throws NoSuchMethodException, IllegalAccessException, InvocationTargetException, InstantiationException
	{
		// The controller casts the first selected object to Agent, so the selection must begin
		// with an Agent.
		return new AgentIdentityPropertySheetContentController(factoryNameToUse, context, selectedObjects, propertySheetElement);
	}
}
