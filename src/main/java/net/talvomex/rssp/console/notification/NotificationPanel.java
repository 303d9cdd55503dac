/*
 * Builds and owns the notification grid: a NotificationTableModel wrapped in a GridTableModel and
 * GridTable, shown under a grouping panel. On construction it loads the table layout from a file
 * in a configurable console directory. Dispose saves that layout along with the new last-view
 * time. The table's action map holds the open, delete, refresh and configure actions, which the
 * controller, the popup and the Delete key fetch by key. Selected rows become notifications by
 * dropping ancestor paths, then expanding each remaining row into its model rows.
 */
package net.talvomex.rssp.console.notification;

import java.awt.BorderLayout;
import java.awt.event.KeyEvent;
import java.io.File;
import java.io.IOException;
import java.util.Date;
import java.util.LinkedList;
import java.util.List;

import javax.swing.ActionMap;
import javax.swing.BorderFactory;
import javax.swing.InputMap;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JTable;
import javax.swing.KeyStroke;
import javax.swing.event.PopupMenuEvent;
import javax.swing.event.PopupMenuListener;
import javax.swing.tree.TreePath;

import net.talvomex.gui.BorderlessScrollPane;
import net.talvomex.gui.grid.GenericTreeTable;
import net.talvomex.gui.grid.GridGroupingPanel;
import net.talvomex.gui.grid.GridTable;
import net.talvomex.gui.grid.GridTableModel;
import net.talvomex.gui.style.ShadowBorder;
import net.talvomex.rssp.console.ConsoleOptionsAction;
import net.talvomex.rssp.console.ContentController;
import net.talvomex.rssp.console.I18n;
import net.talvomex.rssp.console.NotificationConfigForm;
import net.talvomex.rssp.console.TabContext;
import net.talvomex.rssp.console.health.ComponentHealthStatusManager;
import net.talvomex.rssp.console.renderers.RelativeDateTableCellRenderer;
import net.talvomex.rssp.entity.SiteNotification;
import net.talvomex.rssp.utils.GridTablePersistence;

import org.apache.log4j.Logger;

public class NotificationPanel implements PopupMenuListener {
	/**
	 * File name of the saved layout inside the configured notification directory.
	 */
	private final static String SAVE_FILENAME = "default.xml";
    private NotificationTableModel notificationTableModel;
    private ConsoleNotificationManager consoleNotificationManager;
    private ComponentHealthStatusManager componentHealthStatusManager;
    private TabContext context;
    /**
     * Package-visible back-reference to the controller that creates this panel.
     */
    NotificationContentController controller;
    private GridTable gridTable;
    private GridTableModel gridModel;
    private JPanel notificationPanel;
    private File saveFile;
    private Logger logger = Logger.getLogger(getClass());

    public NotificationPanel(NotificationContentController controller, 
            ConsoleNotificationManager notificationManager, ComponentHealthStatusManager componentHealthStatusManager) {
        this.controller = controller;
        this.componentHealthStatusManager = componentHealthStatusManager;
        consoleNotificationManager = notificationManager;
        context = controller.getContext();
        // The directory comes from the config key, defaulting to "config/notification" under the
        // console directory, and is created when missing.
        File navDir = new File(context.getConsoleDirectory(), context.getConfig("/iss/console/notifications/view/@directory", "config/notification"));
        if (! navDir.exists()) navDir.mkdirs();
        saveFile = new File(navDir, SAVE_FILENAME);  
        // The model receives the manager's last-view time; dispose moves that time to the moment
        // the panel closes.
        notificationTableModel = new NotificationTableModel(getLastClosedTime(), componentHealthStatusManager); 
        gridModel = new GridTableModel(notificationTableModel);
        gridTable = ContentController.createGridTable(context, gridModel);   
        // The rows are loaded before actions, renderers and saved layout are applied. Grouping on
        // the time columns is switched off after loadState, so it has the final say for those two
        // columns.
        refresh();
        createActions(controller);
        initColumns(gridModel);
        initGroupRenderers(gridTable);
        loadState();
        preventGroupingOnTime(gridTable);
        buildUI();
        gridTable.addPopupMenuListener(this);
        // A double-click runs whatever action sits under the open key in the table's action map.
        gridTable.setDoubleClickActionKey("iss.menu.object.open");
    }

    private Date getLastClosedTime() {
       return consoleNotificationManager.getLastViewTime();
    }

    protected JTable getTable() {
        return gridTable;
    }

    private void buildUI() {
        GridGroupingPanel gridGroupingPanel = new GridGroupingPanel(gridModel);
        notificationPanel = new JPanel(new BorderLayout(5, 5));
        notificationPanel.add(gridGroupingPanel, "North");
        BorderlessScrollPane gridScrollPane = new BorderlessScrollPane(gridTable);
        gridScrollPane.setBorder(
                BorderFactory.createCompoundBorder(
                        BorderFactory.createEmptyBorder(4, 4, 4, 4),
                        new ShadowBorder()));
        notificationPanel.add(gridScrollPane, "Center");
    }

