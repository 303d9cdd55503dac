package net.talvomex.rssp.console;

import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.InputEvent;
import java.io.File;
import java.io.IOException;
import java.util.Collections;
import java.util.List;

import javax.swing.Action;
import javax.swing.ActionMap;
import javax.swing.Icon;
import javax.swing.InputMap;
import javax.swing.JComponent;
import javax.swing.JMenu;
import javax.swing.JSeparator;
import javax.swing.JTable;
import javax.swing.KeyStroke;
import javax.swing.SwingUtilities;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.event.TreeSelectionEvent;
import javax.swing.event.TreeSelectionListener;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;

import net.talvomex.gui.ActionEnabler;
import net.talvomex.gui.BlockableWindow;
import net.talvomex.gui.EnablingAction;
import net.talvomex.gui.grid.GridTable;
import net.talvomex.gui.grid.GridTableModel;
import net.talvomex.gui.table.EnhancedTable;
import net.talvomex.gui.table.SelectableTableColumnListener;
import net.talvomex.gui.table.SelectableTableColumnModel;
import net.talvomex.gui.table.export.ExportAction;
import net.talvomex.gui.table.filter.AbstractFilterUI;
import net.talvomex.gui.table.filter.FilterAction;
import net.talvomex.gui.table.filter.FilterEditorLoader;
import net.talvomex.gui.table.filter.FilterGridTable;
import net.talvomex.gui.table.filter.FilterGridTableFactory;
import net.talvomex.gui.table.filter.FilterModel;
import net.talvomex.gui.table.filter.FilterModelListener;
import net.talvomex.gui.table.filter.FilterTable;
import net.talvomex.gui.table.filter.FilterTableFactory;
import net.talvomex.gui.table.filter.FilterTreeTable;
import net.talvomex.jms.IssMessage;
import net.talvomex.rssp.console.customActions.CustomAction;
import net.talvomex.rssp.console.customActions.CustomActionElement;
import net.talvomex.rssp.console.customActions.CustomActionsElement;
import net.talvomex.rssp.console.customActions.CustomActionsStrategy;
import net.talvomex.rssp.console.customActions.ManageCustomAction;
import net.talvomex.rssp.console.grouping.RegisteredAgentsCache;
import net.talvomex.rssp.console.grouping.SiteActionEnabler;
import net.talvomex.rssp.console.grouping.SiteMemento;
import net.talvomex.rssp.console.history.NavigationObject;
import net.talvomex.rssp.console.renderers.RowHighlightCellRenderer;
import net.talvomex.rssp.console.renderers.RowHighlightDateCellRenderer;
import net.talvomex.rssp.entity.ImageManager;
import net.talvomex.rssp.security.acl.AclPermission;

import org.apache.log4j.Logger;

/**
 * The abstract base class for all controllers, implementing some useful methods, but containing abstract methods that
 * each new controller must implement. As all controllers will be subclasses of this, this is where all common
 * behaviour is located.
 */

public abstract class ContentController extends MessageHandlerBase {

    /**
     * Log4j reference.
     */

    private static final Logger log = Logger.getLogger(ContentController.class);

    /**
     * The context of the application tab containing this view.
     */

    protected TabContext context;

    /**
     * The name of the content controller factory used to create this content controller.
     */

    private String factoryName;

    /**
     * The title of this view.
     */

    protected String title;

    /**
     * The icon for this view.
     */

    protected Icon icon;

    /**
     * Constructor of common functionality.
     * 
     * @param _factoryName
     *            the id of the content controller factory which is creating this controller
     * @param _context
     *            the context of the application tab containing this view
     */

    protected ContentController(String _factoryName, TabContext _context) {
        factoryName = _factoryName;
        context = _context;
    }

    /**
     * Get the single panel view.
     * 
     * @return the view which this controller maintains
     */

    public abstract JComponent getView();

    /**
     * Returns the component to request focus to when tab switched. By default, uses the view panel.
     * 
     * @return the component to focus on.
     */
    public Component getFocusableComponent() {
        return getView();
    }

    /**
     * A reference to the content controller factory id/name.
     * 
     * @return the factory name
     */

    public String getFactoryName() {
        return factoryName;
    }

    /**
     * Gets an internationalised I18n text string.
     * 
     * @param resourceKey
     *            the key used for the I18n resource
     * @return a String containing the internationalised value of the resource denoted by resourceKey
     */
    public String getI18nString(String resourceKey) {
        return I18n.getInstance().getI18n(resourceKey);
    }

