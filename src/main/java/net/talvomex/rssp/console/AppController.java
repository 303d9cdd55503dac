/*
 * Boots and coordinates the desktop console. main converts the legacy properties file to
 * console.xml if needed, patches it, loads the internal init.xml, builds an AppController and
 * calls run. The constructor configures log4j, then builds the business model, a class loader over
 * the plugin jars and the content-controller factories. run then applies look and feel and version
 * properties, caches the configured sites, starts the AlertConMonitor thread, opens the first
 * window and starts the auto-refresh, memory and inactivity monitors. Messages, configuration
 * changes, disconnects, AlertCon updates and shutdown are spread over the shared window-controller
 * list, and closing the last window ends the process.
 */
package net.talvomex.rssp.console;

import com.ibm.iss.webserviceclients.alertcon.AlertCon;

import java.awt.Component;
import java.awt.AWTEvent;
import java.awt.Cursor;
import java.awt.Toolkit;
import java.awt.event.AWTEventListener;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.io.FilenameFilter;
import java.io.IOException;
import java.io.PrintStream;
import java.io.UnsupportedEncodingException;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLClassLoader;
import java.net.URLDecoder;
import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.swing.JOptionPane;
import javax.swing.JPopupMenu;
import javax.swing.SwingUtilities;
import javax.swing.Timer;
import javax.swing.ToolTipManager;
import javax.swing.UIManager;

import net.talvomex.gui.JOptionPaneMultiLine;
import net.talvomex.gui.table.RowHighlightColorHandler;
import net.talvomex.jms.IssMessage;
import net.talvomex.logging.LoggingOutputStreamLog4j;
import net.talvomex.logging.UtilLoggingAdapter;
import net.talvomex.rssp.config.ConfigBundle;
import net.talvomex.rssp.config.ConfigBundleException;
import net.talvomex.rssp.config.ConfigBundleFinder;
import net.talvomex.rssp.config.ConfigFinderFactory;
import net.talvomex.rssp.config.SiteProtectorConfigFinder;
import net.talvomex.rssp.config.VariableInterpreterBundle;
import net.talvomex.rssp.console.alertcon.AlertConMonitor;
import net.talvomex.rssp.console.config.ConfigElement;
import net.talvomex.rssp.console.config.ConfigTranslator;
import net.talvomex.rssp.console.config.ConfigXMLBundle;
import net.talvomex.rssp.console.config.ConfigXMLPatcher;
import net.talvomex.rssp.console.config.LoginProperty;
import net.talvomex.rssp.console.config.SiteConfig;
import net.talvomex.rssp.console.config.WindowDimensionConfigElement;
import net.talvomex.rssp.console.grouping.Site;
import net.talvomex.rssp.console.grouping.SiteMemento;
import net.talvomex.rssp.console.help.TipsDialog;
import net.talvomex.rssp.console.history.NavigationObject;
import net.talvomex.rssp.console.statusbar.MemoryMonitor;
import net.talvomex.rssp.constants.ComponentConstants;
import net.talvomex.rssp.db.EntityNotFoundException;
import net.talvomex.rssp.entity.SensorInfo;
import net.talvomex.rssp.entity.SiteNotification;
import net.talvomex.rssp.entity.SiteNotificationMessage;
import net.talvomex.rssp.entity.health.ComponentHealthStatusUpdate;
import net.talvomex.rssp.i18n.I18nCommon;
import net.talvomex.rssp.i18n.LocalizedMessage;
import net.talvomex.rssp.remote.interfaces.ServiceException;
import net.talvomex.rssp.security.FIPS;
import net.talvomex.rssp.security.client.ConsoleRemoteManager;
import net.talvomex.rssp.utils.JarFileUtil;

import org.apache.log4j.Level;
import org.apache.log4j.Logger;
import org.apache.log4j.Priority;
import org.apache.log4j.xml.DOMConfigurator;
import org.jdom.JDOMException;

/**
 * Single application-wide controller handed to every WindowController as its AppContext. It
 * receives site messages through the MessageHandlerBase hook passMessage.
 */
