package net.talvomex.rssp.console;

import java.awt.Component;
import java.io.File;
import java.rmi.Remote;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;

import javax.swing.Action;
import javax.swing.JPopupMenu;

import net.talvomex.cpe.view.BrowserPanel;
import net.talvomex.gui.BlockableWindow;
import net.talvomex.policy.CmlRepository;
import net.talvomex.rssp.console.agent.SystemComponent;
import net.talvomex.rssp.console.config.ConfigElement;
import net.talvomex.rssp.console.grouping.ManagedObject;
import net.talvomex.rssp.console.grouping.RegisteredAgentsCache;
import net.talvomex.rssp.console.grouping.SiteMemento;
import net.talvomex.rssp.console.grouping.TreeController;
import net.talvomex.rssp.console.history.History;
import net.talvomex.rssp.console.history.NavigationObject;
import net.talvomex.rssp.console.statusbar.StatusBar;
import net.talvomex.rssp.entity.BinaryData;
import net.talvomex.rssp.entity.DocumentTypeMemento;
import net.talvomex.rssp.entity.DocumentTypeResolver;
import net.talvomex.rssp.entity.Group;
import net.talvomex.rssp.entity.Host;
import net.talvomex.rssp.entity.NetworkInterface;
import net.talvomex.rssp.entity.Sensor;
import net.talvomex.rssp.entity.ServerConfig;
import net.talvomex.rssp.entity.SiteRangeItem;
import net.talvomex.rssp.entity.analysis.AnalysisCache;
import net.talvomex.rssp.entity.analysis.ObservanceColumn;
import net.talvomex.rssp.entity.exceptions.BinaryDataStoreException;
import net.talvomex.rssp.entity.exceptions.FileOperationException;
import net.talvomex.rssp.remote.RemoteSiteException;
import net.talvomex.rssp.remote.interfaces.ServiceException;
import net.talvomex.rssp.security.PermissionSecurityException;
import net.talvomex.rssp.security.UserAuthentication;
import net.talvomex.rssp.security.acl.AclPermission;
import net.talvomex.rssp.utils.Pair;

import org.jdom.Element;

/**
 * Per-tab services for the console. Each tab owns one of these and reaches its window and the
 * application through it. Document type lookups come from DocumentTypeResolver.
 */
public interface TabContext extends DocumentTypeResolver {

	/**
	 * Application-wide context, shared by every tab.
	 */
	AppContext getAppContext();
	/**
	 * Context of the window that holds this tab.
	 */
	WindowContext getWindowContext();

	Component getMainWindow();

	// used to show errors to the user. For internal use only
	void showError(String title, String message);
	/**
	 * Variant with an explicit parent component, which sets the modality of the dialog, and the
	 * cause to report.
	 */
	void showError(Component parent, String title, String message, Throwable t);

	/**
	 * Used to display a message with html content in a scrollable, resizable pane.
	 * @param parent The parent component for the modality of the panel.
	 * @param title The title for the panel.
	 * @param message The message as html.  If null, will not be displayed.
	 * @param t
	 */
	void showHtmlError(Component parent, String title, String message, Throwable t);

	//
	// Errors intended to be sent to the user go here
	void showError(String title, String message, Throwable t);
	/**
	 * These overloads are for errors shown to the user; the two-argument showError above is for
	 * internal use only.
	 */
	void showError(String message, Throwable t);
	void showError(Throwable t);

	/**
	 * Navigates by a context string. The result is the controller that now shows the content.
	 */
	ContentController navigate(String limaContext);
	/**
	 * Like navigate(String), but the content opens in a new tab instead of the active one.
	 */
	ContentController navigateInNewTab(String limaContext);

	/**
	 * Opens a navigation context in a new tab
	 * @param o
	 */
	ContentController navigateInNewTab(NavigationObject o, boolean forward);

	/**
	 * Navigates to the given navigation context and add the entry to history.
	 * Note: if the navigation context is the same as what is shown in the active
	 * view, then no navigation occurs (no content has to change)
	 * @param o
	 */
	ContentController navigate(NavigationObject o);

	/**
	 * Restores the given navigation context without affecting history
	 */
	ContentController restore(NavigationObject o);

	/**
	 * Stores the current navigation context to a memento and stores it to the
	 * history
	 */
	void saveCurrentViewToHistory();

	String getConfig(String key);
	/**
	 * The default applies when the key has no value.
	 */
	String getConfig(String key, String defaultValue);
	ConfigElement loadConfigElement(ConfigElement ce);
	void setConfigObject(String key, ConfigElement ce);
	/**
	 * Integer config value; defaultValue, min and max bound the result.
	 */
	int getConfigPropertyInt(String key, int defaultValue, int min, int max);
	String getHelpTopic(String realmName);
	/**
	 * Writes a configuration value as a string. Callers store numbers and booleans in their text
	 * form.
	 */
	void setConfig(String key, String value);

