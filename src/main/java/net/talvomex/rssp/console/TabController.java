/*
 * Controls one tab of the console window: it owns the tab's Swing panel, the content controller
 * shown in it, a navigation history and an asynchronous coordinator. Most other requests are
 * passed on to the owning window controller or to the application business model for the current
 * site. Navigation goes through navigate, back, forward and jumpTo. Each reads the active
 * controller's on-screen state, records it in the history, asks the controller whether it may
 * leave, and then swaps or restores the view through changeView. Blocking is reference counted and
 * enforced by a toolkit-wide AWT listener that consumes key and mouse events aimed at this tab's
 * panel while the tab is both active and blocked. The remaining methods resolve remote command
 * brokers for the current site to read and write binary data, answer permission checks, list
 * sensor roles and pick action elements from sensor type XML.
 */
package net.talvomex.rssp.console;

import info.clearthought.layout.TableLayout;

import java.awt.AWTEvent;
import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Cursor;
import java.awt.Dialog;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Toolkit;
import java.awt.event.AWTEventListener;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.io.File;
import java.io.IOException;
import java.rmi.Remote;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;

import javax.swing.Action;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.SwingUtilities;

import net.talvomex.cpe.view.BrowserPanel;
import net.talvomex.gui.BlockableWindow;
import net.talvomex.gui.JOptionPaneMultiLine;
import net.talvomex.gui.StandardDialog;
import net.talvomex.jms.IssMessage;
import net.talvomex.policy.CmlRepository;
import net.talvomex.rssp.console.agent.SensorVersionActionEnabler;
import net.talvomex.rssp.console.agent.SystemComponent;
import net.talvomex.rssp.console.command.CommandAgentTypeResolver;
import net.talvomex.rssp.console.config.ConfigElement;
import net.talvomex.rssp.console.grouping.GenericTreeController;
import net.talvomex.rssp.console.grouping.ManagedObject;
import net.talvomex.rssp.console.grouping.RegisteredAgentsCache;
import net.talvomex.rssp.console.grouping.SiteMemento;
import net.talvomex.rssp.console.grouping.TreeController;
import net.talvomex.rssp.console.grouping.TreeStateMemento;
import net.talvomex.rssp.console.grouping.TreeStateNavObject;
import net.talvomex.rssp.console.history.History;
import net.talvomex.rssp.console.history.NavigationObject;
import net.talvomex.rssp.console.statusbar.StatusBar;
import net.talvomex.rssp.entity.AgentVersionAndMode;
import net.talvomex.rssp.entity.BinaryData;
import net.talvomex.rssp.entity.DocumentType;
import net.talvomex.rssp.entity.DocumentTypeMemento;
import net.talvomex.rssp.entity.Group;
import net.talvomex.rssp.entity.Host;
import net.talvomex.rssp.entity.NetworkInterface;
import net.talvomex.rssp.entity.RoleCache;
import net.talvomex.rssp.entity.Sensor;
import net.talvomex.rssp.entity.ServerConfig;
import net.talvomex.rssp.entity.SiteRangeItem;
import net.talvomex.rssp.entity.analysis.AnalysisCache;
import net.talvomex.rssp.entity.analysis.ObservanceColumn;
import net.talvomex.rssp.entity.dash.UserPreferences;
import net.talvomex.rssp.entity.exceptions.BinaryDataStoreException;
import net.talvomex.rssp.entity.exceptions.FileOperationException;
import net.talvomex.rssp.entity.exceptions.UnknownGroupException;
import net.talvomex.rssp.i18n.I18nCommon;
import net.talvomex.rssp.i18n.LocalizedMessage;
import net.talvomex.rssp.remote.RemoteSiteException;
import net.talvomex.rssp.remote.interfaces.CommandBroker;
import net.talvomex.rssp.remote.interfaces.ServiceException;
import net.talvomex.rssp.security.PermissionSecurityException;
import net.talvomex.rssp.security.PermissionUtil;
import net.talvomex.rssp.security.UserAuthentication;
import net.talvomex.rssp.security.acl.AclPermission;
import net.talvomex.rssp.utils.IssChecksum;
import net.talvomex.rssp.utils.Pair;
import net.talvomex.rssp.utils.cache.CacheException;
import net.talvomex.util.BlockingPanelCancelListener;
import net.talvomex.util.FileUtil;

import org.apache.log4j.Logger;
import org.jdom.Element;

/**
 * Registered with the default toolkit from construction until dispose, so each live instance sees
 * every key and mouse event in the application, not only those for its own panel, and must filter
 * them itself.
 */
public class TabController implements BlockableWindow, AWTEventListener, TabContext, Cancellable {

    Logger log = Logger.getLogger(TabController.class.getName());
    /**
     * The controller whose view fills the centre of tabPanel. It is replaced by changeView and
     * dereferenced without a null check by navigation, dispose, onMessage and the site lookups, so
     * it must be installed before any of those run.
     */
    ContentController activeContent;
    /**
     * BorderLayout root of the tab. Its identity is what isCurrentTab compares against, and its
     * "tabBlocked" property change events tell listeners when the block count crosses zero.
     */
    JPanel tabPanel;
    private History history;
    private WindowController windowController;
    /**
     * Number of outstanding block requests. The tab counts as blocked while this is above zero,
     * and block never lets it go below zero.
     */
    private int blockRefCount = 0;
    /**
     * Created once per tab and handed out by getCoordinator, so asynchronous work started from
     * this tab shares one coordinator instance.
     */
    private AsynchronousCoordinator coordinator;

    /**
     * Class-wide counter shared by all tabs. Each constructor takes its current value and then
     * increments it, so tabs are numbered 0, 1, 2 in creation order.
     */
    static Integer uniqueId = 0;
    private Integer uniqueTabId;
    
    /**
     * Builds the empty panel, history and coordinator and takes the next tab number. No content
     * controller is set here: activeContent stays null until changeView(ContentController)
     * installs one.
     */
    public TabController(WindowController windowContext) {
        this.windowController = windowContext;
        tabPanel = new JPanel(new BorderLayout());
        tabPanel.setName("Tab Panel");
        tabPanel.setFocusable(false);
        history = new History();
        coordinator = new AsynchronousCoordinator();
        uniqueTabId = generateUniqueID();
        // The mask covers exactly the key, mouse, motion and wheel events that eventDispatched
        // filters; focus and window events are not delivered to this listener.
        Toolkit.getDefaultToolkit().addAWTEventListener(this, AWTEvent.KEY_EVENT_MASK | AWTEvent.MOUSE_EVENT_MASK
                | AWTEvent.MOUSE_MOTION_EVENT_MASK | AWTEvent.MOUSE_WHEEL_EVENT_MASK);
    }
    
    /**
     * Returns the counter value from before the increment. For example, with the counter at 3 this
     * tab gets 3 and the next tab will get 4.
     */
    private synchronized Integer generateUniqueID() {
        Integer uniqueId = TabController.uniqueId;
        TabController.uniqueId++;
        return uniqueId;
    }

    /**
     * Unregisters the global listener first so a disposed tab stops consuming events. It then
     * disposes the active controller and every navigation record held in history, from index 0 up
     * to size minus 1.
     */
    public void dispose() {
        Toolkit.getDefaultToolkit().removeAWTEventListener(this);
        activeContent.dispose();
        History history = getHistory();
        for (int i = 0; i < history.size(); i++) {
            NavigationObject navObject = history.get(i);
            navObject.dispose();
        }
    }

