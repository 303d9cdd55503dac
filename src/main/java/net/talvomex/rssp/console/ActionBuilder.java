/*
 * Builds the Swing actions for one console window and registers each in an ActionCache under a
 * string key that also serves as the i18n resource key for its text. Global menu actions are built
 * here or in other classes, then get their name, description and mnemonic through addMenuAction.
 * Focused actions are FocusDelegateActions that forward to whatever the focused component has
 * registered under a map key. Help actions and per-view navigation actions are stored as
 * constructed. Every action is bound to the single WindowContext given to the constructor, and
 * every registration ends in addAction, so that method is the one place where actions reach the
 * cache.
 */
package net.talvomex.rssp.console;

import java.awt.event.ActionEvent;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.text.MessageFormat;
import java.util.Iterator;
import java.util.Map;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.Icon;
import javax.swing.KeyStroke;

import net.talvomex.gui.ActionEnabler;
import net.talvomex.gui.EnablingAction;
import net.talvomex.rssp.audit.ManageAuditSettingsAction;
import net.talvomex.rssp.console.asset.ActiveDirectoryLoginCredentialsAction;
import net.talvomex.rssp.console.asset.ActiveDirectoryManageHeartBeatAction;
import net.talvomex.rssp.console.asset.ImportActiveDirectoryAction;
import net.talvomex.rssp.console.centralResponse.CentralResponseAction;
import net.talvomex.rssp.console.command.DownloadSystemLogsAction;
import net.talvomex.rssp.console.command.OnDemandServicesAction;
import net.talvomex.rssp.console.command.SetServerLogLevelAction;
import net.talvomex.rssp.console.command.failover.FO_DistributeKeysAction;
import net.talvomex.rssp.console.command.failover.FO_ManageSensorsAction;
import net.talvomex.rssp.console.command.failover.FO_ReleaseSensorsAction;
import net.talvomex.rssp.console.command.failover.FO_SetAsSecondaryAction;
import net.talvomex.rssp.console.command.failover.SynchWizardAction;
import net.talvomex.rssp.console.help.HelpAboutAction;
import net.talvomex.rssp.console.help.HelpMenuActionAllManuals;
import net.talvomex.rssp.console.help.HelpMenuActionLinkTo;
import net.talvomex.rssp.console.help.HelpMenuActionSPManuals;
import net.talvomex.rssp.console.help.HelpMenuActionWhatsNew;
import net.talvomex.rssp.console.help.ShowTipsAction;
import net.talvomex.rssp.console.license.AgentLicensingAction;
import net.talvomex.rssp.console.license.OneTrustLicensingAction;
import net.talvomex.rssp.console.ticketing.TicketingAdminToolsAction;
import net.talvomex.rssp.entity.ImageManager;

/**
 * Creates actions and adds them to the action cache.
 */
public class ActionBuilder {
	/**
	 * The window every action built here operates on; the anonymous actions and enablers read it
	 * when they fire rather than when they are created, so they follow whichever tab is active at
	 * that moment.
	 */
	private WindowContext windowContext;
	
	/**
	 * Constructor.
	 * @param wc WindowContext The window's view.
	 */
	public ActionBuilder(WindowContext wc) {
		this.windowContext = wc;
	}
	
