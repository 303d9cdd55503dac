/*
 * Hosts an appliance administration browser panel inside a property sheet tab. The constructor
 * creates the panel from the tab context's application context and current site, then moves it to
 * a start URL if one is given. getCurrentViewOnScreen captures the browser's current URL, so
 * coming back through navigation history reopens the same page. Saving is refused, refresh does
 * nothing, and dispose disconnects the browser from its parent.
 */
package net.talvomex.rssp.console.properties;

import java.util.List;

import javax.swing.JComponent;
import javax.swing.JPanel;

import net.talvomex.rssp.console.BrowserPanelFactory;
import net.talvomex.rssp.console.I18n;
import net.talvomex.rssp.console.SPHeavyBrowserPanel;
import net.talvomex.rssp.console.TabContext;
import net.talvomex.rssp.console.ViewToolBar;
import net.talvomex.rssp.console.history.NavigationObject;
import net.talvomex.rssp.entity.ImageManager;

import org.apache.log4j.Logger;

public class ApplianceAdminPropertySheetContentController extends PropertySheetContentController {
	private SPHeavyBrowserPanel browser;

	private JPanel view;

	private static Logger trace =
		Logger.getLogger(ApplianceAdminPropertySheetContentController.class);


	public ApplianceAdminPropertySheetContentController(
		String factoryName,
		TabContext context,
		List focusedObjects,
		String startUrl)
	{
		super(factoryName, context, focusedObjects, null);

		this.browser =
			BrowserPanelFactory.createApplianceAdminPanel(context.getAppContext(), context.getCurrentSite());

		// getView returns this empty panel, not the browser; callers reach the browser through
		// getBrowserPanel.
		this.view = new JPanel();

		// A null start URL leaves the browser on its factory default, and a URL equal to the one
		// already showing is not reopened, so the page is not loaded twice.
		if	(
				(startUrl != null)
					&& (!startUrl.equals(this.browser.getUrl()))
			)	{
			browser.openAbsoluteUrl(startUrl);
		}
	}
	
	/* (non-Javadoc)
	 * @see net.talvomex.rssp.console.properties.PropertySheetContentController#populateToolbar(net.talvomex.rssp.console.ViewToolBar)
	 */
	public void populateToolbar(ViewToolBar toolbar) {	}
	

	protected void initTitle() {
		super.initTitle();

		if (title == null) {
			title =
				I18n.getInstance().getI18n("iss.properties.applianceAdmin");
		}
	}

	protected void initIcon() {
		super.initIcon();

		if (icon == null) {
			icon =
				ImageManager.getInstance().getLargeIcon(
					ImageManager.ICON_GEARS);
		}
	}

	/**
	 * @see net.talvomex.rssp.console.properties.PropertySheetContentController#save()
	 */
	public void save() throws SaveProhibitedException {
	// Throwing here stops CollectionOfControllersSaveUtil.saveAll at this controller, so
	// controllers after it in the collection are not saved, and saveChanges then returns false and
	// navigation does not proceed.
	throw new SaveProhibitedException();
	}

	/**
	 * @see net.talvomex.rssp.console.properties.PropertySheetContentController#areChangesSaved()
	 */
	protected boolean areChangesSaved() {
		return true;
	}

	/**
	 * @see net.talvomex.rssp.console.properties.PropertySheetContentController#getView()
	 */
	public JComponent getView() {
		return this.view;
	}

	/**
	 * @see net.talvomex.rssp.console.properties.PropertySheetContentController#refresh()
	 */
	public void refresh() {
	}

	public void dispose() {
		this.browser.disconnectParent();
	}

	
	public SPHeavyBrowserPanel getBrowserPanel() {	return this.browser;	}

	
	/**
	 * @see net.talvomex.rssp.console.properties.PropertySheetContentController#getCurrentViewOnScreen()
	 */
	public NavigationObject getCurrentViewOnScreen() {
		// The browser's URL is read at the moment the view is captured, so the navigation object
		// records the page the user has reached, not the start URL.
		return new ApplianceAdminNavObject(
			getFactoryName(),
			this.focusedObjects,
			this.browser.getUrl());
	}

}