    private void createActions(NotificationContentController controller) {
        getActionMap().put("iss.menu.view.refresh", new RefreshNotificationAction());
        getActionMap().put("iss.menu.object.open", new OpenNotificationAction(controller));
        getActionMap().put(NotificationContentController.CONFIGURE_NOTIFICATIONS_KEY, 
                new ConsoleOptionsAction(context.getWindowContext(), NotificationConfigForm.class));
        getActionMap().put(NotificationContentController.DELETE_NOTIFICATION_KEY, 
                new DeleteNotificationAction(NotificationContentController.DELETE_NOTIFICATION_KEY, controller));

        // The Delete key works whenever focus is inside the table and maps to the delete action
        // registered just above.
        InputMap im =gridTable.getInputMap(JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT);
        im.put(KeyStroke.getKeyStroke(KeyEvent.VK_DELETE, 0, false), NotificationContentController.DELETE_NOTIFICATION_KEY);
        // The table's built-in expand and collapse actions are exposed under the menu keys the
        // popup looks up.
        gridTable.getActionMap().put("iss.menu.action.expandAll", gridTable.getActionMap().get("ExpandAction"));
        gridTable.getActionMap().put("iss.menu.action.collapseAll", gridTable.getActionMap().get("CollapseAction"));
    }

    private void initGroupRenderers(GridTable table) {
        // Group rows for these four columns are drawn with the column's own cell renderer.
        table.enableRenderGroupByColumnRenderer(notificationTableModel.getAppliesToIndex(), true);
        table.enableRenderGroupByColumnRenderer(notificationTableModel.getTypeIndex(), true);
        table.enableRenderGroupByColumnRenderer(notificationTableModel.getSeverityIndex(), true);
        table.enableRenderGroupByColumnRenderer(notificationTableModel.getHealthStatusIndex(), true);
    }

    private void initColumns(GridTableModel model) {
        NotificationCellRenderer renderer = new NotificationCellRenderer();
        NotificationSensorCellRenderer sensorRenderer = new NotificationSensorCellRenderer();
        String timeFormat = I18n.getInstance().getI18n("CommandSchedule.TimeFormat");
        RelativeDateTableCellRenderer relativeDateRenderer = 
            new RelativeDateTableCellRenderer(timeFormat, context.getCurrentTimeZone());
        model.convertModelIndexToTableColumn(notificationTableModel.getNotificationIndex()).setCellRenderer(renderer);
        model.convertModelIndexToTableColumn(notificationTableModel.getTypeIndex()).setCellRenderer(renderer);
        model.convertModelIndexToTableColumn(notificationTableModel.getSeverityIndex()).setCellRenderer(new NotificationSeverityCellRenderer());
        model.convertModelIndexToTableColumn(notificationTableModel.getInitialTimeIndex()).setCellRenderer(
               new NotificationDateCellRenderer(context, relativeDateRenderer));
        model.convertModelIndexToTableColumn(notificationTableModel.getLastTimeIndex()).setCellRenderer(
               new NotificationDateCellRenderer(context, relativeDateRenderer));
        model.convertModelIndexToTableColumn(notificationTableModel.getAppliesToIndex()).setCellRenderer(sensorRenderer);
        model.convertModelIndexToTableColumn(notificationTableModel.getSiteIndex()).setCellRenderer(renderer);
        model.convertModelIndexToTableColumn(notificationTableModel.getHealthStatusIndex()).setCellRenderer(new HealthStatusCellRenderer()); 
        // The type column keeps its renderer but is hidden from display, while still having group
        // rendering enabled above.
        model.removeColumnFromDisplay(notificationTableModel.getTypeIndex());
    }

    private void preventGroupingOnTime(GridTable table) {
        table.setGroupable(notificationTableModel.getInitialTimeIndex(), false);
        table.setGroupable(notificationTableModel.getLastTimeIndex(), false);
    }

    public void configChanged(String key) {
        // Only gridline visibility, gridline colour and font size changes restyle the table; other
        // config keys are ignored.
        if (key.equals("/iss/console/base/tables/gridlines/@show") ||
                key.equals("/iss/console/base/tables/gridlines/@color") ||
                key.equals("/iss/console/base/tables/@fontSize")) {
            ContentController.updateTable(gridTable, context);
        }
    }

    public void refresh() {
        // Group expansion is captured before the rows are replaced and reapplied afterward, so
        // open groups stay open across a refresh.
        GenericTreeTable.ExpansionMemento expansionMemento = gridTable.getTableMemento();
        notificationTableModel.setModel(consoleNotificationManager.getAllNotifications());
        gridTable.setTableMemento(expansionMemento);
    }

    public void refreshHealthStatus() {
        GenericTreeTable.ExpansionMemento expansionMemento = gridTable.getTableMemento();
        // The data is unchanged; the event just makes the health-status column redraw, with
        // expansion preserved the same way.
        notificationTableModel.fireTableDataChanged();
        gridTable.setTableMemento(expansionMemento);        
    }

