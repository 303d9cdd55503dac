package net.talvomex.rssp.console;

import java.awt.event.ActionEvent;
import java.util.List;

import javax.swing.Icon;

import net.talvomex.rssp.console.grouping.ReloginDialog;
import net.talvomex.rssp.console.grouping.SiteMemento;

public class InactivityLockoutAction extends AppAction {

	//--------------------------------------------------------------------------------
	// Instance variables
	//--------------------------------------------------------------------------------

	private AppContext context;
	
	/**
	 * Constructor
	 * @param name the name of the action
	 * 
	 * @param context the manager controller
	 */
	public InactivityLockoutAction(String name, AppContext context) {
		
		super(name);
		
		this.context = context;
	}
	
	/**
	 * Constructor
	 * 
	 * @param name the name of the action
	 * 
	 * @param context the manager controller
	 * @param icon Icon
	 */
	public InactivityLockoutAction(String name, Icon icon, 
									AppContext context ) {
		super(name, icon); 
		this.context = context;
	}
	
	//--------------------------------------------------------------------------------
	// Implement AppAction, specify the actions to take when called.
	//--------------------------------------------------------------------------------
	
	/**
	 * Lock the console and ask the user to log in again
	 * 
	 * @param e ActionEvent
	 */
	public void actionPerformed(ActionEvent e) {
		// The site is looked up before the glass pane locks the UI, and may be null when no site
		// is authenticated.
		SiteMemento siteMemento = getSiteMemento();
		LockoutGlassPanel lockoutPane = new LockoutGlassPanel(context);		
		lockoutPane.activate();
		ReloginDialog dialog  = new ReloginDialog(context, siteMemento, lockoutPane);
		dialog.show();
	}
	
	
	/**
	 * Get the site of the active tab, or, if there is none, the first site
	 * that is authenticated.
	 * @return site
	 */
	public SiteMemento getSiteMemento() {
		WindowController windowController = context.getLastActiveWindowController();		
		SiteMemento siteMemento;
		// Falls back to the first authenticated site when there is no active tab, the tab has no
		// site, or the lookup throws.
		if ((windowController != null) && (windowController.getActiveTabController() != null)) {
			try {
				TabController tabController = windowController.getActiveTabController();
				siteMemento = tabController.getCurrentSite();
				if (siteMemento == null) {
					siteMemento = getDefaultSite();
				}
			} 
			catch (Exception e) {
				siteMemento = getDefaultSite();
			}
		}
		else {
			siteMemento = getDefaultSite();
		}
		return siteMemento;
	}


	private SiteMemento getDefaultSite() {
		List<SiteMemento> sites = context.getAppBusinessModel().getSiteList();
		// Returns the first authenticated site in list order, or null when the list is empty or
		// none is authenticated.
		if (sites.size() > 0) {
			for (SiteMemento memento : sites) {
				if(context.getAppBusinessModel().getSite(memento).isAuthenticated()) {
					return memento;
				}
			}
		}
		return null;
	}
	
}
