/*
 * Builds and runs one main console window: the frame with menu bar, toolbar, closeable tab pane
 * and status bar, plus a list of TabController objects that runs parallel to the tabs in the pane.
 * Tabs come from ContentControllerFactory instances looked up by class name in the context's
 * factory map, either at start-up (the default view, or tabs restored from saved config) or when
 * the user navigates. Incoming messages are moved onto the Swing event thread and passed to the
 * status bar, the registered consumers and every tab. Focus changes and per-tab "tabBlocked"
 * events drive which menu and toolbar actions are enabled. Closing the window either queues
 * pending saves on an asynchronous transaction and then disposes the window, or, on shutdown, may
 * prompt the user, saves the window layout and open tabs, and shuts the context down.
 */
package net.talvomex.rssp.console;

import com.ibm.iss.webserviceclients.alertcon.AlertCon;

import info.clearthought.layout.TableLayout;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Cursor;
import java.awt.KeyboardFocusManager;
import java.awt.Window;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.io.File;
import java.io.IOException;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TimeZone;

import javax.swing.Action;
import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.SwingUtilities;
import javax.swing.WindowConstants;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

import net.talvomex.cpe.view.BrowserPanel;
import net.talvomex.gui.ActionEnabler;
import net.talvomex.gui.JOptionPaneMultiLine;
import net.talvomex.gui.StandardDialog;
import net.talvomex.jms.IssMessage;
import net.talvomex.rssp.console.config.ConfigElement;
import net.talvomex.rssp.console.config.OpenedTabs;
import net.talvomex.rssp.console.config.TabSiteConfig;
import net.talvomex.rssp.console.config.WindowDimensionConfigElement;
import net.talvomex.rssp.console.grouping.GenericTreeController;
import net.talvomex.rssp.console.grouping.ManagedObject;
import net.talvomex.rssp.console.grouping.SiteMemento;
import net.talvomex.rssp.console.grouping.SiteNode;
import net.talvomex.rssp.console.grouping.TreeController;
import net.talvomex.rssp.console.help.HelpStandardDialog;
import net.talvomex.rssp.console.history.NavigationObject;
import net.talvomex.rssp.console.properties.PropertiesContentController;
import net.talvomex.rssp.console.report.SiteChanger;
import net.talvomex.rssp.console.statusbar.StatusBar;
import net.talvomex.rssp.console.statusbar.StatusBarLabel;
import net.talvomex.rssp.console.summary.SummaryContentControllerFactory;
import net.talvomex.rssp.db.DBSException;
import net.talvomex.rssp.entity.Group;
import net.talvomex.rssp.entity.ImageManager;
import net.talvomex.rssp.entity.Sensor;
import net.talvomex.rssp.entity.SiteRangeItem;
import net.talvomex.rssp.i18n.I18nCommon;
import net.talvomex.rssp.remote.RemoteSiteException;
import net.talvomex.rssp.security.UserAuthentication;
import net.talvomex.rssp.utils.BrowserUtil;
import net.talvomex.util.ThreadUtils;

import org.apache.log4j.Level;
import org.apache.log4j.Logger;

/**
 * Serves as the WindowContext handed to every tab, and also listens to its own frame, to global
 * focus changes, to the tab pane's selection and to each tab view's property changes.
 */