    public Component getView() {
        return tabPanel;
    }

    /**
     * When the record comes from the same factory as the active controller, the existing
     * controller just takes on the record's state. Otherwise a controller is built from the named
     * factory, given the state and swapped into the panel centre, and the old controller is
     * disposed. Either way, the window's view menus are then refreshed for whichever controller is
     * active.
     */
    public void changeView(NavigationObject rec) {
        if (activeContent.getFactoryName().equals(rec.getFactoryName())) {
            activeContent.setViewStateFrom(rec);
        } else {
            ContentControllerFactory factory = getWindowContext().getAppContext().getContentControllerFactory(rec.getFactoryName());
            ContentController controller = factory.createController(this);
            controller.setViewStateFrom(rec);
            // The old view is removed before the new one is added. BorderLayout.CENTER lays out
            // only one component, and without the removal the old view would stay in the panel's
            // child list.
            if (activeContent != null) {
                tabPanel.remove(activeContent.getView());
            }
            tabPanel.add(controller.getView(), BorderLayout.CENTER);
            // Disposal follows the swap, so the old controller's view is already detached from the
            // panel when it releases its resources.
            activeContent.dispose();
            activeContent = controller;
        }
        windowController.updateViewMenuStates(activeContent);
        // Revalidation makes Swing lay out the newly added view; without it the panel can keep
        // showing the previous layout until something else triggers one.
        tabPanel.revalidate();
    }
    
    /**
     * Installs a ready-made controller. Unlike the record-based overload, it neither disposes the
     * previous controller nor updates the view menus. It tolerates a null activeContent, so it can
     * install the first controller of the tab.
     */
    public void changeView(ContentController controller) {
        if (activeContent != null) {
            tabPanel.remove(activeContent.getView());
        }
        tabPanel.add(controller.getView(), BorderLayout.CENTER);
        activeContent = controller;
        tabPanel.revalidate();
    }

    /**
     * Identity comparison: true only when comp is this tab's own panel, not when it is one of the
     * panel's descendants.
     */
    public boolean isCurrentTab(Component comp) {
        return tabPanel == comp;
    }

    /**
     * Returns null when no controller is active. Many methods below treat a null site as meaning
     * that no site is selected.
     */
    public SiteMemento getCurrentSite() {
        ContentController controller = getActiveContentController();
        if (controller != null) {            
            return controller.getCurrentSite();
        }
        return null;
    }

    /**
     * Blocks the tab for the duration of the step: the screen's current state is handed to the
     * history so it can be returned to, and the record from history is restored only if the active
     * controller agrees to navigate; otherwise the step back in history is undone.
     */
    public void back() {
        // The current screen state is captured before history.back is called, so the history can
        // keep it for a later forward.
        if (history.canGoBack()) {
            disableTab();
            NavigationObject currentView = activeContent.getCurrentViewOnScreen();
            NavigationObject historyView = history.back(currentView);
            if (activeContent.shouldNavigate(historyView)) {
                activeContent.context.restore(historyView);
            } else {
                // history.forward is given the record that back just returned, which steps the
                // history position back to match the screen that stayed in place.
                history.forward(historyView);
            }
            // Every disableTab here is paired with one enableTab, so the block count ends at its
            // earlier value.
            enableTab();
        } else {
            log.error("Could not go back in history: " + history.debugString());
        }
    }

    /**
     * Mirrors back: the current screen is handed to the history and the next record is restored if
     * the controller allows it. When the controller refuses, the history position stays where
     * history.forward put it.
     */
    public void forward() {
        if (history.canGoForward()) {
            disableTab();
            NavigationObject current = activeContent.getCurrentViewOnScreen();
            NavigationObject historyView = history.forward(current);
            if (activeContent.shouldNavigate(historyView)) {
                activeContent.context.restore(historyView);
            }
            enableTab();
        } else {
            log.error("Could not go forward in history");
        }
    }

    /**
     * Moves to an arbitrary history record, handing over the current screen state the same way
     * back and forward do. The restore only runs if the active controller agrees to leave.
     */
    public void jumpTo(NavigationObject navObject) {        
        disableTab();
        NavigationObject current = activeContent.getCurrentViewOnScreen();
        NavigationObject historyView = history.jumpTo(navObject, current);
        if (activeContent.shouldNavigate(historyView)) {
            activeContent.context.restore(historyView);
        }
        enableTab();
    }

    public History getHistory() {
        return history;
    }

    /**
     * The flag is ignored; this overload behaves exactly like the one without arguments.
     */
    public void enableRootPane(boolean registerListeners) {
        enableRootPane();
    }

    /**
     * Block counts are changed only on the event dispatch thread. Called there, the count drops at
     * once; called from another thread, the change is queued with invokeLater and takes effect
     * after the events already pending.
     */
    public void enableRootPane() {
        if (SwingUtilities.isEventDispatchThread()) {
            block(false);
        } else {
            SwingUtilities.invokeLater(new Runnable() {

                public void run() {
                    block(false);
                }
            });
        }
    }

    /**
     * The flag is ignored; this overload behaves exactly like the one without arguments.
     */
    public void disableRootPane(boolean unregisterListeners) {
        disableRootPane();
    }

    /**
     * Same threading rule as enableRootPane: the count rises immediately on the event dispatch
     * thread and is queued from any other thread, so a caller off that thread can still see
     * isBlocked as false right after this returns.
     */
    public void disableRootPane() {
        if (SwingUtilities.isEventDispatchThread()) {
            block(true);
        } else {
            SwingUtilities.invokeLater(new Runnable() {

                public void run() {
                    block(true);
                }
            });
        }
    }

    public boolean isBlocked() {
        return blockRefCount > 0;
    }

    public void addCancelListener(BlockingPanelCancelListener l) {        
    }

    public void removeCancelListener(BlockingPanelCancelListener l) {
    }

    /**
     * Asks the window which tab is active and compares that tab's panel with this one.
     * eventDispatched uses it so that a blocked tab in the background does not swallow events
     * meant for the visible tab.
     */
    public boolean isActiveTab() {
        return windowController.getActiveTabController().isCurrentTab(getView());
    }

    /**
     * Adjusts the reference count and reacts only at its edges. Example: two disables take the
     * count from 0 to 1, which fires tabBlocked false to true and shows the wait cursor, and then
     * to 2, which does neither. The first enable goes from 2 to 1 and re-enters the count-equals-1
     * branch, but firePropertyChange drops equal true/true values. The second enable reaches 0,
     * fires true to false and restores the default cursor.
     */
    private void block(boolean block) {
        boolean oldValue = isBlocked();
        if (block) {
            blockRefCount++;
        } else {
            // An unblock that arrives at zero is ignored, so a surplus enable cannot make the
            // count negative.
            if (blockRefCount > 0) {
                blockRefCount--;
            }            
        }
        if (blockRefCount == 1) {
            tabPanel.firePropertyChange("tabBlocked", oldValue, isBlocked());            
            getView().setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
        } else if (blockRefCount == 0) {
            tabPanel.firePropertyChange("tabBlocked", oldValue, isBlocked());
            getView().setCursor(Cursor.getDefaultCursor());
        }
    }