    /**
     * Get the topic for context sensitive help.
     * 
     * @return the help topic String, or null if no factory is known for this controller.
     */
    public String getHelpTopic() {
        final ContentControllerFactory controllerFactory = context.getContentControllerFactory(getFactoryName());
        return controllerFactory != null ? controllerFactory.getHelpTopic() : null;
    }

    /**
     * Refreshes the view. Each controller class must implement this in a manner that is appropriate to them.
     */
    public abstract void refresh();

    /**
     * Refresh the view for the given NavigationObject. By default simply calls refresh().
     * 
     * @param navObject
     *            the added NavigationObject
     */
    public void refresh(final NavigationObject navObject) {
        refresh();
    }

    /**
     * Clear all data in this view, resetting it to a virgin state.
     */
    public void clear() {
    }

    /**
     * Allow controllers to opt out of having updateStatusBar called automatically when client/group changes. If false
     * is returned, updateStatusBar must be called when the view is being constructed
     * 
     * @return boolean true if updateStatusBar should be called automatically when the group is changed
     */
    public boolean updateOnGroupChange() {
        return true;
    }

    /**
     * Allow controllers to add their view specific actions to the action menu.
     * 
     * @param actionMenu
     *            the action menu to which the action may be added
     * @return true if the action menu action was added, false otherwise
     */
    public boolean populateActionMenu(final JMenu actionMenu) {
        return false;
    }

    /**
     * Adds a separator to the menu unless it is empty or already ends with one.
     */
    protected void addSeparator(final JMenu menu) {
        final int count = menu.getPopupMenu().getComponentCount();
        if (count > 0 && !(menu.getPopupMenu().getComponent(count - 1) instanceof JSeparator)) {
            menu.addSeparator();
        }
    }

    /**
     * Tells whether agents of the role type are registered and enabled at the current site.
     */
    protected boolean isRoleTypeEnabled(final int roleId) {
        final RegisteredAgentsCache agentsCache = context.getRegisteredAgentsCache(false);
        return agentsCache != null && agentsCache.isEnabled(roleId, context);
    }

    /**
     * Loads the view's custom actions from the configuration and puts them, with the action that
     * manages them, in the action map: each under its name, the manage action under
     * ManageCustomAction.MANAGE_CUSTOM_ACTION_KEY.
     */
    public static void createCustomActions(final ActionMap actionMap, final CustomActionsStrategy strategy,
            final CustomActionsElement customActionsElement) {
        strategy.getContext().loadConfigElement(customActionsElement);
        putCustomActions(actionMap, strategy, customActionsElement);
    }

    /**
     * Saves the edited custom actions of the view in the configuration and puts them in the
     * action map in place of the former ones.
     */
    public static void updateCustomActions(final ActionMap actionMap, final CustomActionsStrategy strategy,
            final CustomActionsElement customActionsElement) {
        strategy.getContext().setConfigObject(customActionsElement.getKey(), customActionsElement);
        putCustomActions(actionMap, strategy, customActionsElement);
    }

    private static void putCustomActions(final ActionMap actionMap, final CustomActionsStrategy strategy,
            final CustomActionsElement customActionsElement) {
        for (final CustomActionElement actionElement : customActionsElement.getActionsList()) {
            actionMap.put(actionElement.getName(), new CustomAction(actionElement, strategy));
        }
        actionMap.put(ManageCustomAction.MANAGE_CUSTOM_ACTION_KEY, new ManageCustomAction(strategy, customActionsElement));
    }

    /**
     * Gets representation of current view for history management.
     * 
     * @return a data structure used for returning to this view
     */
    public abstract NavigationObject getCurrentViewOnScreen();

    /**
     * Configures this views' state as described when this view was the current view on screen. Used when restoring
     * history.
     * 
     * @param navObject
     *            a data structure used for configuring this view.
     */
    public abstract void setViewStateFrom(final NavigationObject navObject);

    /**
     * Creates a Gridtable with renderers and listeners set.
     * 
     * @param context
     *            suppliers the listeners with the context of the application
     * @param tableModel
     *            a grid table model
     * @return a table with listeners and renderers
     * @see #decorateGridTable(TabContext, GridTable)
     */
    public static GridTable createGridTable(final TabContext context, final GridTableModel tableModel) {
        // The two boolean flags are passed as they stand to GridTable; decorateGridTable then adds
        // the menu action aliases, renderers and table settings.
        final GridTable table = new GridTable(tableModel, true, true);
        decorateGridTable(context, table);

        return table;
    }