public class AppController
extends MessageHandlerBase
implements AppContext {

	/**
	 * Loads plugin jars from the install directory's plugins folder, delegating to this class's
	 * own loader. Content factories are created through it.
	 */
	private ClassLoader appClassLoader;

	/**
	 * Window that currently has focus; deactivateActiveWindow clears it to null when that window
	 * loses focus.
	 */
	private WindowController activeWindowController;

	/**
	 * Unlike activeWindowController, this is never cleared, so it still names the most recently
	 * focused window while none has focus.
	 */
	private WindowController lastActiveWindowController;

	/**
	 * Filled from init.xml by ContentFactoryConfigObject and looked up by factory name in
	 * getContentControllerFactory.
	 */
	private Map contentFactoryMap; // map of content factories

	private ConfigXMLBundle xmlConfig;

	private ConfigXMLBundle internalXmlConfig;

	private AlertConMonitor alertConMonitor = null;

	private AlertCon alertConInfo;

	/**
	 * Created lazily on the first loadPropertiesFromClasspath call, which also installs it as the
	 * factory's global finder that saveProperties later uses.
	 */
	private static ConfigBundleFinder finder = null;

	/**
	 * Every open window, in creation order. Message broadcast, config notification, disconnect,
	 * shutdown and AlertCon updates iterate over it, and index 0 supplies the tab context for
	 * shutdown.
	 */
	List<WindowController> appWindowControllerList;

	ConfigBundle config;

	AppBusinessModel bizModel;

	ConsoleAutoRefresh autoRefresh;

	MemoryMonitor memoryMonitor;

	/** Locks the console after a period without user input; null when no period is configured. */
	private Timer inactivityTimer;

	private static Logger trace = Logger.getLogger(AppController.class);

	public static final String OLD_CONSOLE_PROPERTIES = "console.properties";
	public static final String CONSOLE_PROPERTIES = "console.xml";

	public static final String INTERNAL_PROPERTIES = "init.xml";
	public static final String LOG4J_XML = "/log4j.xml";

	/** Language and region of the console's fail-over default locale. */
	public static final String DEFAULT_LANG = "en";
	public static final String DEFAULT_REGION = "US";

	/**
	 * Both bundles must be VariableInterpreterBundle instances wrapping ConfigXMLBundle, or the
	 * casts throw ClassCastException. Logging is set up before anything else so later failures are
	 * logged, and the class loader must exist before the factories are created with it.
	 */
	public AppController(ConfigBundle config,
			ConfigBundle internalConfig)
	throws ConfigBundleException {

		this.config = config;
		xmlConfig = (ConfigXMLBundle)((VariableInterpreterBundle)config).getInnerBundle();
		internalXmlConfig = (ConfigXMLBundle)((VariableInterpreterBundle)internalConfig).getInnerBundle();
		appWindowControllerList = new ArrayList();

		setupLogging(); // automatically loads the properties from the log4j.xml configuration file

		bizModel = new AppBusinessModel(this);

		appClassLoader = createAppClassLoader();

		createContentControllerFactories();
	}

	/**
	 * Builds the URL list from the plugins folder under the configured install directory, creating
	 * the folder on first run.
	 */
	private ClassLoader createAppClassLoader() {

		String instalDirectory = config.getConfigProperty("/iss/console/base/install/@value");
		File pluginDirectory = new File(instalDirectory, "plugins");
		if (! pluginDirectory.exists()) pluginDirectory.mkdirs();
		// Only regular files whose names end in "jar" are accepted; subdirectories are skipped.
		File files[] = pluginDirectory.listFiles( new FilenameFilter() {
			public boolean accept(File dir, String name) {
				File file = new File(dir, name);
				return file.isFile() && name.endsWith("jar");
			}});
		// listFiles returns null when the directory cannot be read, so an empty array keeps the
		// loader valid with no plugins.
		if (files == null) files = new File[0];

		URL plugins[] = new URL[files.length];

		for (int i = 0; i < files.length; i++) {
			try {
				// A jar whose URL cannot be formed is only logged and leaves its slot in the array
				// unset.
				plugins[i] = files[i].toURL();
			} catch (MalformedURLException e) {
				trace.warn(e.getMessage(), e);
			}
		}

		return new URLClassLoader(plugins, getClass().getClassLoader());
	}

	private void createContentControllerFactories() {

		contentFactoryMap = new HashMap();

		// The config object reads the factory entries from init.xml and fills contentFactoryMap
		// through appClassLoader, so plugin jars can supply factories.
		loadInternalConfigElement(new ContentFactoryConfigObject(appClassLoader, contentFactoryMap));

	}

	public Map getFactoryMap() {
		return contentFactoryMap;
	}

	public Collection getContentControllerFactories() {
		return getFactoryMap().values();
	}

	/**
	 * Returns null when no factory was registered under factoryName.
	 */
	public ContentControllerFactory getContentControllerFactory(String factoryName) {
		return (ContentControllerFactory)getFactoryMap().get(factoryName);
	}


	/**
	 * Only the first window in the list is asked to find the tab. With no windows open, the result
	 * is null.
	 */
	public ContentController navigateToExistingTab(
			NavigationObject rec) {

		Iterator it = appWindowControllerList.iterator();
		if (it.hasNext()) {
			WindowController windowController = (WindowController)it.next();
			return windowController.navigateToExistingTab(rec);
		}
		else
		{
			ContentController retVal = null;
			return retVal;
		}
	}

	/**
	 * Attaches the site to the notification, then removes or adds it in the notification manager
	 * depending on the message type. The return value tells passMessage whether to forward the
	 * message to the windows.
	 */
	public boolean processNotificationMessage(IssMessage message, SiteMemento siteMemento) {
		SiteNotification notification = (SiteNotification)message.getPayload();
		notification.setSite(siteMemento.getSite());

		// A notification naming the invalid component id is only logged; processing continues.
		if (notification.getAppliesToObject() instanceof SensorInfo)
		{
			SensorInfo info = (SensorInfo) notification.getAppliesToObject();
			if (info.getId().equals(ComponentConstants.INVALID_COMPONENT_ID))
			{
				trace.error("Notification specifies an invalid component: " + notification);
			}
		}

		// We need to remove the notification from the list...
		if (message.getType().equals("deleteNotificationMessage")) {
			// Need to find the notification in the list of notifications and remove it
			getAppBusinessModel().getConsoleNotificationManager().removeNotification(notification);
		}
		else if (message.getType().equals("newNotificationMessage")) {
			// Blocked notifications never reach the manager. After an add, the component's health
			// status is reloaded so windows see the new state; a ServiceException there is logged
			// and the message is still forwarded.
			if ( ! bizModel.getConsoleNotificationFilter().IsBlocked(notification)) {
				bizModel.getConsoleNotificationManager().addNotification(notification, siteMemento);

				// Now we need to fetch the component health status of the component so any components in the
				// window can pick up the changes...
				try {
					bizModel.loadComponentHealthStatus(siteMemento, notification);
				}
				catch (ServiceException e)
				{
					trace.error("Unable to load component health status for component: " + notification.getAppliesToObject(), e);
				}
			}
			else {
				// False only for a new notification rejected by the filter. Deletes and any other
				// types return true.
				return false;
			}
		}

		return true;
	}

	/**
	 * Records the payload's state for its component id under the message's site, before
	 * passMessage broadcasts the message.
	 */
	public void processComponentHealthStatusUpdateMessage(IssMessage message, SiteMemento siteMemento) {

		ComponentHealthStatusUpdate.Payload payload = (ComponentHealthStatusUpdate.Payload)message.getPayload();

		bizModel.getComponentHealthStatusManager().addState(
				payload.getInfo().getId(),
				payload.getState(),
				siteMemento.getSite());
	}


	/**
	 * The business model is updated first, so windows reading it while handling onMessage see the
	 * new notification or health state. Example: a blocked newNotificationMessage returns here and
	 * no window is told.
	 */
	protected void passMessage(SiteMemento siteMemento, IssMessage message) {

		if (SiteNotificationMessage.isNotificationMessage(message)) {
			if (! processNotificationMessage(message, siteMemento)) {
				return;
			}

		}

		if ( ComponentHealthStatusUpdate.isComponentHealthStatusUpdateMessage(message)) {
			processComponentHealthStatusUpdateMessage(message, siteMemento);
		}

		// Every window gets each message that was not blocked, including types neither branch
		// above handled.
		Iterator it = appWindowControllerList.iterator();
		while (it.hasNext()) {
			WindowController controller = (WindowController)it.next();
			controller.onMessage(siteMemento, message);
		}
	}

	public String getGroupPath(SiteMemento curentSite,
			Integer policyGroupID) {

		return bizModel.getGroupPath(curentSite, policyGroupID.intValue());
	}

	/**
	 * Re-reads the login property element from console.xml on each call rather than caching it.
	 */
	public SiteConfig loadSiteConfig(SiteMemento siteMemento) {

		LoginProperty loginProperties =
			new LoginProperty();
		loginProperties = (LoginProperty)loadConfigElement(loginProperties);

		for (Iterator i = loginProperties.getSites().iterator(); i.hasNext();) {

			SiteConfig siteConfig = (SiteConfig)i.next();
			// Matching is on server name equality with the memento's site, so the first configured
			// entry for that server wins; returns null when none matches.
			if (siteConfig.getServer().equals(siteMemento.getSite())) {

				return siteConfig;
			}
		}

		return null; // no such site config
	}

	/**
	 * Static so main can load bundles before any AppController exists.
	 */
	public static ConfigBundle loadPropertiesFromClasspath(String sPropertyFilename) throws ConfigBundleException {

		if (finder == null)
		{
			ConfigFinderFactory.setConfigFinder(new SiteProtectorConfigFinder());
			finder = ConfigFinderFactory.getConfigFinder();
		}
		return finder.find(sPropertyFilename);
	}

	/**
	 * Tries console.xml first. If it is missing, the legacy console.properties is loaded and
	 * written out as console.xml beside it, then console.xml is loaded again, so later starts skip
	 * the translation.
	 */
	public static ConfigBundle performConfigUpgrade() throws ConfigBundleException, IOException, JDOMException {
		ConfigBundle config;
		try {
			config = loadPropertiesFromClasspath(CONSOLE_PROPERTIES);
		}
		catch (ConfigBundleException e) {
			config = loadPropertiesFromClasspath(OLD_CONSOLE_PROPERTIES);
			ConfigTranslator translator = new ConfigTranslator(config);
			// The new file goes in the directory where the legacy file was found, so both load
			// from the same classpath location.
			File xmlProperties = new File(getConfigFileDirectory(OLD_CONSOLE_PROPERTIES) + CONSOLE_PROPERTIES);
			translator.generateXMLPropertyFile(xmlProperties, true);
			config = loadPropertiesFromClasspath(CONSOLE_PROPERTIES);
		}

		return config;
	}


	/**
	 * Resolves the classpath resource to a file path and strips the file name. Example: a URL path
	 * "/opt/my%20console/console.properties" decodes to "/opt/my console/console.properties" and
	 * returns "/opt/my console/". A resource missing from the classpath throws
	 * NullPointerException here.
	 */
	private static String getConfigFileDirectory(String configFile) throws UnsupportedEncodingException {
		String oldConfigPath = AppController.class.getResource("/" + configFile).getPath();
		oldConfigPath =  URLDecoder.decode(oldConfigPath, "UTF-8");
		return oldConfigPath.substring(0, oldConfigPath.indexOf(configFile));
	}

	/**
	 * Configures log4j from the classpath log4j.xml, routes System.err into the log at ERROR
	 * level, and aligns the java.util.logging level of the "net.talvomex.cpe" logger with its
	 * log4j level.
	 */
	private void setupLogging() throws ConfigBundleException {
		// Use the configurator to automatically pick up the properties
		// from the log4j.xml configuration file

		URL logFile = AppController.class.getResource(LOG4J_XML);
		// A missing log4j.xml aborts construction with a localized not-found
		// ConfigBundleException, which main reports as a missing config file.
		if (logFile == null) {
			Object arr[] = new Object[] { LOG4J_XML };
			LocalizedMessage msg = new LocalizedMessage("ConfigBundleFinder.BundleNotFound", arr);
			throw new ConfigBundleException(msg);
		}

		DOMConfigurator.configure(AppController.class.getResource(LOG4J_XML));

		// pipe stderr messages from swing to our logger
		Logger category = Logger.getLogger(AppController.class);
		LoggingOutputStreamLog4j stream = new LoggingOutputStreamLog4j(category, Level.ERROR);
		// Autoflush is on, so each line written to stderr, such as Swing stack traces, reaches the
		// log right away.
		System.setErr(new PrintStream(stream, true));

		// Map the log4j level of "net.talvomex.cpe" onto its java.util.logging logger and install the adapter
		{
			java.util.logging.Logger logger = java.util.logging.Logger.getLogger("net.talvomex.cpe");
			org.apache.log4j.Logger loggerApache = org.apache.log4j.Logger.getLogger("net.talvomex.cpe");
			// DEBUG maps to CONFIG, INFO to INFO, WARN to WARNING, and ERROR and FATAL to SEVERE.
			// OFF, ALL and any other level leave the java.util.logging level unchanged.
			switch (loggerApache.getEffectiveLevel().toInt()) {
			case Priority.OFF_INT:
				break;
			case Priority.DEBUG_INT:
				logger.setLevel(java.util.logging.Level.CONFIG);
				break;
			case Priority.INFO_INT:
				logger.setLevel(java.util.logging.Level.INFO);
				break;
			case Priority.WARN_INT:
				logger.setLevel(java.util.logging.Level.WARNING);
				break;
			case Priority.ERROR_INT:
				logger.setLevel(java.util.logging.Level.SEVERE);
				break;
			case Priority.FATAL_INT:
				logger.setLevel(java.util.logging.Level.SEVERE);
				break;
			case Priority.ALL_INT:
				break;
			}
			UtilLoggingAdapter.createAdapter();
		}
	}

	/**
	 * Chooses a dialog by the kind of error. A null throwable gives a plain error box,
	 * EntityNotFoundException a localized warning, and anything else is logged and shown in
	 * ErrorDialog with an extra action to open the log file.
	 */
	public void showError(Component parent, String message, String title, Throwable e) {
		if (e == null) {
			JOptionPaneMultiLine.showMessageDialog(parent, message, title,
					JOptionPane.ERROR_MESSAGE);
		} else {
			// Not-found errors are neither logged nor shown with the caller's title and message;
			// the localized title and text replace them, with the exception message inserted as
			// the detail.
			if (e instanceof EntityNotFoundException) {
				String newtitle= I18nCommon.ENTITY_NOT_FOUND_TITLE.getString();

				Object[] details = { ((EntityNotFoundException) e).getMessage() } ;

				String newmessage = I18n.getInstance().getI18n("net.talvomex.rssp.i18n.I18nCommon.entity.notfound.message", details);

				JOptionPaneMultiLine.showMessageDialog(parent, newmessage, newtitle,
						JOptionPane.WARNING_MESSAGE);
			} else {
				trace.error(message, e);
				ArrayList extraAction = new ArrayList();
				extraAction.add(new OpenAFileAction(I18n.getInstance().getI18n("OpenLogfileAction.name")));

				ErrorDialog.showError(parent, title, message, e, extraAction);
			}
		}
	}


	public void showHtmlError(Component parent, String message, String title, Throwable e) {
		trace.error(message, e);
		HtmlErrorDialog.showError(parent, title, message, e);
	}

	public void showError(Component parent, Throwable e) {
		showError(parent, e.getMessage(), I18nCommon.ERROR.getString(), e);
	}

	public File getConsoleDirectory() {
		String consoleHome = getConfig("/iss/console/base/install/@value");
		return new File(consoleHome);
	}

	public String getConfig(String key) {
		return config.getConfigProperty(key);
	}

	public String getConfig(String key, String defaultValue) {
		return config.getConfigProperty(key, defaultValue);
	}

	public int getConfigPropertyInt(String key, int min, int max, int defaultValue) {
		return config.getConfigPropertyInt(key, min, max, defaultValue);
	}

	/**
	 * Stores the value, then notifies windows and the controller's own listeners only when the
	 * value changed or no old value existed.
	 */
	public void setConfig(String key, String value) {
		String oldValue = getConfig(key);
		config.setConfigProperty(key, value);
		if (oldValue == null || !oldValue.equals(value)) {
			notifyWindowController(key);
			notifyAppController(key, value);
		}
	}

	/**
	 * Applies live changes to the auto-refresh thread, so it relies on run having created
	 * autoRefresh.
	 */
	private void notifyAppController(String key, String value) {
		if (key.equals("/iss/console/base/view/autorefreshinterval/@value")) {
			// An unparseable interval is logged and falls back to 15. Example: "abc" sets 15,
			// while "30" sets 30.
			int interval = 15;
			try {
				interval = Integer.parseInt(value);
			} catch (NumberFormatException ignored) {
				trace.error("Auto Refresh interval value is invalid: " + value);
			}
			autoRefresh.setRefreshInterval(interval);
		} else if (key.equals("/iss/console/base/view/autorefresh/@inFocusedWindowOnly")) {
			autoRefresh.setRefreshActiveWindowOnly(Boolean.parseBoolean(value));
		}
	}

	/**
	 * Each window passes the changed key on to its content controllers so they can re-read it.
	 */
	private void notifyWindowController(String key) {
		Iterator i = appWindowControllerList.iterator();
		while (i.hasNext()) {
			WindowController windowController = (WindowController)i.next();
			windowController.notifyContentControllers(key);
		}
	}

	public ConfigElement loadConfigElement(ConfigElement configElement) {
		return xmlConfig.loadConfigElement(configElement);
	}

	public ConfigElement loadInternalConfigElement(ConfigElement configElement) {
		return internalXmlConfig.loadConfigElement(configElement);
	}
	
	public String getInternalConfig(String key) {
		return internalXmlConfig.getConfigProperty(key);
	}

	public String getInternalConfig(String key, String defaultValue) {
		return internalXmlConfig.getConfigProperty(key, defaultValue);
	}

	public int getInternalConfigPropertyInt(String key, int min, int max, int defaultValue) {
		return internalXmlConfig.getConfigPropertyInt(key, min, max, defaultValue);
	}

	/**
	 * Writes the element into console.xml's tree and notifies windows, but unlike setConfig it
	 * skips the auto-refresh handling and the change check.
	 */
	public void setConfigObject(String key, ConfigElement siteProperty) {
		xmlConfig.setConfigObject(key, siteProperty);
		notifyWindowController(key);
	}

	public String getHelpTopic(String key) {
		return (I18n.getInstance().getHelpTopic(key));
	}

	public ClassLoader getAppClassLoader() {
		return appClassLoader;
	}

	public AppBusinessModelContext getAppBusinessModel() {
		return bizModel;
	}

	/**
	 * Sets both fields, so lastActiveWindowController always tracks the most recent activation.
	 */
	public void setActiveWindow(WindowController windowController) {
		this.activeWindowController = windowController;
		this.lastActiveWindowController = windowController;
	}

	public WindowController getActiveWindowController() {
		return activeWindowController;
	}

	public WindowController getLastActiveWindowController() {
		return lastActiveWindowController;
	}

	/**
	 * Returns -1 when no window is active or the active one is not in the list.
	 */
	public Integer getActiveWindowIndex() {

		return Integer.valueOf(
				appWindowControllerList.indexOf(getActiveWindowController()));

	}

	/**
	 * Clears the active window only if the caller is still the active one, so a late deactivation
	 * from a window that already lost focus does not clear a newer active window.
	 */
	public void deactivateActiveWindow(WindowController windowController) {

		if (activeWindowController == windowController)
			activeWindowController = null;
	}

	public List getWindowControllers() {
		return appWindowControllerList;
	}

	/**
	 * Places the splash at the saved main-window position, or at 0,0 when no position was saved.
	 */
	private SplashScreen showSplashScreen() {
		WindowDimensionConfigElement windowLoc = new WindowDimensionConfigElement("/iss/console/dimensions/window");
		windowLoc = (WindowDimensionConfigElement)loadConfigElement(windowLoc);
		int x = windowLoc.getX();
		int y = windowLoc.getY();
		if (!windowLoc.isSet()) {
			x = 0;
			y = 0;
		}
		SplashScreen splash = new SplashScreen(null, x, y);
		Cursor waitCursor = Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR);
		splash.setCursor(waitCursor);
		splash.setVisible(true);
		return splash;
	}

	/**
	 * Order matters: the look and feel and popup settings are applied before any Swing window is
	 * built, sites are cached before the first window opens, and the auto-refresh and memory
	 * monitors exist before doShutdown calls them.
	 */
	public void run() {
		setVersion();
		ProxyConfigForm.setupProxy(this);
		setLookAndFeel();
		setHeavyweightPopups();
		configureToolTipDismissDelay();
		SplashScreen splash = showSplashScreen();
		loadSites();
		activateAlertCon();
		newWindow();
		splash.dispose();
		startAutoRefreshthread();
		memoryMonitor = new MemoryMonitor(this);
		memoryMonitor.start();
		startInactivityTimer();
	}

	/**
	 * Starts the lockout after the configured minutes without mouse or key input; 0 minutes, the
	 * default, turns it off.
	 */
	private void startInactivityTimer() {
		// The upper bound Integer.MAX_VALUE / 60000 = 35791 keeps minutes * 60000 within int
		// range. Example: 5 gives a 300000 ms delay.
		int minutes = getConfigPropertyInt("/iss/console/base/inactivityLockout/@minutes", 0, Integer.MAX_VALUE / 60000, 0);
		if (minutes > 0) {
			// The action builds a lockout action with the localized message each time the timer
			// fires.
			inactivityTimer = new Timer(minutes * 60000, new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					new InactivityLockoutAction(I18n.getInstance().getI18n("net.talvomex.rssp.console.InactivityLockoutAction.message"),
							AppController.this).actionPerformed(e);
				}
			});
			// Fires once. Firing stops the timer, so input will not restart it until
			// resetInactivityTimer is called.
			inactivityTimer.setRepeats(false);
			inactivityTimer.start();
			// Mouse and key events anywhere in the application push the deadline back while the
			// timer is running.
			Toolkit.getDefaultToolkit().addAWTEventListener(new AWTEventListener() {
				public void eventDispatched(AWTEvent event) {
					// While locked the timer is stopped, and only a new login restarts it.
					if (inactivityTimer.isRunning()) {
						inactivityTimer.restart();
					}
				}
			}, AWTEvent.MOUSE_EVENT_MASK | AWTEvent.KEY_EVENT_MASK);
		}
	}

	/**
	 * Does nothing when no lockout period is configured, since the timer is then null.
	 */
	public void resetInactivityTimer() {
		if (inactivityTimer != null) {
			inactivityTimer.restart();
		}
	}

	/**
	 * @return the short date and time format of the default locale, used where the console's
	 *         date format is not set.
	 */
	public static DateFormat getSystemDefaultDateTimeFormat() {
		return DateFormat.getDateTimeInstance(DateFormat.SHORT, DateFormat.SHORT);
	}

	/**
	 * Publishes the console version, build number and date as the system properties
	 * SP-Console-Version, SP-Build-Number and SP-Console-Date. Any failure reading the jar or the
	 * init.xml file leaves the affected values as empty strings and is logged as a warning.
	 */
	private void setVersion() {

		String versionInJar = "";
		String versionInInit = "";
		String versionDateInJar = "";
		String versionDateInInit = "";
		String buildNumber = "";
		try {
			URL initUrl = getClass().getResource("/" + INTERNAL_PROPERTIES);
			long timeInMils = JarFileUtil.getJarFilestamp(getClass());
			versionDateInJar = AppControllerVersion.localizeDate(new Date(timeInMils));
			File initFile = new File(initUrl.toURI());
			versionDateInInit= AppControllerVersion.localizeDate(new Date(initFile.lastModified()));
			versionInJar = JarFileUtil.getImplementationVersion(getClass());
			buildNumber = JarFileUtil.getBuildNumber(getClass());
		} catch (Exception e) {
			trace.warn("Could not set the console version System property",e);
		}
		// With no version in init.xml, the jar version is used, so both sides compare equal.
		versionInInit = internalXmlConfig.getConfigProperty("/iss/console/@version", versionInJar);
		// The higher of the two versions is reported.
		String reportedVersion = AppControllerVersion.getHighestReportedVersion(versionInJar, versionInInit);
		System.setProperty("SP-Console-Version", reportedVersion);
		System.setProperty("SP-Build-Number", buildNumber);
		// Prefer the Date from the init, but fallback to the version date if the versions were equal.
		if (!reportedVersion.equals(versionInJar)) {
			// The init.xml date is used only when its version won over the jar's; otherwise the
			// jar timestamp is used.
			System.setProperty("SP-Console-Date", versionDateInInit);
		} else {
			System.setProperty("SP-Console-Date", versionDateInJar);
		}
	}

	private void setHeavyweightPopups() {
		// Display tooltips and popup menus as heavyweight components.
		ToolTipManager.sharedInstance().setLightWeightPopupEnabled(false);
		JPopupMenu.setDefaultLightWeightPopupEnabled(false);
	}

	private void configureToolTipDismissDelay() {
		// Get the config value (if any) and parse it into an int (or provide a default value and parse that).
		int delay = Integer.parseInt(getConfig("/iss/console/base/tooltip/@dismissDelay", "10000"));
		// The default is 10000 ms. A non-numeric config value throws NumberFormatException out of
		// run.
		ToolTipManager.sharedInstance().setDismissDelay(delay);
	}

	/**
	 * Only a value that Boolean.parseBoolean reads as true, ignoring case, shows the dialog. Null
	 * or any other text hides it.
	 */
	private void showTips() {
		boolean showTips = Boolean.parseBoolean(getConfig("/iss/console/help/tipofday/@show"));
		if (showTips) {
			TipsDialog tips = new TipsDialog(getActiveWindowController());
			tips.startup(true);
		}
	}

	/**
	 * Daemon, so this thread alone does not keep the JVM alive.
	 */
	private void startAutoRefreshthread() {
		autoRefresh = new ConsoleAutoRefresh(this);
		autoRefresh.setDaemon(true);
		autoRefresh.start();
	}

	/**
	 * With windows open, every site is marked disconnecting and each window registers its own
	 * shutdown work with one shared transaction whose finish step calls doShutdown. With no
	 * windows, it shuts down at once.
	 */
	public void shutdown() {
		if (appWindowControllerList.size()>0) {
			// Set disconnecting flag on all sites immediately.
			List<SiteMemento> sites = getAppBusinessModel().getSiteList() ;
			for (SiteMemento site : sites)
			{
				getAppBusinessModel().setDisconnecting(site, true);
			}

			// The first window's active tab provides the context for the shared transaction.
			TabContext activeTabContext = appWindowControllerList.get(0).unsafeGetActiveTabController();
			// create a transaction for shutdown
			AsynchronousTransaction transaction = new AsynchronousTransaction(activeTabContext) {
				// Runs once the transaction completes, after keep-alive is released below.
				protected void doFinish() {
					doShutdown();
				}
				protected void onException(Throwable t) {
				}
			};
			// add transaction to every open window
			transaction.setKeepAlive(true);
			// Keep-alive is held during this loop so the transaction cannot complete before the
			// last window has added its work.
			for (Iterator i = appWindowControllerList.iterator(); i.hasNext();) {
				WindowController windowController = (WindowController)i.next();
				windowController.shutdown(transaction);
			}
			// close the done marker after all windows have added to the transaction
			transaction.setKeepAlive(false);
		}
		else {
			doShutdown();
		}
	}

	/**
	 * Stops the background threads, cleans up the business model, then saves console.xml before
	 * exiting. All four monitors are created in run, so they must exist before this runs.
	 */
	private void doShutdown() {
		autoRefresh.shutdown();
		memoryMonitor.shutdown();
		bizModel.cleanup();
		alertConMonitor.stopThread();

		saveProperties();

		// Ends the JVM; nothing after this call runs.
		System.exit(0);

	}

	/**
	 * Builds the window on the Swing event thread, running it inline when already there and
	 * queuing it otherwise.
	 */
	public void newWindow() {
		Runnable runnable = new Runnable() {
			public void run() {
				WindowController controller = new WindowController(AppController.this);
				appWindowControllerList.add(controller);
				controller.setVisible(true);
				setActiveWindow(controller);
				// Gives the new window the latest AlertCon stored by updateAlertCon, which is null
				// before the first update.
				controller.updateAlertCon(alertConInfo);
			}
		};
		if (SwingUtilities.isEventDispatchThread()) {
			runnable.run();
		} else {
			SwingUtilities.invokeLater(runnable);
		}
	}

	/**
	 * Closing the last window triggers shutdown, which then takes the no-window branch straight to
	 * doShutdown.
	 */
	public void windowClosed(WindowController windowController) {
		appWindowControllerList.remove(windowController);
		if (appWindowControllerList.isEmpty()) {
			shutdown();
		}
	}

	// If there is only one window open, then when it closes
	// a shutdown should be initiated.
	public boolean shouldShutdown() {
		// True when exactly one window is open, so closing it would leave none.
		return appWindowControllerList.size()==1;
	}

	/**
	 * Marks the site disconnecting, then lets each window add its disconnect work to one shared
	 * transaction. The business model disconnects the site only after all that work finishes.
	 */
	public void disconnect(final SiteMemento siteMemento, TabContext activeTabContext) {
		bizModel.setDisconnecting(siteMemento, true);
		// create a transaction for disconnecting
		AsynchronousTransaction transaction = new AsynchronousTransaction(activeTabContext) {
			protected void doFinish() {
				bizModel.disconnect(siteMemento);
			}
			protected void onException(Throwable t) {
			}
		};
		// add transaction to every open window
		transaction.setKeepAlive(true);
		for (Iterator i = appWindowControllerList.iterator(); i.hasNext();) {
			WindowController windowController = (WindowController)i.next();
			windowController.notifyDisconnect(siteMemento, transaction);
		}
		// close the done marker after all windows have added to the transaction
		transaction.setKeepAlive(false);
	}

	/**
	 * Creates one Site per configured login entry, with its server, username and port, and caches
	 * it in the business model before any window opens.
	 */
	private void loadSites() {
		LoginProperty loginProperties =
			new LoginProperty();
		loginProperties = (LoginProperty)loadConfigElement(loginProperties);
		for (Iterator i = loginProperties.getSites().iterator(); i.hasNext();) {
			SiteConfig siteConfig = (SiteConfig)i.next();
			Site site = new Site(this, bizModel.getDestinations()
					,siteConfig.getServer()
					,siteConfig.getUsername()
					,siteConfig.getPort());
			bizModel.addSiteToCache(site);
		}
	}

	/**
	 * Writes config back as console.xml through the globally installed finder. A failure is only
	 * logged, so shutdown still proceeds.
	 */
	public void saveProperties() {
		ConfigBundleFinder finder = null;

		try {
			finder = ConfigFinderFactory.getConfigFinder();
			finder.save(CONSOLE_PROPERTIES, config);
		} catch (ConfigBundleException e) {
			trace.error("Unable to save console properties : " + CONSOLE_PROPERTIES, e);
		}
	}

	/**
	 * An empty class name selects the platform's system look and feel. Any failure shows an error
	 * dialog and keeps the current look and feel, and row highlight colours are hooked into the
	 * defaults in every case.
	 */
	private void setLookAndFeel() {
		String lnf = config.getConfigProperty("/iss/console/base/lookandfeel/siteprotector/@class");
		try {
			if (lnf.equals("")) {
				UIManager.setLookAndFeel(UIManager.getSystemLookAndFeelClassName());
			} else {
				// Plastic look-and-feel classes get their theme before being installed, so the
				// theme is in effect when UIManager installs the class.
				if (lnf.startsWith("com.jgoodies.looks.plastic.")) {
					String theme = config.getConfigProperty("/iss/console/base/lookandfeel/siteprotector/@theme");
					setJGoodiesTheme(lnf, theme);
				}
				UIManager.setLookAndFeel(lnf);
				trace.debug("Setting Look And Feel class to " + lnf);
			}
		} catch (Exception e) {
			JOptionPaneMultiLine.showMessageDialog(null, "Could not set look and feel to: " + lnf, "Look and Feel Error", JOptionPane.ERROR_MESSAGE);
		}
		RowHighlightColorHandler.hookup(UIManager.getLookAndFeelDefaults());
	}

	/**
	 * Calls the static setMyCurrentTheme method through reflection with a new instance of the
	 * theme class. Theme names outside the plastic theme package are only logged at debug level.
	 */
	private static void setJGoodiesTheme(String lookAndFeel, String theme) throws ClassNotFoundException, NoSuchMethodException, InstantiationException, IllegalAccessException, InvocationTargetException {
		if (theme!=null && theme.startsWith("com.jgoodies.looks.plastic.theme")) {
			Class lookAndFeelClass = Class.forName(lookAndFeel);
			Class plasticThemeClass = Class.forName("com.jgoodies.looks.plastic.PlasticTheme");
			Method setThemeMethod = lookAndFeelClass.getMethod("setMyCurrentTheme", new Class[] {plasticThemeClass});
			Class themeClass = Class.forName(theme);
			Object themeInstance = themeClass.newInstance();
			Object[] args = new Object[] {themeInstance};
			// The receiver is null because setMyCurrentTheme is static.
			setThemeMethod.invoke(null, args);
		} else {
			trace.debug("Could not set JGoodies theme '" + theme + "'");
		}
	}

	/**
	 * Startup order: FIPS setup, remote worker thread, config upgrade and patching, then the
	 * internal config, construction and run. Each failure type gets its own dialog and an exit
	 * status of -1.
	 */
	public static void main(String[] args) {
		FIPS.testAndSetup();
		try {
			ConsoleRemoteManager.initWorkerThread();
			ConfigBundle config = performConfigUpgrade();
			ConfigXMLPatcher configPatcher = new ConfigXMLPatcher();
			// Patches the loaded console configuration before the controller reads it.
			configPatcher.patch(config, CONSOLE_PROPERTIES);

			ConfigBundle internalConfig = loadPropertiesFromClasspath(INTERNAL_PROPERTIES);
			// The constructor can throw ConfigBundleException, for example when log4j.xml is
			// missing, which the first catch reports.
			AppController controller = new AppController(config, internalConfig);

			controller.run();
		}
		catch (ConfigBundleException e)
		{
			if(trace!=null) { trace.error("Cannot find the config file:" + e.getMessage());}
			e.printStackTrace();
			JOptionPaneMultiLine.showMessageDialog(null, e.getMessage(), "Cannot find the config file", JOptionPane.ERROR_MESSAGE);
			System.exit(-1);
		}
		catch (IOException e)
		{
			e.printStackTrace();
			JOptionPaneMultiLine.showMessageDialog(null, e.getMessage() + "\nSiteProtector Console must be run with administrator privileges.", "Unable to read/write to config file", JOptionPane.ERROR_MESSAGE);
			if(trace!=null) { trace.error("Unable to read/write to config file:" + e.getMessage());}
			System.exit(-1);
		}
		catch (JDOMException e)
		{
			e.printStackTrace();
			JOptionPaneMultiLine.showMessageDialog(null, e.getMessage(), "Unable to parse xml file", JOptionPane.ERROR_MESSAGE);
			if(trace!=null) { trace.error("Unable to parse xml file:" + e.getMessage());}
			System.exit(-1);
		}
		catch(Throwable t)
		{
			t.printStackTrace();
			JOptionPaneMultiLine.showMessageDialog(null, t.getMessage(), "The console shutdown unexpectedly", JOptionPane.ERROR_MESSAGE);
			System.exit(-1);
		}
	}

	/**
	 * Starts the monitor thread, which doShutdown later stops.
	 */
	private void activateAlertCon() {
		alertConMonitor = AlertConMonitor.getInstance(this);
		alertConMonitor.startThread();
	}

	/**
	 * Stores the latest AlertCon so windows opened later receive it in newWindow, then pushes it
	 * to every open window.
	 */
	public void updateAlertCon(AlertCon acInfo){

		alertConInfo = acInfo;

		Iterator it = appWindowControllerList.iterator();
		while (it.hasNext()) {
			WindowController controller = (WindowController)it.next();
			controller.updateAlertCon(acInfo);
		}
	}
}