    /**
     * Listen to AWT events across all elements, and short-circuit events where
     * the events occur in the current tab rooted at this TabController's root
     * component. If the tab that this TabController's root component is
     * displayed on is the enabled tab, the event are discarded as it occurs
     * inside this tab, while if this tabs root component is disabled, the event
     * is allowed and is processed as normal
     * @param event The AWTEvent that is listened to across the entire system.
     */
    public void eventDispatched(AWTEvent event) {
        //Any events which occur in our view component, when we are current, but we are blocked
        //are sent into a black hole and dropped on the floor.
        //Filter this out as needed
        if (isBlocked() && isActiveTab()) {            
            // A key event is consumed whenever its target component lies anywhere inside this
            // tab's panel, wherever the pointer is.
            if (event instanceof KeyEvent && event.getSource() instanceof Component) {
                Component view = getView();
                KeyEvent keyEvent = ((KeyEvent) event);
                if (SwingUtilities.isDescendingFrom(keyEvent.getComponent(), view)) {
                    keyEvent.consume();
                }
            } else if (event instanceof MouseEvent && event.getSource() instanceof Component) {
                Component view = getView();
                MouseEvent mouseEvent = (MouseEvent) event;
                if (SwingUtilities.isDescendingFrom(mouseEvent.getComponent(), view)) {
                    // The panel's bounds and the event point are both converted into the window's
                    // coordinate space so they can be compared. A descendant's mouse event whose
                    // point falls outside that rectangle is not consumed.
                    Rectangle viewRect = SwingUtilities.convertRectangle(view.getParent(), view.getBounds(), SwingUtilities.windowForComponent(view));
                    Point p = SwingUtilities.convertPoint(mouseEvent.getComponent().getParent(), mouseEvent.getPoint(), SwingUtilities.windowForComponent(mouseEvent.getComponent()));
                    if (viewRect.contains(p)) {
                        mouseEvent.consume();
                    }
                }
            }
        }
    }

    /**
     * Stores the active controller's present screen as a new history entry; navigate calls this
     * only after the controller has agreed to leave.
     */
    public void saveCurrentViewToHistory() {
        NavigationObject currentView = activeContent.getCurrentViewOnScreen();
        history.add(currentView);
    }

    /**
     * Looks up the most recent history record made by the named factory. Its tree state is
     * returned only if that record is a TreeStateNavObject; a missing history, a missing record or
     * any other record type gives null.
     */
    public TreeStateMemento getLastTreeStateFromHistory(String factoryName) {
        if (this.history != null) {
            NavigationObject obj = this.history.getLastHistoryObjectForFactoryType(factoryName);
            if (obj != null && obj instanceof TreeStateNavObject) {
                return ((TreeStateNavObject) obj).getGroupingTreeState();
            }            
        }
        return null;

    }

    /**
     * Same lookup as getLastTreeStateFromHistory. When no tree record exists it returns 0, so
     * callers cannot tell a stored divider position of 0 from no stored position.
     */
    public int getLastTreeDividerLocation(String factoryName) {
        if (this.history != null) {
            NavigationObject obj = this.history.getLastHistoryObjectForFactoryType(factoryName);
            if (obj != null && obj instanceof TreeStateNavObject) {
                return ((TreeStateNavObject) obj).getTreeDividerLocation();
            }            
        }
        return 0;
    }

    public Component getMainWindow() {
        return windowController.getMainWindow();
    }

    /**
     * Shows the error through the window and then releases one block level if the tab is blocked,
     * so an error raised during an operation does not leave the tab frozen.
     */
    public void showError(String message, String title) {
        windowController.showError(message, title, null);
        if (isBlocked()) {
            block(false);
        }
    }

    /**
     * Use this method with care. It ensures that the UI remains consistent
     * and continues to function even when an error occurs while performing
     * an asynchronous operation that modifies the UI blocking. Blindly
     * calling this method where it should not be could unblock the entire UI
     * if the error occurred during a nested asynchronous operation.
     */
    private void unblockAsNeeded() {
        if (isBlocked()) {
            // Restore UI to un-blocked state.
            block(false);
        }
    }

    /**
     * The warning dialog is parented on this tab's panel rather than on the main window, and it
     * does not change the block count.
     */
    public void showWarning(String message, String title) {
        //Show the warning in the tab panel
        JOptionPaneMultiLine.showMessageDialog(tabPanel, message, title, JOptionPane.WARNING_MESSAGE);
    }

    /**
     * A permission failure anywhere in the cause chain goes to the access-denied dialog instead of
     * the generic error dialog. Both paths end by releasing one block level, the second through
     * showAccessDenied.
     */
    public void showError(Component parent, String message, String title, Throwable e) {
        PermissionSecurityException pe = getPermissionException(e);
        if (pe == null) {
            windowController.showError(parent, message, title, e);
            unblockAsNeeded();
        } else {
            showAccessDenied(pe.getPermission());
        }        
    }

    /**
     * Unlike the plain showError overloads, this one does not release a block level.
     */
    public void showHtmlError(Component parent, String message, String title, Throwable e) {
        windowController.showHtmlError(parent, message, title, e);
    }

    public void showError(String message, String title, Throwable e) {
        showError(tabPanel, message, title, e);
    }

    public void showError(String message, Throwable e) {
        showError(message, I18nCommon.ERROR.getString(), e);
    }

    /**
     * Uses the exception's own message as the dialog text; for a Throwable built without a
     * message, getMessage returns null.
     */
    public void showError(Throwable e) {
        showError(e.getMessage(), e);
    }

    /**
     * PermissionUtil searches t and its causes for that exception class; a null result means none
     * was found.
     */
    private PermissionSecurityException getPermissionException(Throwable t) {
        PermissionSecurityException pe = (PermissionSecurityException) PermissionUtil.getCauseByClass(t, PermissionSecurityException.class);
        return pe;
    }

    /**
     * Starts from the factory's default navigation record, so the screen opens in that factory's
     * initial state. It then goes through navigate(record), so the leave check and history saving
     * apply.
     */
    public ContentController navigate(String name) {
        ContentControllerFactory factory = getWindowContext().getAppContext().getContentControllerFactory(name);
        NavigationObject navObject = factory.createViewNavObject();
        return navigate(navObject);
    }

    public ContentController navigateInNewTab(String name) {
        return windowController.navigateInNewTab(name).getActiveContentController();
    }

    public ContentController navigateInNewTab(NavigationObject record, boolean useExisting) {
        return windowController.navigateInNewTab(record, useExisting, false);
    }

    /**
     * The current screen is stored in history only when the active controller accepts the move. On
     * refusal, the same controller is returned and neither history nor view changes.
     */
    public ContentController navigate(NavigationObject record) {
        if (activeContent.shouldNavigate(record)) {
            //Save the current view into the history
            saveCurrentViewToHistory();            
            return restore(record);
        } else {
            return activeContent;
        }
    }
    
    /**
     * Does not touch history. That is why back, forward and jumpTo call it after moving the
     * history themselves, while navigate saves the current screen first.
     * windowController.restoreTab receives whichever controller changeView left active.
     */
    public ContentController restore(NavigationObject historyView) {
        //Change fwd/back directly to the history record
        changeView(historyView);
        windowController.restoreTab(activeContent);
        return activeContent;
    }

    public String getConfig(String key) {
        return windowController.getConfig(key);
    }

    public String getConfig(String key, String defaultValue) {
        return windowController.getConfig(key, defaultValue);
    }

    public ConfigElement loadConfigElement(ConfigElement configElement) {
        return windowController.loadConfigElement(configElement);
    }

    public void setConfigObject(String key, ConfigElement siteProperty) {
        windowController.setConfigObject(key, siteProperty);
    }