public class WindowController extends MessageHandlerBase
                              implements WindowContext, 
                                         PropertyChangeListener,
                                         ChangeListener,
                                         ActionEnablingComponent,
                                         WindowListener
{
    private AppContext context;
    /**
     * Raw list of TabController, one per tab added by createNewTab, kept in creation order;
     * saveAllOpenedTabs writes tabs in this order. It must hold a tab before that tab's view is
     * added to tabPane, because selection events resolve views through this list.
     */
    private List tabControllerList;
    private ActionCache actionCache;
    private AppMainFrame appWindow;
    private AppMenuBar menuBar;
    private CloseableTabbedPane tabPane;
    private StatusBar statusBar;    
    /**
     * The alert-condition label currently shown in the status bar; it stays null until the first
     * successful updateAlertCon, and it is removed from the status bar before each new update.
     */
    private StatusBarLabel alertConLabel = null;

    /**
     * Fallback location opened by PopupListener.mouseClicked when the i18n lookup for the server
     * location returns null.
     */
    public final static String ALERTCON_SERVER = "https://alertcon.example";
    private static Logger trace = Logger.getLogger(WindowController.class);
    
    /**
     * Icon shared with RemoteTreeChangeMessageConsumer; clearTreeDirtyStatusIcon wraps the same
     * icon in a new StatusBarLabel to ask the status bar to remove it.
     */
    private ImageIcon dirtyTreeImageIcon = ImageManager.getInstance().getSmallIcon(ImageManager.DIRTY_TREE);

    /**
     * Client-property key on a JComponent whose value is the ActionEnablingComponent to
     * re-evaluate when focus enters beneath it; createView stores this controller on the content
     * pane under this key.
     */
    public static final String ACTION_ENABLING_COMPONENT = "actionEnablingComponent";
    
    /**This map will contain an entry for each SiteMemento and Boolean
     * metadata indicating whether a resynchronization for that
     * sitememento's policy tree is required.
     * Even after the TreeControler is disconnected, the need to 
     * resync persists. 
     **/
    private Map<SiteMemento, Boolean> sessionTreeNeedResync;

    /**
     * Created lazily on first request and reused afterwards.
     **/
    private FilterFactory filterFactory;

    /**
     * Created by the first getBlockingEnabler call and reused afterwards.
     */
    private UnblockedTabActionEnabler enabler;

	/**
	 * A single browser panel shared by whichever view asks getBrowserPanel for it; it is detached
	 * from its old parent before each hand-out and on every tab switch.
	 */
	private SPHeavyBrowserPanel globalSummaryBrowser;
    
    /**
     * Set to true at the start of closeWindow and read through isClosing; nothing in this class
     * clears it.
     */
    private boolean closing;
    
    /**
     * The order of the steps matters: createView creates statusBar before setupMessageConsumers
     * passes it to RemoteTreeChangeMessageConsumer, and createView also builds tabPane, which
     * createFirstTab and restoreTabs add tabs to.
     */
    public WindowController(AppContext context)
    {
        this.context = context;
        this.tabControllerList = new ArrayList();
        createActions(new ActionBuilder(this));
        createView(context);
        setupMessageConsumers();
        // Registered globally so that propertyChange sees every focus-owner change; closeWindow's
        // non-shutdown path removes it in doFinish.
        KeyboardFocusManager.getCurrentKeyboardFocusManager().
                addPropertyChangeListener(this);
        
        // Boolean.parseBoolean accepts only "true" (ignoring case), so a missing setting or any
        // other value opens the single default tab.
        String enableRestoreTabs = context.getConfig("/iss/console/base/default-view/@enableRestoreTabs", "false");

		 
       if (!Boolean.parseBoolean(enableRestoreTabs)){
          this.createFirstTab();
       }else{
          restoreTabs(); 
       }
        

        // The map is created only after the first tabs exist, so code that runs while those tabs
        // are created must not call setSessionTreeNeedResync, sessionTreeNeedResync(site) or
        // disconnect.
        sessionTreeNeedResync = new HashMap<SiteMemento, Boolean>();
    }

	/**
	 * Reopens the tabs recorded by saveAllOpenedTabs, each with its saved view and site, and opens
	 * the default view when none of the saved entries can be reopened.
	 */
	private void restoreTabs() {
		boolean atleatOneTabOpened = false;
		TabSiteConfig tabSite = null;
		String site = null;
		String tabFactory = null;
		
		OpenedTabs openedTabs = new OpenedTabs();
		// loadConfigElement returns the stored element, which replaces the blank OpenedTabs passed
		// in.
		openedTabs = (OpenedTabs)loadConfigElement(openedTabs);
		ContentControllerFactory factory;
		Iterator i = openedTabs.getTabsSites().iterator();
		while (i.hasNext()) {
			tabSite = (TabSiteConfig) i.next();
			site = tabSite.getSite();
			tabFactory = tabSite.getTabFactory();
			 
			 // The set is rebuilt on every pass through the loop; its contents depend only on the
			 // factory map.
			 Set<String> factoryClassesSet = getFactroyClasses();
			/* only reopen tabs whose factory is still a first-level view */
			 if(factoryClassesSet.contains(tabFactory)){
				 atleatOneTabOpened = true;
				 // The set holds fully qualified class names, so the saved factory name is also
				 // used as the key into the factory map.
				 factory = (ContentControllerFactory)context.getFactoryMap().get(tabFactory);
				 // getSiteMemento returns null when no current site has the saved name, for
				 // example when the tab was saved without a site, and the tab then opens with no
				 // site.
				 createNewTab(factory, getSiteMemento(site));
			 }
		}
		// Reached when there were no saved entries or none of them named a current first-level
		// factory.
		if(!atleatOneTabOpened){				
            // As in createFirstTab, a missing factoryClass setting falls back to the summary view.
            String factoryClass = context.getConfig("/iss/console/base/default-view/@factoryClass", SummaryContentControllerFactory.class.getName());            
            factory = (ContentControllerFactory) context.getFactoryMap().get(factoryClass);
            createNewTab(factory);
		}
		
	}

	/**
	 * Linear search of the business model's site list that returns the first memento whose site
	 * name equals the argument, or null if none matches.
	 */
	private SiteMemento getSiteMemento(String site) {
		Iterator i;
		SiteMemento siteMemento;
		for (i = this.getSiteList().iterator(); i.hasNext();) {
			siteMemento = (SiteMemento) i.next();
			if (siteMemento.getSite().equals(site)) {
				return siteMemento;
			}
		}
		return null;
	}

	/**
	 * Collects the runtime class names of first-level factories in two passes. The first pass keys
	 * factories by view title, so when two factories share a title only the one put last is kept.
	 * Class.toString() yields "class " plus the qualified name, so splitting on the space and
	 * taking index 1 turns "class a.b.SummaryContentControllerFactory" into
	 * "a.b.SummaryContentControllerFactory".
	 */
	private Set<String> getFactroyClasses() {
		Map factoryMap = context.getFactoryMap();
		Map sortedMap = new HashMap();
		for (Iterator i = factoryMap.values().iterator(); i.hasNext();) {
			ContentControllerFactory factory = (ContentControllerFactory) i.next();
			if (factory.isFirstLevelView()) {
				sortedMap.put(factory.getViewTitle(), factory);
			}
		}
		 
		Set<String> factoryClassesSet  = new HashSet();
		for (Iterator i = sortedMap.values().iterator(); i.hasNext();) {
			ContentControllerFactory factory = (ContentControllerFactory) i.next();
			if (factory.isFirstLevelView()) {
				
				String[] factoryClass =  factory.getClass().toString().split(" ");
				factoryClassesSet.add(factoryClass[1]);
			}
		}
		return factoryClassesSet;
	}
	
	/**
	 * Creates the shared panel on the first call. On later calls it reloads the panel's current
	 * URL only when defaultPage is true; a new panel already starts on its own page.
	 */
	public BrowserPanel getBrowserPanel(boolean defaultPage) {
		if (this.globalSummaryBrowser == null) {
			this.globalSummaryBrowser = BrowserPanelFactory
					.createGlobalSummaryPanel(context);
		} else {
			if (defaultPage) {
				this.globalSummaryBrowser
						.openAbsoluteUrl(globalSummaryBrowser.getUrl());
			}
		}
		// Runs on every path so that the caller gets a panel with no parent and can add it to its
		// own container.
		this.unparentBrowser();
		return this.globalSummaryBrowser;

	}
	
	// get rid of the parent if it's setup.
    public void unparentBrowser () {
        if ( globalSummaryBrowser != null ) {
            globalSummaryBrowser.disconnectParent();
        }
    }


    /**
     * Reloads the shared browser only for the two global-summary keys, using a URL computed
     * freshly from the context; other keys, or a panel not yet created, are ignored.
     */
    private void configChanged (String key) {
        if (    globalSummaryBrowser != null &&
                ( key.equals( "/iss/console/summary/globalSummary/@choice" ) ||
                key.equals( "/iss/console/summary/globalSummary/@custom" ) ) ) {
            globalSummaryBrowser.openAbsoluteUrl( BrowserPanelFactory.getUrl( context ) );
        }
    }
    
    private void setupMessageConsumers()
    {
        // The same dirty-tree icon is passed in here so that clearTreeDirtyStatusIcon can later
        // remove what this consumer shows.
        this.addMessageConsumer(new RemoteTreeChangeMessageConsumer(this, statusBar, dirtyTreeImageIcon));
        this.addMessageConsumer(new LocalTreeChangeMsgConsumerForWindow(this));
        this.addMessageConsumer(new SPCoreUpdateJobShutdownServerMessageConsumer(this));
        this.addMessageConsumer(new TicketingPluginChangeMessageConsumer( this ));
        this.addMessageConsumer(new TicketingConfigParamChangeMsgConsumer( this ));
        this.addMessageConsumer(new SecureSyncSiteChangeMessageConsumer( this ));

    }

    /**
     * Builds the frame and lays out its parts: the toolbar to the north, the tab pane in the
     * centre and the status bar to the south, with the menu bar set on the frame.
     */
    private void createView(AppContext context)
    {
        /*
         * Create window
         */
        appWindow = new AppMainFrame(
            I18n.getInstance().getI18n("iss.console.title"));

        appWindow.addWindowListener(this);

        /*
         * Create identifier
         */
        ImageIcon icon = ImageManager.getInstance()
                                     .getImage("iss_logo_no_shadow.gif");
        appWindow.setIconImage(icon.getImage());

        /*
         * Create GUI pieces
         */
        statusBar = new StatusBar(this);

        // The status bar must already exist because the menu bar receives it.
        menuBar = new AppMenuBar(this, context.getFactoryMap(),statusBar);

        createTabbedPane();
        /*
         * Configure and attach parts to window
         */
        appWindow.setDefaultCloseOperation(WindowConstants.DO_NOTHING_ON_CLOSE);

        appWindow.getContentPane().setLayout(new BorderLayout());
        appWindow.setJMenuBar(menuBar.getMenu());
        appWindow.getContentPane().add(menuBar.getToolBar(), BorderLayout.NORTH);
        appWindow.getContentPane().add(tabPane, BorderLayout.CENTER);
        ((JComponent)appWindow.getContentPane()).putClientProperty(ACTION_ENABLING_COMPONENT, this);

        appWindow.getContentPane().add(statusBar, BorderLayout.SOUTH);
    }

    /**
     * Fills a fresh ActionCache with the tab, menu, focused and help actions before createView
     * builds the menu bar.
     */
    private void createActions(ActionBuilder builder)
    {
        actionCache = new ActionCache();

        builder.createBlockableTabAction(context.getFactoryMap(), actionCache);
        builder.createMenuActions(actionCache, context);
        builder.createFocusedActions(actionCache);
        builder.createHelpActions(actionCache);
    }
    
    /**
     * Opens the view named by the default-view factoryClass setting, or the summary view when the
     * setting is absent. The name must be a key of the factory map, because createNewTab uses the
     * factory without a null check.
     */
    private void createFirstTab()
    {
        String className = context.
            getConfig("/iss/console/base/default-view/@factoryClass", SummaryContentControllerFactory.class.getName());
        ContentControllerFactory factory = (ContentControllerFactory)context.
            getFactoryMap().get(className);

        createNewTab(factory);
    }

	/**
	 * Handles two property names, compared ignoring case: "focusOwner" from the keyboard focus
	 * manager, and "tabBlocked" from the tab views that createNewTab registers this listener on.
	 */
	public void propertyChange(PropertyChangeEvent evt) {
		
		if (evt.getPropertyName().equalsIgnoreCase("focusOwner")) {
			KeyboardFocusManager keyMgr = KeyboardFocusManager
					.getCurrentKeyboardFocusManager();
			FocusDebug.debug(evt, keyMgr);
			/* Only re-evaluate actions when focus enters this window without a previous owner */
			if (evt.getOldValue() == null
					&& isDescendentOfAppWindow(keyMgr.getFocusedWindow())) {
				Component focusedComponent = getFocusedComponent(keyMgr);
				Window focusedWindow = keyMgr.getFocusedWindow();
				Object object;

				// Climbs from the focused component to the focused window and calls
				// evaluateActions on every ancestor that carries the client property, so nested
				// components and this window's content pane all refresh in order from the inside
				// out.
				while (focusedComponent != null
						&& focusedComponent != focusedWindow) {
					if (focusedComponent instanceof JComponent) {
						object = ((JComponent) focusedComponent)
								.getClientProperty(ACTION_ENABLING_COMPONENT);

						if (object != null
								&& object instanceof ActionEnablingComponent) {
							((ActionEnablingComponent) object)
									.evaluateActions();
						}
					}
					focusedComponent = focusedComponent.getParent();
				}
			}
		} else if (evt.getPropertyName().equalsIgnoreCase("tabBlocked")) {
			// The source is the tab view that fired the event, and its new value must be a
			// Boolean.
			Component blockedView = (Component) evt.getSource();
			boolean isBlocked = ((Boolean) evt.getNewValue()).booleanValue();
			
			// Menu enabling follows only the selected tab's block state; the tab icon below is
			// updated for any tab, selected or not.
			if (getActiveTabController().isCurrentTab(blockedView)) {
				menuBar.evaluateActionEnableRules();
				menuBar.enableBlockableWidgets(!isBlocked);
			}
			setIcon(blockedView, isBlocked);
		}
	}
	
	/*
	* Prefers the permanent focus owner and falls back to the current focus owner.
	*/
	private Component getFocusedComponent(KeyboardFocusManager focusMgr)
	{
	    if (focusMgr.getPermanentFocusOwner() != null)
	    {
	        return focusMgr.getPermanentFocusOwner();
	    }
	    else
	    {
	        return focusMgr.getFocusOwner();
	    }
	}
    
    /*
     * ActionEnableComponent Implementation.
     * Called when the appwindow's containing component has focus.
     */
    public void evaluateActions ()
    {
        menuBar.evaluateActionEnableRules();
        menuBar.enableBlockableWidgets(!getActiveTabController().isBlocked());
        tabPane.evaluateActions();
    }
	
	/**
	 * Follows getParent from the window; for a Window this returns its owner, so dialogs owned by
	 * the main frame count as descendants. A null window gives false.
	 */
	private boolean isDescendentOfAppWindow (Window focusedWindow)
	{
	    Component tempComponent = focusedWindow;
	    while (tempComponent != null && tempComponent != appWindow)
	    {
	        tempComponent = tempComponent.getParent();
	    }
	    return appWindow == tempComponent;
	}
	
    /**
     * Shows the throbber on a blocked tab and restores the content controller's icon when the
     * block ends. A view that is no longer in the pane gives index -1 and is skipped.
     */
    private void setIcon(Component view, boolean block) 
    {
        int index = tabPane.indexOfComponent(view);
        if (index >= 0 && index < tabPane.getTabCount())
        {
            Icon icon;
            if (block) 
            {
                icon = ImageManager.getInstance().getSmallIcon(
                    ImageManager.ICON_THROBBER);
            }
            else 
            {
                icon = getContentController(view).getIcon();
            }
            tabPane.setIconAt(index, icon);
        }
    }

    /**
     * Updates the title of every tab whose active controller is this one; it does not stop at the
     * first match.
     */
    public void setViewTitle(ContentController contentController)
    {
        for (Iterator i = tabControllerList.iterator(); i.hasNext();)
        {
            TabController tabController = (TabController)i.next();
            if (tabController.getActiveContentController() == contentController)
            {
                int index = tabPane.indexOfComponent(tabController.getView());
                tabPane.setTitleAt(index, contentController.getTitle());
            }
        }
    }

    /**
     * Builds the title as the factory view title, then " : site", then " : object" unless the
     * object is a site node. For example, the title "Policy" with site "hq" and group "web" gives
     * "Policy : hq : web", and a site node in the same case gives "Policy : hq". It stops at the
     * first matching tab.
     */
    public void setViewTitle (ContentController contentController, SiteMemento siteMemento, ManagedObject selectedObject) {
        for( Iterator i = tabControllerList.iterator(); i.hasNext(); ) {
            TabController tabController = (TabController) i.next();
            if( tabController.getActiveContentController() == contentController ) {
                int index = tabPane.indexOfComponent(tabController.getView());
                ContentControllerFactory factory = (ContentControllerFactory) context.getFactoryMap().get( contentController.getFactoryName() );

                StringBuilder builder = new StringBuilder();
                builder.append( factory.getViewTitle() );
                if( siteMemento != null ) {
                    builder.append( " : " );
                    builder.append( siteMemento.getSite() );
                    if( selectedObject != null && ! (selectedObject instanceof SiteNode) ) {
                        builder.append( " : " );
                        builder.append( selectedObject.getName() );
                    }
                }
                tabPane.setTitleAt( index, builder.toString() );
                break;
            }
        }
    }

    public void updateViewMenuStates(ContentController controller)
    {
        menuBar.updateViewMenu(controller);
    }
    
    public void evaluateActionEnableRules()
    {
        menuBar.evaluateActionEnableRules();
    }

    public void showActionDescriptionFor(JPopupMenu popupMenu)
    {
    	menuBar.showActionDescriptionFor(popupMenu);
    }
    
    public List getRoles(SiteMemento memento)
    {
        return context.getAppBusinessModel().getRoles(memento);
    }

    public Sensor getRole(SiteMemento memento, String sensorType)
    {
        return context.getAppBusinessModel().getRole(memento, sensorType);
    }
    
    public Sensor getRole(SiteMemento memento, int roleId)
    {
        return context.getAppBusinessModel().getRole(memento, roleId);
    }

    /**
     * Asks the user for a view in a modal OK/Cancel dialog. The TableLayout uses column widths 10,
     * preferred, 10, fill, 10 and row heights 15, preferred, 10, so the label sits in cell (1,1)
     * and the combo box fills cell (3,1).
     */
    public void openNewTab()
    {
        Map factoryMap = context.getFactoryMap();
        JComboBox viewComboBox = AppMenuBar.createViewComboBox(factoryMap);

        double sizes[][] =
            {
                { 10, TableLayout.PREFERRED, 10, TableLayout.FILL, 10},
                { 15, TableLayout.PREFERRED, 10}
            };

        JPanel _panel = new JPanel(new TableLayout(sizes));
        _panel.add(new JLabel("View:"), "1, 1");
        _panel.add(viewComboBox, "3, 1");

        StandardDialog _dialog =
            StandardDialog.createOkCancel(getMainWindow(), _panel, null);

        _dialog.setTitle("New Tab");
        int option = _dialog.showDialog();

        if (option == StandardDialog.OK_OPTION)
        {
            ContentControllerFactory factory = (ContentControllerFactory)viewComboBox
                .getSelectedItem();
            // Goes through navigateInNewTab so that tree state carries over from the tab that was
            // active.
            navigateInNewTab(factory.getFactoryName());
        }
    }

    private TabController createNewTab(ContentControllerFactory factory)
    {
        return createNewTab(factory, null);
    }

    /**
     * Creates a tab and its content controller, makes it the selected tab, applies the site (null
     * means no site) and refreshes it.
     */
    private TabController createNewTab(ContentControllerFactory factory, 
        SiteMemento siteMemento)
    {
        TabController tab = new TabController(this);
        ContentController controller = factory.createController(tab);
        tab.changeView(controller);
        // Must come before addTab: adding or selecting a tab fires stateChanged, which resolves
        // the selected view through tabControllerList and throws IllegalStateException for a view
        // it cannot find.
        tabControllerList.add(tab);

        Component view = tab.getView();
        // Lets propertyChange receive this view's "tabBlocked" events.
        view.addPropertyChangeListener(this);

        tabPane.addTab(controller.getTitle(), controller.getIcon(), view);
        tabPane.setSelectedComponent(view);
        
        controller.setCurrentSite(siteMemento);
        controller.refresh();

        focusCurrentTab();
        
        updateViewMenuStates(controller);

        return tab;
    }
    

    /**
     * Records the current tab before the new one becomes selected, then copies its tree state into
     * the new tab.
     */
    public TabController navigateInNewTab(String name)
    {
    	TabController current = getActiveTabController ();
        TabController controller = createNewTab(
        		
            (ContentControllerFactory)context.getFactoryMap().get(name));
        restoreTreeState(current, controller);        
        return controller;
    }

    
    /**
     * Selects the first tab in this window whose current view equals the record, marks this window
     * active in the context, and returns that tab's controller; returns null when no tab matches.
     */
    public ContentController navigateToExistingTab(NavigationObject rec) {
        TabController existingTabController = getExistingTabController(rec);
        if (existingTabController != null) {
            setSelectedTabController(existingTabController);
            context.setActiveWindow(this);
            return existingTabController.getActiveContentController();
        }
        return null;
    }
    
    /**
     * When useExisting is set, searches either this window or every window through the context. On
     * a match it saves the current view to history before applying the record, so that the user
     * can go back. Otherwise it opens a new tab from the record's factory and restores the record
     * there.
     */
    public ContentController navigateInNewTab(
        NavigationObject rec, boolean useExisting, boolean currentWindow)
    {
        if (useExisting)
        {
            ContentController existingContentController;
            if (currentWindow)
            {
                existingContentController = navigateToExistingTab(rec);
            }
            else
            {
                existingContentController = context.navigateToExistingTab(rec);
            }
            if (existingContentController != null)
            {
                existingContentController.getContext().saveCurrentViewToHistory();
                existingContentController.setViewStateFrom(rec);
                return existingContentController;
            }
        }                
        
        ContentControllerFactory factory = (ContentControllerFactory)context.
            getFactoryMap().get(rec.getFactoryName());

        TabController tab = createNewTab(factory);
        return tab.restore(rec);
    }

    /**
     * Does anything only when the new tab holds a TreeController; a missing source tab passes a
     * null state to setTreeState.
     */
    private void restoreTreeState (TabController source, TabController destination) {
        if( TreeController.class.isAssignableFrom( destination.getActiveContentController().getClass() ) ) {
            NavigationObject navObject = null;
            if( source != null ) {
                navObject = source.getActiveContentController().getCurrentViewOnScreen();
            }
            ( (TreeController) destination.getActiveContentController() ).setTreeState( navObject );
        }
    }

    /**
     * Compares each tab's current on-screen view with equals and returns the first match, or null.
     */
    public TabController getExistingTabController (NavigationObject navObj) {
        for( Iterator i = tabControllerList.iterator(); i.hasNext(); ) {
            TabController current = (TabController) i.next();
            if( current.getActiveContentController().getCurrentViewOnScreen().equals( navObj ) ) {
                return current;
            }
        }
        return null;
    }

    /**
     * Deferred with invokeLater so that the focus change runs after the current event, once the
     * new tab has been added and selected; the tab pane itself is not focusable, so focus moves on
     * from it.
     */
    private void focusCurrentTab()
    {
        SwingUtilities.invokeLater(new Runnable()
            {
                public void run()
                {
                    tabPane.transferFocus();
                }
            });
    }

    public AppContext getAppContext()
    {
        return context;
    }

    public TabContext getActiveTabContext()
    {
        return getActiveTabController();
    }

    public Component getMainWindow()
    {
        return appWindow;
    }

    public String getConfig(String key)
    {
        return context.getConfig(key);
    }

    public String getConfig(String key, String defaultValue)
    {
        return context.getConfig(key, defaultValue);
    }

    public int getConfigPropertyInt(String key, int min, int max,
        int defaultValue)
    {
        return context.getConfigPropertyInt(key, min, max, defaultValue);
    }

    public ConfigElement loadConfigElement(ConfigElement configElement)
    {
        return context.loadConfigElement(configElement);
    }

    public void setConfigObject(String key, ConfigElement siteProperty)
    {
        context.setConfigObject(key, siteProperty);
    }

    public String getHelpTopic(String key)
    {
        return context.getHelpTopic(key);
    }

    public void setConfig(String key, String value)
    {
        context.setConfig(key, value);
    }

    public void showError(Component parent, String message, String title, Throwable e)
    {
        context.showError(parent, message, title, e);
    }

      public void showHtmlError(Component parent, String message, String title,
          Throwable e)
      {
          context.showHtmlError(parent, message, title, e);
      }

    public void showError(String message, String title, Throwable e)
    {
        showError(appWindow, message, title, e);
    }

    public void showError(String message, Throwable e)
    {
        showError(message, I18nCommon.ERROR.getString(), e);
    }

    public void showError(Throwable e)
    {
        // Uses the exception's own message, the common error title and the main window as parent.
        showError(e.getMessage(), e);
    }

    public boolean isDevelopment()
    {
        // Boolean.valueOf gives true only for "true" ignoring case, so a missing setting means
        // false.
        return Boolean.valueOf(getConfig(
            "/iss/console/base/development/@value", "false")).booleanValue();
    }

    public AppBusinessModelContext getAppBusinessModel()
    {
        return context.getAppBusinessModel();
    }
 
    /*******************************************************************
     * Convenience method for SiteChanger#changeSite(SiteMemento) calls
     ******************************************************************/
        
    public SiteRangeItem getSiteRange (int siteRangeID, SiteMemento memento) {
        // Looks the range up with get on the site's range collection and casts the result.
        return (SiteRangeItem) getAppBusinessModel().getSite( memento ).getSiteRanges().get( siteRangeID );
    }
    
    /*******************************************************************
     * Convenience method for TabController#refresh() calls
     ******************************************************************/
    public boolean isAuthenticated(SiteMemento siteMemento)
    {
        return getAppBusinessModel().isAuthenticated(siteMemento);
    }

    /**
     * Used when every site connection ends. For a tree tab, the right-hand content controller and
     * then the tree itself queue their saves on the transaction, and then the tab is disposed. The
     * list of tabs is left as it is.
     */
    public void shutdown(AsynchronousTransaction transaction)
    {
        for (Iterator i = tabControllerList.iterator(); i.hasNext();)
        {
            TabController tabController = (TabController)i.next();
            ContentController content = tabController.getActiveContentController();
            if (content instanceof TreeController)
            {
                ((TreeController)content).getContentController().
                    saveChangesOnDisconnect(transaction);
            }
            content.saveChangesOnDisconnect(transaction);
            tabController.dispose();
        }
    }
    
    /**
     * This notifyDisconnect is used when a single SiteMemento's connection is 
     * severed.  We will close any views that deal only with the disconnected Site.
     *  
     * If it does not deal directly with the single Site, then
     * it will alter itself so that the Site is no longer available. 
     * 
     * {@link #shutdown(AsynchronousTransaction)} is used
     * when all of the SM connections are being severed.
     */
    public void notifyDisconnect(SiteMemento siteMemento, AsynchronousTransaction transaction){
        ArrayList<TabController> tabsTobeRemoved = new ArrayList<TabController>();
		for (Iterator i = tabControllerList.iterator(); i.hasNext();) {
			TabController tabController = (TabController) i.next();
			ContentController content = tabController.getActiveContentController();
			if (content instanceof GenericTreeController) {
				((GenericTreeController) content).disconnect(siteMemento,
						transaction);
			} else {
				SiteMemento originatingSite = content.getCurrentSite();
				// A null siteMemento matches no tab.
				if (siteMemento != null && siteMemento.equals(originatingSite)) {
					content.saveChangesOnDisconnect(transaction);
					if (content instanceof SiteChanger) {
						((SiteChanger) content).disconnect(siteMemento);
					}
					else {
						tabPane.remove(tabController.getView());
						tabsTobeRemoved.add(tabController);
					}
				}
			}
		}
        // Removing the tabs after the loop keeps tabControllerList from being changed while its
        // iterator is in use.
        this.tabControllerList.removeAll(tabsTobeRemoved);
    }
    
    /**
     * After the context disconnects the site, the dirty-tree icon is cleared only if no other site
     * is still flagged. The disconnected site's own flag is ignored, and its entry stays in the
     * map. For example, with flags {A: true, B: false}, disconnecting A clears the icon, while
     * disconnecting B keeps it because A is still dirty.
     */
    public void disconnect(SiteMemento siteMemento) {
        context.disconnect(siteMemento, getActiveTabContext());
        getStatusBar().clearStatus();
        
        Set keys = sessionTreeNeedResync.keySet();
        boolean otherSiteTreeDirty = false;
        Iterator iterator = keys.iterator();
        while (iterator.hasNext()) {
            SiteMemento aSite = (SiteMemento)iterator.next();
            if (!aSite.equals(siteMemento) && sessionTreeNeedResync.get(aSite).booleanValue()) {
                otherSiteTreeDirty = true;
                break;
            }
        }
        if (!otherSiteTreeDirty) {
            clearTreeDirtyStatusIcon();
        }
    }

    public ActionCache getActionCache()
    {
        return actionCache;
    }

    public Action getAction(String actionKey)
    {
        return actionCache.getAction(actionKey);
    }

    public Collection getContentControllerFactories()
    {
        return context.getContentControllerFactories();
    }

    public TreeController createTreeController(String factoryName, 
        TabContext context, RightHandContentController contentController)
    {
        return new TreeController(factoryName, context, contentController);
    }

    /**
     * The pane is not focusable, so focus goes to the tab content; this controller listens for
     * selection changes to update the menus.
     */
    private void createTabbedPane()
    {
        tabPane = new CloseableTabbedPane(context.getFactoryMap(), this);
        tabPane.setFocusable(false);
        tabPane.addChangeListener(this);
    }

    /**
     * Runs on every selection change. It first detaches the shared browser, which may sit inside
     * the tab being left, then activates the new controller and syncs the menu bar and search
     * panel to it. With no tab selected, the lookups return null and the action menu is disabled.
     */
    public void stateChanged(ChangeEvent e)
    {
        unparentBrowser();
        ContentController current = getActiveContentController();
        if (current != null)
        {
            current.activate();
            menuBar.updateToController(current);
            statusBar.getSearchPanel().restoreState(current);
        }
        else
        {
            menuBar.enableActionMenu(false);
        }
    }

    /**
     * Records the frame's current position and size under "/iss/console/dimensions/window";
     * setVisible loads them from the same key.
     */
    public void saveWindowDimensions()
    {
        /* save the basic window position and width/height */
        WindowDimensionConfigElement configElement = new WindowDimensionConfigElement(appWindow,
            "/iss/console/dimensions/window");
        context.setConfigObject(configElement.getKey(), configElement);
    }


    /**
     * A null component returns null, as happens when no tab is selected. A component that no tab
     * claims through isCurrentTab throws IllegalStateException.
     */
    public TabController getTabController(Component comp) {
        if (comp == null) {
            return null;
        }

        for(Iterator i = tabControllerList.iterator(); i.hasNext();) {
            TabController current = (TabController)i.next();
            if (current.isCurrentTab(comp)) {
                return current;
            }
        }
        throw new IllegalStateException(
        "The current tab holds a view that WindowController doesn't recognized.");
    }


    /**
     * Checks that the caller is on the event thread before reading the selected tab.
     */
    public TabController getActiveTabController()
    {
        checkEventDispatch();
        return unsafeGetActiveTabController();
    }

    /**
     * Package-private version without the thread check. An exception from the pane is shown to the
     * user and leaves comp null, so the result is null.
     */
    TabController unsafeGetActiveTabController()
    {
        Component comp = null;
        try
        {
            comp = tabPane.getSelectedComponent();
        }
        catch (RuntimeException e)
        {
            showError(e);
        }
        return getTabController(comp);
    }

    /**
     * Also accepts any thread whose name contains "AWT-EventQueue-", such as "AWT-EventQueue-0".
     * On failure it logs every thread at ERROR and then throws IllegalStateException.
     */
    private void checkEventDispatch()
    {
        // accept the Event Dispatch Thread or any thread named like an
        // AWT event queue thread
        if (!SwingUtilities.isEventDispatchThread() && Thread.currentThread().
            getName().indexOf("AWT-EventQueue-") == -1)
        {                
            dumpThreads(Level.ERROR);
            throw new IllegalStateException(
                "This method can only be called from the Event Dispatch Thread. "
                + " This was called from "
                + Thread.currentThread().getName()
                + " which is not allowed.");
        }
    }

    /**
     * Logs one line per thread, each on its own line and indented with a tab, under a single
     * heading.
     */
    private void dumpThreads(Level level)
    {
        List threads = ThreadUtils.getThreads();

        StringBuffer buffer = new StringBuffer("Threads in the current process:");

        Iterator iterator = threads.iterator();
        
        while (iterator.hasNext()) 
        {
            buffer.append(System.getProperty("line.separator"));
            Thread t = (Thread)iterator.next();
            buffer.append("\t").append(t.toString());
        }
        
        trace.log(level, buffer.toString());
    }


    public ContentController getActiveContentController()
    {
        TabController tc = getActiveTabController();
        // Null when no tab is selected.
        return tc != null ? tc.getActiveContentController() : null;
    }


    /**
     * Matches the tab's view by identity. A null view returns null; a view belonging to no tab
     * throws IllegalStateException.
     */
    public ContentController getContentController(Component view)
    {
        if (view == null)
        {
            return null;
        }

        for(Iterator i = tabControllerList.iterator(); i.hasNext();)
        {
            TabController current = (TabController)i.next();
            if (current.getView() == view)
            {
                return current.getActiveContentController();
            }
        }


        throw new IllegalStateException(
            "There is no ContentController for the view component.");
    }

    public void setVisible(boolean show)
    {
        WindowDimensionConfigElement config = new WindowDimensionConfigElement(
            "/iss/console/dimensions/window");
        config = (WindowDimensionConfigElement)context.loadConfigElement(config);
        // The saved size and position are applied before the frame is shown or hidden; passing
        // true maximises the window when no dimensions were saved.
        setWindowDimensions(appWindow, config, true);
        appWindow.setVisible(show);
    }

    /**
     * Locks the window against user input. The main window is covered by the lockout panel that
     * LockoutGlassPanel installs itself; any other window gets a blank glass pane that takes all
     * mouse events.
     * @param coverWindow true to install the blocking glass pane.
     */
    public void lock(boolean coverWindow)
    {
        if (coverWindow)
        {
            // A transparent blank panel; adding even an empty MouseAdapter makes it the target of
            // mouse events, so clicks do not reach the components beneath it.
            JPanel glassPane = new JPanel();
            glassPane.setOpaque(false);
            glassPane.addMouseListener(new MouseAdapter() {});
            appWindow.getRootPane().setGlassPane(glassPane);
            glassPane.setVisible(true);
        }
        // The menu bar and each top-level menu are disabled whether or not the glass pane was
        // installed.
        appWindow.getJMenuBar().setEnabled(false);
        for (int i = 0; i < appWindow.getJMenuBar().getMenuCount(); i++)
        {
            appWindow.getJMenuBar().getMenu(i).setEnabled(false);
        }
    }

    /**
     * Lifts a lock set by lock(boolean).
     */
    public void unlock()
    {
        // Hides whatever glass pane is installed and re-enables every top-level menu.
        appWindow.getRootPane().getGlassPane().setVisible(false);
        appWindow.getJMenuBar().setEnabled(true);
        for (int i = 0; i < appWindow.getJMenuBar().getMenuCount(); i++)
        {
            appWindow.getJMenuBar().getMenu(i).setEnabled(true);
        }
        // Blockable widgets follow the active tab's own block state, so a tab that is still
        // blocked stays blocked after unlock.
        menuBar.enableBlockableWidgets(!getActiveTabController().isBlocked());
    }

    public void setWindowDimensions(JFrame frame, WindowDimensionConfigElement config,
        boolean maximizeIfNotSet)
    {
        // Any failure while applying the saved settings falls back to pack, which gives the frame
        // its preferred size.
        try
        {
            config.applySettings(frame, maximizeIfNotSet);
        }
        catch (Exception e)
        {
            frame.pack();
        }
    }

    public void windowOpened(WindowEvent e)
    {
    }

    public void windowClosing(WindowEvent e)
    {
        closeWindow();
    }

    public void windowClosed(WindowEvent e)
    {
    }

    public void windowIconified(WindowEvent e)
    {
    }

    public void windowDeiconified(WindowEvent e)
    {
    }

    public void windowActivated(WindowEvent e)
    {
        // Keeps the context's notion of the active window in step with the frame's activation
        // events.
        context.setActiveWindow(this);
    }

    public void windowDeactivated(WindowEvent e)
    {
        context.deactivateActiveWindow(this);
    }

    /**
     * Sets closing first. Unless the argument or the context asks for shutdown, only this window
     * closes and its teardown is put in the transaction's doFinish. Otherwise the whole
     * application shuts down, after an optional confirmation.
     */
    public void closeWindow(boolean shouldShutdown)
    {
        closing = true;
        if (!shouldShutdown && !context.shouldShutdown()){
            AsynchronousTransaction transaction = new AsynchronousTransaction(getActiveTabContext())
                {
                    @Override
                    protected void doFinish()
                    {
                        // Teardown order: save the layout, dispose the status bar and each tab,
                        // stop listening for focus changes, then hide and dispose the frame and
                        // tell the context the window has closed.
                        saveWindowDimensions();
                        statusBar.dispose();
                        for (Iterator i = tabControllerList.iterator(); i.hasNext();)
                        {
                            TabController tabController = (TabController)i.next();
                            tabController.dispose();
                        }

                        KeyboardFocusManager.getCurrentKeyboardFocusManager().
                            removePropertyChangeListener(WindowController.this);
                        appWindow.setVisible(false);
                        appWindow.dispose();
                        WindowController.this.context.windowClosed(WindowController.this);
                    }

                    @Override
                    protected void onException(Throwable t)
                    {
                    }
                };
            // keepAlive is true while each tab queues its saves on the transaction and is set back
            // to false after the loop, so the loop is bracketed as one batch.
            transaction.setKeepAlive(true);

            for (Iterator i = tabControllerList.iterator(); i.hasNext();)
            {
                TabController tabController = (TabController)i.next();
                ContentController content = tabController.getActiveContentController();
                // For a tree tab, the right-hand content controller queues its saves as well as
                // the tree.
                if (content instanceof TreeController)
                {
                    ((TreeController)content).getContentController().
                        saveChangesOnDisconnect(transaction);
                }
                content.saveChangesOnDisconnect(transaction);
            }

            transaction.setKeepAlive(false);
        }
        else
        {
            // If the user declines, the window is shown again and nothing is saved or shut down.
            if (checkShouldShutdown() == false){
                appWindow.setVisible(true);
                return;
            }
            
            saveWindowDimensions();
            // getConfig without a default may return null, and equalsIgnoreCase(null) is false, so
            // the tabs are saved only when the setting is literally "true" ignoring case.
            if("true".equalsIgnoreCase(context.getConfig("/iss/console/base/default-view/@enableRestoreTabs"))){
            	saveAllOpenedTabs();
            }
            context.shutdown();
        }
    }
    
    /**
     * Writes one entry per tab, in list order, with the tab's site name (empty when it has no
     * site) and its active factory name, to "/iss/console/openedTabs"; restoreTabs reads this list
     * back. Each write replaces the whole stored list.
     */
    private void saveAllOpenedTabs() {
    	Set<String> factoryClassesSet =  getFactroyClasses();
    	List<TabSiteConfig> tabSiteList = new  ArrayList<TabSiteConfig>();
    	String site = "";
  		 for (int openedTabs = 0; openedTabs < tabControllerList.size();openedTabs++) {
  			site = "";
  			TabController tabController = (TabController) tabControllerList.get(openedTabs);
  			if(tabController.getCurrentSite()!=null){
  				site = tabController.getCurrentSite().getSite();
  			}
  			// A tab is recorded only when its factory name equals the class name of a first-level
  			// factory, so other views are not reopened on restart.
  			if(factoryClassesSet.contains(tabController.getActiveContentController().getFactoryName())) {
  			 tabSiteList.add(new TabSiteConfig(site,tabController.getActiveContentController().getFactoryName()));
  			}
  		 }
  		 OpenedTabs tabsOpened = new OpenedTabs();
  		 tabsOpened.setTabSites(tabSiteList);
  		 context.setConfigObject("/iss/console/openedTabs", tabsOpened);
	}

	/** Asks the user to confirm exit when the promptBeforeExit option is set. */
	private boolean checkShouldShutdown() {
		if (Boolean.parseBoolean(getConfig("/iss/console/base/promptBeforeExit/@value", "true"))) {
			String message = I18n.getInstance().getI18n("iss.exit.question");
			String title = I18n.getInstance().getI18n("iss.exit.question.title");
			return JOptionPaneMultiLine.showConfirmDialog(appWindow, message,
					title, JOptionPane.YES_NO_OPTION) == JOptionPane.YES_OPTION;
		}
		return true;
	}

	public void closeWindow()
    {
        closeWindow(false);
    }

    public void closeCurrentTab()
    {
        tabPane.closeCurrentTab();
    }

    public void cancelCurrentTab() throws RemoteSiteException, DBSException{
        tabPane.cancelCurrentTab();
    }

    public void closeTabFor(TabController tabController)
    {
        tabPane.closeTabFor(tabController);
    }

    /**
     * Removes and disposes the first tab whose view is this component, matched by identity; the
     * view itself is not removed from tabPane here.
     */
    public void removeTabControllerFor(Component view)
    {
        for(int i=0; i<tabControllerList.size(); i++)
        {
            TabController tabController = (TabController) tabControllerList.get(i);
            if (tabController.getView() == view)
            {
                tabControllerList.remove(tabController);
                tabController.dispose();
                tabController = null;
                break;
            }
        }
        
    }

    public int getTabCount()
    {
        return tabPane.getTabCount();
    }

    /**
     * A missing or empty zone setting uses the JVM default; TimeZone.getTimeZone returns GMT for
     * an ID it does not recognise.
     */
    public TimeZone getCurrentTimeZone()
    {
        String timeZone = getConfig("/iss/console/base/time/@zone");
        TimeZone tz = (timeZone == null || timeZone.equals("")) 
            ? TimeZone.getDefault()
            : TimeZone.getTimeZone(timeZone);
        return tz;
    }

    public String getCurrentDateFormat()
    {
        // A missing or blank format falls back to the locale's SHORT date-and-time pattern; the
        // cast assumes the default DateFormat is a SimpleDateFormat.
        String format = getConfig("/iss/console/base/time/@format");
        if ((format == null) || (format.trim().equals("")))
        {
            format = ((SimpleDateFormat)DateFormat.getDateTimeInstance(DateFormat.SHORT,
                DateFormat.SHORT)).toPattern();            
        }
        return format;
    }    
       
    public File getConsoleDirectory()
    {
        return context.getConsoleDirectory();
    }


	public UserAuthentication getUserAuthentication(SiteMemento curentSite) {
		return context.getAppBusinessModel().getUserAuthentication(curentSite);
	}

	public void reloadActions(ContentController controller) {
		menuBar.updateControllerActions(controller);
	}

	/**
	 * The window-level browser check runs first, then the key goes to each tab's active
	 * controller.
	 */
	public void notifyContentControllers(String key) {
		this.configChanged (key);
		
		 for( Iterator i = tabControllerList.iterator(); i.hasNext(); ) {
	            TabController tabController = (TabController) i.next();
	            ContentController content = tabController.getActiveContentController();
	            content.configChanged (key);
	        }
		
	}

	public StatusBar getStatusBar()
	{
		return statusBar;
	}

	/**
	 * Convenience method used to determine if there's a sensor that
	 * is capable of providing a configurable resource list.
	 * 
	 * @param siteMemento - the SiteMemento for which to determine the presence of 
	 * a configurable resource list Sensor.
	 * 
	 * @return the first Sensor encountered that is both an Event Sink 
	 * and has a configurable resource list widget available.
	 */
	public Sensor sensorWithConfigurableResourceList(SiteMemento siteMemento)
	{
        List roles = getRoles(siteMemento);
        if (roles != null)
        {
            for (Iterator iterator = roles.iterator(); iterator.hasNext();) 
            {
                Sensor sensor = (Sensor)iterator.next();
                if (sensor.isEventSink() && sensor.canConfigureResourceList())
                {
                  return sensor;
                }
            }
        }
        return null;
	}

    public Action getHelpAction(Class clazz, String helpTopic)
    {
        return new HelpStandardDialog(clazz.getName(), this, helpTopic);
    }

    public void setSelectedTabController(TabController existingTabController) {
        tabPane.setSelectedComponent(existingTabController.getView());
        
    }

    /**
     * Applies the controller's title and icon to the selected tab, so activeContent must belong to
     * the selected tab.
     */
    public void restoreTab(ContentController activeContent) {
        menuBar.updateToController(activeContent);
        tabPane.setTitleAt( tabPane.getSelectedIndex(), activeContent.getTitle() );
        tabPane.setIconAt( tabPane.getSelectedIndex(), activeContent.getIcon() );
        focusCurrentTab();        
    }

    @Override
    public void onMessage (final SiteMemento siteMemento, final IssMessage message) {
		SwingUtilities.invokeLater(new Runnable() {
			@Override
			public void run() {
			    WindowController.this.statusBar.onMessage( message, siteMemento.getSite() );
			    WindowController.super.onMessage( siteMemento, message );
			    for( Iterator i = WindowController.this.tabControllerList.iterator(); i.hasNext(); ) {
			        TabController tabController = (TabController) i.next();
			        tabController.onMessage( siteMemento, message );
			    }
			}
		});
	}

	/**
	 * Overridden with no body, so anything the base class routes through passMessage does nothing
	 * here; tabs get the message directly from onMessage.
	 */
	@Override
	protected void passMessage(SiteMemento siteMemento, IssMessage message) {
	}

	/**
	 * Collects the property tabs that show the deleted group, then removes their views and list
	 * entries after the loop, so the list is not changed while it is being iterated.
	 */
	public void removePropertyTabs(Object deleted, SiteMemento site) {
		ArrayList<TabController> toBeDeletedTabs = new ArrayList<TabController>();
		for (Iterator i = tabControllerList.iterator(); i.hasNext();) {
			TabController tabController = (TabController) i.next();
			ContentController content = tabController.getActiveContentController();
			determinePropertyTabForDeletedNode(content, tabController, deleted, toBeDeletedTabs);
		}
		
		//	Remove the invalid tabs
		for (TabController controller : toBeDeletedTabs) {
			tabPane.remove(controller.getView());
			tabControllerList.remove(controller);
		}		
	}
	
	/**
	 * Tree tabs mark the deleted node in place; every other tab is checked as a property tab that
	 * may need to close, and those tabs are removed after the loop.
	 */
	public void markupGroupDeleted(Object deleted, SiteMemento site) {
		ArrayList<TabController> toBeDeletedTabs = new ArrayList<TabController>();
		for (Iterator i = tabControllerList.iterator(); i.hasNext();) {
			TabController tabController = (TabController) i.next();
			ContentController content = tabController.getActiveContentController();
			if ( TreeController.class.isAssignableFrom( content.getClass() ) ) {
				TreeController treeController = (TreeController)content;
				treeController.decorateDeletedNode(deleted, site);
				/**Test if the RHS is PropertyContent Controller.  If so, remove the tab. **/
			} else {
				determinePropertyTabForDeletedNode(content, tabController, deleted, toBeDeletedTabs);
			}
		}
		
		//	Remove the invalid tabs
		for (TabController controller : toBeDeletedTabs) {
			tabPane.remove(controller.getView());
			tabControllerList.remove(controller);
		}		
	}

	public boolean isClosing() {
		return closing;
	}

	/**
	 * Only a PropertiesContentController whose focused context holds a cloned managed object that
	 * is a group can add the tab to tabsToDelete.
	 */
	private void determinePropertyTabForDeletedNode(ContentController content,
			TabController tabController, Object deleted, ArrayList<TabController> tabsToDelete) {
		if ( content instanceof PropertiesContentController ) {
			PropertiesContentController property = (PropertiesContentController)content;
			FocusedContext focusedContext = property.getFocusedContext();
			if (focusedContext.getClonedManagedObject() != null) {
				ManagedObject managedObject = focusedContext.getClonedManagedObject();
				if ( managedObject.isGroup() ) {
					handleDecorateGroupLevelProperty(tabController, managedObject, deleted, tabsToDelete);
				}
			}
		}
	}

	/**
	 * The tab is marked for removal when the managed object's user object equals the deleted
	 * object.
	 */
	private void handleDecorateGroupLevelProperty(TabController tabController,
			ManagedObject managedObject, Object deleted, ArrayList<TabController> tabsToDelete) {
		boolean propertyIsInvalid = false;
		if ( managedObject.isGroup() ) {
			Group group = (Group)managedObject.getUserObject();
			propertyIsInvalid = group.equals(deleted);
		} else if (managedObject.isSiteRange() ) {
			SiteRangeItem si = (SiteRangeItem)managedObject.getUserObject();
			propertyIsInvalid = si.equals(deleted);
		}
		if (propertyIsInvalid) {
			tabsToDelete.add(tabController);					
		}
	}
	public void setSessionTreeNeedResync (SiteMemento site, boolean value) {
		// Overwrites any earlier flag for the same site.
		sessionTreeNeedResync.put(site, new Boolean(value));
	}

	public String getGroupPath(SiteMemento curentSite,
			Integer policyGroupID) {
		return context.getGroupPath(curentSite, policyGroupID);
	}

	public void clearTreeDirtyStatusIcon() {
		// The status bar is revalidated so the layout updates once the label is gone.
		statusBar.removeGlobal(new StatusBarLabel(dirtyTreeImageIcon));
		statusBar.revalidate();
	}
	
	/**
	 * Replaces the alert label on the event thread. A null argument removes the old label, logs a
	 * debug message and shows nothing. Otherwise it loads the named image and a "narrow_"-prefixed
	 * version of it, for example "x.gif" and "narrow_x.gif". The narrow icon appears in the status
	 * bar and the full one in the tooltip. If either image is missing, no label is added and an
	 * error is logged.
	 */
	public void updateAlertCon(final AlertCon alertCon)
	{
		SwingUtilities.invokeLater(
			new Runnable()
			{
				public void run()
				{
					if( alertConLabel != null )
					{
						statusBar.removeGlobal(alertConLabel);
					}

					
					if( null == alertCon ) 
					{
						trace.debug("AlertCon information received by " +
							"WindowController is null.");
						return;
					}
					
			        String alertConDescription = alertCon.getSummary();

			        String alertConImageName =  alertCon.getImageName(); 
			        ImageIcon alertConIcon =  
			        	ImageManager.getInstance().getImage(alertConImageName);
			        
			        String narrowAlertConImageName = "narrow_" + alertConImageName;
			        ImageIcon narrowAlertConIcon =  
			        	ImageManager.getInstance().getImage(narrowAlertConImageName);
					
			        if ((null != narrowAlertConIcon) && (null != alertConIcon) )
			        {
			        	alertConLabel = new StatusBarLabel(narrowAlertConIcon);
			            // The tooltip is HTML: the full image centred above the summary text in a
			            // 300-pixel-wide table. It relies on the icon's toString giving a location
			            // that the HTML renderer can load.
			            String toolTipText = "<html><CENTER><img src="+ alertConIcon.toString() +
			            					"></CENTER>"+
			            					"<table width=\"300\"> <tr> <td>" +
			            					alertConDescription + 
			            					"</td> </tr> </table></html>";
			            alertConLabel.setToolTipText(toolTipText);
			            JPopupMenu popup = new JPopupMenu();			            
			            JMenuItem menuItem = new JMenuItem(I18n.getInstance().getI18n("Config.Option.Menu"));
			            menuItem.addActionListener(new ConsoleOptionsAction(WindowController.this));
			            popup.add(menuItem);			            
			            // The right-click menu offers the console options; a left click, handled
			            // in PopupListener.mouseClicked, opens the server page.
			            MouseListener popupListener = new PopupListener(popup);
			            alertConLabel.addMouseListener(popupListener);
			            alertConLabel.setCursor(
			            		Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
			            statusBar.addGlobal(alertConLabel);
			        }
			        else
			        {
			        	final String msg = "One or both Icons are null: " +
			        	                    "narrowAlertConIcon=<" +
			        	                    narrowAlertConIcon +
			        	                    "> alertConIcon=<" +
			        	                    alertConIcon + '.';
			        	trace.error(msg);
			        }			        
				}

			});
	}

	/**
	 * Adds the factory registered under this fixed class name to both the view combo box and the
	 * tab pane's popup menu.
	 */
	public void updateMenusWithAdsController() {
        ContentControllerFactory adsFactory = (ContentControllerFactory)context.
        getFactoryMap().get("net.talvomex.rssp.console.ads.TrafficContentControllerFactory");
		menuBar.addToViewComboBox(adsFactory);
		tabPane.addToPopupMenu(adsFactory);
	}

	public boolean sessionTreeNeedResync (SiteMemento site) {
		Boolean value = sessionTreeNeedResync.get(site);
		// A site that was never flagged reads as false.
		return (value == null)?false:value.booleanValue();
	}



	public FilterFactory getFilterFactory() {
		if (filterFactory == null) {
			filterFactory = new FilterFactory(this);
		}
		return filterFactory;
	}

	public ActionEnabler getBlockingEnabler() {
		if (enabler == null) {
			enabler = new UnblockedTabActionEnabler(this);
		}
		return enabler;
	}

    public List<SiteMemento> getSiteList()
    {
        return context.getAppBusinessModel().getSiteList();
    }
	
    /**
     * Shows its popup on press or on release, whichever the platform reports as the popup trigger,
     * and opens the alert server location on a left click.
     */
    class PopupListener extends MouseAdapter {
        JPopupMenu popup;
        
        PopupListener(JPopupMenu popupMenu) {
            popup = popupMenu;
        }

		public void mousePressed(MouseEvent e) {
			maybeShowPopup(e);
		}

        public void mouseReleased(MouseEvent e) {
            maybeShowPopup(e);
        }

        private void maybeShowPopup(MouseEvent e) {
            if (e.isPopupTrigger()) {
                popup.show(e.getComponent(),
                        e.getX(), e.getY());
            }
        }
        
        public void mouseClicked(MouseEvent e)
		{
        	if (SwingUtilities.isLeftMouseButton(e))
        	{
				try 
				{
					// Uses the location from the i18n bundle and falls back to ALERTCON_SERVER
					// when the lookup returns null; a failure to open the browser is only logged.
					String alertconServer = I18n.getInstance().
						getI18n("iss.config.alertconserver.location.gotcDotIssDotNet");
					if(null == alertconServer)
					{
						alertconServer = ALERTCON_SERVER;
					}
					BrowserUtil.displayURL(alertconServer);
				} 
				catch (IOException ioe) {
					trace.error(ioe);
				}
        	}
		}
    }
}