	/**
	 * Creates the menu actions for global menu items.
	 * @param actionCache The cache of actions.
	 * @param context The context of this application used for creating new windows.
	 */
	public void createMenuActions(ActionCache actionCache, final AppContext context) {
		// Names and descriptions are not set here: addMenuAction fills them from the resource key
		// afterwards, so only the icon is attached directly; context must be final because the
		// anonymous class captures it.
		Action newWindowAction = new AbstractAction() {
			public void actionPerformed(ActionEvent e) {
				context.newWindow();
			}
		};
		newWindowAction.putValue(Action.SMALL_ICON, ImageManager.getInstance().getSmallIcon(ImageManager.ICON_NEW_WINDOW));
		// The key is both the cache key and the i18n lookup key, so a new menu action needs
		// matching resource entries for the key itself and for key + ".description".
		addMenuAction("iss.menu.object.newWindow", newWindowAction, actionCache);
		
		Action newTabAction = new AbstractAction() {
			public void actionPerformed(ActionEvent e) {
				windowContext.openNewTab();
			}
		};
		newTabAction.putValue(Action.SMALL_ICON, ImageManager.getInstance().getSmallIcon(ImageManager.ICON_NEW_TAB));
		addMenuAction("iss.menu.object.newTab", newTabAction, actionCache);
		
		Action closeWindowAction = new AbstractAction() {
			public void actionPerformed(ActionEvent e) {
				windowContext.closeWindow();
			}
		};
		addMenuAction("iss.menu.object.closeWindow", closeWindowAction, actionCache);
		
		// CloseTabAction is built elsewhere, but its name, description and mnemonic are still
		// overwritten from the resources by addMenuAction.
		addMenuAction("iss.menu.object.closeTab", new CloseTabAction(windowContext), actionCache);
		
		Action exitAction = new AbstractAction() {
			public void actionPerformed(ActionEvent e) {
				// Exit uses the boolean overload of closeWindow, while the close-window action
				// above uses the no-argument form; both act on the same WindowContext.
				windowContext.closeWindow(true);
			}
		};
		exitAction.putValue(Action.SMALL_ICON, ImageManager.getInstance().getSmallIcon(ImageManager.ICON_EXIT));
		addMenuAction("iss.menu.object.exit", exitAction, actionCache);
		
		Icon icon = ImageManager.getInstance().getSmallIcon(ImageManager.HISTORY_BACK);
		// The empty name is a placeholder, because addMenuAction sets the real NAME from
		// "iss.menu.view.goto.back". The subclass receives the active TabContext directly in
		// actionPerformed.
		AppAction backAction = new BlockableWindowAppAction("", icon, windowContext) {
			protected void actionPerformed(TabContext activeTabContext, ActionEvent e) {
				activeTabContext.back();
			}			
		};
		// The string literal equals the value of Action.ACCELERATOR_KEY, so this binds Alt+Left as
		// the accelerator.
		backAction.putValue("AcceleratorKey", KeyStroke.getKeyStroke(KeyEvent.VK_LEFT, InputEvent.ALT_DOWN_MASK));
		// The enabler reads the active tab's history each time it is asked, so Back is enabled
		// only while the current tab has an earlier entry, and it changes when the user switches
		// tabs.
		backAction.addActionEnabler(new ActionEnabler() {
			public boolean shouldEnable() {
				TabContext tabContext = windowContext.getActiveTabContext();
				return tabContext.getHistory().canGoBack();
			}
		});
		addMenuAction("iss.menu.view.goto.back", backAction, actionCache);
		
		icon = ImageManager.getInstance().getSmallIcon(ImageManager.HISTORY_FORWARD);
		AppAction forwardAction = new BlockableWindowAppAction("", icon, windowContext) {
			protected void actionPerformed(TabContext activeTabContext, ActionEvent e) {
				activeTabContext.forward();
			}			
		};
		forwardAction.putValue("AcceleratorKey", KeyStroke.getKeyStroke(KeyEvent.VK_RIGHT, InputEvent.ALT_DOWN_MASK));
		// Same pattern as Back: the forward action is enabled only while the active tab's history
		// reports canGoForward.
		forwardAction.addActionEnabler(new ActionEnabler() {
			public boolean shouldEnable() {
				TabContext tabContext = windowContext.getActiveTabContext();
				if(tabContext.getHistory().canGoForward()) {
					return true;
				} else {
					return false;
				}
			}
		});
		addMenuAction("iss.menu.view.goto.forward", forwardAction, actionCache);
		
		addMenuAction("iss.menu.tools.activeDirectory.import", new ImportActiveDirectoryAction(windowContext), actionCache);
		addMenuAction("iss.menu.tools.activeDirectory.setCredentials", new ActiveDirectoryLoginCredentialsAction(windowContext), actionCache);
		addMenuAction("iss.menu.tools.activeDirectory.ManagePolicySubscription", new ActiveDirectoryManageHeartBeatAction(windowContext), actionCache);
		addMenuAction("iss.menu.tools.licensing.agent", new AgentLicensingAction(windowContext), actionCache);
		addMenuAction("iss.menu.tools.licensing.onetrust", new OneTrustLicensingAction(windowContext), actionCache);
		// Registered with addAction rather than addMenuAction, so no resource lookup happens and
		// the action keeps whatever name, description and mnemonic its own constructor set.
		addAction("iss.menu.tools.onDemand", new OnDemandServicesAction(windowContext), actionCache);
		addMenuAction("iss.menu.tools.ticketingAdmin", new TicketingAdminToolsAction(windowContext), actionCache);
		addMenuAction("iss.menu.tools.centralResponse", new CentralResponseAction(windowContext), actionCache);
		// The key is used exactly as spelled, so the resource entries for this action must use the
		// same spelling.
		addMenuAction("iss.menu.tools.userManagemant", new UserManagementAction(windowContext), actionCache);
		addMenuAction("iss.menu.tools.manageAuditing", new ManageAuditSettingsAction(windowContext),actionCache);
		addMenuAction("iss.menu.tools.options", new ConsoleOptionsAction(windowContext), actionCache);

		addMenuAction("iss.menu.tools.editGlobalResponse", new EditGlobalResponseAction(windowContext), actionCache);
		addMenuAction("iss.menu.tools.importGlobalResponse", new ImportGlobalResponseAction(windowContext), actionCache);
		addMenuAction("iss.menu.tools.launchSynchWizard", new SynchWizardAction(windowContext), actionCache);
		addMenuAction("iss.menu.tools.distributeKeys", new FO_DistributeKeysAction(windowContext), actionCache);
		addMenuAction("iss.menu.tools.manageSensors", new FO_ManageSensorsAction(windowContext), actionCache);
		addMenuAction("iss.menu.tools.releaseSensors", new FO_ReleaseSensorsAction(windowContext), actionCache);
		addMenuAction("iss.menu.tools.secureSync.setAsSecondarySite", new FO_SetAsSecondaryAction(windowContext), actionCache);
		// The resource bundle must contain this key exactly as written here, including the
		// spelling of its last segment.
		addMenuAction("iss.menu.tools.setLogLevl", new SetServerLogLevelAction(windowContext), actionCache);
		addMenuAction("iss.menu.tools.downloadSystemLogs", new DownloadSystemLogsAction(windowContext), actionCache);
		
		// Kept in a local variable so that an Alt+Pause accelerator can be attached before the
		// action is registered.
		CancelTabAction cancelTabAction = new CancelTabAction(windowContext);
		cancelTabAction.putValue("AcceleratorKey", KeyStroke.getKeyStroke(KeyEvent.VK_PAUSE, InputEvent.ALT_DOWN_MASK));
		addMenuAction("iss.menu.view.cancel", cancelTabAction, actionCache);
	}
	
