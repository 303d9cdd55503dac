/*
 * Hosts a policy editing web application inside a console tab and ties it to a remote editing
 * session. setViewStateFrom copies a navigation object's state into fields, opens a
 * PolicyWebAppEditingSession, seeds any initial contents as a pending change, sets the auth and
 * locale cookies and loads the page. Navigating away and disposal go through promptAndSave and
 * dispose, which check or discard that session. doSave saves the session, merges and deploys the
 * latest versions of the changed policies and, when the edited policy itself changed, reloads the
 * view through setViewStateFrom.
 */
package net.talvomex.rssp.console.browser;

import chrriis.dj.nativeswing.swtimpl.components.JWebBrowser;

import java.awt.BorderLayout;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import javax.swing.Action;
import javax.swing.JComponent;
import javax.swing.JMenu;
import javax.swing.JOptionPane;
import javax.swing.JPanel;

import net.talvomex.gui.JOptionPaneMultiLine;
import net.talvomex.rssp.console.I18n;
import net.talvomex.rssp.console.TabContext;
import net.talvomex.rssp.console.ViewToolBar;
import net.talvomex.rssp.console.document.AbstractPolicyContentController;
import net.talvomex.rssp.console.document.PolicyWebAppSaveAction;
import net.talvomex.rssp.console.grouping.SiteMemento;
import net.talvomex.rssp.console.grouping.SiteMementoUtil;
import net.talvomex.rssp.console.history.NavigationObject;
import net.talvomex.rssp.console.history.PolicyWebAppNavObject;
import net.talvomex.rssp.entity.policy.Policy;
import net.talvomex.rssp.entity.policy.PolicyVersion;
import net.talvomex.rssp.entity.policy.webapp.PolicyContext;
import net.talvomex.rssp.entity.policy.webapp.PolicySaveState;
import net.talvomex.rssp.remote.interfaces.PolicyBroker;
import net.talvomex.util.ThreeTabbedExceptionDialog;

import org.apache.log4j.Logger;

public class PolicyWebAppContentController extends AbstractPolicyContentController {
	private static final Logger logger = Logger.getLogger("PolicyWebAppContentController");
	private JPanel outerPanel;
	/**
	 * Created on about:blank in the constructor; the real page is loaded only when
	 * setViewStateFrom runs.
	 */
	private SPWebBrowserPanel browserPanel;
	/**
	 * Base page URL taken from the navigation object; the session's getCctxt value is appended to
	 * it when the page is loaded.
	 */
	private String initialURL = null;

	/**
	 * Passed both to session.doSave and to deployment; it can be replaced through setSaveState.
	 */
	private PolicySaveState saveState;
	private SiteMemento siteMemento;
	private String uri;
	private PolicyContext policyContext;
	private Policy policy;
	private PolicyVersion originalVersion;
	
	public static final String SAVE_ACTION = "save";
	/**
	 * Null until setViewStateFrom creates it; promptAndSave and dispose check for null, while the
	 * other methods reach it inside try blocks that report any exception.
	 */
	private PolicyWebAppEditingSession session;
	
	public PolicyWebAppContentController(String name, TabContext context) {
		super(name, context);
		outerPanel = new JPanel(new BorderLayout());
		browserPanel = new SPWebBrowserPanel("about:blank", "");
		outerPanel.add(browserPanel);
		saveState = new PolicySaveState();
		
		// Must run after outerPanel exists, because the save action is registered in its action
		// map.
		createActions();
		
	}
	
	public Policy getPolicy() {
		return policy;
	}
	
	public JComponent getView() {
		return outerPanel;
	}
	public void refresh() {
		//do nothing
	}

	public JPanel getPanel() {
		return outerPanel;
	}

	/**
	 * Snapshots the fields set by setViewStateFrom so history can restore this view; before that
	 * call most of them are still null.
	 */
	public NavigationObject getCurrentViewOnScreen() {
		return new PolicyWebAppNavObject(initialURL,
				getTitle(),
				getIcon(),
				siteMemento,
				this.getSitePolicySession(),
				uri,
				policyContext,
				policy,
				originalVersion);
	}
	

	
	public boolean populateActionMenu(JMenu actionMenu) {
		// add content specific actions here.
		if (actionMenu.getPopupMenu().getComponentCount() > 0) {
			actionMenu.addSeparator();
		}
		this.safelyAddActionToMenu(actionMenu, SAVE_ACTION);	
		
		return true;
	}
	
	public void populateToolbar(ViewToolBar viewSpecificToolbar) {
		viewSpecificToolbar.addSeparator();
		safelyAddActionToToolbar(viewSpecificToolbar,SAVE_ACTION);
	}
	
	/**
	 * Does nothing when no action is registered under the key, in both this method and its menu
	 * counterpart.
	 */
	private void safelyAddActionToToolbar(ViewToolBar viewSpecificToolbar, String actionKey){
		Action action = this.getView().getActionMap().get(actionKey);
		if (action != null)
		{
			viewSpecificToolbar.add(this.context, action);
		}
	}
	