    /**
     * Applies renderers and listeners to a GridTable.
     * 
     * @param context
     *            supplied to the listeners to obtain context of the application
     * @param table
     *            a grid table
     */
    public static void decorateGridTable(final TabContext context, final GridTable table) {
        // update tree actions
        table.getActionMap().put("iss.menu.view.addRemoveColumns", table.getActionMap().get("addRemoveColumn"));
        // These entries alias the table's own actions under the menu keys, so menu items bound to
        // those keys run the grid's actions. If the grid has no action under the source key, the
        // alias maps to null.
        table.getActionMap().put("iss.menu.view.groupBy", table.getActionMap().get("GroupByAction"));
        table.getActionMap().put("iss.menu.view.clearGroupings", table.getActionMap().get("ResetGroupsAction"));

        // Tree selection changes alter which actions apply, so the enable rules are re-evaluated
        // on every change, including intermediate ones.
        table.getTree().getSelectionModel().addTreeSelectionListener(new TreeSelectionListener() {
            public void valueChanged(final TreeSelectionEvent e) {
                context.evaluateActionEnableRules();
            }
        });

        // Renderers are assigned to the columns present at this moment; columns added later keep
        // their own renderers.
        setColumnRenderers(table);
        // Grid lines and font size come from configuration last, so they apply to the fully set up
        // table.
        updateTable(table, context);
    }

    /**
     * Creates a filter tree table that keeps its views in the given view directory.
     * 
     * @param context
     *            suppliers the listeners with the context of the application
     * @param viewDirectory
     *            a filter tree table that saves filter related info into this directory.
     * @param factory
     *            a filter tree table model factory
     * @param filterUIList
     *            the filters that can be applied to the table
     * @return a FilterTreeTable
     */
    public static FilterTreeTable createFilterTreeTable(final TabContext context, final File viewDirectory,
                                                        final FilterTableFactory factory,
                                                        final java.util.List<AbstractFilterUI> filterUIList) {
        final FilterTreeTable table = new FilterTreeTable(factory, viewDirectory);
        // A null filter list is treated as empty. Filters are added at positions 0..n-1 in list
        // order.
        for (int i = 0; filterUIList != null && i < filterUIList.size(); ++i) {
            table.addFilterUI(i, filterUIList.get(i));
        }
        // A requested filter change saves the current view to history before the filter is
        // applied, so navigating back restores the earlier filter. filterChanged needs no action
        // for this table.
        table.addListener(new FilterModelListener() {
            public void filterChangeRequested(final FilterModel model) {
                context.saveCurrentViewToHistory();
            }

            public void filterChanged(final FilterModel model) {
            }
        });

        // Column changes are saved to history in the same way, before the change takes effect.
        table.addListener(new SelectableTableColumnListener() {
            public void columnChangeRequested() {
                context.saveCurrentViewToHistory();
            }
        });

        // set up actions for filter views here to make it easier
        final EnablingAction sortAction = (EnablingAction)table.getActionMap().get("sort");
        // A new FilterAction is created rather than taken from the action map, so its enabling can
        // be tied to table.canFilter().
        final FilterAction filterAction = new FilterAction(table);
        filterAction.addActionEnabler(new ActionEnabler() {
            public boolean shouldEnable() {
                return table.canFilter();
            }
        });

        final EnablingAction addRemoveColumnsAction = (EnablingAction)table.getActionMap()
                                                                            .get("addRemoveColumn");
        final EnablingAction loadViewAction = (EnablingAction)table.getActionMap().get("loadView");
        final EnablingAction saveViewAction = (EnablingAction)table.getActionMap().get("saveView");
        final EnablingAction clearFilters = (EnablingAction)table.getActionMap().get("clearFilters");

        // Each table action is re-registered under its menu key. A cast above fails with
        // ClassCastException if the stored action is not an EnablingAction; a missing action is
        // stored as null.
        table.getActionMap().put("iss.menu.view.sort", sortAction);
        table.getActionMap().put("iss.menu.view.filter", filterAction);
        table.getActionMap().put("iss.menu.view.addRemoveColumns", addRemoveColumnsAction);
        table.getActionMap().put("iss.menu.view.loadView", loadViewAction);
        table.getActionMap().put("iss.menu.view.saveView", saveViewAction);
        table.getActionMap().put("iss.menu.view.clearFilters", clearFilters);

        // The selection listener and table settings go on the inner JTable, not the filter
        // wrapper.
        addSelectionListener(table.getTable(), context);

        // No column renderers are set for the tree variant; the flat and grid variants call
        // setColumnRenderers.
        updateTable(table.getTable(), context);

        return table;
    }