    public int getConfigPropertyInt(String key, int min, int max, int defaultValue) {
        return windowController.getConfigPropertyInt(key, min, max, defaultValue);
    }

    public String getHelpTopic(String key) {
        return windowController.getHelpTopic(key);
    }

    public void setConfig(String key, String value) {
        windowController.setConfig(key, value);
    }

    public boolean isDevelopment() {
        return windowController.isDevelopment();
    }

    public ContentController getActiveContentController() {
        return activeContent;
    }

    public BlockableWindow getBlockableWindow() {
        return this;
    }

    public void removeTabControllerFor(Component view) {
        windowController.removeTabControllerFor(view);
    }

    public void closeTab() {
        windowController.closeTabFor(this);
    }

    public ActionCache getActionCache() {
        return windowController.getActionCache();
    }

    public Action getAction(String actionKey) {
        return windowController.getAction(actionKey);
    }

    public ContentControllerFactory getContentControllerFactory(String className) {
        return getWindowContext().getAppContext().getContentControllerFactory(className);
    }

    public TreeController createTreeController(String factoryName, TabContext context, RightHandContentController contentController) {
        return windowController.createTreeController(factoryName, context, contentController);
    }

    /**
     * Uses the main window as the window to block during the lookup, so the whole main window is
     * blocked rather than only this tab. The cast fails with a ClassCastException if the main
     * window does not implement BlockableWindow.
     */
    public Remote getRemoteObject(Class aClass) throws RemoteSiteException {
        return getRemoteObject(aClass, (BlockableWindow) getMainWindow());
    }

    /**
     * The remote object is resolved for the active controller's current site, which may be null if
     * the controller has no site.
     */
    public Remote getRemoteObject(Class aClass, BlockableWindow aWindow) throws RemoteSiteException {
        SiteMemento siteMemento = getActiveContentController().getCurrentSite();
        return getAppBusinessModel().getRemoteObject(aClass, aWindow, siteMemento);
    }

    /**
     * With block true, this tab itself is passed as the window to block. With block false, the
     * lookup for the current site is made without any window.
     */
    public Remote getRemoteObject(Class aClass, boolean block) throws RemoteSiteException {
        if (block) {
            return getRemoteObject(aClass, this);
        } else {
            SiteMemento siteMemento = getActiveContentController().getCurrentSite();
            return getAppBusinessModel().getRemoteObject(aClass, siteMemento);
        }
    }

    public void executeAsynchronous(SiteMemento site, AsynchronousCall asyncCall) {
        //If the site memento is not null, execute as normal. If it is, just reset the view so it is blank
        if (site != null) {
            getAppBusinessModel().executeAsynchronous(site, asyncCall);
        } else {
            // On this path the call never reaches the business model, and updateUI runs
            // synchronously on the caller's thread with a null result.
            asyncCall.updateUI(null);
        }
    }

    /**
     * The site is taken from the active controller at call time, so switching controllers later
     * does not change the site of a call already started.
     */
    public void executeAsynchronous(AsynchronousCall asyncCall) {
        SiteMemento siteMemento = getActiveContentController().getCurrentSite();
        executeAsynchronous(siteMemento, asyncCall);
    }

    public AppBusinessModelContext getAppBusinessModel() {
        return windowController.getAppBusinessModel();
    }

    public SiteRangeItem getSiteRange(int siteRangeID) {
        return getSiteRange(siteRangeID, getCurrentSite());
    }

    /**
     * The id is passed straight to get on the site's range collection and the result is cast to
     * SiteRangeItem.
     */
    public SiteRangeItem getSiteRange(int siteRangeID, SiteMemento siteMemento) {
        return (SiteRangeItem) getAppBusinessModel().getSite(siteMemento).getSiteRanges().get(siteRangeID);
    }

    public boolean isAuthenticated(SiteMemento siteMemento) {
        return windowController.isAuthenticated(siteMemento);
    }

    public void disconnect(SiteMemento siteMemento) {
        windowController.disconnect(siteMemento);
    }

    public void evaluateActionEnableRules() {
        windowController.evaluateActionEnableRules();
    }

    public void showActionDescriptionsFor(JPopupMenu popupMenu) {
        windowController.showActionDescriptionFor(popupMenu);
    }

    public void setViewTitle(ContentController contentController, SiteMemento siteMemento, ManagedObject selectedObject) {
        windowController.setViewTitle(contentController, siteMemento, selectedObject);
    }

    public void setViewTitle(ContentController contentController) {
        windowController.setViewTitle(contentController);
    }

    public void updateViewMenuStates(ContentController controller) {
        windowController.updateViewMenuStates(controller);
    }

    public void setAutoRefresh(boolean selected) {
        // All the tree toggles below act only when the active controller is a TreeController. Set
        // calls on other controllers do nothing, and the matching reads return false.
        if (activeContent instanceof TreeController) {
            ((TreeController) activeContent).setAutoRefresh(selected);
        }
    }

    public boolean isAutoRefreshOn() {
        if (activeContent instanceof TreeController) {
            return ((TreeController) activeContent).isAutoRefreshOn();
        }
        return false;
    }

    public boolean isCellSelectModeOn() {
        if (activeContent instanceof TreeController) {
            return ((TreeController) activeContent).isCellSelectModeOn();
        }
        return false;
    }

    public void setCellSelectMode(boolean selected) {
        if (activeContent instanceof TreeController) {
            ((TreeController) activeContent).setCellSelectMode(selected);
        }
    }

    /**
     * Sets recursion through a GenericTreeController cast and then refreshes the active
     * controller, so the view reloads with the new sub-tree setting at once.
     */
    public void setShowSubTree(boolean selected) {
        if (activeContent instanceof TreeController) {
            ((GenericTreeController) activeContent).setRecursion(selected);
            activeContent.refresh();
        }
    }

    public List getRoles(SiteMemento memento) {
        return windowController.getRoles(memento);
    }

    public Sensor getRole(SiteMemento memento, String sensorType) {
        return windowController.getRole(memento, sensorType);
    }

    public Sensor getRole(SiteMemento memento, int roleId) {
        return windowController.getRole(memento, roleId);
    }

    public TimeZone getCurrentTimeZone() {
        return windowController.getCurrentTimeZone();
    }

    public String getCurrentDateFormat() {
        return windowController.getCurrentDateFormat();
    }

    public File getConsoleDirectory() {
        return windowController.getConsoleDirectory();
    }

    public SiteProtectorRepository getSiteProtectorRepository() {
        // The repository belongs to the active controller's current site.
        SiteMemento siteMemento = getActiveContentController().getCurrentSite();
        return getAppBusinessModel().getSiteProtectorRepository(siteMemento);
    }

    /**
     * Returns null when the business model has no repository for the site, rather than
     * dereferencing it.
     */
    public CmlRepository getCmlRepository(SiteMemento siteMemento) {
        SiteProtectorRepository spRepos = getAppBusinessModel().getSiteProtectorRepository(siteMemento);
        if (spRepos == null) {
            return null;
        } else {
            return spRepos.getCmlRepository();
        }

    }

    public CmlRepository getCmlRepository() {
        SiteProtectorRepository spRepos = getSiteProtectorRepository();
        if (spRepos == null) {
            return null;
        } else {
            return spRepos.getCmlRepository();
        }
    }

    public UserAuthentication getUserAuthentication(SiteMemento curentSite) {
        return windowController.getUserAuthentication(curentSite);
    }

    public void reloadActions(ContentController controller) {
        windowController.reloadActions(controller);
    }