	private void safelyAddActionToMenu(JMenu menu, String actionKey){
		Action action = this.getView().getActionMap().get(actionKey);
		if(action!=null) {			
			menu.add(action);
		}
	}
	
	protected void createActions(){	
		outerPanel.getActionMap().put(SAVE_ACTION,
				new PolicyWebAppSaveAction(I18n.getInstance().getI18n("iss.document.save"), context, this));
	}
	
	public void setViewStateFrom(NavigationObject obj) {
		// Any other navigation object type is ignored, leaving the view unchanged.
		if (obj instanceof PolicyWebAppNavObject) {
			PolicyWebAppNavObject nav = (PolicyWebAppNavObject)obj;
			this.sitePolicySession = nav.getSitePolicySession();
			this.siteMemento = nav.getSiteMemento();
			title = nav.getTitle();
			// Refreshes the tab title now that the title field has been replaced.
			context.getWindowContext().getActiveTabController().setViewTitle(this);
			this.initialURL = nav.getURL();
			this.icon = nav.getIcon();
			uri = nav.getUri();
			policyContext = nav.getPolicyContext();
			policy = nav.getPolicy();
			originalVersion = nav.getOriginalVersion();

			// Stays empty, so openUrl receives no extra parameters.
			Map<String,String> headerMap = new HashMap<String,String>();
			
			logger.info("Open new web policy for policyContext = " + policyContext);
			try {
				session = new PolicyWebAppEditingSession(context, 
														 uri, 
														 policyContext);
				
				// Initial contents become a pending change keyed by the namespace with its fixed
				// host prefix removed, then '/' and the schema version; for example, a namespace
				// of that prefix plus /policy/fw with schema version 3 gives /policy/fw/3.
				if (nav.getInitialContents() != null) {
					String url = policyContext.getNamespace().replace(
							"http://www.vendor.example", "") + "/"
							+ policyContext.getSchemaVersion();
					logger.debug("New pending change will be created with title = " + title
							+ ", url = " + url);
					session.putPendingChange(url, nav.getInitialContents());
				}
				logger.debug("Opening new PolicyWebApp with the site policy session cookie");
				// Cookies are set for the site's /iss/policy path before openUrl, so the first
				// page request already carries the session cookie and the default locale.
				String cookieURL = SiteMementoUtil.toURL(siteMemento, "/iss/policy").toString();

				String[] cookieValues = new String[] { "sdds_auth="
						+ session.getSitePolicyCookie(), "locale=" + Locale.getDefault().toString() };
				for (String cookieValue : cookieValues) {
					JWebBrowser.setCookie(cookieURL, cookieValue);
				}

				browserPanel.openUrl(initialURL + session.getCctxt(), headerMap);
			} catch (Exception e) {
				ThreeTabbedExceptionDialog.showDialog(context.getMainWindow(), I18n.getInstance()
						.getI18n("net.talvomex.rssp.console.browser.CreateSessionError.title"),
						I18n.getInstance().getI18n("net.talvomex.rssp.console.browser.CreateSessionError.msg"),
						e.getMessage(), e);
			}
		}
	}
	
	public boolean shouldNavigate(NavigationObject navObject) {
		return promptAndSave();
	}
	
	/**
	 * Returns whether navigation may go on. It returns true when there is no session, no pending
	 * changes, a No answer or a caught exception. It returns false on Cancel or when the dialog is
	 * closed. On Yes it returns the result of the save action.
	 */
	protected boolean promptAndSave() {
		if (session != null ) {
			try {
				if (session.getPendingChanges().isEmpty()) {
					return true;
				}
				else {
					int ret = JOptionPaneMultiLine.showConfirmDialog(context
							.getMainWindow(), I18n.getInstance().getI18n("iss.document.unsavedChangesMsg"), I18n
							.getInstance().getI18n("iss.document.unsavedChangesTitle"),
							JOptionPane.YES_NO_CANCEL_OPTION, JOptionPane.INFORMATION_MESSAGE);
					if (ret == JOptionPane.CANCEL_OPTION || ret == JOptionPane.CLOSED_OPTION) {
						return false;
					} else if (ret == JOptionPane.NO_OPTION) {
						return true;
					}
					// Cancel, Closed and No have already returned, so among the standard answers
					// only Yes reaches this switch; the default case returns true.
					switch (ret) {
					case JOptionPane.YES_OPTION:
						// Casts the action registered in createActions, so that entry must stay a
						// PolicyWebAppSaveAction.
						return ((PolicyWebAppSaveAction) this.getView().getActionMap().get(SAVE_ACTION)).save();

					default:
						return true;
					}
				}

			} catch (Exception e) {
				logger.error(e);
			}
		}
		return true;
	}