    /**
     * Creates a filter table that keeps its views in the given view directory.
     * 
     * @param context
     *            suppliers the listeners with the context of the application
     * @param viewDirectory
     *            a filter tree table that saves filter related info into this directory.
     * @param tableModel
     *            the tables model
     * @param filterUIList
     *            the filters that can be applied to the table
     * @return a FilterTable
     */
    public static FilterTable createFilterTable(final TabContext context, final File viewDirectory,
                                                final AbstractTableModel tableModel,
                                                final java.util.List<AbstractFilterUI> filterUIList) {
        // Set up the same way as the filter tree table, with RowHighlightCellRenderer also
        // assigned to every column.
        final FilterTable table = new FilterTable(tableModel, viewDirectory);

        for (int i = 0; filterUIList != null && i < filterUIList.size(); ++i) {
            table.addFilterUI(i, filterUIList.get(i));
        }

        table.addListener(new FilterModelListener() {
            public void filterChangeRequested(final FilterModel model) {
                context.saveCurrentViewToHistory();
            }

            public void filterChanged(final FilterModel model) {
            }
        });

        table.addListener(new SelectableTableColumnListener() {
            public void columnChangeRequested() {
                context.saveCurrentViewToHistory();
            }
        });

        // set up actions for filter views here to make it easier
        final EnablingAction sortAction = (EnablingAction)table.getActionMap().get("sort");
        final FilterAction filterAction = new FilterAction(table);
        filterAction.addActionEnabler(new ActionEnabler() {
            public boolean shouldEnable() {
                return table.canFilter();
            }
        });

        final EnablingAction addRemoveColumnsAction = (EnablingAction)table.getActionMap()
                                                                            .get("addRemoveColumn");
        final EnablingAction loadViewAction = (EnablingAction)table.getActionMap().get("loadView");
        final EnablingAction saveViewAction = (EnablingAction)table.getActionMap().get("saveView");
        final EnablingAction clearFilters = (EnablingAction)table.getActionMap().get("clearFilters");

        table.getActionMap().put("iss.menu.view.sort", sortAction);
        table.getActionMap().put("iss.menu.view.filter", filterAction);
        table.getActionMap().put("iss.menu.view.addRemoveColumns", addRemoveColumnsAction);
        table.getActionMap().put("iss.menu.view.loadView", loadViewAction);
        table.getActionMap().put("iss.menu.view.saveView", saveViewAction);
        table.getActionMap().put("iss.menu.view.clearFilters", clearFilters);

        addSelectionListener(table.getTable(), context);
        // setColumnRenderers covers all columns, hidden ones included, so columns shown later also
        // use the highlight renderer.
        setColumnRenderers(table);
        updateTable(table.getTable(), context);

        return table;
    }

    /**
     * Creates a filter grid table that keeps its views in the given view directory. The table model is wrapped in a
     * grid table factory.
     * 
     * @param context
     *            suppliers the listeners with the context of the application
     * @param viewDirectory
     *            a filter table that saves filter related info into this directory.
     * @param tableModel
     *            the tables model
     * @param filterLoader
     *            loads filter editor ui
     * @param filterUIList
     *            the filters that can be applied to the table
     * @return a FilterGridTable
     */
    public static FilterGridTable createFilterGridTable(final TabContext context, final File viewDirectory,
                                                        final AbstractTableModel tableModel,
                                                        final FilterEditorLoader filterLoader,
                                                        final java.util.List<AbstractFilterUI> filterUIList) {
        // The model is wrapped in a FilterGridTableFactory so the grid table builds its own model
        // from it. The editor loader is set before any filter UI is added.
        final FilterGridTable table = new FilterGridTable(new FilterGridTableFactory(tableModel), viewDirectory);
        table.setFilterEditorLoader(filterLoader);

        for (int i = 0; filterUIList != null && i < filterUIList.size(); ++i) {
            table.addFilterUI(i, filterUIList.get(i));
        }

        table.addListener(new FilterModelListener() {
            public void filterChangeRequested(final FilterModel model) {
                context.saveCurrentViewToHistory();
            }

            public void filterChanged(final FilterModel model) {
                // The header is repainted after each filter change, which keeps the header's
                // display current. Unlike the other filter tables, no column listener is
                // registered here.
                table.getTable().getTableHeader().repaint();
            }
        });

        // set up actions for filter views here to make it easier
        final EnablingAction sortAction = (EnablingAction)table.getActionMap().get("sort");
        final FilterAction filterAction = new FilterAction(table);
        filterAction.addActionEnabler(new ActionEnabler() {
            public boolean shouldEnable() {
                return table.canFilter();
            }
        });

        final EnablingAction addRemoveColumnsAction = (EnablingAction)table.getActionMap()
                                                                            .get("addRemoveColumn");
        final EnablingAction loadViewAction = (EnablingAction)table.getActionMap().get("loadView");
        final EnablingAction saveViewAction = (EnablingAction)table.getActionMap().get("saveView");
        final EnablingAction clearFilters = (EnablingAction)table.getActionMap().get("clearFilters");

        table.getActionMap().put("iss.menu.view.sort", sortAction);
        table.getActionMap().put("iss.menu.view.filter", filterAction);
        table.getActionMap().put("iss.menu.view.addRemoveColumns", addRemoveColumnsAction);
        table.getActionMap().put("iss.menu.view.loadView", loadViewAction);
        table.getActionMap().put("iss.menu.view.saveView", saveViewAction);
        table.getActionMap().put("iss.menu.view.clearFilters", clearFilters);

        addSelectionListener(table.getTable(), context);
        // Renderers go on the inner grid table, whose column model is used directly.
        setColumnRenderers(table.getGridTable());
        updateTable(table.getTable(), context);

        return table;
    }

