package net.talvomex.rssp.console.grouping;

import foxtrot.Task;

import java.awt.Cursor;
import java.net.UnknownHostException;
import java.rmi.RemoteException;

import javax.swing.SwingUtilities;

import net.talvomex.rssp.console.AppBusinessModelContext;
import net.talvomex.rssp.console.ContentController;
import net.talvomex.rssp.console.DuplicateSiteException;
import net.talvomex.rssp.console.I18n;
import net.talvomex.rssp.entity.ServerConfig;
import net.talvomex.rssp.remote.RemoteSiteException;
import net.talvomex.rssp.remote.interfaces.ServiceException;
import net.talvomex.rssp.security.AuthenticationException;
import net.talvomex.rssp.security.LoginRetrievalStrategy;

/**
 * Will attempt to login to the site by authenticating it and populating the site node of the tree.
 */
public class LoginAction extends LoginDialogAction {
	private static final String STEP_1 = "AppFrame.ContactingServer";
	private static final String STEP_2 = "AppFrame.LoadingGroups";
	private static final String STEP_3 = "AppFrame.DownloadMicroUpdates";
	private static final String STEP_4 = "AppFrame.DownloadingRepositoryUpdates";
	private static final String STEP_5 = "AppFrame.SetupPermissions";
	private static final String STEP_6 = "AppFrame.LoadingNotifications";
	private static final String STEP_7 = "AppFrame.LoadingViews";
	/**
	 * Must match the number of STEP_ constants used with startStep, since getNumberOfSteps()
	 * reports this count for the progress display.
	 */
	private static final int TOTAL_STEPS = 7;

	/**
	 * Constructor
	 * @param contentController the controller for this dialog.
	 * @param loginDialogController the controller to perform the actual login action.
	 */
	public LoginAction(final ContentController contentController, final LoginDialogController loginDialogController) {
		super(contentController, loginDialogController);
	}

	@Override
	public int getNumberOfSteps() {
		return TOTAL_STEPS;
	}

	@Override
	protected Task getTask() {
		return new Task() {
			@Override
			@SuppressWarnings("synthetic-access")
			public Object run() throws Exception {
				final SiteMemento siteMemento = loginDialog.getSiteMemento();
				ServerConfig serverConfig = loginDialogController.getServerConfig();

				// Verify we have good site info before continuing
				if (!loginDialog.verify(null))
					return null;

				// Check if site is already known
				if (loginDialog.getCheckForDuplicateSites() && isDuplicateSite(siteMemento))
					throw new DuplicateSiteException(I18n.getInstance().getI18n("TreeController.duplicate.Site"));

				// Retrieve server configuration if needed
				if (serverConfig == null)
					serverConfig = requestServerConfig(siteMemento);

				final SiteNode siteNode = authenticateWithServer(siteMemento, serverConfig, siteTreeModel, loginDialogController.getLoginRetrievalStrategy());

				loadTree(siteMemento, siteNode, siteTreeModel);
				
				downloadMicroUpdates(siteMemento);
				downloadRepositoryUpdates(siteMemento);
				downloadReportTemplates(siteMemento);

				setConsoleModelAndPermissions(siteMemento);
				
				loadNotifications(siteMemento);

				// Perform some cleanup
				startConsole(siteMemento);
				loginDialog.setCursor(Cursor.getDefaultCursor());
				loginDialog.setOkAction();
				loginDialog.setIsLoginSucessful(true);

				// Select the newly added site.
				if (addedSiteNode && treeController != null) {
					SwingUtilities.invokeLater(new Runnable() {
						public void run() {
							treeController.selectSiteNode(siteMemento);
						}
					});
				}
				else {
					// Refresh the active content
					context.getActiveContentController().refresh();
				}
				loginDialog.setSiteMemento(siteMemento);

				return siteMemento;
			}
		};
	}

	/**
	 * Authenticates with the server and creates a new entry in Site Model if not already in the model.
	 * @param siteMemento
	 * @throws AuthenticationException
	 * @throws UnknownHostException
	 * @returns site node corresponding to the site specified by the memento, or null when there is no site tree model.
	 */
	@SuppressWarnings("synthetic-access")
	private SiteNode authenticateWithServer(final SiteMemento siteMemento, final ServerConfig serverConfig, final SiteTreeDataSink siteTreeModel, final LoginRetrievalStrategy loginRetrievalStrategy)
			throws AuthenticationException, UnknownHostException {

		progress.startStep(i18n.getI18n(STEP_1));
		(context.getAppBusinessModel()).authenticate(siteMemento, serverConfig, loginDialog.getUsername(), loginRetrievalStrategy);

		if (siteTreeModel != null) {
			SiteNode siteNode = siteTreeModel.getSiteNodeFromModel(siteMemento);
			if (siteNode == null) {
				siteNode = siteTreeModel.addSiteNodeToModel(siteMemento);
				addedSiteNode = true;
			}

			// Update node with username
			siteNode.getSiteMemento().setUsername(loginDialog.getUsername());

			progress.endStep(i18n.getI18n(STEP_1));
			return siteNode;
		}
		else {
			progress.endStep(i18n.getI18n(STEP_1));
			return null;
		}
	}