	/**
	 * Create the actions that delegate commands to the focused action.
	 */
	public void createFocusedActions(ActionCache actionCache) {
		// Each entry creates a FocusDelegateAction whose action-map key equals the menu key,
		// unless a separate map key is passed. A null icon leaves the menu item without one, and a
		// null keystroke adds no accelerator.
		addFocusedAction("iss.menu.object.properties", ImageManager.getInstance().getSmallIcon(ImageManager.ICON_PROPERTIES), KeyStroke.getKeyStroke(KeyEvent.VK_ENTER, InputEvent.ALT_DOWN_MASK), actionCache);
		addFocusedAction("iss.menu.action.policy", ImageManager.getInstance().getSmallIcon(ImageManager.ICON_MANAGE_POLICY), actionCache);
		addFocusedAction("iss.menu.action.findgroup", null, actionCache);
		addFocusedAction("iss.menu.object.connect", ImageManager.getInstance().getSmallIcon(ImageManager.ICON_CONNECT_TO_SERVER), actionCache);
		addFocusedAction("iss.menu.object.disconnect", ImageManager.getInstance().getSmallIcon(ImageManager.ICON_DISCONNECT_FROM_SERVER), actionCache);
		
		// Cut, copy, paste and select-all use the short map keys "cut", "copy", "paste" and
		// "selectAll" instead of the menu key, so the focused component must register actions
		// under those names to receive them. Their accelerators come from localized strings; if
		// KeyStroke.getKeyStroke(String) cannot parse one, it returns null and no accelerator is
		// set.
		addFocusedAction("iss.menu.edit.cut", "cut", ImageManager.getInstance().getSmallIcon(ImageManager.ICON_CUT), KeyStroke.getKeyStroke(I18n.getInstance().getI18n("ActionBuilder.CutAction.getKeyStroke")), actionCache);
		addFocusedAction("iss.menu.edit.copy", "copy", ImageManager.getInstance().getSmallIcon(ImageManager.ICON_COPY), KeyStroke.getKeyStroke(I18n.getInstance().getI18n("ActionBuilderLicenseDisplayPanel.CopyAction.getKeyStroke")), actionCache);
		addFocusedAction("iss.menu.edit.paste", "paste", ImageManager.getInstance().getSmallIcon(ImageManager.ICON_PASTE), KeyStroke.getKeyStroke(I18n.getInstance().getI18n("ActionBuilder.PasteAction.getKeyStroke")), actionCache);
		addFocusedAction("iss.menu.edit.selectAll", "selectAll", ImageManager.getInstance().getSmallIcon(ImageManager.BLANK), KeyStroke.getKeyStroke(I18n.getInstance().getI18n("ActionBuilder.SelectAllAction.getKeyStroke")), actionCache);
		// KeyStroke parses "DELETE" as the Delete key with no modifiers. Undeploy below registers
		// the same keystroke, so which component reacts depends on which focused component
		// supplies a delegate.
		addFocusedAction("iss.menu.edit.delete", ImageManager.getInstance().getSmallIcon(ImageManager.ICON_DELETE), KeyStroke.getKeyStroke("DELETE"), actionCache);
		addFocusedAction("iss.menu.action.expandAll", ImageManager.getInstance().getSmallIcon(ImageManager.ICON_EXPAND_ALL), actionCache);
		addFocusedAction("iss.menu.action.collapseAll", ImageManager.getInstance().getSmallIcon(ImageManager.ICON_COLLAPSE_ALL), actionCache);
		addFocusedAction("iss.menu.edit.find", ImageManager.getInstance().getSmallIcon(ImageManager.SEARCH), KeyStroke.getKeyStroke(I18n.getInstance().getI18n("ActionBuilder.FindAction.getKeyStroke")), actionCache);
		
		addFocusedAction("iss.menu.edit.moveToGroup", null, actionCache);
		addFocusedAction("iss.menu.edit.copyToGroup", null, actionCache);
		
		// F5 is parsed from its key name; the same form supplies F7 for clear filters.
		addFocusedAction("iss.menu.view.refresh", ImageManager.getInstance().getSmallIcon(ImageManager.ICON_REFRESH), KeyStroke.getKeyStroke("F5"), actionCache);
		addFocusedAction("iss.menu.view.sort", ImageManager.getInstance().getSmallIcon(ImageManager.ICON_SORT), actionCache);
        addFocusedAction("iss.menu.view.filter", ImageManager.getInstance().getSmallIcon(ImageManager.ANALYSIS_FILTER_ADVANCED_INACTIVE), actionCache);
		addFocusedAction("iss.menu.view.clearFilters", ImageManager.getInstance().getSmallIcon(ImageManager.ANALYSIS_FILTER_RESET), KeyStroke.getKeyStroke("F7"), actionCache);
		// The first character of the localized string is widened to an int and used as a key code.
		// An uppercase letter such as 'R' (82) therefore matches VK_R, and with CTRL_MASK the
		// result is Ctrl+R. The localized string must be non-empty, or charAt(0) throws
		// StringIndexOutOfBoundsException while the actions are built.
		addFocusedAction("iss.menu.view.resetFilters", ImageManager.getInstance().getSmallIcon(ImageManager.ANALYSIS_VIEW_FILTER_RESET), KeyStroke.getKeyStroke(I18n.getInstance().getI18n("AnalysisViewFilter.Reset.getKeyStroke").charAt(0), ActionEvent.CTRL_MASK), actionCache);
		addFocusedAction("iss.menu.view.groupBy", ImageManager.getInstance().getSmallIcon(ImageManager.ICON_ADD_GROUP), actionCache);
		addFocusedAction("iss.menu.view.clearGroupings", ImageManager.getInstance().getSmallIcon(ImageManager.ICON_DELETE_GROUP), actionCache);
		addFocusedAction("iss.menu.view.loadView", ImageManager.getInstance().getSmallIcon(ImageManager.BLANK), KeyStroke.getKeyStroke(I18n.getInstance().getI18n("LoadViewAction.View.getKeyStroke").charAt(0), ActionEvent.CTRL_MASK), actionCache);
		addFocusedAction("iss.menu.view.saveView", ImageManager.getInstance().getSmallIcon(ImageManager.ICON_SAVE), KeyStroke.getKeyStroke(I18n.getInstance().getI18n("ViewMeshPolicyAction.Save.getKeyStroke").charAt(0), ActionEvent.CTRL_MASK), actionCache);
		addFocusedAction("iss.menu.view.manageViews", null, actionCache);
		addFocusedAction("iss.menu.view.addRemoveColumns",ImageManager.getInstance().getSmallIcon(ImageManager.ICON_ADD_REMOVE_COLUMNS), actionCache);
		
		addFocusedAction("iss.menu.action.scan", ImageManager.getInstance().getSmallIcon(ImageManager.ICON_REMOTE_SCAN7), actionCache);
		
		// Export has no icon but still gets a Ctrl+letter accelerator derived from the first
		// character of its localized string.
		addFocusedAction("iss.menu.view.export", null, KeyStroke.getKeyStroke(I18n.getInstance().getI18n("ExportAction.Export.getKeyStroke").charAt(0), ActionEvent.CTRL_MASK), actionCache);	
		
		addFocusedAction("iss.menu.action.scanStatus", ImageManager.getInstance().getSmallIcon(ImageManager.ICON_SCAN_STATUS), actionCache);
		addFocusedAction("iss.menu.action.scanPolicy", ImageManager.getInstance().getSmallIcon(ImageManager.ICON_SCAN_POLICY), actionCache);
		
		addFocusedAction("iss.menu.action.viewRules", ImageManager.getInstance().getSmallIcon(ImageManager.ICON_FOLDER_TICKET), actionCache);
	
		addFocusedAction("iss.menu.object.new.incident", ImageManager.getInstance().getSmallIcon(ImageManager.ICON_INCIDENT_EXCEPTION), actionCache);
		addFocusedAction("iss.menu.object.new.report", ImageManager.getInstance().getSmallIcon(ImageManager.ICON_LIST_REPORTS), actionCache);
		addFocusedAction("iss.menu.object.new.ticket", ImageManager.getInstance().getSmallIcon(ImageManager.ICON_TICKETING), actionCache);
		addFocusedAction("iss.menu.action.start", ImageManager.getInstance().getSmallIcon(ImageManager.ICON_STARTUP_SENSOR), actionCache);
		addFocusedAction("iss.menu.action.stop", ImageManager.getInstance().getSmallIcon(ImageManager.ICON_SHUTDOWN_SENSOR), actionCache);
		addFocusedAction("iss.menu.action.restart", null, actionCache);
		addFocusedAction("iss.menu.action.removeLastXpu", ImageManager.getInstance().getSmallIcon(ImageManager.ICON_REMOVE_XPU), actionCache);
		addFocusedAction("iss.menu.action.applyXpu", ImageManager.getInstance().getSmallIcon(ImageManager.ICON_APPLY_XPU), actionCache);
		addFocusedAction("iss.menu.action.applyPolicy", ImageManager.getInstance().getSmallIcon(ImageManager.ICON_DOCUMENT), actionCache);
		addFocusedAction("iss.menu.action.applyResponse", ImageManager.getInstance().getSmallIcon(ImageManager.ICON_RESPONSE), actionCache);
		
		addFocusedAction("iss.menu.action.forceUpdate", ImageManager.getInstance().getSmallIcon(ImageManager.ICON_SEND_PHONE_HOME), actionCache);
		
		addFocusedAction("iss.menu.action.applyUserDefined", ImageManager.getInstance().getSmallIcon(ImageManager.ICON_USER_DEFINED), actionCache);
		addFocusedAction("iss.menu.action.vpnWizard", ImageManager.getInstance().getSmallIcon(ImageManager.ICON_VPN_WIZARD), actionCache);
		addFocusedAction("iss.menu.action.webProtectionWizard", null, actionCache);

		addFocusedAction("iss.menu.action.agent.vpnMesh", ImageManager.getInstance().getSmallIcon(ImageManager.ICON_VPN_MESH), actionCache);
		addFocusedAction("iss.menu.action.agent.assignEventCollector", ImageManager.getInstance().getSmallIcon(ImageManager.ICON_EVENT_COLLECTOR), actionCache);
		addFocusedAction("iss.menu.action.agent.reAssignEventCollector", ImageManager.getInstance().getSmallIcon(ImageManager.ICON_EVENT_COLLECTOR), actionCache);
		addFocusedAction("iss.menu.action.agent.setPolicyGroup", ImageManager.getInstance().getSmallIcon(ImageManager.ICON_APPLY_POLICY), actionCache);
		addFocusedAction("iss.menu.action.agent.outboundconnection.configure", ImageManager.getInstance().getSmallIcon(ImageManager.ICON_EDIT_PROPERTIES), actionCache);
		addFocusedAction("iss.menu.action.agent.persistentconnection.configure", ImageManager.getInstance().getSmallIcon(ImageManager.ICON_EDIT_PROPERTIES), actionCache);

		// Same Ctrl+first-character rule as the view actions above; the strings used by load view,
		// save view, open and the new-group, asset, agent and policy actions must each start with
		// a character usable as a key code.
		addFocusedAction("iss.menu.object.open", ImageManager.getInstance().getSmallIcon(ImageManager.ICON_OPEN), KeyStroke.getKeyStroke(I18n.getInstance().getI18n("ActionBuilderOpenAction.Open.getKeyStroke").charAt(0), ActionEvent.CTRL_MASK), actionCache);

		addFocusedAction("iss.menu.action.group.generateAgentBuild", ImageManager.getInstance().getSmallIcon(ImageManager.ICON_AGENT_MANAGER), actionCache);
		addFocusedAction("iss.menu.action.agent.editAppliedPolicy", ImageManager.getInstance().getSmallIcon(ImageManager.ICON_EDIT_POLICY), actionCache);
		addFocusedAction("iss.menu.action.agent.editAppliedResponse", ImageManager.getInstance().getSmallIcon(ImageManager.ICON_LOCK_OWNER), actionCache);
		addFocusedAction("iss.menu.action.listTickets", ImageManager.getInstance().getSmallIcon(ImageManager.ICON_LIST_TICKETS), actionCache);
		addFocusedAction("iss.menu.action.group.migratePolicies",  null, actionCache);
		
		addFocusedAction("iss.menu.object.new.site", ImageManager.getInstance().getSmallIcon(ImageManager.SITE_CONNECTED), actionCache);
		addFocusedAction("iss.menu.object.new.group", ImageManager.getInstance().getSmallIcon(ImageManager.ICON_FILE), KeyStroke.getKeyStroke(I18n.getInstance().getI18n("AddNewGroupMeshTree.New.getKeyStroke").charAt(0), ActionEvent.CTRL_MASK), actionCache);
		addFocusedAction("iss.menu.object.new.siteRange", null, actionCache);
		addFocusedAction("iss.menu.object.new.asset", ImageManager.getInstance().getSmallIcon(ImageManager.ICON_HOST), KeyStroke.getKeyStroke(I18n.getInstance().getI18n("NewAssetAction.Icon.getKeyStroke").charAt(0), ActionEvent.CTRL_MASK), actionCache);
		addFocusedAction("iss.menu.object.new.agent", ImageManager.getInstance().getSmallIcon(ImageManager.ICON_AGENT), KeyStroke.getKeyStroke(I18n.getInstance().getI18n("ActionBuilderNewAgent.Agent.getKeyStroke").charAt(0), ActionEvent.CTRL_MASK), actionCache);
		
		addFocusedAction("iss.menu.object.new.policy", ImageManager.getInstance().getSmallIcon(ImageManager.ICON_DOCUMENT), KeyStroke.getKeyStroke(I18n.getInstance().getI18n("NewPolicyAction.Policy.getKeyStroke").charAt(0), ActionEvent.CTRL_MASK), actionCache);
		addFocusedAction("iss.menu.object.new.policyRepository", ImageManager.getInstance().getSmallIcon(ImageManager.ICON_WORKSPACE), actionCache);
		addFocusedAction("iss.document.merge.repository", null, actionCache);
		addFocusedAction("iss.menu.action.policy.migrateToRepository", ImageManager.getInstance().getSmallIcon(ImageManager.FO_IMPORT), actionCache);
		
		addFocusedAction("iss.document.deploy", ImageManager.getInstance().getSmallIcon(ImageManager.ICON_DEPLOY_POLICY), actionCache);
		addFocusedAction("iss.document.diff", ImageManager.getInstance().getSmallIcon(ImageManager.ICON_DIFF_POLICY), actionCache);
		addFocusedAction("iss.document.report", ImageManager.getInstance().getSmallIcon(ImageManager.ICON_ADD_REPORT), actionCache);
		// Undeploy shares the Delete accelerator with iss.menu.edit.delete.
		addFocusedAction("iss.document.undeploy", ImageManager.getInstance().getSmallIcon(ImageManager.ICON_REMOVE_DEPLOYMENT), KeyStroke.getKeyStroke("DELETE"), actionCache);
		// Modifiers are combined with a bitwise OR, giving Ctrl+Shift+F7.
		addFocusedAction("iss.document.showUsages", null, KeyStroke.getKeyStroke(KeyEvent.VK_F7, InputEvent.CTRL_MASK | InputEvent.SHIFT_MASK), actionCache); 
		addFocusedAction("iss.document.import", ImageManager.getInstance().getSmallIcon(ImageManager.ICON_IMPORT), actionCache);
		addFocusedAction("iss.document.export", ImageManager.getInstance().getSmallIcon(ImageManager.ICON_EXPORT), actionCache);

		// A modifier value of 0 means F1 alone triggers online help.
		addFocusedAction("iss.menu.help.onlineHelp", ImageManager.getInstance().getSmallIcon(ImageManager.ICON_DOCUMENTATION), KeyStroke.getKeyStroke(KeyEvent.VK_F1, 0), actionCache);
		// The same key is also registered by createHelpActions with a HelpMenuActionWhatsNew, so
		// the action the cache holds for it depends on which method runs last and on how
		// ActionCache treats a repeated key.
		addFocusedAction("iss.menu.help.whatsNew", null, actionCache);
	}
	