    /**
     * Adds an ExportAction to an EnhancedTable. The exported data will be that which appears on screen.
     * 
     * @param table
     *            a table whose data will be exported
     * @param context
     *            the applications context. Used for obtaining the help action for the export.
     * @return an ExportAction representing the exported data.
     */

    public ExportAction addExportAction(final EnhancedTable table, final TabContext context) {
        // Uses the default export key, the localized default name, and no permission check.
        return addExportAction(table, context, I18n.getInstance().getI18n("iss.menu.view.export"),
                               "iss.menu.view.export", null);
    }

    /**
     * Adds an ExportAction to an EnhancedTable. The exported data will be that which appears on screen.
     * 
     * @param table
     *            a table whose data will be exported
     * @param context
     *            the applications context. Used for obtaining the help action for the export.
     * @param name
     *            the name of the action, perhaps I18nised
     * @param actionKey
     *            the key used to identify the action in an ActionMap
     * @param permission
     *            the necessary permission to perform the export or null if no security is required. The user must have
     *            this permission granted for the export to proceed.
     * @return an ExportAction representing the exported data.
     */

    public ExportAction addExportAction(final EnhancedTable table, final TabContext context, final String name,
                                        final String actionKey, final AclPermission permission) {
        // The help action is resolved with the runtime subclass, so help for an export points at
        // the concrete view.
        final ExportAction action = new ExportAction(name, table,
                                                     context.getHelpAction(getClass(), "iss.menu.view.export"));
        return updateExportAction(action, table, actionKey, permission);
    }

    /**
     * Registers a blocking, permission checked wrapper of the given export action on the table, together with its
     * keyboard shortcut.
     * @param action the action to be updated
     * @param table a table whose data will be exported
     * @param actionKey the key used to identify the action in an ActionMap
     * @param permission the necessary permission to perform the export or null if no security is required. The user must have
     *            this permission granted for the export to proceed.
     * @return an ExportAction representing the exported data.
     */
    public ExportAction updateExportAction(final ExportAction action, final EnhancedTable table, final String actionKey,
                                           final AclPermission permission) {
        // Only the HTML, XML and PDF exporters are removed; every other exporter on the action
        // stays available.
        action.removeExporter(".html");
        action.removeExporter(".xml");
        action.removeExporter(".pdf");

        // The returned value is the original action, but the wrapper is what gets registered on
        // the table. Calls on the returned object bypass the permission check and window blocking.
        final BlockableWindowAppAction exportAction = new BlockableWindowAppAction((String)action.getValue(Action.NAME),
                                                                                   context.getWindowContext()) {
            @Override
            protected void actionPerformed(final TabContext activeTabContext, final ActionEvent e) {
                // The export runs in a later event-dispatch task, so it starts after the current
                // event has been handled.
                SwingUtilities.invokeLater(new Runnable() {
                    public void run() {
                        // A null permission means no check. A denied permission shows the
                        // access-denied message, and the export does not run and the window is not
                        // blocked.
                        if (permission != null) {
                            if (!activeTabContext.isPermissionGranted(permission)) {
                                activeTabContext.showAccessDenied(permission);
                                return;
                            }
                        }
                        final BlockableWindow parent = activeTabContext.getBlockableWindow();

                        // The root pane is disabled during the export, and the finally block
                        // re-enables it even if the export throws.
                        try {
                            parent.disableRootPane();
                            action.actionPerformed(e);
                        } finally {
                            parent.enableRootPane();
                        }
                    }
                });
            }
        };
        // Export is enabled only when the table has at least one row, so an empty table can't be
        // exported.
        exportAction.addActionEnabler(new ActionEnabler() {
            public boolean shouldEnable() {
                return table.getRowCount() > 0;
            }
        });

        exportAction.putValue(Action.LONG_DESCRIPTION,
                              I18n.getInstance().getI18n("iss.menu.view.export.description"));
        exportAction.putValue(Action.SHORT_DESCRIPTION,
                              I18n.getInstance().getI18n("iss.menu.view.export.description"));
        exportAction.putValue(Action.SMALL_ICON, ImageManager.getInstance().getSmallIcon(ImageManager.ICON_EXPORT));
        // Two enablers are added: the row-count one and the site one. Their combination is decided
        // by EnablingAction.
        exportAction.addActionEnabler(new SiteActionEnabler(context.getWindowContext(), true));

        table.getActionMap().put(actionKey, exportAction);
        // Bound with WHEN_ANCESTOR_OF_FOCUSED_COMPONENT, so the shortcut also works when a child
        // of the table has focus.
        final InputMap im = table.getInputMap(JTable.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT);
        // The shortcut key is Ctrl plus the first character of the localized key-stroke string. An
        // empty resource string throws StringIndexOutOfBoundsException.
        im.put(KeyStroke.getKeyStroke(I18n.getInstance().getI18n("ExportAction.Export.getKeyStroke").charAt(0),
                                      InputEvent.CTRL_MASK), actionKey);

        return action;
    }

