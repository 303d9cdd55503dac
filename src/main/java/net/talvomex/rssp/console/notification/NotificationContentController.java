/*
 * Runs the console's notification tab. It owns a NotificationPanel built from the tab context's
 * notification manager and health-status manager, and passes refresh, view-state and action-menu
 * requests on to it. Incoming site messages add, update or remove table rows, and health updates
 * redraw the table. Deleting a notification checks the MANAGE_HEALTH permission for its site,
 * calls that site's remote broker, then removes it from the local manager and the panel. The
 * selected notification feeds the property sheet, the focused-context label and the site and agent
 * lookups.
 */
package net.talvomex.rssp.console.notification;

import java.text.MessageFormat;
import java.util.Arrays;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

import javax.swing.JComponent;
import javax.swing.JMenu;

import net.talvomex.jms.IssMessage;
import net.talvomex.rssp.console.ContentController;
import net.talvomex.rssp.console.FocusedContext;
import net.talvomex.rssp.console.I18n;
import net.talvomex.rssp.console.TabContext;
import net.talvomex.rssp.console.ViewToolBar;
import net.talvomex.rssp.console.agent.AgentContentController;
import net.talvomex.rssp.console.commandjob.CommandJobPropertySheetNavObject;
import net.talvomex.rssp.console.commandjob.contexts.AgentCommandJobContext;
import net.talvomex.rssp.console.grouping.SiteMemento;
import net.talvomex.rssp.console.health.ComponentHealthStatusManager;
import net.talvomex.rssp.console.history.NavigationObject;
import net.talvomex.rssp.console.properties.PropertyContainerController;
import net.talvomex.rssp.entity.AbstractAgentNotification;
import net.talvomex.rssp.entity.Sensor;
import net.talvomex.rssp.entity.SensorInfo;
import net.talvomex.rssp.entity.SiteNotification;
import net.talvomex.rssp.entity.SiteNotificationMessage;
import net.talvomex.rssp.entity.health.ComponentHealthStatusUpdate;
import net.talvomex.rssp.remote.interfaces.ServiceException;
import net.talvomex.rssp.remote.interfaces.SiteNotificationBroker;
import net.talvomex.rssp.security.PermissionUtil;
import net.talvomex.rssp.utils.GridTablePersistence;

import org.apache.log4j.Logger;

public class NotificationContentController extends ContentController implements PropertyContainerController {
    /**
     * Key under which NotificationPanel.createActions registers the delete action in the table's
     * action map; the menu, the toolbar, the popup and the Delete keystroke all look it up by this
     * string.
     */
    public static final String DELETE_NOTIFICATION_KEY = "iss.notification.deleteNotification";
    
    public static final String CONFIGURE_NOTIFICATIONS_KEY = "iss.notification.configureNotifications";
    
    private ConsoleNotificationManager notificationManager;
    private ComponentHealthStatusManager componentHealthStatusManager;
    private NotificationPanel notificationPanel;
    private Logger logger = Logger.getLogger(getClass());

    public void activate() {
    	super.activate();
    	// The status-bar notification label stays disabled while this tab is showing, so it is
    	// switched off on every activation.
    	context.getStatusBar().getNotificationLabel().disableNotification();
    }
    
    public NotificationContentController(String name, TabContext context) {
        super(name, context);
        // Disabled here as well, so the label is off from construction onward and not only after a
        // later activate.
        context.getStatusBar().getNotificationLabel().disableNotification();
        notificationManager = context.getAppBusinessModel().getConsoleNotificationManager();
        componentHealthStatusManager = context.getAppBusinessModel().getComponentHealthStatusManager();
        // The panel is built last because its constructor reads controller.getContext() and uses
        // both managers right away to load rows and saved layout.
        notificationPanel = new NotificationPanel(this, notificationManager, componentHealthStatusManager);
    }

    public void refresh() {
        notificationPanel.refresh();
    }

    public void refreshHealthStatus() {
        notificationPanel.refreshHealthStatus();
    }

    public NavigationObject getCurrentViewOnScreen() {
        // The two-argument navigation object marks its state for restoring, so going back in
        // history brings back this table layout.
        GridTablePersistence.GridTableState state = notificationPanel.getTableState();
        return new NotificationNavigationObject(getFactoryName(), state);
    }