	boolean isDevelopment();
	ContentController getActiveContentController();

	boolean isActiveTab();
	
	/**
	 * Removes the TabContext whose first controller is controller
	 * @param controller
	 */
	void removeTabControllerFor(Component controller);
	
	/**
	 * Closes the tab that this context belongs to.
	 */
	void closeTab();

	ActionCache getActionCache();
	/**
	 * Looks up one action by its id; getActionCache gives the whole cache.
	 */
	Action getAction(String actionId);

	ContentControllerFactory getContentControllerFactory(String realmName);
	TreeController createTreeController(String realmName, TabContext tc, RightHandContentController rhcController);

	/**
	 * Looks up a remote service by its interface class. A failure to reach the site is thrown as
	 * RemoteSiteException.
	 */
	Remote getRemoteObject(Class remoteInterface) throws RemoteSiteException;
	/**
	 * The flag states whether the call requires the CPE server.
	 */
	Remote getRemoteObject(Class remoteInterface, boolean requiresCpeServer) throws RemoteSiteException;
	/**
	 * The given window is passed along with the lookup.
	 */
	Remote getRemoteObject(Class remoteInterface,  BlockableWindow window) throws RemoteSiteException;

	/**
	 * Executes the asynchronous call call in a worker thread and executes the callback
	 * when complete. Still executes on the event dispatch thread
	 * @param call
	 */
	void executeAsynchronous(AsynchronousCall call);
	/**
	 * Same as executeAsynchronous(call), but against the given site instead of the current one.
	 */
	void executeAsynchronous(SiteMemento site, AsynchronousCall call);

	AppBusinessModelContext getAppBusinessModel();
	/**
	 * Site this tab is working against; several calls without a site argument use it.
	 */
	SiteMemento getCurrentSite();

	/**
	 * Range of site data going the given number of days back, for the current site.
	 */
	SiteRangeItem getSiteRange(int daysBack);
	SiteRangeItem getSiteRange(int daysBack, SiteMemento site);

	boolean isAuthenticated(SiteMemento siteMemento);

	void disconnect(SiteMemento site);

	/**
	 * Re-evaluates enable rules so each action's enabled state matches the current selection and
	 * permissions.
	 */
	void evaluateActionEnableRules();
	
	void showActionDescriptionsFor(final JPopupMenu popupMenu);


	/**
	 * The title is built from the controller, the site and the managed object shown.
	 */
	void setViewTitle(ContentController controller, SiteMemento site, ManagedObject mo);

	void setViewTitle(ContentController controller);

	void updateViewMenuStates(ContentController controller);

	void setAutoRefresh(boolean on);

	void setCellSelectMode(boolean on);

	boolean isAutoRefreshOn();

	public void setShowSubTree(boolean on);
	
	/**
	 * Roles are looked up per site, either by table name or by numeric id.
	 */
	List getRoles(SiteMemento sm);
	Sensor getRole(SiteMemento sm, String table);
	Sensor getRole(SiteMemento sm, int id);

	TimeZone getCurrentTimeZone();
	String getCurrentDateFormat();
	File getConsoleDirectory();

	/**
	 * Covers all sites. The getCmlRepository overloads are per site, defaulting to the current
	 * tab's site.
	 */
	SiteProtectorRepository getSiteProtectorRepository();   // all sites
	CmlRepository getCmlRepository(); // repository for the current tab/site
	CmlRepository getCmlRepository(SiteMemento site);  
	UserAuthentication getUserAuthentication(SiteMemento site);

	void reloadActions(ContentController controller);

	net.talvomex.rssp.console.statusbar.StatusBar getStatusBar();

	Sensor getECRole();
	List getSensorInfoForRole(Sensor role) throws ServiceException;
	List getSensorInfoForRole(Integer siteRole) throws ServiceException;

	Sensor sensorWithConfigurableResourceList(SiteMemento site);

	Action getHelpAction(Class defaultTopic, String uiActionClassName);
	
	/**
	 * Downloads the listed binary data files; the result maps each entry to its local result. The
	 * flag chooses whether files that were already extracted are overwritten.
	 */
	Map downloadBinaryDataFiles(List fileList) throws ServiceException;
	Map downloadBinaryDataFiles(List fileList, boolean overwriteExtracted) throws ServiceException;

	void downloadBinaryData(File extractDir, BinaryData binaryData) throws FileOperationException;
	
	File createFileFor(final BinaryData binaryData) throws FileOperationException;
	
	BinaryData getBinaryData(final int id) throws ServiceException;
	List getBinaryDataByType(final int runningProfileType) throws ServiceException; 
	