	/**
	 * If reading the pending changes fails, it logs the error, shows a dialog and returns the
	 * empty list created here.
	 */
	public LinkedList<PolicyContext> getChangedPolicies() {
		LinkedList<PolicyContext> changedPolicies = new LinkedList<PolicyContext> ();
		try {
			// The cast requires the session to return a LinkedList; any other list type raises
			// ClassCastException, which the catch below handles.
			changedPolicies = (LinkedList<PolicyContext>) session.getPendingChanges();		
		} catch (Exception e) {
			logger.error(e);
			ThreeTabbedExceptionDialog.showDialog(outerPanel, I18n.getInstance().getI18n(
					"net.talvomex.rssp.console.browser.ErrorSaving.title"), 
					I18n.getInstance().getI18n("net.talvomex.rssp.console.browser.ErrorSaving.msg"), e.getMessage(), e);
		}	
		return changedPolicies;
	}

	/**
	 * Returns false whenever the session cannot be queried, including before any session exists,
	 * after showing an error dialog.
	 */
	public boolean isPendingChanges() {
		try {
			return session.isPendingChanges();
		} catch (Exception e) {
			logger.error(e);
			ThreeTabbedExceptionDialog.showDialog(outerPanel, I18n.getInstance().getI18n(
					"net.talvomex.rssp.console.browser.ErrorSaving.title"), 
					I18n.getInstance().getI18n("net.talvomex.rssp.console.browser.ErrorSaving.msg"), e.getMessage(), e);
		}
		return false;
	}

	/**
	 * Saves first, then brings local state in line with the server, and returns false with a
	 * dialog on any exception. For example, take three changed contexts: A has no latest version,
	 * B is global, and C is non-global with the original's namespace. B and C are merged, only C
	 * is deployed, and the view reloads on C.
	 */
	public boolean doSave(LinkedList<PolicyContext> changedPolicies) {
		try {
			session.doSave(saveState);
			
			PolicyBroker broker = (PolicyBroker) context.getAppBusinessModel().getRemoteObject(
					PolicyBroker.class, context.getBlockableWindow(), siteMemento);
			PolicyVersion versionToReload = null;
			HashSet<PolicyVersion> policiesToDeploy = new HashSet<PolicyVersion>();
			for (PolicyContext pc:changedPolicies) {
				PolicyVersion newPolicyVersion = broker.getLatestPolicyVersionByContext(pc);
				if (newPolicyVersion != null) {								
					// If several versions share the original's namespace, the last one in the list
					// is reloaded.
					if (this.originalVersion.getNamespace().equals(newPolicyVersion.getNamespace())) { //this change session is for this version
						versionToReload = newPolicyVersion;
					}
					
					//Merge the new version into the local ObjectSession
					sitePolicySession.getObjectSession().merge(newPolicyVersion.getPolicy());
					if (!newPolicyVersion.getPolicy().isGlobalObject()) {
						policiesToDeploy.add(newPolicyVersion);
					}
				}
			}			
			// Deployment is skipped when every changed policy is global or has no latest version.
			if (policiesToDeploy.size() > 0) {
				this.updateVersionsAndListeners(policiesToDeploy, saveState);
			}
			
			if (versionToReload != null) {
				// The old session is discarded before setViewStateFrom opens a fresh one for the
				// new version.
				session.discardSession();
				PolicyWebAppNavObject newNavObject = new PolicyWebAppNavObject(
						initialURL,
						versionToReload.toString(context),
						icon,
						siteMemento, sitePolicySession, uri, versionToReload
								.getPolicyContext(sitePolicySession.getAgentVersionAndMode()),
						versionToReload.getPolicy(), versionToReload);
				
				setViewStateFrom(newNavObject);				
			}
		
		} catch (Exception e) {
			logger.error(e);
			ThreeTabbedExceptionDialog.showDialog(
							outerPanel,
							I18n.getInstance().getI18n("net.talvomex.rssp.console.browser.ErrorSaving.title"),
							I18n.getInstance()
									.getI18n("net.talvomex.rssp.console.browser.ErrorSaving.msg"),
							e.getMessage(), e);
			return false;
		}
		return true;
	}
	
	

	/**
	 * Deploys only while the site is not disconnecting; otherwise the new versions stay merged
	 * locally but are not deployed.
	 */
	protected void updateVersionsAndListeners(Set<PolicyVersion> newVersions, PolicySaveState saveState) {
		if (!isSiteDisconnecting()) {
			deployPolicy(saveState, originalVersion, newVersions);
		}
	}
	/**
	 * A failed session discard is printed and does not stop the browser panel from being torn
	 * down.
	 */
	public void dispose() {
		super.dispose();
		try {
			if (this.session != null) {
				this.session.discardSession();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

        browserPanel.dispose();
        browserPanel.removeNotify();
       
	}

	/**
	 * Locking hides the embedded browser panel rather than disabling it; enableUnlock shows it
	 * again.
	 */
	public void enableLock() throws Exception {
		if (browserPanel != null) {
			browserPanel.setVisible(false);
		}
	}

	public void enableUnlock() throws Exception {
		if (browserPanel != null) {
			browserPanel.setVisible(true);
		}
	}

	@Override
	public SiteMemento getCurrentSite() {
		return siteMemento;
	}

	@Override
	public PolicySaveState getSaveState() {
		return saveState;
	}
	@Override
	public void setSaveState(PolicySaveState saveState) {
		this.saveState = saveState;
	}
}