	/**
	 * Create the Help Menu actions.
	 * @param actionCache ActionCache The cache of actions to add this action to.
	 */
	public void createHelpActions(ActionCache actionCache) {
		// Each link action receives its menu key and a path ending in an @filename attribute, from
		// which the target file is resolved. The xpressUpdates action also passes true, while pam
		// uses the three-argument constructor.
		HelpMenuActionLinkTo sigCatalogOne = new HelpMenuActionLinkTo("iss.menu.help.catalog1", windowContext, "/iss/console/help/links/attack_sig_one/@filename", true) ;
		HelpMenuActionLinkTo sigCatalogTwo = new HelpMenuActionLinkTo("iss.menu.help.catalog2", windowContext, "/iss/console/help/links/attack_sig_two/@filename", true) ;
		HelpMenuActionLinkTo xpressUpdates = new HelpMenuActionLinkTo("iss.menu.help.xpressUpdates", windowContext, "/iss/console/help/links/xpu/@filename",true);
		HelpMenuActionLinkTo pam = new HelpMenuActionLinkTo("iss.menu.help.pam", windowContext, "/iss/console/help/links/pam/@filename");

		HelpMenuActionAllManuals allManuals = new HelpMenuActionAllManuals("iss.menu.help.allProductManuals", windowContext);
		// The action is passed as its own enabler, so its own shouldEnable decides whether the
		// all-manuals item is enabled.
		allManuals.addActionEnabler(allManuals);
		HelpMenuActionSPManuals spManuals = new HelpMenuActionSPManuals("iss.menu.help.spProductManuals", windowContext);
		HelpMenuActionWhatsNew whatsNew = new HelpMenuActionWhatsNew("iss.menu.help.whatsNew", windowContext);

		HelpAboutAction helpAbout = new HelpAboutAction("iss.menu.help.about", windowContext);
		ShowTipsAction showTips = new ShowTipsAction("iss.menu.help.tipOfTheDay", windowContext);
		
		// These actions get their key through their constructors, so plain addAction is used with
		// no name or mnemonic lookup here. The cache key must still match the key passed to each
		// constructor.
		addAction("iss.menu.help.catalog1", sigCatalogOne, actionCache);
		addAction("iss.menu.help.catalog2", sigCatalogTwo, actionCache);
		addAction("iss.menu.help.xpressUpdates", xpressUpdates, actionCache);
		addAction("iss.menu.help.pam", pam, actionCache);
		addAction("iss.menu.help.allProductManuals", allManuals, actionCache);
		addAction("iss.menu.help.spProductManuals", spManuals, actionCache);
		addAction("iss.menu.help.whatsNew", whatsNew, actionCache);
		addAction("iss.menu.help.about", helpAbout, actionCache);
		addAction("iss.menu.help.tipOfTheDay", showTips, actionCache);
	}
	
