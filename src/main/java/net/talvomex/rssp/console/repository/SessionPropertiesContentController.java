/*
 * Supplies the session-properties view inside a property sheet. It reuses the inherited
 * binary-data controller and changes only how the table is made: it uses the job-title icon and
 * the session-properties help topic.
 */
package net.talvomex.rssp.console.repository;

import java.util.List;

import javax.swing.Icon;

import net.talvomex.rssp.console.TabContext;
import net.talvomex.rssp.entity.ImageManager;

import org.jdom.Element;

/**
 * A ContentController that contains a binary data view for SessionProperties.
 */
public class SessionPropertiesContentController extends BinaryDataContentController
{
	public SessionPropertiesContentController(String factoryName, TabContext context, List focusedObjects, Element propertyTabDef, int binaryDataType, Icon icon)
	{
		super(factoryName, context, focusedObjects, propertyTabDef, binaryDataType, icon);
	}
	
	
	protected void initGui()
	{
		// Builds the table only once, so later calls keep the existing table and its help action.
		if (table == null)
		{
			Icon icon = ImageManager.getInstance().getSmallIcon(ImageManager.ICON_COMMAND_JOB_TITLE);
			table = new BinaryDataTable(context, binaryDataType, icon);
			addHelpAction(table, "policy.legacy.sessionproperties");
		}		
	}		
}