    protected JComponent getView() {
        return notificationPanel;
    }

    /** Drops every selected path that has another selected path below it. */
    protected List<TreePath> eliminateParentNodes(TreePath[] paths) {
         List<TreePath> reducedPaths = new LinkedList<TreePath>(); 
         if (paths != null) {
            for(int parent = 0; parent < paths.length; parent++) {
                boolean isParent = false;
                for(int child = 0; child < paths.length ; child++) {
                    // The identity test on the last node stops a path from counting as its own
                    // ancestor. Example: with group G and leaf L under it both selected, G is
                    // dropped and only L remains, so G's other leaves are not returned. With null
                    // input the result is an empty list.
                    if (paths[parent].getLastPathComponent() != paths[child].getLastPathComponent()) {
                        if (paths[parent].isDescendant(paths[child])) {
                            isParent = true;
                            break;
                        }
                    }
                }
                if (! isParent) {
                    reducedPaths.add(paths[parent]);
                }
            }
        }
        return reducedPaths;
    }

    public void updateNotification(boolean highlight, SiteNotification notification) {
        notificationTableModel.updateNotification(highlight, notification);
    }

    public List<SiteNotification> getSelectedNotifications() {
        // Selected table rows are turned into tree paths so parent and child selections can be
        // reduced.
        int[] selectedRows = gridTable.getSelectedRows();
        TreePath[] paths = null;
        if (selectedRows != null) {
            paths = new TreePath[selectedRows.length];
            for (int i = 0; i < selectedRows.length; i++) {
                paths[i] = gridTable.getTree().getPathForRow(selectedRows[i]);
            }
        }
        List<TreePath> reducedPathList = eliminateParentNodes(paths);
        List<SiteNotification> notifications = new LinkedList<SiteNotification>();
        for(TreePath path : reducedPathList)
            getNotifications(path, notifications);
        return notifications;
    }

    protected void getNotifications(TreePath path, List<SiteNotification> notifications) {
        int visualRowIndex = gridTable.getTree().getRowForPath(path);
        // Every model row index returned is added, which is how a selected group row yields more
        // than one notification.
        int [] modelRowIndices = gridTable.getModelRow(visualRowIndex);
        for(int modelRowIndex : modelRowIndices)        
            notifications.add(notificationTableModel.getSiteNotification(modelRowIndex));
    }

    public int getSelectedRowCount() {
        // Counts selected tree rows, group rows included; no selection gives 0.
        int [] selectedRows = gridTable.getTree().getSelectionRows();
        if (selectedRows == null)
            return 0;
        return selectedRows.length;
    }

    public boolean isBranchSelected() {
        TreePath[] paths = gridTable.getTree().getSelectionPaths();
        if (paths != null) {
            for(TreePath path : paths) {
                // Returns true as soon as any selected path is a group node of the grid model.
                if (gridModel.isGroupNode(path))
                    return true;
            }
        }
        return false;
    }

    protected GridTablePersistence.GridTableState getTableState() {
        return GridTablePersistence.getState(gridTable);
    }

    protected void setTableState(GridTablePersistence.GridTableState state) {
        GridTablePersistence.setState(state, gridTable);
    }

    protected void updateNotification(SiteNotification notification) {
        notificationTableModel.updateNotification(notification);
    }

    protected void removeNotification(SiteNotification notification) {
        notificationTableModel.removeNotification(notification);
    }

    protected ActionMap getActionMap() {
        return gridTable.getActionMap();
    }
    
	protected void loadState() {
		GridTablePersistence.loadState(gridTable, saveFile);
	}

	public void dispose() {
		try {
			// If saving the layout throws, setLastView is skipped, so the last-view time stays at
			// its previous value.
			GridTablePersistence.saveState(gridTable, saveFile);
			consoleNotificationManager.setLastView(new Date());
		} catch (IOException e) {
			logger.error("Error in persisting the NotificationPanel last notification time.", e);
		}
	}
	
    public void popupMenuWillBecomeInvisible(PopupMenuEvent e) {}

    public void popupMenuCanceled(PopupMenuEvent e) {}

    /**
     * The popup is rebuilt every time it opens: delete, open, a separator, then expand all and
     * collapse all. The casts rely on createActions having registered those exact action classes.
     */
    public void popupMenuWillBecomeVisible(PopupMenuEvent e) {
        JPopupMenu menu = (JPopupMenu)e.getSource();
        menu.removeAll();
        
        DeleteNotificationAction deleteAction = (DeleteNotificationAction)getActionMap().get(NotificationContentController.DELETE_NOTIFICATION_KEY);
        menu.add(deleteAction);
        
        OpenNotificationAction openAction = (OpenNotificationAction)getActionMap().get("iss.menu.object.open");
        menu.add(openAction);
        
        menu.addSeparator();
        
        menu.add(getActionMap().get("iss.menu.action.expandAll"));
        menu.add(getActionMap().get("iss.menu.action.collapseAll"));
        context.showActionDescriptionsFor(menu);
    }

}