	/**
	 * Create BlockableTabActions.
	 * @param contentFactoryMap Map - ContentControllerFactories
	 * @param actionCache ActionCache The cache of actions to add this action to.
	 */
	public void createBlockableTabAction(Map contentFactoryMap, ActionCache actionCache) {
		// Raw iteration over the map's values: each value is cast to ContentControllerFactory, so
		// any other type of value throws ClassCastException. The map's keys are ignored, and each
		// factory's own name is used instead.
		Iterator i = contentFactoryMap.values().iterator();
		while(i.hasNext()) {
			final ContentControllerFactory factory = (ContentControllerFactory)i.next();
			// Only first-level views get actions; other factories are skipped without any
			// registration.
			if(factory.isFirstLevelView()){
				// The factory is final so both anonymous actions can capture it. This action
				// always opens the view in a new tab, whatever modifiers the event carries.
				Action newTab = new EnablingAction(factory.getViewTitle(), factory.getViewIcon()) {
					public void actionPerformed(ActionEvent e) {
						windowContext.navigateInNewTab(factory.getFactoryName());
					}
				};
				// MessageFormat replaces {0} in the localized pattern with the view title. Single
				// quotes in the pattern act as escape characters, so a literal apostrophe must be
				// written as two.
				String description = I18n.getInstance().getI18n("iss.menu.object.newTab.view.description");
				newTab.putValue(Action.LONG_DESCRIPTION, MessageFormat.format(description, new Object[]{factory.getViewTitle()}));
				// The factory's int mnemonic is boxed, because MNEMONIC_KEY expects an Integer.
				newTab.putValue(Action.MNEMONIC_KEY, new Integer(factory.getMnemonic()));
				
				// Unlike the new-tab action, this one is a BlockableWindowAppAction, so it
				// receives the active TabContext and checks the event's modifiers to choose
				// between a new tab and the current one.
				Action navAction = new BlockableWindowAppAction(factory.getViewTitle(), factory.getViewIcon(), windowContext) {
					protected void actionPerformed(TabContext activeTabContext, ActionEvent e) {
						// Ctrl-click in the menu opens up in the new tab
						if ( (e.getModifiers() & InputEvent.CTRL_MASK) > 0 ) {
							context.navigateInNewTab(factory.getFactoryName());
						} else {
							// By default, select in the active tab
							context.getActiveTabContext().navigate(factory.getFactoryName());
						}
					}			
				};
				// The same description variable is reused with the go-to pattern; the title fills
				// {0} in the same way.
				description = I18n.getInstance().getI18n("iss.menu.view.goto.view.description");
				navAction.putValue(Action.LONG_DESCRIPTION, MessageFormat.format(description, new Object[]{factory.getViewTitle()}));
				navAction.putValue(Action.MNEMONIC_KEY, new Integer(factory.getMnemonic()));
				
				// Keys are built from the factory name. For a factory named "events", the actions
				// are stored under "iss.menu.object.newTab.events" and
				// "iss.menu.view.goto.events", which is how menus and other code can find a view's
				// actions by name.
				addAction("iss.menu.object.newTab." + factory.getFactoryName(), newTab, actionCache);
				addAction("iss.menu.view.goto." + factory.getFactoryName(), navAction, actionCache);
			}
		}
	}
	