    /**
     * Adds listeners that call evaluateActionEnableRules when a selection changes.
     * 
     * @param table
     *            the table whose selection is observed
     * @param context
     *            the context whose action enable rules are evaluated.
     */
    public static void addSelectionListener(final JTable table, final TabContext context) {
        table.getSelectionModel().addListSelectionListener(new ListSelectionListener() {
            public void valueChanged(final ListSelectionEvent e) {
                // Rules are evaluated only once a selection settles, not on each intermediate step
                // while a drag or range selection is still adjusting.
                if (!e.getValueIsAdjusting()) {
                    context.evaluateActionEnableRules();
                }
            }
        });
    }

    /**
     * Restore view from the configured default view file, falling back to factory-default.xml.
     * 
     * @param table
     *            the table whose view will be restored
     * @param configConstant
     *            the configuration constant for retrieving the name of the factory-default file.
     */
    public void restoreCurrentView(final FilterTable table, final String configConstant) {
        final File view = table.getViewDirectory();
        // When the configuration key is absent, the file name defaults to factory-default.xml,
        // resolved inside the table's view directory.
        final String defaultFilename = context.getConfig(configConstant, "factory-default.xml");
        final File viewFile = new File(view, defaultFilename);
        table.loadState(viewFile);
    }

    /**
     * Attempts to save the current view. If there is no writable current view it calls the save view action.
     * 
     * @param table
     *            the table whose view will be saved
     */
    public void saveCurrentView(final FilterTable table) {
        try {
            final File currentView = table.getCurrentView();
            // The current view is overwritten only if it exists as a regular file and is writable.
            // Otherwise the save-view action runs, with the table as the event source.
            if (currentView != null && currentView.isFile() && currentView.canWrite()) {
                table.saveState(currentView);
            } else {
                final Action saveViewAction = table.getActionMap().get("saveView");
                saveViewAction.actionPerformed(new ActionEvent(table, 0, "save"));
            }
        } catch (final IOException ioe) {
            // A failed save is logged and not rethrown, so callers are not told the save failed.
            log.warn("Couldn't save view.", ioe);
        }
    }

    /**
     * Creates a filter table that keeps its views in the given view directory.
     * 
     * @param context
     *            suppliers the listeners with the context of the application
     * @param viewDirectory
     *            a filter tree table that saves filter related info into this directory.
     * @param tableModel
     *            the tables model
     * @param filterLoader
     *            the strategy for loading filter editor UIs
     * @return a FilterTable
     */
    public static FilterTable createFilterTable(final TabContext context, final File viewDirectory,
                                                final AbstractTableModel tableModel,
                                                final FilterEditorLoader filterLoader) {
        // Delegates with an empty filter list, then sets the loader after the table is already set
        // up.
        final FilterTable table = createFilterTable(context, viewDirectory, tableModel,
                                                    Collections.EMPTY_LIST);
        table.setFilterEditorLoader(filterLoader);
        return table;
    }

    /**
     * Updates basic table property settings, derived from context.getConfig for configuration of the gridlines and font
     * size.
     *
     * @param table
     *            the table to configure
     * @param context
     *            the context from which configuration options can be obtained.
     */
    public static void updateTable(final JTable table, final TabContext context) {
        // Boolean.parseBoolean returns false for a missing or unrecognized value, so grid lines
        // are hidden unless the setting is exactly "true", ignoring case.
        final boolean showGridLines = Boolean.parseBoolean(context.getConfig("/iss/console/base/tables/gridlines"
                + "/@show"));
        final String configColor = context.getConfig("/iss/console/base/tables/gridlines/@color");
        final String fontSize = context.getConfig("/iss/console/base/tables/@fontSize");
        updateTable(table, showGridLines, configColor, fontSize);
    }