    public void setViewStateFrom(NavigationObject obj) {
        NotificationNavigationObject nav = (NotificationNavigationObject)obj;
        // Navigation objects made by the factory carry no state and answer false here, so a fresh
        // visit keeps the layout the panel loaded from disk.
        if (nav.shouldRestoreState())
            notificationPanel.setTableState(nav.getState());
    }

    public void dispose() {
        // The panel saves its layout and last-view time first, then the label recounts active
        // notifications, and only then is the base controller disposed.
        notificationPanel.dispose();
        context.getStatusBar().getNotificationLabel().updateActiveNotificationCount();
        super.dispose();
    }

    public JComponent getView() {
        return notificationPanel.getView();
    }

    public boolean populateActionMenu(JMenu actionMenu) {
        // Each action comes from the table's action map filled by NotificationPanel.createActions;
        // "iss.menu.object.open" is registered there under the same literal key.
        actionMenu.add(notificationPanel.getActionMap().get(DELETE_NOTIFICATION_KEY));
        actionMenu.add(notificationPanel.getActionMap().get("iss.menu.object.open"));
        actionMenu.add(notificationPanel.getActionMap().get(CONFIGURE_NOTIFICATIONS_KEY));
        return true;
    }

    public void populateToolbar(ViewToolBar viewSpecificToolbar) {
        viewSpecificToolbar.addSeparator();
        // In the toolbar, configure comes before delete, which is the reverse of the action menu.
        viewSpecificToolbar.add(context, notificationPanel.getActionMap().get(CONFIGURE_NOTIFICATIONS_KEY));
        viewSpecificToolbar.add(context, notificationPanel.getActionMap().get(DELETE_NOTIFICATION_KEY));
    }

    public void onMessage(SiteMemento siteMemento, IssMessage message) {
        super.onMessage(siteMemento, message);
        // Only notification messages of type new or delete change rows; any other notification
        // message type is ignored here. The health-status check below is separate and does not
        // depend on this branch.
        if (SiteNotificationMessage.isNotificationMessage(message)) {
            SiteNotification notification = (SiteNotification)message.getPayload();
            if (isNewNotificationMessage(message))
                notificationPanel.updateNotification(notification);
            else if (isDeleteNotificaitonMessage(message))
                notificationPanel.removeNotification(notification);
        }
        if (message instanceof ComponentHealthStatusUpdate)
            refreshHealthStatus();
    }

    private boolean isNewNotificationMessage(IssMessage message) {
        // This is an exact, case-sensitive match on the message type string.
        return message.getType().equals("newNotificationMessage");
    }

    private boolean isDeleteNotificaitonMessage(IssMessage message) {
        return message.getType().equals("deleteNotificationMessage");
    }

    /**
     * Returns the first element of the panel's selection list, so with several rows or a group row
     * selected only one notification comes back; returns null when nothing is selected.
     */
    public SiteNotification getSingleSelectedNotification() {
        List selectedNotifications = notificationPanel.getSelectedNotifications();
        if(selectedNotifications.size() > 0)
            return (SiteNotification)selectedNotifications.get(0);
        return null;
    }

    /**
     * Linear search by site name; returns null when no memento has that site.
     */
    private SiteMemento getSiteMemento(List<SiteMemento> mementos, String sitename) {
        for(SiteMemento memento: mementos) {
            if (memento.getSite().equals(sitename))
                return memento;
        }
        return null;
    }

    public int getSelectedRowCount() {
        return notificationPanel.getSelectedRowCount();
    }

    public boolean isBranchSelected() {
        return notificationPanel.isBranchSelected();
    }