	/**
	 * Adds the action to the actionCache under the specified key.
	 * @param actionKey String The key.
	 * @param action Action The action.
	 * @param actionCache ActionCache The cache to add the action to.
	 */
	public void addAction(String actionKey, Action action, ActionCache actionCache) {
		// Every other add method in this class ends here. It is public so callers outside this
		// builder can register actions under the same cache.
		actionCache.addAction(actionKey, action);
	}
	
	/**
	 * Add a new menu item to the global action cache.  Look up the name, mnemonic, description for the Action.
	 * @param actionMenuKey String The key to use to lookup the i18n strings in the resource bundle.
	 * @param action Action The action to add to the cache.
	 * @param actionCache ActionCache The cache to add the action to.
	 */
	private void addMenuAction(String actionMenuKey, Action action, ActionCache actionCache) {
		// The localized name may carry an '&' marking the mnemonic position; only the first one is
		// removed. For example, "E&xit" becomes "Exit", and "A&&B" becomes "A&B".
		String name = I18n.getInstance().getI18n(actionMenuKey);
		int index = name.indexOf('&');
		if(index >= 0) {
			StringBuffer buffer = new StringBuffer(name);
			buffer.delete(index, index+1);
			action.putValue(Action.NAME, buffer.toString());
		} else {
			action.putValue(Action.NAME, name);
		}
		// The description comes from a sibling key: "iss.menu.object.exit" reads
		// "iss.menu.object.exit.description".
		action.putValue(Action.LONG_DESCRIPTION, I18n.getInstance().getI18n(actionMenuKey + ".description"));
		// The mnemonic is taken from AppMenuBar by the same key and stored without a null check,
		// unlike in the focused-action path below.
		action.putValue(Action.MNEMONIC_KEY, AppMenuBar.getMnemonic(actionMenuKey));
		
		// Registered under the same key used for the resource lookups, so the cache key and the
		// resource keys always match for menu actions.
		addAction(actionMenuKey, action, actionCache);
	}
	
