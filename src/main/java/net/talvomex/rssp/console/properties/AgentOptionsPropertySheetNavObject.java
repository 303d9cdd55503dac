/*
 * Stores the property sheet element and selected objects the agent options tab was showing, so
 * navigation history can rebuild that tab by constructing a fresh
 * AgentOptionsPropertySheetContentController from the stored values.
 */
package net.talvomex.rssp.console.properties;

import java.lang.reflect.InvocationTargetException;
import java.util.List;

import net.talvomex.rssp.console.TabContext;

import org.jdom.Element;

public class AgentOptionsPropertySheetNavObject extends PropertySheetNavObject {
	
	public AgentOptionsPropertySheetNavObject(
		String factoryName,
		Element thePropertySheetElement,
		List theSelectedObjects) {
		super(factoryName, thePropertySheetElement, theSelectedObjects);
	}

		public PropertySheetContentController constructPropertySheetController(
			TabContext context,
			String factoryNameToUse)
			throws
				NoSuchMethodException,
				IllegalAccessException,
				InvocationTargetException,
				InstantiationException {
			
			// The controller is created directly with new, so none of the declared reflection
			// exceptions arise here; it receives factoryNameToUse from the caller, not the name
			// given to this object's constructor.
			return new AgentOptionsPropertySheetContentController(
				factoryNameToUse,
				context,
				selectedObjects,
				propertySheetElement);
		}
		
	}
