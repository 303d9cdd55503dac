/*
 * Navigation object for session properties. Both constructors pass their arguments unchanged to
 * the binary-data parent; it differs only in the controller it builds for the property sheet.
 */
package net.talvomex.rssp.console.repository;

import java.util.List;

import javax.swing.Icon;

import net.talvomex.rssp.console.TabContext;
import net.talvomex.rssp.console.properties.PropertySheetContentController;
import net.talvomex.rssp.entity.SensorInfo;

import org.jdom.Element;

/**
 * The navobject for SessionProperties.
 */
public class SessionPropertiesNavObject extends BinaryDataNavObject
{
	public SessionPropertiesNavObject(String factoryName, Element thePropertySheetElement, SensorInfo info)
	{
		super(factoryName, thePropertySheetElement, info);
	}

		
	public SessionPropertiesNavObject(String factoryName, List selectedObjects, int binaryDataType, Icon icon)
	{
		super(factoryName, selectedObjects, binaryDataType, icon);		
	}


	public PropertySheetContentController constructPropertySheetController(
				TabContext context,	String factoryNameToUse)
	{		
		// Passes on the selection, sheet definition, data type and icon held by the parent, so the
		// sheet is built by SessionPropertiesContentController with its session-properties table
		// and help topic.
		return new SessionPropertiesContentController(factoryNameToUse, context, selectedObjects, propertySheetElement, binaryDataType, icon);				
	}
}