    public StatusBar getStatusBar() {
        return windowController.getStatusBar();
    }

    /**
     * Scans the current site's roles in list order and returns the first sensor that is both an
     * event sink and able to configure a resource list. It returns null when there is no site or
     * no such sensor.
     */
    public Sensor getECRole() {
        SiteMemento siteMemento = getActiveContentController().getCurrentSite();
        if (siteMemento != null) {
            List allRoles = getRoles(siteMemento);
            for (int i = 0; i < allRoles.size(); i++) {
                Sensor sensor = (Sensor) allRoles.get(i);
                if (sensor.isEventSink() && sensor.canConfigureResourceList()) {
                    return sensor;
                }
            }
        }
        return null;
    }

    /**
     * This overload blocks the main window while the command broker is resolved; the Integer
     * overload below blocks only this tab.
     */
    public List getSensorInfoForRole(Sensor sensor) throws ServiceException {
        CommandBroker cmdBroker = (CommandBroker) getRemoteObject(CommandBroker.class, (BlockableWindow) getMainWindow());
        return cmdBroker.getSensorInfoListByRole(new Integer(sensor.getRoleId()));
    }
    
    public List getSensorInfoForRole(Integer roleId) throws ServiceException{
        CommandBroker commandBroker = (CommandBroker) getRemoteObject(CommandBroker.class, true);
        return commandBroker.getSensorInfoListByRole(roleId);
    }

    public Sensor sensorWithConfigurableResourceList(SiteMemento siteMemento) {
        return windowController.sensorWithConfigurableResourceList(siteMemento);
    }

    public Action getHelpAction(Class clazz, String helpTopic) {
        return windowController.getHelpAction(clazz, helpTopic);
    }

    /**
     * Returns entry 0 of the type's list, or null for a null or empty list. When several records
     * share the type, only the first is used.
     */
    public BinaryData getBinaryData(int binaryDataType) throws ServiceException {
        List binaryDataList = getBinaryDataByType(binaryDataType);
        if (binaryDataList != null && binaryDataList.size() != 0) {
            return (BinaryData) binaryDataList.get(0);
        } else {
            return null;
        }

    }

    /**
     * Queries with a zero Date and FALSE, the same pair downloadBinaryDataFiles uses, whereas
     * updateBinaryDataContents passes null and TRUE.
     */
    public List getBinaryDataByType(int binaryDataType) throws ServiceException {
        CommandBroker commandBroker = (CommandBroker) getRemoteObject(CommandBroker.class, true);
        return commandBroker.getBinaryDataByType(new Integer(binaryDataType), new Date(0), Boolean.FALSE);
    }

    public int createBinaryData(BinaryData binaryData) throws ServiceException, BinaryDataStoreException {
        CommandBroker commandBroker = (CommandBroker) getRemoteObject(CommandBroker.class, true);
        return commandBroker.createBinaryData(binaryData);

    }

    public void updateBinaryData(BinaryData binaryData) throws ServiceException, BinaryDataStoreException {
        CommandBroker commandBroker = (CommandBroker) getRemoteObject(CommandBroker.class, true);
        commandBroker.updateBinaryData(binaryData);
    }

    /**
     * When the type has no record yet, a new one is created with an unset id, a null third
     * argument and the checksum of contents. Otherwise, the content of the first record returned
     * is replaced and that record is sent back through updateBinaryData.
     */
    public void updateBinaryDataContents(byte[] contents, int binaryDataType) throws ServiceException, BinaryDataStoreException {
        //check if there is a binary data of this type...
        //if there is not type, create it...
        //if one exists, just update the contents...
        CommandBroker commandBroker = (CommandBroker) getRemoteObject(CommandBroker.class, true);
        List binaryDataList = commandBroker.getBinaryDataByType(new Integer(binaryDataType), null, Boolean.TRUE);

        if (binaryDataList.size() < 1) {
            commandBroker.createBinaryData(new BinaryData(BinaryData.UNSET_ID, binaryDataType, null, contents, IssChecksum.getChecksum(contents)));
        } else {
            BinaryData binaryData = (BinaryData) binaryDataList.get(0);
            binaryData.setContent(contents);
            commandBroker.updateBinaryData(binaryData);
        }

    }

    /**
     * @param dataTypes the type of data to get (see BinaryData)
     * @return A map of BinaryData / Files which contain the data.
     * @throws ServiceException
     */
    public Map downloadBinaryDataFiles(List dataTypes) throws ServiceException {
        // Delegates with filterByModTime set to true.
        return downloadBinaryDataFiles(dataTypes, true);
    }

    /**
     * For each type id in dataTypes, in order, fetches every record for that type, works out a
     * local file for each, records the record-to-file pair in the returned map and writes the
     * file. A failure on one file stops the loop, so files already written stay on disk.
     */
    public Map downloadBinaryDataFiles(List dataTypes, boolean filterByModTime) throws ServiceException {
        Map mapBinaryDataToFile = new HashMap();
        CommandBroker commandBroker = (CommandBroker) getRemoteObject(CommandBroker.class, true);
        for (int i = 0; i < dataTypes.size(); i++) {
            // Each element of dataTypes must be an Integer; any other element type fails this
            // cast.
            Integer binaryDataType = (Integer) dataTypes.get(i);
            Date latestModifiedTime = new Date(0);
            List binaryDataList = commandBroker.getBinaryDataByType(binaryDataType, latestModifiedTime, Boolean.FALSE);
            for (int j = 0; j < binaryDataList.size(); j++) {
                BinaryData binaryData = (BinaryData) binaryDataList.get(j);
                File file = createFileFor(binaryData);
                mapBinaryDataToFile.put(binaryData, file);

                downloadBinaryData(file, binaryData);
            }
        }

        return mapBinaryDataToFile;


    }

    /**
     * Prefers the repository's fixed file for the record's data type. When there is none, the
     * record's own file name is placed in the support files directory. The parent directory is
     * created when missing, so writeFile can create the file.
     */
    public File createFileFor(BinaryData binaryData) throws FileOperationException {
        File binaryDataTypeFile = getSiteProtectorRepository().getBinaryDataTypeFile(binaryData.getBinaryDataType());
        if (binaryDataTypeFile == null) {
            File directory = getSiteProtectorRepository().getSupportFilesDirectory();
            binaryDataTypeFile = new File(directory, binaryData.getFileName());
        }
        if (!binaryDataTypeFile.getParentFile().exists()) {
            binaryDataTypeFile.getParentFile().mkdirs();
        }
        return binaryDataTypeFile;
    }

    /**
     * A record listed without content is fetched again by its id, so the full bytes get written.
     * Any failure in fetching or writing, including runtime exceptions, is wrapped in a
     * FileOperationException that names the target path.
     */
    public void downloadBinaryData(File fileToSave, BinaryData binaryData) throws FileOperationException {
        try {
            if (binaryData.getContent() == null) {
                CommandBroker commandBroker = (CommandBroker) getRemoteObject(CommandBroker.class, true);
                binaryData = commandBroker.getBinaryData(new Integer(binaryData.getBinaryDataId().intValue()));
            }
            writeFile(fileToSave, binaryData.getContent());
        } catch (Exception e) {
            LocalizedMessage bundleMessage = new LocalizedMessage("FileException.ErrorWritingFile", fileToSave.getAbsolutePath());
            throw new FileOperationException(bundleMessage, e);
        }
    }