    /**
     * Updates basic table property settings, derived from context.getConfig for configuration of the gridlines and font
     * size.
     *
     * @param table
     *            the table to configure
     * @param context
     *            the context from which configuration options can be obtained.
     */
    public static void updateTable(final JTable table, final WindowContext context) {
        // Reads the same three settings as the TabContext overload, but from a window-level
        // context.
        final boolean showGridLines = Boolean.parseBoolean(context.getConfig("/iss/console/base" +
                "/tables/gridlines/@show"));
        final String configColor = context.getConfig("/iss/console/base/tables/gridlines/@color");
        final String fontSize = context.getConfig("/iss/console/base/tables/@fontSize");
        updateTable(table, showGridLines, configColor, fontSize);
    }

    private static void updateTable(final JTable table, final boolean showGridLines, final String configColor,
                                    final String fontSize) {
        if (showGridLines) {
            // When grid lines are on but no colour is configured, the table's current grid
            // settings are left unchanged.
            if (configColor != null && !configColor.equals("")) {
                table.setIntercellSpacing(new Dimension(1, 1));
                table.setShowGrid(true);
                // The colour is a decimal integer taken as 0xRRGGBB, so "255" gives pure blue. A
                // non-numeric value throws NumberFormatException here, which is not caught.
                table.setGridColor(new Color(Integer.parseInt(configColor)));
            }
        } else {
            table.setIntercellSpacing(new Dimension(0, 0));
            table.setShowGrid(false);
        }

        try {
            // A missing or non-numeric font size throws NumberFormatException, which is ignored
            // below, so the current font is kept.
            final Integer size = Integer.parseInt(fontSize);
            setFont(table, size);
        } catch (NumberFormatException e) {
            // do nothing if the font size can't be interpreted
        }
    }

    /**
     * Iterates through all the columns and updates any DateCell renderers for the new date time formats.
     *
     * @param table
     *            the table to configure
     */
    public static void updateDateTableCellRenderers(final JTable table) {
        final TableColumnModel colModel = table.getColumnModel();
        for (int i = 0; i < colModel.getColumnCount(); i++) {
            final TableColumn col = colModel.getColumn(i);
            // Only columns currently in the column model are visited; renderers of other types are
            // untouched.
            if (col.getCellRenderer() instanceof RowHighlightDateCellRenderer) {
                ((RowHighlightDateCellRenderer)col.getCellRenderer()).updateRenderer();
            }
        }
    }

    private static void setColumnRenderers(final GridTable table) {
        // One renderer instance is shared by every column.
        final RowHighlightCellRenderer renderer = new RowHighlightCellRenderer();
        final TableColumnModel model = table.getColumnModel();
        final int columnCount = model.getColumnCount();
        for (int i = 0; i < columnCount; ++i) {
            model.getColumn(i).setCellRenderer(renderer);
        }
    }

    private static void setColumnRenderers(final FilterTable table) {
        final RowHighlightCellRenderer renderer = new RowHighlightCellRenderer();
        // getAllColumCount includes hidden columns. getColumn(i) must therefore index across every
        // column, hidden ones included, for this loop to stay in bounds.
        final int columnCount = table.getColumnModel().getAllColumCount();

        final SelectableTableColumnModel model
                = table.getColumnModel();
        for (int i = 0; i < columnCount; ++i) {
            model.getColumn(i).setCellRenderer(renderer);
        }
    }

    /**
     * Update the table font to contain the given fontSize. Also adjusts the table rowHeight to reflect the changed
     * font size.
     *
     * @param table
     *            the table to update
     * @param fontSize
     *            the fontSize to apply to the table in points
     */
    private static void setFont(final JTable table, final Integer fontSize) {
        // With no font on the table, the font is taken from the nearest ancestor that has one. If
        // there is no parent, or no ancestor has a font, a NullPointerException is thrown.
        Font oldFont = table.getFont();
        if (oldFont == null) {
            Container fontSource = table.getParent();
            while (fontSource.getFont() == null) {
                fontSource = fontSource.getParent();
            }
            oldFont = fontSource.getFont();
        }
        final Font newFont = oldFont.deriveFont(fontSize.floatValue());
        // The new font and row height are applied only when the table has its own font; a font
        // derived from an ancestor is computed but never applied.
        if (table.getFont() != null) {
            final int oldFontSize = table.getFont().getSize();
            final int oldRowHeight = table.getRowHeight();
            table.setFont(newFont);
            // The row height changes by the same amount as the font size. For example, row height
            // 16 with font size 12 becomes row height 18 at size 14.
            table.setRowHeight(oldRowHeight + newFont.getSize() - oldFontSize);
            table.getTableHeader().setFont(newFont);
        }

    }