	/**
	 * Adds a new menu item that will delegate to the focused action.
	 * @param menuActionKey String The lookup key for the resources.
	 * @param icon Icon The icon for this action.
	 */
	private void addFocusedAction(String menuActionKey, Icon icon, ActionCache actionCache) {
		// The shortest form: the menu key also becomes the action-map key, and there is no
		// accelerator.
		addFocusedAction(menuActionKey, menuActionKey, icon, null, actionCache);
	}
	
	/**
	 * Adds a new menu item that will delegate to the focused action.
	 * @param menuActionKey String The lookup key for the resources.
	 * @param icon Icon The icon for this action.
	 * @param acceleratorKey KeyStroke The key stroke
	 */
	private void addFocusedAction(String menuActionKey, Icon icon, KeyStroke acceleratorKey, ActionCache actionCache) {
		// Keeps the menu key as the action-map key but adds an accelerator, which may be null.
		addFocusedAction(menuActionKey, menuActionKey, icon, acceleratorKey, actionCache);
	}
	
	/**
	 * Adds a new menu item that will delegate to the focused action.
	 * @param menuActionKey String The lookup key for the resources.
	 * @param actionMapKey String The key that the focused action must be registered under to be found.
	 * @param icon Icon The icon for this action.
	 * @param acceleratorKey KeyStroke The key stroke
	 */
	private void addFocusedAction(String menuActionKey, String actionMapKey,
			Icon icon, KeyStroke acceleratorKey, ActionCache actionCache) {
		// Supplies no default delegate and false for enableOnlyWhenBlocked. Every focused action
		// created in this class passes through here, so those two parameters always take these
		// values in the shown calls.
		addFocusedAction(menuActionKey, actionMapKey, icon, acceleratorKey, actionCache, null, false);
	}
	