	/**
	 * Replaces the stored bytes of the existing file with the given id.
	 */
	void updateBinaryDataContents(final byte[] data, final int fileId)  throws ServiceException, BinaryDataStoreException;
	/**
	 * Stores a new binary data entry and returns its id.
	 */
	int createBinaryData(final BinaryData bd) throws ServiceException, BinaryDataStoreException;
	void updateBinaryData(final BinaryData bd) throws ServiceException, BinaryDataStoreException;
	
	Collection getAgentVersionsForDocument(SiteMemento siteID, DocumentTypeMemento aDocType);

	Collection getRolesForGroupAction(String roleName);
	Collection getRolesForAgentAction(String actionType);

	Collection getRolesForObjectAssetAction(String actionType);
	Collection getRolesForObjectGroupAction(String actionType);

	Sensor sensorWithLink(String aSite, String type);
	List sensorsWithLink(String aSite, String type);

	String getGroupPath(SiteMemento siteMemento, Integer siteGroupId);

	// clears the status bar message
	void clearStatusBar();
	
	/**
	 * Access checks for one permission against different kinds of target. The single-argument form
	 * has no target object.
	 */
	boolean isPermissionGranted(AclPermission perm, ManagedObject mo);
	boolean isPermissionGranted(AclPermission perm, NetworkInterface netInt);
	boolean isPermissionGranted(AclPermission perm, Host host);
	/**
	 * Restrictive variant of the host check.
	 */
	boolean isPermissionGrantedRestrictive(AclPermission perm, Host host);
	boolean isPermissionGranted(AclPermission perm, Integer hostId);
	/**
	 * Checks the group recursively; it can throw PermissionSecurityException instead of returning
	 * a result.
	 */
	boolean isPermissionGrantedRecursive(AclPermission perm, Integer groupId) throws PermissionSecurityException;
	boolean isPermissionGranted(AclPermission perm, Group group);	
	boolean isPermissionGranted(AclPermission perm);
	/**
	 * Tells the user that the listed permissions are missing.
	 */
	void showAccessDenied(  AclPermission ... permissions);
	void showAccessDenied(String label, AclPermission ... permissions);
	void showWarningOnSiteGroupRead();
	Collection getContentControllerFactories();
	 
	/**
	 * History moves; back and forward step through the History, and jumpTo goes straight to one
	 * entry.
	 */
	void back();
	void forward();
	void jumpTo(NavigationObject no);
	History getHistory();
	
	/**
	 * Used to block the tab while work is running, and to unblock it afterwards.
	 */
	void disableTab();
	void enableTab();
	
	/**
	 * Per-site flag telling whether the session tree must be synchronised with the server again.
	 */
	boolean sessionTreeNeedResync(SiteMemento site);
	void setSessionTreeNeedResync(SiteMemento site, boolean needResync);
	
	/**
	 * Gets a list of sensors supporting this document, and allows the user to specify which sensor type to use in the returned value.
	 * If only one sensor type supports this document, it is returned without user input.
	 * @param _type
	 * @return
	 */
	List<Sensor> selectSensorTypes(DocumentTypeMemento _type);
	
	FilterFactory getFilterFactory();
	
	/**
	 * With true, a new browser panel is built; with false, the current one is returned.
	 */
	BrowserPanel getBrowserPanel(boolean newInstance);

	BlockableWindow getBlockableWindow();
	
	void unparentBrowser();
	
	net.talvomex.rssp.entity.ServerConfig getServerConfig(SiteMemento sm);
	
	List<SiteMemento> getSiteList();
	
	SystemComponent getDbInfo(SiteMemento site);

	void showWarning(String title, String message);
	
	AsynchronousCoordinator getCoordinator();

	/**
	 * Checked Exception: callers must handle any failure raised while finding the action.
	 */
	Pair getSelectedAction(String actionName, String obj1, String obj2, String obj3) throws Exception;

	List getActionElements(Sensor sensor, String type, String action, String category);

	Element getActionElement(Sensor sensor, String type, String action, String category);

	boolean isPermissionGranted(AclPermission perm, SiteMemento sm);

	void showAccessDeniedForceMessage(String label, AclPermission ... permissions);
	
	/**
	 * Id that tells this tab apart from the others in the window.
	 */
	public Integer getUniqueTabId();
	
	public ObservanceColumn getObservanceColumn(String name) throws Exception;
	public List<ObservanceColumn> getObservanceColumns() throws Exception;
	
	/**
	 * With force set, the cache is taken afresh rather than reused.
	 */
	public AnalysisCache getAnalysisCache(boolean force);

	/**
	 * The registered agents of the tab's site, or null when the tab has no site.
	 */
	public RegisteredAgentsCache getRegisteredAgentsCache(boolean reload);

	/**
	 * Offers the traffic analysis view in the window when the site has it enabled.
	 */
	public void initializeAdsController(SiteMemento siteMemento);
}
