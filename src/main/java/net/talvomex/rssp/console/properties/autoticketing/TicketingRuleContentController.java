/*
 * Supplies the auto-ticketing rules page of a group's property sheet. The constructor resolves the
 * focused group and builds the AutoTicketPanel for it, which is the page's whole view. refresh
 * reloads the panel's rule table for the group, then sets the panel's warning and icon states from
 * the new row count. The page takes no part in the sheet's save cycle: save does nothing, changes
 * always count as saved and save support is reported as false. Navigation history recreates the
 * page through a TicketingRulePropertySheetNavObject built from the same factory name, sheet
 * definition and focused objects.
 */
package net.talvomex.rssp.console.properties.autoticketing;

import java.util.List;

import javax.swing.JComponent;

import net.talvomex.rssp.console.I18n;
import net.talvomex.rssp.console.TabContext;
import net.talvomex.rssp.console.grouping.ManagedObject;
import net.talvomex.rssp.console.history.NavigationObject;
import net.talvomex.rssp.console.properties.PropertySheetContentController;
import net.talvomex.rssp.console.properties.SaveProhibitedException;
import net.talvomex.rssp.entity.Group;
import net.talvomex.rssp.entity.ImageManager;

import org.apache.log4j.Logger;
import org.jdom.Element;

/**
 * This class is to show the Autoticketing properties.
 */
public class TicketingRuleContentController extends PropertySheetContentController
{
	private AutoTicketPanel autoTicketingPanel;
	private Logger logger = Logger.getLogger(TicketingRuleContentController.class.getName());
	protected ManagedObject currentManagedObject;
	private I18n i18n = I18n.getInstance();
	private TabContext tabContext;

	public TicketingRuleContentController(String factoryName,TabContext tabContext,
			List focusedObjects, Element propertyTabDef)
	{
		super(factoryName, tabContext, focusedObjects,propertyTabDef);
		this.tabContext = tabContext;
		// getSelectedGroup returns null here when the focus is not a single group, and the panel
		// is still created with that null.
		autoTicketingPanel = new AutoTicketPanel(tabContext, getSelectedGroup());
		addHelpAction(autoTicketingPanel, "Autoticketingmain");
	}

	protected void initTitle()
	{
		super.initTitle();
		// Falls back to the localized auto-ticketing title only when the superclass sets none;
		// initIcon does the same with the large ticketing icon.
		if (title == null)
		{
			title = I18n.getInstance().getI18n("iss.properties.Vulnerablility_Auto_Ticketing");
		}
	}

	protected void initIcon()
	{
		super.initIcon();
		if (icon == null)
		{
			icon = ImageManager.getInstance().getLargeIcon(ImageManager.ICON_TICKETING);
		}
	}
	
	 public void save() throws SaveProhibitedException{}
	 protected boolean areChangesSaved(){return true;}
	 public boolean supportsSave(){return false;}

	protected void createActions()
	{
	}

	public JComponent getView()
	{
		return autoTicketingPanel;
	}

	/**
	 * Both row counts are read after refreshRuleTable, so they reflect the reloaded rules.
	 * hideIconIfNoRule gets true when any rule exists, and hideMoveUpandDownIcon gets true only
	 * with two or more rows: 0 rows give false and false, 1 row gives true and false, and 3 rows
	 * give true and true. The warning is shown only when at least one rule exists.
	 */
	public void refresh()
	{
		autoTicketingPanel.refreshRuleTable(getSelectedGroup());
		if(autoTicketingPanel.getAutoTicketTableRowCount() > 0)
		{
			autoTicketingPanel.displayWarningMessage();
			autoTicketingPanel.hideIconIfNoRule(true);
		}
		else 
		{
			autoTicketingPanel.hideIconIfNoRule(false);
		}
		if(autoTicketingPanel.getAutoTicketTableRowCount() <=1)
		{
			autoTicketingPanel.hideMoveUpandDownIcon(false);
		}
		else
		{
			autoTicketingPanel.hideMoveUpandDownIcon(true);
		}
	}
	
	public NavigationObject getCurrentViewOnScreen()
	{
		return new TicketingRulePropertySheetNavObject(getFactoryName(),propertySheetDef,focusedObjects);
	}

	/**
	 * Always returns true.
	 */
	public boolean canRenderForFocusedObjects()
	{
		return true;
	}

	/**
	 * Retrieves the group detail which is selected from the tree.
	 * @return the group detail which is selected from the tree.
	 */
	public Group getSelectedGroup()
	{
		// An empty focus list, several focused objects, or a single object that is not a Group
		// each give null, after a warning is logged.
		if (focusedObjects.size() != 1)
		{
			logger.warn("GroupDetailsPropertySheetContentController: Cannot retrieve - there are " + focusedObjects.size() + " focused objects.");
			return null;
		}
		Object focusedObject = focusedObjects.get(0);
		if (!(focusedObject instanceof Group))
		{
			logger.warn("GroupDetailsPropertySheetContentController: Cannot retrieve - focused object is not a group.");
			return null;
		}
		return (Group) focusedObject;
	}
}