	/**
	 * Adds a new menu item that will delegate to the focused action.
	 * @param menuActionKey String The lookup key for the resources.
	 * @param actionMapKey String The key that the focused action must be registered under to be found.
	 * @param icon Icon The icon for this action.
	 * @param acceleratorKey KeyStroke The key stroke
	 * @param defaultDelegateAction Action The default delegate action to return if the foce is not set.
	 * @param enableOnlyWhenBlocked boolean Flag for whether this action should be enabled only when the tab is blocked.
	 */
	private void addFocusedAction(String menuActionKey, String actionMapKey,
			Icon icon, KeyStroke acceleratorKey, ActionCache actionCache,
			Action defaultDelegateAction, boolean enableOnlyWhenBlocked) {
		// The localized name is passed as looked up, without the '&' removal done in
		// addMenuAction. The action-map key, optional default delegate and blocking flag decide
		// what the action forwards to and when it is enabled.
		FocusDelegateAction action = new FocusDelegateAction(I18n.getInstance().getI18n(menuActionKey), windowContext, actionMapKey, defaultDelegateAction, enableOnlyWhenBlocked);
		// The icon may be null; several callers pass null for actions that have no image.
		action.putValue(Action.SMALL_ICON, icon);
		action.putValue(Action.LONG_DESCRIPTION, I18n.getInstance().getI18n(menuActionKey + ".description"));
		// Only set a mnemonic when one is defined for this key.
		Integer mnemonic = AppMenuBar.getMnemonic(menuActionKey);
		// getMnemonic can return null for keys without a mnemonic, and in that case MNEMONIC_KEY
		// is left unset.
		if(mnemonic != null) {
			action.putValue(Action.MNEMONIC_KEY, mnemonic);
		}
		// Accelerators are optional; a null keystroke, including one that KeyStroke could not
		// parse, leaves ACCELERATOR_KEY unset.
		if(acceleratorKey != null) {
			action.putValue(Action.ACCELERATOR_KEY, acceleratorKey);
		}
		
		// Stored under the menu key, not the action-map key, so the cut action is found in the
		// cache as "iss.menu.edit.cut" even though it forwards to "cut".
		addAction(menuActionKey, action, actionCache);
	}
	
}