    /**
     * Deletes any existing file before writing the bytes through FileUtil. The boolean from delete
     * is ignored, so a file that does not exist yet is not an error.
     */
    private void writeFile(File fileToSave, byte[] bytes) throws IOException {
        fileToSave.delete();
        FileUtil.writeFile(fileToSave, bytes);
    }

    public Collection getAgentVersionsForDocument(SiteMemento site, DocumentTypeMemento docTypeMemento) {
        AppBusinessModelContext businessModel = windowController.getAppBusinessModel();
        return businessModel.getAgentVersionsForDocument(docTypeMemento, site);
    }

    /**
     * Merges the roles for group actions with those for object group actions. If the first
     * collection is empty, the second is returned as is; otherwise the second is added into the
     * first, and the first is returned.
     */
    public Collection getRolesForGroupAction(String actionName) {
        SiteMemento siteMemento = getCurrentSite();
        if (siteMemento == null) {
            // if you don't have a site selected you have no roles.
            return null;
        }
        AppBusinessModelContext businessModel = windowController.getAppBusinessModel();
        Collection roles = businessModel.getRolesForGroupAction(actionName, siteMemento);
        Collection moreRoles = businessModel.getRolesForObjectGroupAction(actionName, siteMemento);
        if (roles.isEmpty()) {
            return moreRoles;
        } else {
            roles.addAll(moreRoles);
            return roles;
        }
    }

    /**
     * Unlike the group and object variants around it, this returns an empty list rather than null
     * when no site is selected, so callers can iterate the result without a null check.
     */
    public Collection getRolesForAgentAction(String actionName) {
        SiteMemento siteMemento = getCurrentSite();
        if (siteMemento == null) {
            // if you don't have a site selected you have no roles.
            return Collections.emptyList();
        }
        return windowController.getAppBusinessModel().getRolesForAgentAction(actionName, siteMemento);
    }
    
    public Collection getRolesForObjectAssetAction(String actionName) {
        SiteMemento siteMemento = getCurrentSite();
        if (siteMemento == null) {
            // if you don't have a site selected you have no roles.
            return null;
        }
        return windowController.getAppBusinessModel().getRolesForObjectAssetAction(actionName, siteMemento);
    }

    public Collection getRolesForObjectGroupAction(String actionName) {
        SiteMemento siteMemento = getCurrentSite();
        if (siteMemento == null) {
            // if you don't have a site selected you have no roles.
            return null;
        }
        return windowController.getAppBusinessModel().getRolesForObjectGroupAction(actionName, siteMemento);
    }

    /**
     * Returns a sensor only when exactly one role of the current site carries the link. Zero or
     * several matches give null, as does a null key or value.
     */
    public Sensor sensorWithLink(String key, String value) {
        if ((key == null) || (value == null)) {
            return null;
        }
        List list = sensorsWithLink(key, value);

        if (list.size() != 1) {
            return null;
        }

        return (Sensor) list.get(0);
    }

    /**
     * The test is value.equals(link), so a role whose link for key is null never matches. The
     * current site's roles are fetched through getRoles on each call.
     */
    public List sensorsWithLink(String key, String value) {
        if ((key == null) || (value == null)) {
            return Collections.EMPTY_LIST;
        }

        List list = new ArrayList();

        for (Iterator iterator = getRoles(getCurrentSite()).iterator();
                iterator.hasNext(); ) {
            Sensor sensor = (Sensor) iterator.next();
            String link = sensor.getLink(key);

            if (value.equals(link)) {
                list.add(sensor);
            }
        }

        return list;
    }

    public String getGroupPath(SiteMemento curentSite, Integer policyGroupID) {
        return windowController.getGroupPath(curentSite, policyGroupID);
    }

    /**
     * Despite its name, this only clears the tree-dirty status icon through the window controller.
     */
    public void clearStatusBar() {
        windowController.clearTreeDirtyStatusIcon();
    }

    /**
     * Each permission check below catches ServiceException and turns it into a dialog plus a false
     * result through handleAclCacheException. Callers therefore see only true or false, and the
     * tab is unblocked once if it was blocked.
     */
    public boolean isPermissionGranted(AclPermission permission, ManagedObject managedObject) {
        try {
            return getAppBusinessModel().isPermissionGranted(getCurrentSite(), permission, managedObject);
        } catch (ServiceException se) {        
            return handleAclCacheException(se);
        }
    }

    public boolean isPermissionGranted(AclPermission permission, SiteMemento site) {
        try {
            return getAppBusinessModel().isPermissionGrantedGlobal(site, permission);
        } catch (ServiceException se) {
            return handleAclCacheException(se);
        }
    }

    public boolean isPermissionGranted(AclPermission permission) {
        try {
            return getAppBusinessModel().isPermissionGrantedGlobal(getCurrentSite(), permission);
        } catch (ServiceException se) {
            return handleAclCacheException(se);
        }
    }

    public boolean isPermissionGranted(AclPermission permission, NetworkInterface nic) {
        try {
            return getAppBusinessModel().isPermissionGranted(getCurrentSite(), permission, nic);
        } catch (ServiceException se) {
            return handleAclCacheException(se);
        }
    }

    public boolean isPermissionGranted(AclPermission permission, Host host) {
        try {
            return getAppBusinessModel().isPermissionGranted(getCurrentSite(), permission, host);
        } catch (ServiceException se) {
            return handleAclCacheException(se);
        }
    }
    
    /**
     * The recursive check rethrows a PermissionSecurityException to the caller instead of showing
     * a dialog; any other service failure still becomes a dialog and false.
     */
    public boolean isPermissionGrantedRecursive(AclPermission permission, Integer groupId) throws PermissionSecurityException {
        try {
            return getAppBusinessModel().isPermissionGrantedRecursive(getCurrentSite(), permission, groupId);
        } catch (ServiceException se) {
            if (se instanceof PermissionSecurityException) {
                throw (PermissionSecurityException)se;
            }
            return handleAclCacheException(se);
        }      
        
    }
            
    /**
     * Uses the business model's restrictive check for the host instead of the ordinary host check
     * above; a service failure still yields false after a dialog.
     */
    public boolean isPermissionGrantedRestrictive(AclPermission permission, Host host){
        try{
            return getAppBusinessModel().isPermissionGrantedRestrictive(getCurrentSite(), permission, host);
        }catch(ServiceException se) {
            return handleAclCacheException(se);
        }
    }

    public boolean isPermissionGranted(AclPermission permission, Integer groupId) {
        try {
            return getAppBusinessModel().isPermissionGranted(getCurrentSite(), permission, groupId);
        } catch (ServiceException se) {
            return handleAclCacheException(se);
        }
    }

    /**
     * For a Group object, the inheritance-aware check is used, whereas the Integer groupId
     * overload above uses the plain check.
     */
    public boolean isPermissionGranted(AclPermission permission, Group group) {
        try {
            return getAppBusinessModel().isPermissionGrantedUsingInheritance(getCurrentSite(), permission, group);
        } catch (ServiceException se) {
            return handleAclCacheException(se);
        }
    }
    