    /**
     * Populates the specified toolbar with view specific actions. To implement a custom toolbar, override this
     * operation.
     * 
     * @param viewSpecificToolbar
     *            the ViewToolBar to which the view specific actions are to be added.
     */
    public void populateToolbar(final ViewToolBar viewSpecificToolbar) {
    }

    /**
     * Disposes any resources in use.
     */
    public void dispose() {
    }

    /**
     * Callback invoked when a Configuration has changed. All views that handle configuration changes must override this
     * as appropriate.
     * 
     * @param key
     *            the lookup key used for obtaining the object from the configuration.
     */
    public void configChanged(final String key) {
    }

    /**
     * Updates the status bar. By default the status bar is cleared; views that need to show status must override this
     * operation.
     */
    public void updateStatusBar() {
        // Without an override, switching to this view leaves an empty status bar.
        context.getStatusBar().clear();
    }

    /**
     * Allow controllers to veto navigation by returning false.
     * 
     * @param navObject
     *            the NavigationObject representing the current view on screen.
     * @return whether to continue the navigate operation
     */
    public boolean shouldNavigate(final NavigationObject navObject) {
        return true;
    }

    /**
     * Activates the view. This is invoked whenever this view is brought forward.
     */
    public void activate() {
    }

    /**
     * Returns the title of this view.
     * 
     * @return the title of this view as needed for tree, menu, viewTabbedPane etc
     */
    public String getTitle() {
        // An explicitly set title takes precedence; otherwise the factory's title is used, or null
        // if no factory is registered under this name.
        if (title == null) {
            final ContentControllerFactory factory = context.getContentControllerFactory(getFactoryName());
            if (factory != null) {
                return factory.getViewTitle();
            }
        }
        return title;
    }

    /**
     * Returns the icon for this view.
     * 
     * @return the Icon for this view as needed for tree, menu, viewTabbedPane etc
     */
    public Icon getIcon() {
        // Same fallback as getTitle: the explicit icon first, then the factory icon, then null.
        if (icon == null) {
            final ContentControllerFactory factory = context.getContentControllerFactory(getFactoryName());
            if (factory != null) {
                return factory.getViewIcon();
            }
        }
        return icon;
    }

    /**
     * Save any changes currently being made upon disconnect from the server. Does nothing by default.
     * 
     * @param transaction
     *            the command to invoke upon completion.
     */
    public void saveChangesOnDisconnect(final AsynchronousTransaction transaction) {
    }

    /**
     * Returns the site and client group memento. Defaults to null for views that do not know anything about server
     * communication
     * 
     * @return the server and client group with which this view is linked
     */
    public SiteMemento getCurrentSite() {
        return null;
    }

    /**
     * Sets the site and client group memento. This only applies to those views that know specifically about a site and
     * client group. Does nothing by default.
     * 
     * @param siteMemento
     *            the server and client group with which this view is linked
     */
    public void setCurrentSite(final SiteMemento siteMemento) {
    }

    /**
     * Checks whether the user is authenticated at the specified site.
     * 
     * @param siteMemento
     *            the site and client group memento with which this view is linked
     * @return true if authenticated, otherwise false
     */
    public boolean isAuthenticated(final SiteMemento siteMemento) {
        return context.getAppBusinessModel().isAuthenticated(siteMemento);
    }

    /**
     * No-op.
     * 
     * @param siteMemento
     *            a memento representing the RSSP site
     * @param message
     *            a message to be processed
     */
    @Override
    protected void passMessage(final SiteMemento siteMemento, final IssMessage message) {
    }

    /**
     * Gets the TabContext that this view belongs to.
     * 
     * @return the context of the host tab
     */
    public TabContext getContext() {
        return context;
    }

    /**
     * Returns whether or not the task being carried out in this view is cancelable.
     *
     * @return if the action is cancelable
     */
    public boolean isCancelable() {
        return false;
    }

    /**
     * Cancels any action currently in progress in this view.
     */
    public void cancel() {
    }

    /**
     * Whether or not the tab should be closed too when the action is cancelled.
     *
     * @return if the tab should be closed
     */
    public boolean closeTabWhenCancelled() {
        return false;
    }

    /**
     * Check if content controller should block.
     *
     * @return if the contentcontroller should block.
     */
    public boolean shouldBlock() {
        // Reflects the tab's window state, not anything this controller owns.
        return context.getBlockableWindow().isBlocked();
    }
}