	/**
	 * Downloads micro updates from the server
	 * @param siteMemento
	 * @throws Exception
	 */
	@SuppressWarnings("synthetic-access")
	private void downloadMicroUpdates(final SiteMemento siteMemento) throws Exception {
		progress.startStep(i18n.getI18n(STEP_3));
		(context.getAppBusinessModel()).downloadMicroUpdates(progress.getProgressBar(), siteMemento);
		progress.endStep(i18n.getI18n(STEP_3));
	}
	
	/**
	 * Downloads CML Repository updates from server
	 * @param siteMemento
	 * @throws Exception
	 */
	@SuppressWarnings("synthetic-access")
	private void downloadRepositoryUpdates(final SiteMemento siteMemento) throws Exception {
		progress.startStep(i18n.getI18n(STEP_4));
		(context.getAppBusinessModel()).downloadCmlRepositoryUpdates(progress.getProgressBar(), siteMemento);
		progress.endStep(i18n.getI18n(STEP_4));
	}
	
	/**
	 * Downloads list of available report templates from server
	 * @param siteMemento
	 * @throws Exception
	 */
	private void downloadReportTemplates(SiteMemento siteMemento) throws Exception {
		(context.getAppBusinessModel()).downloadReportTemplates(siteMemento);
	}
	
	@SuppressWarnings("synthetic-access")
	private void setConsoleModelAndPermissions(final SiteMemento siteMemento) throws ServiceException, RemoteException {
		// Load all permissions for site
		progress.startStep(i18n.getI18n(STEP_5));

		// Fixed progress values (75, 85, 90) position the bar for these later steps, independent
		// of the download steps' own progress reporting.
		progress.setProgress(75);
		loadAllPermissions(siteMemento);

		progress.setProgress(85);
		loadADSCache(siteMemento);
		progress.endStep(i18n.getI18n(STEP_5));
	}	

	/**
	 * Loads the site into the tree.
	 * @param siteMemento
	 * @param siteNode
	 * @param siteTreeModel
	 * @throws ServiceException
	 */
	@SuppressWarnings("synthetic-access")
	private void loadTree(final SiteMemento siteMemento, final SiteNode siteNode, final SiteTreeDataSink siteTreeModel) throws ServiceException, NoRootGroupAccessException {
		// Load tree for site
		progress.startStep(i18n.getI18n(STEP_2));
		final AppBusinessModelContext businessModel = context.getAppBusinessModel();
		businessModel.loadTree(siteMemento);

		// Populate the tree model.
		if (siteTreeModel != null) {
			businessModel.populateSiteTreeModel(siteTreeModel, siteNode, true);
		}
		else {
			businessModel.getTree(siteMemento);
		}
		progress.endStep(i18n.getI18n(STEP_2));
	}

	/**
	 * Loads notification message list from site.
	 * @param siteMemento
	 * @throws ServiceException
	 */
	@SuppressWarnings("synthetic-access")
	private void loadNotifications(final SiteMemento siteMemento) throws RemoteSiteException, ServiceException {
		// Load notification messages from the server
		progress.startStep(i18n.getI18n(STEP_6));
		final AppBusinessModelContext businessModel = context.getAppBusinessModel();
		businessModel.loadNotifications(siteMemento);
		progress.endStep(i18n.getI18n(STEP_6));
	}

	/**
	 * Loads the roles and initializes the ADS controller for the site.
	 * @param siteMemento
	 */
	@SuppressWarnings("synthetic-access")
	private void startConsole(final SiteMemento siteMemento) {
		progress.startStep(i18n.getI18n(STEP_7));
		progress.setProgress(90);
		context.getRoles(siteMemento);
		context.initializeAdsController(siteMemento);
		progress.endStep(i18n.getI18n(STEP_7));
	}

	/**
	 * Delegates the duplicate check to the business model. It can throw UnknownHostException.
	 */
	private boolean isDuplicateSite(final SiteMemento siteMemento) throws UnknownHostException {
		return (context.getAppBusinessModel()).isDuplicateSite(siteMemento);
	}

	/**
	 * Loads all permissions from the site.
	 * @param siteMemento - uniquely identifies the site and contains connection credentials.
	 * @throws ServiceException
	 * @throws RemoteException
	 */
	@SuppressWarnings("synthetic-access")
	private void loadAllPermissions(final SiteMemento siteMemento) throws ServiceException, RemoteException {
		final AppBusinessModelContext businessModel = context.getAppBusinessModel();
		businessModel.loadAllPermissions(siteMemento);
	}
	
	@SuppressWarnings("synthetic-access")
	private void loadADSCache(final SiteMemento siteMemento) {
		final AppBusinessModelContext businessModel = context.getAppBusinessModel();
		businessModel.loadADSCache(siteMemento);
	}
}