    /**
     * Handles exceptions thrown from ACL cache operations.  This just gives
     * the user a nicer error message about not being able to determine
     * permissions and shows the cause of an underlying CacheException to the
     * user to let them know what is going on.
     * @param se The ServiceException that was thrown.
     * @return false if the permission could not be determined.
     */
    private boolean handleAclCacheException(ServiceException se) {
        // The wrapped cache failure's own cause is what gets shown, so the dialog reports the
        // underlying problem rather than the wrapper.
        if (se.getNestedException() instanceof CacheException) {
            CacheException ce = (CacheException) se.getNestedException();
            showError(ce.getCause());
        } else if (se instanceof UnknownGroupException) {
        	showError(I18n.getInstance().getI18n("TabController.PermissionError.UnknownGroup.Message"),
        			I18n.getInstance().getI18n("TabController.PermissionError.UnknownGroup.Title"),
        			se);
        } else {
        	showError(I18n.getInstance().getI18n("TabController.PermissionError.Message"),
        			I18n.getInstance().getI18n("TabController.PermissionError.Title"),
        			se);
        }
        // Every branch above goes through a showError overload, which releases one block level, so
        // each path also unblocks the tab once if it was blocked.
        return false;
    }

    /**
     * Retrieves the list of sensor types (<code>Sensor</code> objects) that are available at
     * the current site to perform the specified document type.
     *
     * @param docTypeMemento Indicates which document type to perform.
     * @return The list of sensor types that are available at the current site to perform the
     *  requested document type.
     */
    public List<Sensor> selectSensorTypes(DocumentTypeMemento docTypeMemento) {

        // contains, and therefore Sensor.equals, keeps each agent type only once while preserving
        // first-seen order. For example, versions of types A, A and B give the list [A, B].
        List<Sensor> sensors = new ArrayList<Sensor>();
        Iterator iterator = getAgentVersionsForDocument(getCurrentSite(), docTypeMemento).iterator();
        while (iterator.hasNext()) {
            AgentVersionAndMode agentVersion = (AgentVersionAndMode) iterator.next();
            if (!sensors.contains(agentVersion.getAgentType())) {
                sensors.add(agentVersion.getAgentType());
            }
        }

        return sensors;

    }

    /**
     * The dialog is skipped when PermissionUtil produces no text, but one block level is released
     * either way.
     */
    public void showAccessDenied(AclPermission... permission) {
        String text = PermissionUtil.getPermissioni18nStr(this, permission);
        if (text != null) {
            JOptionPaneMultiLine.showMessageDialog(getMainWindow(), I18n.getInstance().format("Permissions.AccessDenied", new Object[]{text}), I18n.getInstance().getI18n("Permissions.AccessDenied.Title"), JOptionPane.WARNING_MESSAGE, null);
        }
        unblockAsNeeded();
    }

    /**
     * Formats both the permission text and the caller's message into the AccessDeniedWithInfo
     * template and always releases one block level afterwards.
     */
    public void showAccessDeniedForceMessage(String message, AclPermission... permission) {
        String text = PermissionUtil.getPermissioni18nStr(this, message, permission);
        if (text != null) {
            JOptionPaneMultiLine.showMessageDialog(getMainWindow(), I18n.getInstance().format("Permissions.AccessDeniedWithInfo", new Object[]{text, message}), I18n.getInstance().getI18n("Permissions.AccessDenied.Title"), JOptionPane.WARNING_MESSAGE, null);
        }
        unblockAsNeeded();
    }
    
    public DocumentType getDocumentType(DocumentTypeMemento docTypeMemento) {
        return getRoleCache().getDocumentType(docTypeMemento);
    }

    /**
     * The role cache is looked up for the current site each time; document type lookups go through
     * it.
     */
    private RoleCache getRoleCache() {
        return getAppBusinessModel().getRoleCache(getCurrentSite());
    }

    /**
     * Exactly one permission that is global gets the standard message. Several permissions, or a
     * single non-global one, use the template that includes message. An empty array skips the
     * global test and also uses the template.
     */
    public void showAccessDenied(String message, AclPermission... permission) {
        //If this is only for global permissions, just show the standard message. This message can not
        //be overriden by a custom message, which is intended to provide more information for context specific logins.
        if (permission.length == 1 && permission[0].isGlobal()) {
            showAccessDenied(permission);
            return;
        }
        String text = PermissionUtil.getPermissioni18nStr(this, message, permission);
        if (text != null) {
            JOptionPaneMultiLine.showMessageDialog(getMainWindow(), I18n.getInstance().format("Permissions.AccessDeniedWithInfo", new Object[]{text, message}), I18n.getInstance().getI18n("Permissions.AccessDenied.Title"), JOptionPane.WARNING_MESSAGE, null);
        }
        unblockAsNeeded();
    }

    public void showWarningOnSiteGroupRead() {
        // Boolean.valueOf treats anything other than "true", ignoring case, as false. So the
        // dialog appears while the setting is unset, because of the "true" default, or still reads
        // true.
        Boolean value = Boolean.valueOf(getConfig("/iss/console/permissions/sitegroupreadwarning/@value", "true"));
        if (value) {
            JCheckBox box = new JCheckBox(I18n.getInstance().getI18n("Permissions.DoNotShowAgain"), false);
            // Three columns and four rows: 10-pixel margins around cell 1,1 for the label and cell
            // 1,3 for the checkbox, with a 10-pixel gap between them.
            double[][] sizes = new double[][]{{10, TableLayout.PREFERRED, 10},
                {10, TableLayout.PREFERRED, 10, TableLayout.PREFERRED}};
            TableLayout layout = new TableLayout(sizes);
            JPanel panel = new JPanel(layout);
            panel.add(new JLabel(I18n.getInstance().getI18n("Permissions.NoGroupViewMessage")), "1,1");
            panel.add(box, "1,3");
            Action helpAction = getHelpAction(getClass(), "Permissions.WarningDialog");
            StandardDialog standardDialog = StandardDialog.createOkHelp(getMainWindow(), panel, null, helpAction);
            standardDialog.setTitle(I18n.getInstance().getI18n("Permissions.NoGroupViewTitle"));
            // Document-modal blocks input only to windows that share the main window's top-level
            // ancestor, not to other top-level windows.
            standardDialog.setModalityType(Dialog.ModalityType.DOCUMENT_MODAL);
            if (standardDialog.showDialog() == StandardDialog.OK_OPTION) {
                // Ticking the box and pressing OK stores the negation of the box, "false", which
                // suppresses the dialog from then on. Cancelling or closing never changes the
                // setting.
                if (box.isSelected()) {
                    setConfig("/iss/console/permissions/sitegroupreadwarning/@value", String.valueOf(!box.isSelected()));
                }
            }
        }
    }

    public Collection getContentControllerFactories() {
        return windowController.getContentControllerFactories();
    }

    public WindowContext getWindowContext() {
        return windowController;
    }

    public AppContext getAppContext() {
        return windowController.getAppContext();
    }

    /**
     * Same as disableRootPane; the navigation methods use this pair of names.
     */
    public void disableTab() {
        disableRootPane();
    }

    public void enableTab() {        
        enableRootPane();
    }

    public boolean sessionTreeNeedResync(SiteMemento site) {
        return windowController.sessionTreeNeedResync(site);
    }

    public void setSessionTreeNeedResync(SiteMemento site, boolean value) {
        windowController.setSessionTreeNeedResync(site, value);
    }

    public FilterFactory getFilterFactory() {
        return windowController.getFilterFactory();
    }

    public BrowserPanel getBrowserPanel(boolean defaultPage) {
        return windowController.getBrowserPanel(defaultPage);
    }

    public void unparentBrowser() {
        windowController.unparentBrowser();
    }

    public ServerConfig getServerConfig(SiteMemento site) {
        return windowController.getAppBusinessModel().getServerConfig(site);
    }