    /**
     * Notifications whose site is missing from the site list are skipped without notice. If
     * permission is denied, a message is shown and the loop moves on. Otherwise the remote delete
     * runs first, so the local manager and table drop the row only if the site accepted it. A
     * ServiceException is logged and leaves that notification listed.
     */
    public void deleteSelectedNotifications() {
        Iterator iterator = notificationPanel.getSelectedNotifications().iterator();
        // Fetched once and searched again for each selected notification.
        List<SiteMemento> mementos = context.getAppBusinessModel().getSiteList();
        while(iterator.hasNext()) {
            SiteNotification notification = (SiteNotification)iterator.next();
            SiteMemento memento = getSiteMemento(mementos, notification.getSite());
            if (memento != null) {
                if (! getContext().isPermissionGranted(PermissionUtil.MANAGE_HEALTH, memento)) {
                    getContext().showAccessDeniedForceMessage(I18n.getInstance().getI18n("iss.notification.site") +
                            " " + memento.getSite(), PermissionUtil.MANAGE_HEALTH);
                    continue;
                }
                try {
                    SiteNotificationBroker broker = (SiteNotificationBroker)context.getAppBusinessModel().
                            getRemoteObject(SiteNotificationBroker.class, memento);
                    broker.deleteNotification(notification);
                    notificationManager.removeNotification(notification);
                    notificationPanel.removeNotification(notification);
                }
                catch(ServiceException e) {
                    logger.error("Error deleting notfication: " + notification.getNotificationTitle() 
                            + " from site: " + notification.getSite(), e);
                }
            }
        }
    }

    /**
     * Only an agent notification yields property-sheet entries. These are the agent's nav objects
     * for its single SensorInfo plus a command-job entry. With no selection, a non-agent
     * notification or any exception, the result is an empty list.
     */
    public List getPropertySheetNavObjects() {
        SiteNotification siteNotification = getSingleSelectedNotification();
        if (siteNotification instanceof AbstractAgentNotification) {
            SensorInfo sensorInfo = ((AbstractAgentNotification)siteNotification).getAppliesToObject();
            List propertySheetElements = sensorInfo.getPropertySheetElements();
            try {
                List navObjects = AgentContentController.createNavObjects(Arrays.asList(new SensorInfo[] {sensorInfo}) ,
                        propertySheetElements, "navClass", getFactoryName());
                List selectedSensorInfo = Arrays.asList(new SensorInfo[] {sensorInfo});
                navObjects.add(new CommandJobPropertySheetNavObject(getFactoryName(), null, selectedSensorInfo, 
                        new AgentCommandJobContext(selectedSensorInfo), null));
                return navObjects;
            }
            catch(Exception e) {
                logger.error(e);
            }
        }
        return Collections.emptyList();
    }

    /**
     * Matches the first selected notification's site against the tab context's site list; returns
     * null when no memento matches.
     */
    public SiteMemento getSelectedSiteMemento() {
        SiteNotification siteNotification = getSingleSelectedNotification();
        String desiredSite = siteNotification.getSite();
        for(SiteMemento memento : context.getSiteList()) {
            if (memento.getSite().equals(desiredSite))
                return memento;
        }
        return null;
    }

    public SensorInfo getSelectedAgent() {
        SiteNotification siteNotification = getSingleSelectedNotification();
        if (siteNotification != null) {
            // Returns the applies-to object only when it is a SensorInfo, so non-agent
            // notifications give null.
            Object o = siteNotification.getAppliesToObject();
            if (o instanceof SensorInfo)
                return (SensorInfo)o;
        }
        return null;
    }
    
    public FocusedContext getFocusedContext() {
    	// Both strings are empty when the selection has no agent.
    	return new FocusedContext(getFocusedObjectName(), getFocusedObjectTypeName());
    }
    
    public void markAsOpenedCurrentSelection() {
    	SiteNotification notification = getSingleSelectedNotification();
    	// Passes highlight=false to the table model. That highlight flag is what
    	// NotificationDateCellRenderer reads to bold a row's dates.
    	notificationPanel.updateNotification(false, notification);
    }
    
    private String getFocusedObjectName() {
    	SensorInfo sensor = getSelectedAgent();
    	if (sensor == null)
    		return new String();
    	
        // The localized pattern receives the sensor name as {0} and the best host name as {1}. For
        // a pattern such as "{0} ({1})", sensor "s1" on host "h1" yields "s1 (h1)".
        String MSG_FORMAT = I18n.getInstance().getI18n("iss.properties.singleagent.format");
        return MessageFormat.format(MSG_FORMAT, sensor.getSensorName(), sensor.getBestHostName());    	    	
    }

    private String getFocusedObjectTypeName() {
    	SensorInfo sensor = getSelectedAgent();
    	if (sensor == null)
    		return new String();
    	
    	// The sensor's role is cast to Sensor, and its toString is used as the type name.
    	Sensor agentType = (Sensor)sensor.getRole();
    	return agentType.toString();
    }

}