    public List<SiteMemento> getSiteList() {
        return windowController.getSiteList();
    }

    public SystemComponent getDbInfo(SiteMemento site) {
        return windowController.getAppBusinessModel().getCachedDatabaseInfo(site);
    }
    
    /**
     * Messages go only to the active controller; controllers whose records sit in history do not
     * receive them.
     */
    public void onMessage(SiteMemento siteMemento, IssMessage message) {
        activeContent.onMessage(siteMemento, message);
    }
    
    public AsynchronousCoordinator getCoordinator() {
        return coordinator;
    }
    
    /**
     * Collects every pair of sensor type and action element for which that type declares the
     * action under the given target and context and its agent versions meet the minimum. With no
     * pairs, an error dialog is shown and null returned. With one pair, it is returned without
     * asking. With more, the user is prompted to choose among them.
     */
    public Pair getSelectedAction(String title, String actionKey, String actionTarget, String actionContext) 
        throws Exception {
        // get the list of agents interrogate the repository for all functions of the given namespace
        Collection sensorTypes = CommandAgentTypeResolver.getSensorTypesPresentInSite(this, null);
        // having each function from the repository, verify the call to the function is available (enabled)
        List<Pair> sensorTypeAndActionElements = new ArrayList<>();
        SensorVersionActionEnabler sensorVersionActionEnabler = new SensorVersionActionEnabler(actionKey);
        Iterator iterator = sensorTypes.iterator();
        while (iterator.hasNext()) {
            Sensor sensorType = (Sensor) iterator.next();
            List elements = getActionElements(sensorType, actionKey, actionTarget, actionContext);
            // The version check runs once per sensor type, and only when that type has matching
            // elements. Its result then admits or rejects all of that type's elements together.
            boolean isMinVersionRequirementMet = false;
            if (elements.size() > 0) {
                //... if one, check the sensor versions using the sensor connection
                isMinVersionRequirementMet = sensorVersionActionEnabler.canAgentVersionPerformAction(sensorType, this);
            }
            // having all the available, eligible command set ...
            Iterator elemIterator = elements.iterator();
            while (elemIterator.hasNext()) {
                if (isMinVersionRequirementMet) {
                    //... convert each actionDetail into Action for action menu
                    Element element = (Element) elemIterator.next();
                    sensorTypeAndActionElements.add(new Pair(sensorType, element));
                } else {
                    // The iterator is still advanced when the version check failed; without this
                    // call the loop would never end.
                    elemIterator.next();
                }
            }
        }

        if (sensorTypeAndActionElements.size() == 0) {
            String errorMessage = I18n.getInstance().getI18n("GenericGroupAction.noAvailableAgentTypes");
            JOptionPaneMultiLine.showMessageDialog(getMainWindow(), errorMessage, title, JOptionPane.ERROR_MESSAGE);
            return null;
        } else if (sensorTypeAndActionElements.size() == 1) {
            return sensorTypeAndActionElements.iterator().next();            
        }
        return CommandAgentTypeResolver.promptUserForActionToPerform(title, this, sensorTypeAndActionElements);
        
    }

    /**
     * Maps the Subject or Object context and the target name onto a fixed path template. For
     * example, context "Object" and target "Host" select the Object/Host action path. Combinations
     * not listed leave actionContext unchanged, and it is then passed on itself as the expression,
     * together with actionKey in an Object array.
     */
    public List getActionElements(Sensor sensorType, String actionKey, String actionTarget, String actionContext) {
        if ("Subject".equals(actionContext)) {
            if ("Group".equals(actionTarget)) {
                actionContext = "/st:SensorType/st:Actions/st:Subject/st:Group/st:Action[@Name=''{0}'']";
            } else if ("Sensor".equals(actionTarget)) {
                actionContext = "/st:SensorType/st:Actions/st:Subject/st:Sensor/st:Action[@Name=''{0}'']";
            }
        } else if ("Object".equals(actionContext)) {
            if ("Group".equals(actionTarget)) {
                actionContext = "/st:SensorType/st:Actions/st:Object/st:Group/st:Action[@Name=''{0}'']";
            } else if ("Host".equals(actionTarget)) {
                actionContext = "/st:SensorType/st:Actions/st:Object/st:Host/st:Action[@Name=''{0}'']";
            } else if ("Event".equals(actionTarget)) {
                actionContext = "/st:SensorType/st:Actions/st:Object/st:Event/st:Action[@Name=''{0}'']";
            }
        }
        
        return sensorType.selectNodes(actionContext, new Object[]{actionKey});
    }
    
    /**
     * Returns the element only when exactly one matches; none or several give null.
     */
    public Element getActionElement(Sensor sensorType, String actionKey, String actionTarget, String actionContext) {
        List actions = getActionElements(sensorType, actionKey, actionTarget, actionContext);
        if (actions.size() != 1) {
            return null;
        } else {
            return (Element)actions.get(0);
        }
    }
    
    public Integer getUniqueTabId() {
        return uniqueTabId;
    }

    public String getUniqueQueryId() {
        return null;
    }

    public TabContext getTabContext() {
        return this;
    }

    public ObservanceColumn getObservanceColumn( final String databaseColumnName ) throws Exception {
        List<ObservanceColumn> columns = getObservanceColumns();
        return ObservanceColumn.getObservanceColumn( columns, databaseColumnName );
    }    
    /**
     * Reads the site's analysis cache without reloading and lets any failure propagate to the
     * caller, unlike getAnalysisCache, which shows the error and returns null.
     */
    public List<ObservanceColumn> getObservanceColumns() throws Exception {
        SiteMemento siteMemento = getCurrentSite();
            AnalysisCache analysisCache = getAppBusinessModel().getAnalysisCache(siteMemento, false);
            return analysisCache.getObservanceColumns();        
    }
    
    /**
     * Returns null when no site is selected. Any failure while fetching is shown to the user and
     * also yields null.
     */
    public AnalysisCache getAnalysisCache(boolean reload) {
        try {
            SiteMemento currentSite = getCurrentSite();
            if (currentSite == null) {
                return null;
            } else {
                return getAppBusinessModel().getAnalysisCache(currentSite, reload);
            }
        } catch (Exception e) {
            showError(e);
            return null;
        }
    }

    /**
     * Same pattern as getAnalysisCache: null with no current site, and an error dialog plus null
     * on failure.
     */
    public RegisteredAgentsCache getRegisteredAgentsCache(boolean reload) {
        try {
            SiteMemento currentSite = getCurrentSite();
            if (currentSite == null) {
                return null;
            } else {
                return getAppBusinessModel().getRegisteredAgentsCache(currentSite, reload);
            }
        } catch (Exception e) {
            showError(e);
            return null;
        }
    }
    
    /**
     * Updates the menus only when the site's registered agents cache exists and reports enabled
     * for 32 with this user's preferences. Any failure is both shown and logged, and the menus are
     * left unchanged.
     */
    public void initializeAdsController(SiteMemento siteMemento) {
        try {
            RegisteredAgentsCache cache = getAppBusinessModel().getRegisteredAgentsCache(siteMemento, false);
            UserPreferences userPreferences = getAppBusinessModel().getUser(siteMemento).getUserPreferences(getCmlRepository(siteMemento));
            if (cache != null && cache.isEnabled(32, userPreferences)) {
                windowController.updateMenusWithAdsController();
            }            
        } catch (Exception e) {
            showError(e);
            log.error("Unable to initialize Ads Controller", e);
        }
        
    }
}
