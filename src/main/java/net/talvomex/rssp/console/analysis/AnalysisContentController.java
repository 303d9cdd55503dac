/*
 * Runs the analysis tab. It builds a grid table with a grouping gutter, toolbar, title panel and
 * filter panel, registers the menu and popup actions in the view's action map, and switches
 * between the grid card and a watermark message card depending on the selected managed object. The
 * current PersistenceView is the shared state. refresh runs the query through executeAsynchronous,
 * then populateModel and updateView push the result into the table, and grouping, sorting, hidden
 * columns, widths and tree state are restored afterwards. Navigation objects snapshot the view and
 * can serialize the results to a temp file, so history can replay them without a new query.
 * Selection helpers turn selected rows into filters and argument values for navigation and custom
 * actions.
 */
package net.talvomex.rssp.console.analysis;

import foxtrot.Task;
import foxtrot.Worker;

import java.awt.BorderLayout;
import java.awt.CardLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.SystemColor;
import java.awt.event.ActionEvent;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.math.BigDecimal;
import java.net.InetAddress;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;

import javax.swing.Action;
import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.InputMap;
import javax.swing.JComponent;
import javax.swing.JMenu;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JToolBar;
import javax.swing.KeyStroke;
import javax.swing.event.PopupMenuEvent;
import javax.swing.event.PopupMenuListener;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;
import javax.swing.tree.TreePath;

import net.talvomex.gui.BorderlessScrollPane;
import net.talvomex.gui.EnablingAction;
import net.talvomex.gui.JOptionPaneMultiLine;
import net.talvomex.gui.StandardDialog;
import net.talvomex.gui.bugfixes.NonLeakingJMenu;
import net.talvomex.gui.grid.DelegateToggableComparator;
import net.talvomex.gui.grid.GenericTreeTableModel;
import net.talvomex.gui.grid.GridGroupingListener;
import net.talvomex.gui.grid.GridGroupingPanel;
import net.talvomex.gui.grid.GridTableModel;
import net.talvomex.gui.grid.SortableTableColumn;
import net.talvomex.gui.search.QuickSearch;
import net.talvomex.gui.style.WatermarkMessagePanel;
import net.talvomex.gui.table.SelectableTableColumnModel;
import net.talvomex.gui.table.SelectionTrackable;
import net.talvomex.gui.tree.TreeState;
import net.talvomex.jms.IssMessage;
import net.talvomex.rssp.console.AppMenuBar;
import net.talvomex.rssp.console.AsynchronousCall;
import net.talvomex.rssp.console.AsynchronousTransaction;
import net.talvomex.rssp.console.BlockableTabAppAction;
import net.talvomex.rssp.console.CancelTabAction;
import net.talvomex.rssp.console.CellSelection;
import net.talvomex.rssp.console.ContentController;
import net.talvomex.rssp.console.I18n;
import net.talvomex.rssp.console.MessageConsumer;
import net.talvomex.rssp.console.RightHandContentController;
import net.talvomex.rssp.console.SiteProtectorRepository;
import net.talvomex.rssp.console.TabContext;
import net.talvomex.rssp.console.TableConfigForm;
import net.talvomex.rssp.console.ads.ADSEntityInfoActionFactory;
import net.talvomex.rssp.console.ads.ADSEventDetailsAction;
import net.talvomex.rssp.console.analysis.filters.ClientFilterBuilderStrategy;
import net.talvomex.rssp.console.analysis.filters.ExcludeGridFilterAction;
import net.talvomex.rssp.console.analysis.filters.Factory;
import net.talvomex.rssp.console.analysis.filters.FilterEditorPanel;
import net.talvomex.rssp.console.analysis.filters.GridFilterAction;
import net.talvomex.rssp.console.analysis.filters.IncludeGridFilterAction;
import net.talvomex.rssp.console.analysis.report.AnalysisReportAction;
import net.talvomex.rssp.console.analysis.report.ScheduleAnalysisReportAction;
import net.talvomex.rssp.console.command.analysis.QuarantineCommandAction;
import net.talvomex.rssp.console.customActions.CustomActionElement;
import net.talvomex.rssp.console.customActions.CustomActionsElement;
import net.talvomex.rssp.console.customActions.CustomActionsStrategy;
import net.talvomex.rssp.console.grouping.GenericTreeController;
import net.talvomex.rssp.console.grouping.GroupNode;
import net.talvomex.rssp.console.grouping.ManagedObject;
import net.talvomex.rssp.console.grouping.RegisteredAgentsCache;
import net.talvomex.rssp.console.grouping.RootManagedObject;
import net.talvomex.rssp.console.grouping.SiteMemento;
import net.talvomex.rssp.console.grouping.SiteNode;
import net.talvomex.rssp.console.grouping.SiteNodeDescendentActionEnabler;
import net.talvomex.rssp.console.grouping.TreeStateNavObject;
import net.talvomex.rssp.console.grouping.TreeStateNavObjectImpl;
import net.talvomex.rssp.console.history.NavigationObject;
import net.talvomex.rssp.console.renderers.AnalysisTableRendererFactory;
import net.talvomex.rssp.console.renderers.ObjectTypeCellRenderer;
import net.talvomex.rssp.console.statusbar.StatusBar;
import net.talvomex.rssp.console.statusbar.StatusBarLabel;
import net.talvomex.rssp.constants.AnalysisFilterConstants;
import net.talvomex.rssp.constants.ComponentConstants;
import net.talvomex.rssp.entity.AgentVersionAndMode;
import net.talvomex.rssp.entity.AnalysisDimensionInfo;
import net.talvomex.rssp.entity.AnalysisTableRow;
import net.talvomex.rssp.entity.AnalysisViewResult;
import net.talvomex.rssp.entity.DateFilter;
import net.talvomex.rssp.entity.Filter;
import net.talvomex.rssp.entity.FilterCollection;
import net.talvomex.rssp.entity.FilterData;
import net.talvomex.rssp.entity.GlobalFilterCreator;
import net.talvomex.rssp.entity.ImageManager;
import net.talvomex.rssp.entity.PersistenceView;
import net.talvomex.rssp.entity.SensorInfo;
import net.talvomex.rssp.entity.analysis.AnalysisCache;
import net.talvomex.rssp.entity.analysis.AnalysisRole;
import net.talvomex.rssp.entity.analysis.AnalysisView;
import net.talvomex.rssp.entity.analysis.AnalysisViewMessage;
import net.talvomex.rssp.entity.analysis.FilterCategory;
import net.talvomex.rssp.entity.analysis.ObservanceColumn;
import net.talvomex.rssp.remote.interfaces.AnalysisBroker;
import net.talvomex.rssp.remote.interfaces.ServiceException;
import net.talvomex.rssp.security.PermissionSecurityException;
import net.talvomex.rssp.security.PermissionUtil;
import net.talvomex.rssp.utils.GMTTimestamp;
import net.talvomex.rssp.utils.StringUtil;
import net.talvomex.util.IpConversion;

import org.apache.log4j.Logger;

/**
 * Manages the update of the analysis frame contents acting as the controller in
 * a MVC pattern. Manages GUI elements such as frames, popup menus, and buttons.
 * Also manages the updating of the status bar and connects events to action
 * objects. Has subcomponents for managing the table contents and filter
 * contents.
 */
public class AnalysisContentController extends RightHandContentController
        implements GridGroupingListener, MessageConsumer, PopupMenuListener, CellSelection,
        QuickSearch, CustomActionsStrategy {

    /**
     * Card names for cardLayout; each must match the name given to cardPanel.add in init, or
     * show() silently displays nothing new.
     */
    private static final String ANALYSIS_PANEL = "analysisPanel";
    private static final String MESSAGE_PANEL = "messagePanel";

    /**
     * Action keys are used as view action-map keys and are also passed to the action constructors,
     * so renaming one changes both the lookup and what the action receives.
     */
    public static final String VIEW_VULN_INFO = "iss.menu.action.analysis.viewVulnInfo";
    public static final String CLEAR_EVENTS = "iss.menu.action.analysis.clearEvents";
    public static final String RESTORE_EVENTS = "iss.menu.action.analysis.restoreEvents";
    public static final String CREATE_RESPONSE_RULE = "iss.menu.action.analysis.createResponseRule";
    public static final String RETURN_TO_BASELINE = "iss.menu.action.analysis.returnToBaseline";
    public static final String SET_BASELINE = "iss.menu.action.analysis.setBaseline";
    public static final String RESET_BASELINE_VALUES = "iss.menu.action.analysis.resetValues";
    public static final String EDIT_INCIDENT = "iss.menu.action.analysis.incidentsExceptions.edit";
    public static final String EXCLUDE_FILTER = "iss.menu.action.analysis.filterSelection.out";
    public static final String INCLUDE_FILTER = "iss.menu.action.analysis.filterSelection.in";
    public static final String RESET_ANALYSIS_VIEW = "iss.menu.view.resetFilters";
    public static final String SCHEDULE_REPORT_ACTION_KEY = "iss.menu.action.analysis.scheduleAnalysisReport";
    public static final String ADS_VIEW_DETAILS = "iss.analysis.adsDetails";
    public static final String QUARANTINE = "iss.menu.action.analysis.quarantine";

    /**
     * Holds the grid, title and filter panels and owns the action map that every menu-building
     * method and getAction read from; it is the ANALYSIS_PANEL card, not the component returned by
     * getView.
     */
    private JPanel view;
    private TitlePanel titlePanel;
    private FilterPanel filterPanel;
    private CardLayout cardLayout;
    private JPanel cardPanel;
    /**
     * Grid wrapper adding grouping, sorting and the tree column on top of tableModel, which holds
     * the AnalysisViewResult rows; column lists come from here, cell values from tableModel.
     */
    private GridTableModel model;
    private FilterGridTable table;
    private AnalysisTableModel tableModel;
    /**
     * Null until the first view is initialised or loaded. Many methods treat null as "nothing
     * loaded", but getCurrentAnalysisView, setSearchTerm and setPerspective dereference it, so
     * they need a loaded view.
     */
    private PersistenceView persistenceView;
    private BaselineMonitor baselineMonitor;
    private AnalysisPerspectiveMenu perspectiveMenu;
    /**
     * Registered under iss.menu.view.cancel in createActions so the menu bar can cancel a running
     * tab load.
     */
    CancelTabAction cancelAction;
    /**
     * Reapplied after every data load through setSearchTerm(getSearchTerm()), so the quick-search
     * filter survives a refresh.
     */
    private String quickSearchTerm = null;

    /**
     * Read from configuration at the end of init. initPersistenceView resets it to false once a
     * view already exists, so only the first load can end in a blank view.
     */
    private boolean showBlank = false;

    private static Logger logger = Logger.getLogger(AnalysisContentController.class);
    private CustomActionsElement customActionsElement;

    /**
     * init must finish before the controller registers for messages, because consume reads the
     * analysis cache and the current view.
     */
    public AnalysisContentController(String name, TabContext context) {
        super(name, context);
        init();
        addMessageConsumer(this);
    }

    /**
     * Any AnalysisViewMessage reloads the analysis cache, except a "deleted" message listing the
     * view currently shown, which returns without reloading. Non-analysis messages are ignored.
     * Every path returns false, so this consumer never reports a message as consumed.
     */
    public boolean consume(SiteMemento site, IssMessage message) {
        if (message instanceof AnalysisViewMessage) {
            AnalysisViewMessage analysisViewMessage = (AnalysisViewMessage) message;

            List<AnalysisView> analysisViews = analysisViewMessage.getAnalysisViews();

            // getCurrentAnalysisView reads persistenceView's file, so this branch needs a view
            // already loaded.
            if (analysisViewMessage.getType().equals("deleted")) {
                AnalysisView currentAnalysisView = getCurrentAnalysisView();

                for (AnalysisView analysisView : analysisViews) {
                    if (analysisView.equals(currentAnalysisView)) {
                        return false;
                    }
                }
            }

            // Called only for its reload side effect; the returned cache is discarded.
            getAnalysisCache(true);
        }
        return false;
    }

    public boolean isCancelable() {
        return true;
    }

    /**
     * @return toolbar to be displayed above the grid table
     */
    private JToolBar getTableToolbar() {
        // Built from actions already in the table and view action maps. init therefore puts
        // addRemoveColumn into the table map and runs createActions before calling this; otherwise
        // null actions would be added.
        JToolBar toolbar = new JToolBar();

        toolbar.setRollover(true);
        toolbar.setFloatable(false);
        toolbar.setFocusable(false);
        toolbar.add(table.getActionMap().get("iss.menu.view.sort"));
        toolbar.add(table.getActionMap().get("iss.menu.view.groupBy"));
        toolbar.add(table.getActionMap().get("addRemoveColumn"));
        toolbar.addSeparator();

        toolbar.add(table.getActionMap().get("iss.menu.view.export"));
        toolbar.add(getAction("iss.menu.object.new.report"));

        // Outer empty border leaves a 6-pixel gap on the right, outside the gray line drawn around
        // the toolbar.
        toolbar.setBorder(BorderFactory.createCompoundBorder(BorderFactory.createEmptyBorder(0, 0, 0, 6), BorderFactory.createLineBorder(Color.GRAY)));
        return toolbar;
    }

    /**
     * The order here matters: table actions must exist before createActions and getTableToolbar
     * copy them, view must exist before createActions fills its action map, and the open action
     * must be created before it is copied into the table map below.
     */
    private void init() {
        cancelAction = new CancelTabAction(context.getWindowContext());
        tableModel = new AnalysisTableModel(this);
        model = new AnalysisGridTableModel(tableModel, this);
        table = new FilterGridTable(model, this);
        // Table-level keys that the table and its filter UI look up by name; they live in the
        // table map, not the view map.
        table.getActionMap().put("FilterAction", new GridFilterAction(this));
        table.getActionMap().put("addRemoveColumn", new ColumnChooserAction(this));
        table.getActionMap().put("ClearFilterAction", new ClearFilterAction(this));
        table.setTransferHandler(new AnalysisTransferHandler(this));

        // Applies the shared table decoration from the superclass; it runs before the popup and
        // grouping listeners are attached.
        decorateGridTable(context, table);
        table.addPopupMenuListener(this);
        // Makes this controller the GridGroupingListener, so groupingAdded and groupsReset keep
        // persistenceView's grouped columns in step with the gutter.
        table.getGridTableModel().addColumnGroupingListener(this);

        JPanel gridPanel = new JPanel(new BorderLayout());
        GridGroupingPanel gutter = new GridGroupingPanel(model);
        JScrollPane scrollPane = new BorderlessScrollPane(table);
        scrollPane.getViewport().setBackground(SystemColor.window);
        gridPanel.add(scrollPane, BorderLayout.CENTER);

        baselineMonitor = new BaselineMonitor(this);

        view = new JPanel(new BorderLayout());

        createActions();

        // Double-clicking a row fires the table's action for this key, so the same
        // EventDetailAction instance created in createActions is copied from the view map into the
        // table map.
        table.setDoubleClickActionKey("iss.menu.object.open");
        table.getActionMap().put("iss.menu.object.open", view.getActionMap().get("iss.menu.object.open"));

        Box gutterBox = Box.createHorizontalBox();
        gutterBox.add(gutter);
        gutterBox.add(Box.createHorizontalStrut(5));
        gutterBox.add(getTableToolbar());
        gutterBox.setBorder(BorderFactory.createEmptyBorder(0, 4, 3, 0));

        gridPanel.add(gutterBox, BorderLayout.NORTH);
        view.add(gridPanel, BorderLayout.CENTER);

        initFilterAndTitlePanel();

        // Applies the inherited cellSelectMode to the table now that it exists;
        // setCellSelectionEnabled skips the table while getTable() returns null.
        setCellSelectionEnabled(cellSelectMode);

        cardLayout = new CardLayout();
        cardPanel = new JPanel(cardLayout);
        cardPanel.add(view, ANALYSIS_PANEL);

        String title = I18n.getInstance().getI18n("iss.analysis.siteNodeSelected.title");
        String message = I18n.getInstance().getI18n("iss.analysis.siteNodeSelected.message");
        JPanel messagePanel = WatermarkMessagePanel.baseMessagePanel(title, message, ImageManager.getInstance().getImage("WM_analysis.png"));
        // Shown instead of the grid when refresh finds that a site node is selected.
        cardPanel.add(messagePanel, MESSAGE_PANEL);

        // Boolean.parseBoolean yields false for null or any value other than "true" (case
        // ignored), so a missing setting means a view loads immediately.
        showBlank = Boolean.parseBoolean(context.getConfig("/iss/console/analysis/loadblankview/@value"));
    }

    /**
     * Title sits above the filter bar inside a wrapper placed at the top of view, above the grid.
     */
    private void initFilterAndTitlePanel() {
        titlePanel = new TitlePanel(this);
        filterPanel = new FilterPanel(this);
        JPanel wrapperPanel = new JPanel(new BorderLayout());
        wrapperPanel.add(titlePanel, BorderLayout.NORTH);
        wrapperPanel.add(filterPanel, BorderLayout.SOUTH);
        view.add(wrapperPanel, BorderLayout.NORTH);
    }

    private void createActions() {
        // History is saved before refreshing, so Back returns to the view as it was before this
        // refresh.
        view.getActionMap().put("iss.menu.view.refresh", new BlockableTabAppAction(context) {

            public void actionPerformed(ActionEvent e) {
                context.saveCurrentViewToHistory();
                AnalysisContentController.this.refresh();
            }
        });
        // These entries reuse the table's action instances, so enabling or disabling one affects
        // both the toolbar and the menus.
        view.getActionMap().put("iss.menu.view.sort", table.getActionMap().get("iss.menu.view.sort"));
        view.getActionMap().put("iss.menu.view.addRemoveColumns", table.getActionMap().get("addRemoveColumn"));
        view.getActionMap().put("iss.menu.view.cancel", cancelAction);
        view.getActionMap().put(INCLUDE_FILTER, new IncludeGridFilterAction(this));
        view.getActionMap().put(EXCLUDE_FILTER, new ExcludeGridFilterAction(this));
        view.getActionMap().put(VIEW_VULN_INFO, new ViewVulnInfoAction(VIEW_VULN_INFO, this));
        view.getActionMap().put(ADS_VIEW_DETAILS, new ADSEventDetailsAction("analysis.ads.details.action", this));

        view.getActionMap().put(QUARANTINE, new QuarantineCommandAction(QUARANTINE, context, this));
        view.getActionMap().put("iss.menu.object.new.ticket", new NewTicketAction("iss.menu.action.createTicket", this));
        view.getActionMap().put(CLEAR_EVENTS, new ClearEventsAction(CLEAR_EVENTS, this));
        view.getActionMap().put(RESTORE_EVENTS, new RestoreEventsAction(RESTORE_EVENTS, this));
        view.getActionMap().put(CREATE_RESPONSE_RULE, new CreateResponseRuleAction(CREATE_RESPONSE_RULE, context, this));
        view.getActionMap().put(RETURN_TO_BASELINE, new ReturnToBaselineAction(RETURN_TO_BASELINE, this));
        view.getActionMap().put(SET_BASELINE, new SetBaselineAction(SET_BASELINE, this));
        view.getActionMap().put(RESET_BASELINE_VALUES, new ResetBaselineValuesAction(RESET_BASELINE_VALUES, this));
        view.getActionMap().put("iss.menu.view.filter", new FilterAction(this));
        view.getActionMap().put("iss.menu.view.clearFilters", new ClearFiltersAction(this));
        view.getActionMap().put(RESET_ANALYSIS_VIEW, new ResetAnalysisViewAction(RESET_ANALYSIS_VIEW, this));

        // The export action takes a help action built for this controller's class;
        // updateExportAction below installs it in the table map under iss.menu.view.export.
        AnalysisExportAction exportAction = new AnalysisExportAction(I18n.getInstance().getI18n("iss.menu.action.analysis.exportData"), this, context.getHelpAction(getClass(), "iss.menu.view.export"));

        // export requires the EXPORT_ANALYSIS_DATA permission
        updateExportAction(exportAction, table, "iss.menu.view.export", PermissionUtil.EXPORT_ANALYSIS_DATA);
        ((EnablingAction) getTable().getActionMap().get("iss.menu.view.export")).addActionEnabler(new SiteNodeDescendentActionEnabler(context));

        // Export formats are chosen by file extension: the XML exporter is dropped and CSV, PDF,
        // HTML and XLS exporters are registered for this grid.
        exportAction.removeExporter(".xml");
        exportAction.registerExporter(".csv", new AnalysisCSVExporter(table, this));
        exportAction.registerExporter(".pdf", new AnalysisPDFExporter(table, this));
        exportAction.registerExporter(".html", new AnalysisHTMLExporter(table, this));
        exportAction.registerExporter(".xls", new AnalysisXLSExporter(table));
        view.getActionMap().put("iss.menu.action.scheduleDataExport", new ScheduleAnalysisDataExportAction("iss.menu.action.analysis.scheduleExport", context, this));

        // WHEN_ANCESTOR_OF_FOCUSED_COMPONENT makes these keys work while the table or any of its
        // children has focus: Ctrl+E exports and F8 maps to the manage-exceptions key.
        InputMap im = getTable().getInputMap(JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT);
        im.put(KeyStroke.getKeyStroke(KeyEvent.VK_E, InputEvent.CTRL_MASK), "iss.menu.view.export");
        im.put(KeyStroke.getKeyStroke("F8"), "iss.menu.action.analysis.incidentsExceptions.manage");

        view.getActionMap().put("iss.menu.view.saveView", new SaveAnalysisViewAction(this));
        view.getActionMap().put("iss.menu.view.loadView", new LoadAnalysisViewAction("iss.menu.view.loadView", this));
        view.getActionMap().put("iss.menu.view.manageViews", new ManageAnalysisViewsAction("iss.menu.view.manageViews", this));

        view.getActionMap().put("iss.menu.object.new.incident", new CreateIncidentAction("iss.menu.action.analysis.incidentsExceptions.new", this));
        view.getActionMap().put(EDIT_INCIDENT, new EditIncidentAction(EDIT_INCIDENT, this));
        view.getActionMap().put("iss.menu.action.analysis.incidentsExceptions.manage", new ManageExceptionsAction("iss.menu.action.analysis.incidentsExceptions.manage", this));
        view.getActionMap().put("iss.menu.object.open", new EventDetailAction(this));

        // Expand and collapse of grouped rows reuse the table's own actions under menu keys.
        view.getActionMap().put("iss.menu.action.expandAll", table.getActionMap().get("ExpandAction"));
        view.getActionMap().put("iss.menu.action.collapseAll", table.getActionMap().get("CollapseAction"));

        // Created once and reused; getPerspectiveMenu only updates its selected entry before each
        // menu build.
        perspectiveMenu = new AnalysisPerspectiveMenu(this);
        view.getActionMap().put("iss.menu.object.new.report", new AnalysisReportAction(this));
        view.getActionMap().put(SCHEDULE_REPORT_ACTION_KEY, new ScheduleAnalysisReportAction(this));
        // Runs last so customActionsElement is set before either menu builder iterates its
        // actions.
        createCustomActions();
    }

    /**
     * Saving the default view on dispose means the next session's defaultview setting names the
     * view shown when the tab closed.
     */
    public void dispose() {
        titlePanel.dispose();
        saveDefaultView();
    }

    public void saveChangesOnDisconnect(AsynchronousTransaction transaction) {
        saveDefaultView();
    }

    /**
     * Stores only the name of the cached AnalysisView whose file matches the current persistence
     * view. Nothing is written if the site is unauthenticated, no view is loaded, or the view is
     * no longer in the cache.
     */
    private void saveDefaultView() {
        // only for authenticated users
        if (context.isAuthenticated(context.getCurrentSite()) && persistenceView != null) {
            AnalysisView currentView = getCurrentAnalysisView();
            if (currentView != null) {
                context.setConfig("/iss/console/analysis/defaultview/@value", currentView.getName());
            }
        }
    }

    public Action getAction(String key) {
        return view.getActionMap().get(key);
    }

    /**
     * The editor works on a clone, so Cancel leaves the current view untouched. On OK the saved
     * view goes through loadView with refresh, which records history and queries again. The tab is
     * disabled only while the dialog is built and re-enabled before the modal dialog is shown.
     */
    public void showFilterPanel() {
        context.disableTab();

        Factory factory = new Factory(new ClientFilterBuilderStrategy(context));
        FilterEditorPanel filterEditor = new FilterEditorPanel((PersistenceView) persistenceView.clone(), context,
                factory, true);
        Action helpAction = context.getHelpAction(getClass(), "Analysis.Filters");
        StandardDialog dialog = StandardDialog.createOkCancelHelp(table.getTopLevelAncestor(), filterEditor, null,
                helpAction);
        dialog.setTitle(I18n.getInstance().getI18n("iss.analysis.filter.edit"));
        dialog.setMinimumSize(new Dimension(500, 500));
        dialog.turnOffOKActionAutoFocus();

        context.enableTab();

        // 1 means the dialog was confirmed with OK
        if (dialog.showDialog() == StandardDialog.OK_OPTION) {
            PersistenceView view = filterEditor.save();

            loadView(view, true);
        }
    }

    /**
     * Builds a navigation object without writing a cache file and asks the active content
     * controller to wrap it with tree state; this only works while that controller is a
     * GenericTreeController.
     */
    public TreeStateNavObjectImpl getTreeStateNavObject() {
        NavigationObject navObject = getCurrentViewOnScreen(false);
        return (TreeStateNavObjectImpl) ((GenericTreeController) context.getActiveContentController())
                .getTreeStateNavigationObject(navObject);
    }

    public NavigationObject getCurrentViewOnScreen() {
        return getCurrentViewOnScreen(true);
    }

    /**
     * @return {@link net.talvomex.rssp.console.analysis.AnalysisNavObject} depending
     *         on the current view state.
     */
    public NavigationObject getCurrentViewOnScreen(boolean cacheResults) {

        if (this.persistenceView == null) {
            /*
             * There is no state (before analysis view is loaded) blank
             * AnalysisNavObject should be returned.
             */
            return new AnalysisNavObject();
        }

        NavigationObject currentNavObject = context.getHistory().getCurrent();
        AnalysisViewResult result = tableModel.getAnalysisViewResult();

        // Reuse check: if history's current entry wraps an AnalysisNavObject whose view equals
        // this one and whose query time matches the loaded result, its cache file is shared
        // instead of serializing the same result again.
        if (currentNavObject instanceof TreeStateNavObject
                && ((TreeStateNavObject) currentNavObject).getWrappedViewState() instanceof AnalysisNavObject) {

            AnalysisNavObject analysisNavObject = (AnalysisNavObject) ((TreeStateNavObject) currentNavObject)
                    .getWrappedViewState();

            PersistenceView persistenceView = analysisNavObject.getPersistenceView();
            
            // see if the persistenceView and results have changed
            if (persistenceView != null && result!=null && persistenceView.equals(this.persistenceView)
                    && result.equalsQueryTime(analysisNavObject.getQueryTime())) {

                // A clone is returned so later filtering on the live view does not change the
                // stored history entry; grouped columns are refreshed from the grid first.
                PersistenceView clonedPersistenceView = (PersistenceView) persistenceView.clone();
                setGroupedColumns(clonedPersistenceView);

                return new AnalysisNavObject(clonedPersistenceView, analysisNavObject.getCacheFile(), analysisNavObject
                        .getQueryTime(), table.getTreeState());
            }
        }
        try {
            // since persistenceView may be changed during filtering, lets keep
            // a separate copy in a navigation object
            PersistenceView clonedPersistenceView = (PersistenceView) this.persistenceView.clone();
            // Grouped columns are copied from the grid into the clone, because the view's own list
            // may lag behind the grid.
            setGroupedColumns(clonedPersistenceView);

            if (cacheResults) {
                File cacheFile = writeCachedResults(result);

                // With no result loaded yet, the current time stands in as the query time, so the
                // reuse check above will usually not match later.
                Date queryTime = (result != null ?  result.getQueryTime() : new Date());                
                
                return new AnalysisNavObject(clonedPersistenceView, cacheFile, queryTime,
                        table.getTreeState());
            } else {
                return new AnalysisNavObject(clonedPersistenceView, table.getTreeState());
            }
        } catch (Exception e) {
            context.showError(e);
            return new AnalysisNavObject();
        }
    }

    /**
     * Only the persistence view is restored; the table is not touched until refresh loads the
     * data. Anything other than an AnalysisNavObject causes a ClassCastException.
     */
    public void setViewStateFrom(NavigationObject obj) {
        AnalysisNavObject navObject = (AnalysisNavObject) obj;
        persistenceView = navObject.getPersistenceView();
    }

    /**
     * Need to keep track of the grouped columns in the persistence view as well as
     * save them in the navigation object. Sometimes the whole persistence view
     * is carried over, and other times only a partial view. Can't guarentee that
     * the grouped columns were saved in the persistence view before save call.
     */
    private void setGroupedColumns(PersistenceView persistenceView) {
        // The grid model is the source here; each grouped TableColumn's identifier is expected to
        // be an ObservanceColumn.
        List groupedColumns = table.getGridTableModel().getGroupedColumns();
        List<ObservanceColumn> columns = new ArrayList<ObservanceColumn>();

        for (Object groupedColumn : groupedColumns) {
            TableColumn tableColumn = (TableColumn) groupedColumn;
            columns.add((ObservanceColumn) tableColumn.getIdentifier());
        }

        persistenceView.setGroupedColumns(columns);
    }

    /**
     * Read from persistenceView instead of table preferences to avoid user error.
     *
     * @return grouped columns as {@link net.talvomex.rssp.entity.analysis.ObservanceColumn}s
     */
    public List<ObservanceColumn> getGroupedColumns() {
        // Returns a copy, so callers such as refresh can hold the list while groupingAdded and
        // groupsReset change the view's own list.
        if (persistenceView == null) {
            return Collections.emptyList();
        }

        if (persistenceView.getGroupedColumns() != null && persistenceView.getGroupedColumns().size() > 0) {
            List<ObservanceColumn> groupedColumns = new ArrayList<ObservanceColumn>();
            groupedColumns.addAll(persistenceView.getGroupedColumns());
            return groupedColumns;
        } else {
            return Collections.emptyList();
        }
    }

    /**
     * Clears the grid's sort keys and re-adds them in the order the view lists them, using each
     * column's stored sort order to choose ascending or descending.
     */
    public void sort(PersistenceView persistenceView) {
        List<ObservanceColumn> sortedColumns = persistenceView.getSortedColumns();

        table.getGridTableModel().clearSortColumns();
        for (ObservanceColumn column : sortedColumns) {
            TableColumn tableColumn = table.getColumn(column);
            // sort order 0 is ascending
            table.getGridTableModel().addSortColumn(tableColumn, column.getSortOrder() == 0);
        }
    }

    /**
     * Columns are grouped in list order. A saved column with no matching identifier in the column
     * model is skipped silently. The break stops at the first match for each column.
     */
    private void groupBy(List<ObservanceColumn> columns) {
        for (ObservanceColumn column : columns) {
            Enumeration<TableColumn> tableColumns = table.getColumnModel().getColumns();
            while (tableColumns.hasMoreElements()) {
                TableColumn tableColumn = tableColumns.nextElement();
                if (tableColumn.getIdentifier().equals(column)) {
                    table.getGridTableModel().groupBy((SortableTableColumn) tableColumn);
                    break;
                }
            }
        }
    }

    /**
     * Listener callback: keeps the view's grouped list in step when the user drags a column into
     * the gutter; ignored before any view is loaded.
     */
    public void groupingAdded(SortableTableColumn column) {
        if (persistenceView != null) {
            persistenceView.getGroupedColumns().add((ObservanceColumn) column.getIdentifier());
        }
    }

    public void groupsReset() {
        if (persistenceView != null) {
            persistenceView.getGroupedColumns().clear();
        }
    }

    /**
     * Foxtrot's Worker.post runs the Task on a worker thread while it keeps pumping events, so
     * this call blocks its caller but not the UI, and exceptions thrown by run are rethrown here.
     */
    private AnalysisViewResult readCachedResults(File cacheFile) throws Exception {
        return (AnalysisViewResult) Worker.post(new Task() {

            public Object run() throws Exception {
                ObjectInputStream inputStream = new ObjectInputStream(new FileInputStream(cacheFile));
                return inputStream.readObject();
            }
        });

    }

    /**
     * Serializes the result to a temp file named after the view file; deleteOnExit limits its
     * lifetime to the JVM. File.createTempFile needs a prefix of at least three characters, so
     * very short view file names throw.
     */
    private File writeCachedResults(AnalysisViewResult result) throws Exception {
        return (File) Worker.post(new Task() {

            public Object run() throws Exception {
                // this will fail if file keys contain invalid file name chars
                File cacheFile = File.createTempFile(getPersistenceView().getFile().getName(), ".data");
                cacheFile.deleteOnExit();
                ObjectOutputStream outputStream = new ObjectOutputStream(new FileOutputStream(cacheFile));
                outputStream.writeObject(result);
                outputStream.close();
                return cacheFile;
            }
        });
    }

    /**
     * Returns the card panel, so the tab shows either the analysis grid or the site message card
     * depending on refresh.
     */
    @Override
    public JComponent getView() {
        return cardPanel;
    }

    @Override
    public void setCurrentManagedObject(ManagedObject managedObject) {
        super.setCurrentManagedObject(managedObject);
        if (persistenceView != null) {
            persistenceView.setManagedObject(managedObject);
        }
    }

    /**
     * Status bar is cleared and rebuilt on each call; the baseline label is added only while the
     * current navigation state equals the baseline.
     */
    public void updateStatusBar() {
        StatusBar statusBar = getContext().getStatusBar();
        statusBar.clear();
        statusBar.monitorTable(table, getMaxRowCount().intValue());
        if (isBaseline()) {
            statusBar.add(baselineMonitor.getBaselineStatusLabel());
        }
    }

    /**
     * Equivalent to refresh(null, true): no history object, and hidden columns are restored after
     * the load.
     */
    public void refresh() {
        refresh(null);
    }

    public void refresh(NavigationObject obj) {
        refresh(obj, true);
    }

    /**
     * Site nodes get the message card. Any other object shows the grid and, if READ_GROUP is
     * granted, queries asynchronously; otherwise access is denied using the permission that
     * matches group or ungrouped objects. execute runs off the UI thread, and updateUI or
     * onException run afterwards.
     */
    public void refresh(final NavigationObject obj, final boolean resetHiddenColumns) {
        final ManagedObject managedObject = getCurrentManagedObject();
        if (managedObject.isSite()) {
            cardLayout.show(cardPanel, MESSAGE_PANEL);
        } else {
            cardLayout.show(cardPanel, ANALYSIS_PANEL);
            if (context.isPermissionGranted(PermissionUtil.READ_GROUP, managedObject)) {
                context.executeAsynchronous(new AsynchronousCall() {

                    public Object execute() throws Exception {
                        // The tab is disabled while loading. updateUI re-enables it on every path,
                        // and so does onException.
                        context.disableTab();

                        // Returns null for site or root objects; updateUI then treats the load as
                        // producing nothing.
                        if (managedObject == null || managedObject instanceof SiteNode
                                || managedObject instanceof RootManagedObject) {
                            return null;
                        }

                        // History replay: the navigation object's view replaces the current one.
                        // If it carries no cache file the data is queried; otherwise the
                        // serialized result is read back.
                        if (obj instanceof TreeStateNavObject
                                && ((TreeStateNavObject) obj).getWrappedViewState() instanceof AnalysisNavObject) {

                            AnalysisNavObject navObject = (AnalysisNavObject) ((TreeStateNavObject) obj).getWrappedViewState();

                            persistenceView = navObject.getPersistenceView();

                            if (navObject.hasCachedResults() == false) { // not a
                                // history
                                // load,
                                // but a
                                // view
                                // load
                                return loadData();
                            }
                            // If the cache file cannot be read, the error is shown and execution
                            // falls through to initPersistenceView, which queries again with the
                            // view just taken from history.
                            try {
                                return readCachedResults(navObject.getCacheFile());
                            } catch (Exception e) {
                                context.showError(e);
                            }
                        }

                        // A false return means the configured blank view should be shown, so null
                        // is returned without a query. Otherwise the current filter bar settings
                        // are merged into the view before querying.
                        if (initPersistenceView(managedObject)) {
                            titlePanel.setLoading();
                            persistenceView = filterPanel.getFilters(persistenceView);
                            return loadData();
                        }

                        return null;
                    }

                    // Runs after execute. Grouping, tree state and hidden columns are captured
                    // before populateModel, because the structure change it fires rebuilds the
                    // columns. They are reapplied afterwards in a fixed order: model, view,
                    // search, grouping, hidden columns, tree state, widths, filters, baseline,
                    // header.
                    public void updateUI(Object result) {
                        if (result != null) {

                            List<ObservanceColumn> groupedColumns = getGroupedColumns();
                            TreeState treeState = getTreeState(obj);

                            // do this so it doesn't throw errors
                            table.getGridTableModel().resetGrouping();

                            // Must be read before populateModel replaces the columns, or the list
                            // would describe the new structure.
                            List hiddenColumns = getHiddenColumns();

                            AnalysisViewResult analysisViewResult = (AnalysisViewResult) result;
                            populateModel(analysisViewResult);
                            updateView(analysisViewResult);
                            setSearchTerm(getSearchTerm());

                            groupBy(groupedColumns);
                            // loadView passes false so the previous view's hidden columns are not
                            // forced onto a newly loaded view.
                            if (resetHiddenColumns) {
                                hideColumns(hiddenColumns);
                            }
                            table.setTreeState(treeState);
                            // Fixed 25-pixel width for the tree expander column; set after
                            // grouping, which recreates it.
                            model.getTreeTableColumn().setPreferredWidth(25);

                            updateColumnWidths(persistenceView);
                            filterPanel.loadFilters(persistenceView);
                            baselineMonitor.setBaselineFlag(isBaseline());
                            updateTableHeader();
                        } else if (showBlank) {
                            updateTitle();
                            titlePanel.setBlankLabel();
                        } else if (context.getHistory().canGoBack()) {
                            // go back to previous view if user hit cancel
                            context.back();
                            context.getStatusBar().add(
                                    new StatusBarLabel(I18n.getInstance().getI18n("StatusBar.viewCancelled")));
                        }
                        // Re-enables the tab that execute disabled; this runs on every updateUI
                        // branch, including when nothing was loaded.
                        context.enableTab();
                    }

                    // Permission failures show an access-denied message naming the missing
                    // permission; every other exception goes to the generic error display. The tab
                    // is re-enabled first in both cases.
                    public void onException(Throwable e) {
                        context.enableTab();
                        if (e instanceof PermissionSecurityException) {
                            PermissionSecurityException pse = (PermissionSecurityException) e;
                            context.showAccessDenied(pse.getMessage(), pse.getPermission());
                        } else {
                            context.showError(e);
                        }
                    }
                });
            } else {
                if (managedObject instanceof GroupNode)
                    context.showAccessDenied(PermissionUtil.READ_GROUP);
                else
                    context.showAccessDenied(PermissionUtil.MANAGE_UNGROUPED);
            }
        }
    }

    /**
     * Query parameters are the current view, the row limit from table configuration, the recursion
     * flag, and the console time zone as an offset in milliseconds at this instant plus its ID.
     * For a zone two hours ahead of UTC the offset is 7200000. This can run off the UI thread.
     */
    private Object loadData() throws ServiceException {
        AnalysisBroker broker = (AnalysisBroker) context.getRemoteObject(AnalysisBroker.class, true);
        int maxRowCount = TableConfigForm.getMaxRowCount(context.getAppContext());
        TimeZone consoleTimeZone = context.getCurrentTimeZone();
        return broker.readAnalysisData(persistenceView, Integer.valueOf(maxRowCount), Boolean.valueOf(isRecursionOn()),
                new Integer(consoleTimeZone.getOffset(new Date().getTime())), consoleTimeZone.getID());
    }

    /**
     * Defaults to the table's present tree state. When replaying history, the stored selected keys
     * and expanded paths are rebuilt against the current model so they apply to the newly loaded
     * rows.
     */
    private TreeState getTreeState(NavigationObject obj) {
        TreeState treeState = table.getTreeState();

        // returns lite treeState from history
        if (obj instanceof TreeStateNavObject
                && ((TreeStateNavObject) obj).getWrappedViewState() instanceof AnalysisNavObject) {
            AnalysisNavObject navObject = (AnalysisNavObject) ((TreeStateNavObject) obj).getWrappedViewState();
            if (navObject.getTreeState() != null) {
                treeState = new TreeState((SelectionTrackable) table.getModel(),
                        navObject.getTreeState().getSelectedKeys(), navObject.getTreeState().getExpandedPaths());
            }
        }
        return treeState;
    }

    /**
     * With no view, the default view is built, bound to the managed object and given its time
     * filter, and the result depends on the configured showBlank. With a view that is no longer in
     * the cache, it is dropped and rebuilt by recursion. Once a view existed beforehand, showBlank
     * is cleared, so the result is true.
     */
    private boolean initPersistenceView(ManagedObject managedObject) throws Exception {
        // return false if a blank view should be shown
        if (persistenceView == null) {
            // Called for its side effect before DefaultViewFactory runs; the returned cache is
            // discarded.
            context.getAppBusinessModel().getAnalysisCache(context.getCurrentSite(), false);
            persistenceView = DefaultViewFactory.getDefaultView(this);
            persistenceView.setManagedObject(managedObject);
            persistenceView.initTimeFilter();
        } else {
            if (getCurrentAnalysisView() == null) {
                persistenceView = null;
                initPersistenceView(managedObject);
            }
            showBlank = false;
        }
        return !showBlank;
    }

    /**
     * Applies the filter bar to the given view; the return value of getFilters is not used here,
     * unlike in refresh.
     */
    public void setFiltersFromFilterPanel(PersistenceView persistenceView) {
        filterPanel.getFilters(persistenceView);
    }

    public void setFiltersFromFilterPanel() {
        filterPanel.getFilters(persistenceView);
    }

    /**
     * Rebuilds the main Action menu each time it is shown. Navigation actions appear only when the
     * table has rows and the site is authenticated, the quarantine entry depends on the
     * registered-agents cache, and the method always returns true.
     */
    public boolean populateActionMenu(JMenu actionMenu) {

        actionMenu.add(view.getActionMap().get(VIEW_VULN_INFO));
            actionMenu.add(view.getActionMap().get(CLEAR_EVENTS));
            actionMenu.add(view.getActionMap().get(RESTORE_EVENTS));
            addSeparator(actionMenu);

                String actionMenuKey = "iss.menu.action.analysis.baselineMenu";
                JMenu baselineMenu = new NonLeakingJMenu(I18n.getInstance().getI18n(actionMenuKey));
                baselineMenu.setMnemonic(AppMenuBar.getMnemonic(actionMenuKey));
                baselineMenu.add(view.getActionMap().get(SET_BASELINE));
                baselineMenu.add(view.getActionMap().get(RETURN_TO_BASELINE));
                baselineMenu.add(view.getActionMap().get(RESET_BASELINE_VALUES));
                actionMenu.add(baselineMenu);

            actionMenu.add(getPerspectiveMenu());
            actionMenu.add(getTable().getActionMap().get("iss.menu.view.export"));
            actionMenu.add(view.getActionMap().get("iss.menu.action.scheduleDataExport"));
            actionMenu.add(view.getActionMap().get("iss.menu.object.new.report"));
            actionMenu.add(view.getActionMap().get("iss.menu.action.analysis.scheduleAnalysisReport"));

            addSeparator(actionMenu);

            actionMenuKey = "iss.menu.action.analysis.incidentsExceptions";
            JMenu incidentsMenu = new NonLeakingJMenu(I18n.getInstance().getI18n(actionMenuKey));
            incidentsMenu.setMnemonic(AppMenuBar.getMnemonic(actionMenuKey));
            incidentsMenu.add(view.getActionMap().get("iss.menu.object.new.incident"));
            incidentsMenu.add(view.getActionMap().get(EDIT_INCIDENT));
            incidentsMenu.add(view.getActionMap().get("iss.menu.action.analysis.incidentsExceptions.manage"));
            actionMenu.add(incidentsMenu);
            actionMenu.add(view.getActionMap().get(CREATE_RESPONSE_RULE));

            // Navigation actions come grouped by key from NavigationActionBuilder; each group is
            // preceded by a separator, and multiple selection changes which actions are visible.
            if (table.getRowCount() > 0 && isAuthenticated(context.getCurrentSite())) {
                boolean multipleSelections = getSelectedRowCount() > 1;
                NavigationActionBuilder navActionBuilder = new NavigationActionBuilder(multipleSelections, this);
                Map<String, ArrayList> navList = navActionBuilder.getVisibleActions(multipleSelections, this);
                if (!navList.isEmpty()) {
                	@SuppressWarnings("rawtypes")
                	Iterator iter = navList.keySet().iterator();
                    while (iter.hasNext()) {
                    	@SuppressWarnings("rawtypes")
                    	ArrayList actions = navList.get(iter.next());
                        actionMenu.addSeparator();
                        for (Object aNavList : actions) {
                            actionMenu.add((Action) aNavList);
                        }
                    }
                }
            }

            // role type 32 enables the ADS actions
            boolean showADSMenu = isRoleTypeEnabled(ComponentConstants.Roles.ROLE_ANOMALY_DETECTION);
            if (showADSMenu) {
                actionMenu.add(view.getActionMap().get(ADS_VIEW_DETAILS));
            }

            addSeparator(actionMenu);
                       
            actionMenu.add(view.getActionMap().get("iss.menu.object.new.ticket"));
            addSeparator(actionMenu);

            // The custom submenu always ends with ManageCustomAction, even when no custom actions
            // are defined.
            JMenu customMenu = new NonLeakingJMenu(I18n.getInstance().getI18n("iss.menu.action.customAction"));
            if (customActionsElement != null) {
                for (CustomActionElement actionElement : customActionsElement.getActionsList()) {
                    customMenu.add(view.getActionMap().get(actionElement.getName()));
                }
                addSeparator(customMenu);
            }
            customMenu.add(view.getActionMap().get("ManageCustomAction"));
            actionMenu.add(customMenu);

            // Passing false to getRegisteredAgentsCache may yield null, which hides the quarantine
            // entry.
            RegisteredAgentsCache agentsCache = context.getRegisteredAgentsCache(false);
            if (agentsCache != null && agentsCache.isEnabled(24, context)) {
                addSeparator(actionMenu);
                actionMenu.add(view.getActionMap().get(QUARANTINE));
            }

        addSeparator(actionMenu);
        actionMenu.add(view.getActionMap().get("iss.menu.object.open"));

        return true;
    }

    public void popupMenuCanceled(PopupMenuEvent e) {
    }

    public void popupMenuWillBecomeInvisible(PopupMenuEvent e) {
    }

    /**
     * The popup is emptied and rebuilt on every show. The include and exclude filter actions are
     * renamed for the column under the pointer, and getCurrentColumn throws IllegalStateException
     * if no column is current. Unlike the Action menu, navigation actions here do not depend on
     * authentication.
     */
    public void popupMenuWillBecomeVisible(PopupMenuEvent e) {
        JPopupMenu menu = (JPopupMenu) e.getSource();
        menu.removeAll();

        ExcludeGridFilterAction excludeFilterAction = (ExcludeGridFilterAction) view.getActionMap().get(EXCLUDE_FILTER);
        excludeFilterAction.updateName(getCurrentColumn());
        excludeFilterAction.setEnabled(true);

        IncludeGridFilterAction includeFilterAction = (IncludeGridFilterAction) view.getActionMap().get(INCLUDE_FILTER);
        includeFilterAction.updateName(getCurrentColumn());
        includeFilterAction.setEnabled(true);

        menu.add(view.getActionMap().get(INCLUDE_FILTER));
        menu.add(view.getActionMap().get(EXCLUDE_FILTER));

        menu.addSeparator();
        menu.add(context.getAction("iss.menu.edit.copy"));

        menu.addSeparator();
        menu.add(view.getActionMap().get(VIEW_VULN_INFO));
        menu.add(view.getActionMap().get(CLEAR_EVENTS));
        menu.add(view.getActionMap().get(RESTORE_EVENTS));

        menu.addSeparator();
        String actionMenuKey = "iss.menu.action.analysis.baselineMenu";
        JMenu baselineMenu = new NonLeakingJMenu(I18n.getInstance().getI18n(actionMenuKey));
        baselineMenu.setMnemonic(AppMenuBar.getMnemonic(actionMenuKey));
        baselineMenu.add(view.getActionMap().get(SET_BASELINE));
        baselineMenu.add(view.getActionMap().get(RETURN_TO_BASELINE));
        baselineMenu.add(view.getActionMap().get(RESET_BASELINE_VALUES));
        menu.add(baselineMenu);

        menu.add(getPerspectiveMenu());
        menu.add(getTable().getActionMap().get("iss.menu.view.export"));
        menu.add(view.getActionMap().get("iss.menu.action.scheduleDataExport"));

        menu.addSeparator();
        actionMenuKey = "iss.menu.action.analysis.incidentsExceptions";
        JMenu incidentsMenu = new NonLeakingJMenu(I18n.getInstance().getI18n(actionMenuKey));
        incidentsMenu.setMnemonic(AppMenuBar.getMnemonic(actionMenuKey));
        incidentsMenu.add(view.getActionMap().get("iss.menu.object.new.incident"));
        incidentsMenu.add(view.getActionMap().get(EDIT_INCIDENT));
        incidentsMenu.add(view.getActionMap().get("iss.menu.action.analysis.incidentsExceptions.manage"));
        menu.add(incidentsMenu);
        menu.add(view.getActionMap().get(CREATE_RESPONSE_RULE));

        if (table.getRowCount() > 0) {
            boolean multipleSelections = getSelectedRowCount() > 1;
            NavigationActionBuilder navActionBuilder = new NavigationActionBuilder(multipleSelections, this);
            Map<String, ArrayList> navList = navActionBuilder.getVisibleActions(multipleSelections, this);
            if (!navList.isEmpty()) {
            	@SuppressWarnings("rawtypes")
            	Iterator iter = navList.keySet().iterator();
                while (iter.hasNext()) {
                	@SuppressWarnings("rawtypes")
                	ArrayList actions = navList.get(iter.next());
                    menu.addSeparator();
                    for (Object aNavList : actions) {
                        menu.add((Action) aNavList);
                    }
                }
            }
        }

        if (isRoleTypeEnabled(ComponentConstants.Roles.ROLE_ANOMALY_DETECTION)) {
            menu.add(view.getActionMap().get(ADS_VIEW_DETAILS));
        }
        menu.addSeparator();
        menu.add(view.getActionMap().get("iss.menu.object.new.ticket"));

        menu.addSeparator();

        JMenu customMenu = new NonLeakingJMenu(I18n.getInstance().getI18n("iss.menu.action.customAction"));
        // Custom actions are looked up by element name in the view map, where createCustomActions
        // or updateCustomActions registered them.
        for (CustomActionElement actionElement : customActionsElement.getActionsList()) {
            customMenu.add(view.getActionMap().get(actionElement.getName()));
        }

        // Separator only when at least one custom action was added, so the manage entry does not
        // follow an empty divider.
        if (customMenu.getItemCount() > 0) {
            customMenu.addSeparator();
        }
        customMenu.add(view.getActionMap().get("ManageCustomAction"));
        menu.add(customMenu);
        menu.addSeparator();

        if (isRoleTypeEnabled(ComponentConstants.Roles.ROLE_ANOMALY_DETECTION)) {
            menu.add(ADSEntityInfoActionFactory.getEntityInfoMenu(this));
            menu.addSeparator();
        }

        RegisteredAgentsCache agentsCache = context.getRegisteredAgentsCache(false);
        if (agentsCache != null && agentsCache.isEnabled(24, context)) {
            menu.add(view.getActionMap().get(QUARANTINE));
            menu.addSeparator();
        }
        menu.add(view.getActionMap().get("iss.menu.object.open"));
        // Hooks action descriptions onto the finished menu's items, so it must run after every
        // item is added.
        context.showActionDescriptionsFor(menu);
    }

    /**
     * AVP columns from the result are added to the view before the structure change fires, so the
     * rebuilt columns include them; the data change follows.
     */
    private void populateModel(AnalysisViewResult analysisViewResult) {
        persistenceView.addAVPColumns(analysisViewResult.getAvailableAvpColumns());
        tableModel.setAnalysisViewResult(analysisViewResult);
        tableModel.fireTableStructureChanged();
        tableModel.fireTableDataChanged();
    }

    /**
     * Matches are collected first and removed afterwards, so the column model is not changed while
     * its enumeration is in use.
     */
    private void hideColumns(List hiddenColumns) {
        TableColumnModel columnModel = table.getColumnModel();
        List<TableColumn> columnsToHide = new ArrayList<TableColumn>();
        Enumeration<TableColumn> tableColumns = columnModel.getColumns();
        while (tableColumns.hasMoreElements()) {
            TableColumn tableColumn = tableColumns.nextElement();
            if (hiddenColumns.contains(tableColumn)) {
                columnsToHide.add(tableColumn);
            }
        }

        for (TableColumn tableColumn : columnsToHide) {
            table.removeColumn(tableColumn);
        }
    }

    /**
     * All columns minus displayed minus grouped. With all {A,B,C,D}, displayed {A,B} and grouped
     * {C}, the result is {D}. The returned list is the one getAllColumns handed back, edited in
     * place.
     */
    public List getHiddenColumns() {
        List<TableColumn> hiddenColumns = model.getAllColumns();
        hiddenColumns.removeAll(model.getDisplayedColumns());
        hiddenColumns.removeAll(model.getGroupedColumns());
        return hiddenColumns;
    }

    public FilterGridTable getGridTable() {
        return table;
    }

    /**
     * Updates the title timestamp, filter count and status bar, then gives each displayed column a
     * width listener, a renderer from the factory and, when that renderer is also a Comparator, a
     * sorting comparator.
     */
    private void updateView(AnalysisViewResult result) {
        titlePanel.setLastUpdated(result.getQueryTime());
        filterPanel.updateFilterCount();
        updateStatusBar();

        // One listener is shared by all columns of this load; it records a changed preferred width
        // in the view under the column's database name, so widths persist with the view.
        PropertyChangeListener columnWidthListener = new PropertyChangeListener() {

            public void propertyChange(PropertyChangeEvent evt) {
                // Ignores property events whose new width equals the old one, so programmatic
                // resets with the same value do not touch the view.
                if (evt.getPropertyName().equals("preferredWidth")
                        && !evt.getNewValue().equals(evt.getOldValue())) {
                    TableColumn tableColumn = (TableColumn) evt.getSource();
                    if (tableColumn.getIdentifier() instanceof ObservanceColumn) {
                        ObservanceColumn column = (ObservanceColumn) tableColumn.getIdentifier();
                        persistenceView.setColumnWidth(column.getDatabaseName(), (Integer) evt.getNewValue());
                    }
                }
            }
        };

        for (int i = 0; i < table.getColumnModel().getColumnCount(); i++) {
            TableColumn tableColumn = table.getColumnModel().getColumn(i);
            tableColumn.addPropertyChangeListener(columnWidthListener);

            DefaultTableCellRenderer renderer = AnalysisTableRendererFactory.createRenderer(tableColumn, this);
            tableColumn.setCellRenderer(renderer);
            // Renderers that can compare values also drive sorting, so the grid sorts by the same
            // interpretation it displays.
            if (renderer instanceof Comparator) {
                ((SortableTableColumn) tableColumn).setDelegateComparator(new DelegateToggableComparator(
                        (Comparator) renderer, tableColumn, true));
            }

            table.enableRenderGroupByColumnRenderer(i, true);
        }

        updateTitle();
    }

    /**
     * Combines the localized view name with the localized analysis mode name; nothing happens
     * while no view is loaded.
     */
    public void updateTitle() {
        if (persistenceView != null) {
            AnalysisView analysisView = getCurrentAnalysisView();
            String analysisMode = AnalysisModeManager.getAnalysisModeI18n(persistenceView.getAnalysisModeType());
            // getCurrentAnalysisView can return null when the view is not cached; the title is
            // then left as it is.
            if (analysisView != null) {
                titlePanel.setTitle(I18n.getInstance()
                        .getI18n("Analysis.TitlePanel.Title", analysisView.getI18nName(), analysisMode));
            }
        }
    }

    public PersistenceView getPersistenceView() {
        return persistenceView;
    }

    public File getAnalysisViewDirectory() {
        SiteProtectorRepository repository = context.getSiteProtectorRepository();
        return repository.getAnalysisDirectory();
    }

    public void setPersistenceView(PersistenceView view) {
        persistenceView = view;
    }

    /**
     * Reads the stored persistence view from the analysis directory, keeps the current time range
     * and detail filter, then loads it; any failure is shown as an error instead of propagating.
     */
    public void loadView(AnalysisView analysisView, boolean refresh) {
        File analysisDir = getAnalysisViewDirectory();

        try {
            PersistenceView view = carryoverTimeAndDetail(analysisView.getPersistenceView(context, analysisDir));
            loadView(view, refresh);

        } catch (Exception exc) {
            getContext().showError(exc);
        }
    }

    public void loadView(PersistenceView view) {
        loadView(view, true);
    }

    /**
     * @param refresh true to query the data for the view, false to show it with an empty result
     */
    public void loadView(PersistenceView view, boolean refresh) {
        context.saveCurrentViewToHistory();
        persistenceView = view;
        filterPanel.loadFilters(persistenceView);

        loadManagedObject();
        if (refresh) {
            refresh(null, false);
        } else {
            AnalysisViewResult result = new AnalysisViewResult(new ArrayList(), persistenceView.getColumns(),
                    persistenceView.getAVPColumns());
            populateModel(result);
            updateView(result);
        }
    }

    /**
     * A view whose managed object still holds a String user object is rebound to the site's root
     * group, which is selected programmatically. Otherwise it takes the tree's current selection.
     */
    private void loadManagedObject() {
        ManagedObject viewManagedObject = persistenceView.getManagedObject();
        if (viewManagedObject.getUserObject() instanceof String) {
            // Must be a new session, load category from filters
            getTreeRemoteControl().setSelectionProgrammatic(true);
            getTreeRemoteControl().selectRootGroup(context.getCurrentSite());
            getTreeRemoteControl().setSelectionProgrammatic(false);

            persistenceView.setManagedObject(getTreeRemoteControl().getCurrentManagedObject());
        } else {
            persistenceView.setManagedObject(getCurrentManagedObject());
        }
    }

    /**
     * Keeps Time range and persitence view detail if the next view doesnt
     * contain those settings
     */
    private PersistenceView carryoverTimeAndDetail(PersistenceView view) {
        if (view != null && getPersistenceView() != null) {
            Filter filter = view.getFilter("Time");
            if (filter == null || filter.isEmpty()) {
                filter = getPersistenceView().getFilter("Time");
                view.setFilter(filter);
            }

            // need to carry over detail
            ObservanceColumn detailCol = context.getAnalysisCache(false).getEventDetailsColumn();

            Filter mergedFilter = getPersistenceView().resetDetailFilter(detailCol,
                    view.getActiveFilters().getFilter(detailCol));

            view.setFilter(mergedFilter);
        }
        return view;
    }

    /**
     * Used for reset of a currently loaded view
     *
     * @param view
     */
    public void resetFilters(AnalysisView view) {
        try {
            ObservanceColumn detailCol = context.getAnalysisCache(false).getEventDetailsColumn();
            PersistenceView originalPersistenceView = view.getPersistenceView(context, getAnalysisViewDirectory());

            PersistenceView currentView = (PersistenceView) getPersistenceView().clone();

            // reapply event details
            Filter mergedDetailFilter = currentView.resetDetailFilter(detailCol, originalPersistenceView
                    .getActiveFilters().getFilter(detailCol));
            currentView.setFilters(originalPersistenceView.getFilters());
            currentView.setFilter(mergedDetailFilter);

            // restore the view flags from the original view
            currentView.setFlag(PersistenceView.DETAIL_FLAG, originalPersistenceView.getFlag(PersistenceView.DETAIL_FLAG));
            currentView.setFlag(PersistenceView.DETAIL_AVP_FLAG, originalPersistenceView.getFlag(PersistenceView.DETAIL_AVP_FLAG));
            currentView.setFlag(PersistenceView.INCIDENT_FLAG, originalPersistenceView.getFlag(PersistenceView.INCIDENT_FLAG));
            currentView.setFlag(PersistenceView.EXCEPTION_FLAG, originalPersistenceView.getFlag(PersistenceView.EXCEPTION_FLAG));
            currentView.setFlag(PersistenceView.UNCATEGORIZED_FLAG, originalPersistenceView.getFlag(PersistenceView.UNCATEGORIZED_FLAG));
            currentView.initTimeFilter();

            loadView(currentView); // fires a new query to get the view reloaded
        } catch (Exception e) {
            getContext().showError(e);
        }
    }

    /**
     * A saved width is applied by database name; a column with no saved width is sized to best
     * fit. Columns whose identifiers are not ObservanceColumns keep their width.
     */
    private void updateColumnWidths(PersistenceView persistenceView) {
        if (persistenceView == null) {
            return;
        }
        Map columnWidths = persistenceView.getColumnWidths();
        TableColumnModel columnModel = table.getColumnModel();
        Enumeration e = columnModel.getColumns();
        while (e.hasMoreElements()) {

            TableColumn column = (TableColumn) e.nextElement();
            if (column.getIdentifier() instanceof ObservanceColumn) {
                String databaseColumnName = ((ObservanceColumn) column.getIdentifier()).getDatabaseName();
                if (columnWidths.containsKey(databaseColumnName)) {
                    column.setPreferredWidth(((Integer) columnWidths.get(databaseColumnName)).intValue());
                } else {
                    table.resizeToBestFit(column);
                }
            }
        }
    }

    /**
     * Example: a view with roles A and B, both enabled, is added once; a view whose roles are all
     * disabled is dropped.
     */
    public List<AnalysisView> getEnabledAnalysisViews(boolean reload) {
        // filter out analysis views that are not enabled based on subscribed modules
        List<AnalysisView> views = getAnalysisCache(reload).getAnalysisViews();
        RegisteredAgentsCache agentsCache = context.getRegisteredAgentsCache(false);
        List<AnalysisView> filteredViews = new ArrayList<AnalysisView>();

        // A view with no roles is always kept. Otherwise at least one of its roles has to be
        // enabled, and the contains check stops duplicates when several roles match. A missing
        // agents cache enables no role.
        for (AnalysisView view : views) {
            List<AnalysisRole> roles = view.getRoles();
            if (roles == null || roles.isEmpty()) {
                filteredViews.add(view); // role agnostic view
                continue;
            }

            for (AnalysisRole role : roles) {
                if (agentsCache != null && agentsCache.isEnabled(role.getRoleId().intValue(), context)) {
                    if (!filteredViews.contains(view)) {
                        filteredViews.add(view);
                    }
                }
            }
        }
        return filteredViews;
    }

    public AnalysisCache getAnalysisCache(boolean reload) {
        return context.getAnalysisCache(reload);
    }

    /**
     * true counts rows in the grid table, false counts rows in the table's tree.
     */
    public int getRowCount(boolean expandGroupRows) {
        if (expandGroupRows) {
            return table.getRowCount();

        } else {
            return table.getTree().getRowCount();
        }
    }

    public int getSelectedRowCount() {
        return getSelectedRowCount(true);
    }

    /**
     * true expands selected group rows into their member rows via getSelectedRows; false returns
     * the table's own count of selected visual rows.
     */
    public int getSelectedRowCount(boolean expandSelectedGroupRows) {
        if (expandSelectedGroupRows) {
            return getSelectedRows().size();

        } else {
            return table.getSelectedRowCount();
        }
    }

    /**
     * @return list of {@link net.talvomex.rssp.entity.AnalysisTableRow} objects for
     *         the selected rows
     */
    public List<AnalysisTableRow> getSelectedRows() {
        List<AnalysisTableRow> rows = new ArrayList<AnalysisTableRow>();
        List<TreePath> selectionPaths = new ArrayList<TreePath>();

        if (table.getGridTableModel().getGroupedColumns().size() > 0) {
            TreePath[] selectionArray = table.getTree().getSelectionPaths();
            if (selectionArray != null) {
                selectionPaths.addAll(Arrays.asList(selectionArray));

                for (TreePath selectionPath : selectionPaths) {
                    if (!table.getTree().isPathSelected(selectionPath.getParentPath())) {
                        // could be a group row or a child row
                        int visualRow = table.getTree().getRowForPath(selectionPath);
                        int[] modelRows = table.getModelRow(visualRow);
                        for (int modelRow : modelRows) {
                            AnalysisTableRow analysisTableRow = tableModel.get(modelRow);
                            rows.add(analysisTableRow);
                        }
                    }
                }
            }

        } else {
            int[] visualRows = table.getSelectedRows();
            if (visualRows != null) {
                for (int visualRow : visualRows) {
                    int modelRow = table.getModelRowIndex(visualRow);
                    AnalysisTableRow analysisTableRow = tableModel.get(modelRow);
                    rows.add(analysisTableRow);
                }
            }
        }

        return rows;
    }

    /**
     * Grouped selection can reach the same model row through a group and its child, so indexes are
     * de-duplicated there. Ungrouped indexes map one-to-one and are added as they are.
     */
    public List<Integer> getSelectedRowIndexes() {
        List<Integer> selectedModelRowIndexes = new ArrayList<Integer>();

        if (table.getGridTableModel().getGroupedColumns().size() > 0) {
            int visualRows[] = table.getTree().getSelectionRows();

            for (int i = 0; visualRows != null && i < visualRows.length; i++) {

                int visualRow = visualRows[i];
                int[] modelRows = table.getModelRow(visualRow);
                for (int modelRow : modelRows) {
                    if (!selectedModelRowIndexes.contains(modelRow)) {
                        selectedModelRowIndexes.add(modelRow);
                    }
                }
            }
        } else {
            int[] visualRows = table.getSelectedRows();
            if (visualRows != null) {
                for (int visualRow : visualRows) {
                    int modelRow = table.getModelRowIndex(visualRow);
                    selectedModelRowIndexes.add(modelRow);
                }
            }
        }

        return selectedModelRowIndexes;
    }

    /**
     * Does column exist in table regardless of visibility?
     */
    public boolean containsColumn(Object columnIdentifier) {
        SelectableTableColumnModel columnModel = (SelectableTableColumnModel) table.getColumnModel();

        for (int i = 0; i < columnModel.getAllColumCount(); i++) {
            TableColumn column = columnModel.getColumnByModelIndex(i);
            if (column.getIdentifier().equals(columnIdentifier)) {
                return true;
            }
        }

        return false;
    }

    /**
     * The columns of the table's column model with their sort order and
     * position updated. Grouped columns are not part of the column model.
     */
    public List<ObservanceColumn> getColumns() {
        List<SortableTableColumn> sortedColumns = table.getGridTableModel().getSortedColumns();
        List<ObservanceColumn> columns = new ArrayList<ObservanceColumn>();

        Enumeration enumer = table.getColumnModel().getColumns();

        while (enumer.hasMoreElements()) {
            TableColumn col = (TableColumn) enumer.nextElement();
            if (col.getIdentifier() instanceof ObservanceColumn) {
                ObservanceColumn column = (ObservanceColumn) col.getIdentifier();

                if (sortedColumns.contains(col)) {
                    int index = sortedColumns.indexOf(col);
                    SortableTableColumn sortedColumn = sortedColumns.get(index);
                    DelegateToggableComparator comparator = (DelegateToggableComparator) sortedColumn.getComparator();

                    // 0 = ascending, 1 = descending
                    column.setSortOrder(comparator.isAscending() ? 0 : 1);
                    column.setSortPosition(index);

                } else {
                    column.setSortOrder(-1);
                    column.setSortPosition(-1);
                }

                columns.add(column);
            }
        }

        return columns;
    }

    /**
     * @param includeGroupedColumns
     *            true if list of columns should contain grouped columns.
     * @return {@link net.talvomex.rssp.entity.analysis.ObservanceColumn} in the same
     *         order as that displayed in the {@link net.talvomex.gui.grid.GridTable}
     */
    public List<ObservanceColumn> getColumns(boolean includeGroupedColumns) {
        List<ObservanceColumn> columns = getColumns();

        // merge the grouped columns if includeGroupedColumns is specified
        List<SortableTableColumn> sortedColumns = table.getGridTableModel().getSortedColumns();
        sortedColumns.addAll(table.getGridTableModel().getGroupedColumns());

        if (includeGroupedColumns) {
            List groupedColumns = model.getGroupedColumns();

            for (Object groupedColumn : groupedColumns) {
                TableColumn tableColumn = (TableColumn) groupedColumn;
                if (!columns.contains(tableColumn.getIdentifier())) {
                    ObservanceColumn col = (ObservanceColumn) tableColumn.getIdentifier();
                    columns.add(col);

                    int index = sortedColumns.indexOf(tableColumn);
                    SortableTableColumn sortedColumn = sortedColumns.get(index);
                    DelegateToggableComparator comparator = (DelegateToggableComparator) sortedColumn.getComparator();

                    col.setSortOrder(comparator.isAscending() ? 0 : 1);
                    col.setSortPosition(index);
                }
            }
        }

        return columns;
    }

    /**
     * Compares identifiers with equals, so an ObservanceColumn or another identifier object can be
     * passed.
     */
    public boolean isColumnGrouped(Object columnIdentifier) {
        List groupedColumns = model.getGroupedColumns();

        for (Object groupedColumn : groupedColumns) {
            TableColumn tableColumn = (TableColumn) groupedColumn;
            if (tableColumn.getIdentifier().equals(columnIdentifier)) {
                return true;
            }
        }
        return false;
    }

    public boolean isColumnFiltered(ObservanceColumn observanceColumn) {
        if (persistenceView != null) {
            return persistenceView.isFiltered(observanceColumn);
        }
        return false;
    }

    /**
     * Returns value for a column regardless of whether the column is visible.
     * Value is wrapped in double quotes if it contains white space.
     *
     * @param modelRow -
     *            the model row index
     * @param columnIdentifier -
     *            may be of type {@link net.talvomex.rssp.entity.analysis.ObservanceColumn}
     *            or {@link java.lang.String}
     */
    public Object getValueFor(int modelRow, Object columnIdentifier) {
        Object value = null;
        SelectableTableColumnModel columnModel = (SelectableTableColumnModel) table.getColumnModel();

        for (int i = 0; i < columnModel.getAllColumCount(); i++) {
            TableColumn column = columnModel.getColumnByModelIndex(i);

            if (columnIdentifier instanceof ObservanceColumn) {
                if (column.getIdentifier().equals(columnIdentifier)) {
                    value = tableModel.getValueAt(modelRow, i);
                    if (((ObservanceColumn) columnIdentifier).getFilterCategory() == FilterCategory.DatabaseList) {
                        return value;
                    }
                }

            } else if (((ObservanceColumn) column.getIdentifier()).getDatabaseName().equals(columnIdentifier)) {
                value = tableModel.getValueAt(modelRow, i);
            }
        }

        return wrapSpacesInString(value);
    }

    /**
     * Asterisks are escaped, then a value with a space is quoted: a*b c becomes "a\*b c" including
     * the quotes. Non-strings pass through unchanged.
     */
    public Object wrapSpacesInString(Object o) {
        if (o != null && o instanceof String) {
            String s = ((String) o).replace("*", "\\*");
            if (s.indexOf(' ') != -1) {
                return '"' + s + '"';
            }
            return s;
        } else {
            return o;
        }
    }

    /**
     * Changes only the analysis mode on a clone and loads it, so the old view stays in history and
     * a new query runs.
     */
    public void setPerspective(int perspective) {
        PersistenceView persistenceView = (PersistenceView) this.persistenceView.clone();
        persistenceView.setAnalysisModeType(perspective);
        loadView(persistenceView);
    }

    /**
     * Marks the current analysis mode as selected before returning the shared menu.
     */
    public JMenu getPerspectiveMenu() {
        if (persistenceView != null) {
            perspectiveMenu.setPerspective(persistenceView.getAnalysisModeType());
        }
        return perspectiveMenu;
    }

    /**
     * Builds one filter per remaining column for each selected row and merges the per-row
     * collections into one; restricted columns and optionally AVP columns are left out first.
     */
    public FilterCollection getFilterCollectionFromSelection(boolean excludeAvps) {
        List<Integer> selectedRows = getSelectedRowIndexes();
        FilterCollection filterCollection = new FilterCollection();
        List<ObservanceColumn> columns = getColumns(true);
        removeRestrictedColumns(columns, excludeAvps);
        for (Integer selectedRow : selectedRows) {
            List<Filter> filters = new ArrayList<Filter>();
            for (ObservanceColumn column : columns) {
                Object value = getValueFor(selectedRow, column);
                filters.add(getFilter(value, column));
            }
            filterCollection.merge(new FilterCollection(filters));
        }
        return filterCollection;
    }

    /**
     * Same inputs as getFilterCollectionFromSelection, kept as a matrix: two selected rows and
     * three columns give a 2-by-3 array indexed by row, then column.
     */
    public Filter[][] getFiltersFromSelection(boolean excludeAvps) {
        List<Integer> selectedRows = getSelectedRowIndexes();
        List<ObservanceColumn> columns = getColumns(true);
        removeRestrictedColumns(columns, excludeAvps);
        Filter[][] filters = new Filter[selectedRows.size()][columns.size()];
        for (int i = 0; i < selectedRows.size(); i++) {
            for (int j = 0; j < columns.size(); j++) {
                Object value = getValueFor(selectedRows.get(i), columns.get(j));
                filters[i][j] = getFilter(value, columns.get(j));
            }
        }
        return filters;
    }

    /**
     * A column whose database name equals the localized Time name becomes a date range around the
     * event. Example: event time 1000000 ms with the default window 60 gives 940000 to 1060000.
     * Object Type and Severity values are cast to Integer, so other value types there throw
     * ClassCastException.
     */
    private Filter getFilter(Object value, ObservanceColumn column) {
        if (column.getDatabaseName().equals(I18n.getInstance().getI18n("iss.analysis.column.Time"))) {
            long time = ((Timestamp) value).getTime();
            // time window in seconds around the selected event
            int window = Integer.parseInt(context.getConfig("/iss/console/analysis/navtimewindow/@value", "60"));
            return new DateFilter(column, new GMTTimestamp(time - window * 1000), new GMTTimestamp(time + window * 1000));
        }

        AnalysisDimensionInfo adi;
        if (column.getDatabaseName().equals("Object Type")) {
            Integer objectType = (Integer) value;
            adi = new AnalysisDimensionInfo(objectType.intValue(), ObjectTypeCellRenderer
                    .getObjectTypeString(objectType.intValue()));
        } else if (column.getDatabaseName().equals("Severity")) {
            int id = (Integer) value;
            adi = new AnalysisDimensionInfo(id, value);
        } else {
            adi = new AnalysisDimensionInfo(value);
        }

        // The dimension info above was built from the original object; this conversion only
        // decides which of the two FilterData branches below runs.
        if (value instanceof GlobalFilterCreator) {
            if (value.toString().equals("")) {
                value = null;
            } else {
                value = value.toString();
            }
        }

        Filter filter = new Filter(column);

        // A non-null value filters IN the prepared dimension info; a null value filters IN a
        // dimension info built from null.
        if (value != null) {
            filter.addFilterData(new FilterData("IN", Collections.singletonList(adi)));

        } else {
            filter.addFilterData(new FilterData("IN", new AnalysisDimensionInfo(value)));
        }

        return filter;
    }

    /**
     * Remove columns in restricted list in {@link net.talvomex.rssp.constants.AnalysisFilterConstants}
     * @param columns - {@link net.talvomex.rssp.entity.analysis.ObservanceColumn}s
     * @param excludeAvps - remove AVP columns from list
     */
    private void removeRestrictedColumns(List<ObservanceColumn> columns, boolean excludeAvps) {
        Iterator<ObservanceColumn> iterator = columns.iterator();
        while (iterator.hasNext()) {
            ObservanceColumn observanceColumn = iterator.next();
            if (excludeAvps && observanceColumn.isAvpColumn()) {
                iterator.remove();
            } else {
                for (String restrictedColumn : AnalysisFilterConstants.RESTRICTED_COLUMNS) {
                    if (restrictedColumn.equals(observanceColumn.getDatabaseName())) {
                        iterator.remove();
                    }
                }
            }
        }
    }

    public BaselineMonitor getBaselineMonitor() {
        return baselineMonitor;
    }

    /**
     * Compares the live navigation state, built without a cache file, with the one the baseline
     * monitor stored; equality decides the status label and the warning in configChanged.
     */
    public boolean isBaseline() {
        NavigationObject navObject = getTreeStateNavObject();
        return navObject.equals(baselineMonitor.getBaselineNavObject());
    }

    /**
     * Matches the cached views by file name against the current view's file; returns null when the
     * view is not cached, which refresh and saveDefaultView both treat as "no saved view".
     */
    public AnalysisView getCurrentAnalysisView() {
        List<AnalysisView> analysisViews = getAnalysisCache(false).getAnalysisViews();
        PersistenceView persistenceView = getPersistenceView();
        String currentViewFilename = persistenceView.getFile().getName();

        for (AnalysisView analysisView : analysisViews) {
            if (analysisView.getFilename().equals(currentViewFilename)) {
                return analysisView;
            }
        }

        return null;
    }

    /**
     * Returns the ObservanceColumn at the table's current column, which popup and argument code
     * rely on; -1 means nothing is current and throws IllegalStateException instead.
     */
    public ObservanceColumn getCurrentColumn() {
        int currentColumn = table.getCurrentColumn();
        if (currentColumn > -1) {
            return (ObservanceColumn) table.getColumnModel().getColumn(currentColumn).getIdentifier();

        } else {
            throw new IllegalStateException("A column must be selected by clicking on its header or within the table");
        }
    }

    public List<ObservanceColumn> getAllAVPColumns() {
        return tableModel.getAvailableAvpColumns();
    }

    public boolean isCellSelectionEnabled() {
        return cellSelectMode;
    }

    /**
     * JTable.setCellSelectionEnabled(false) also turns off row selection, so row selection is
     * switched back on for row mode. The field is stored even before the table exists.
     */
    public void setCellSelectionEnabled(boolean cellSelectMode) {
        this.cellSelectMode = cellSelectMode;

        if (getTable() != null) {
            if (cellSelectMode) {
                getTable().setCellSelectionEnabled(true);

            } else {
                getTable().setCellSelectionEnabled(false);
                getTable().setRowSelectionAllowed(true);
            }
        }
    }

    public JTable getTable() {
        return table;
    }

    public AnalysisViewResult getAnalysisViewResult() {
        return tableModel.getAnalysisViewResult();
    }

    /**
     * Filters the model by the term, then re-sorts by the view's sorted columns, since quick
     * search replaces the visible rows.
     */
    public void setSearchTerm(String searchTerm) {
        quickSearchTerm = searchTerm;
        tableModel.quickSearch(searchTerm, table);
        sort(persistenceView);
    }

    public String getSearchTerm() {
        return quickSearchTerm;
    }

    /**
     * The selector value "remote" picks the remote location; any other value falls back to the
     * local one.
     */
    public String getVulnGenLocation() {
        if (context.getConfig("/iss/console/help/security-info/@selector").equals("remote")) {
            return context.getConfig("/iss/console/help/security-info/remote/@value");
        }

        return context.getConfig("/iss/console/help/security-info/local/@value");
    }

    /**
     * Grid line and font settings restyle the table. A changed maximum row count, matched
     * case-insensitively, warns only while the baseline is shown and the table holds fewer rows
     * than the new limit (for example 500 rows under a limit of 1000), then re-monitors the table
     * with that limit.
     */
    public void configChanged(String key) {
        if (key.equals("/iss/console/base/tables/gridlines/@show")) {
            updateTable(table, context);
        } else if (key.equals("/iss/console/base/tables/gridlines/@color")) {
            updateTable(table, context);
        } else if (key.equals("/iss/console/base/tables/@fontSize")) {
            updateTable(table, context);
        } else if (key.equalsIgnoreCase("/iss/console/base/tables/@maxRowCount")
                && table.getModel().getRowCount() < getMaxRowCount().intValue() && isBaseline()) {
            // warn that the baseline no longer matches the row limit
            JOptionPaneMultiLine
                    .showMessageDialog(getContext().getMainWindow(), I18n.getInstance().getI18n(
                            "iss.analysis.AnalysisContentController.baseline.message"), I18n.getInstance()
                            .getI18n("iss.analysis.AnalysisContentController.baseline.title"),
                            JOptionPane.WARNING_MESSAGE);

            context.getStatusBar().monitorTable(table, table.getModel(), getMaxRowCount().intValue());
        }
    }

    /**
     * Warns only when the loaded view has grouped columns.
     */
    public void showGroupedColumnWarning() {
        if (!getGroupedColumns().isEmpty()) {
            JOptionPaneMultiLine
                    .showMessageDialog(getContext().getMainWindow(), I18n.getInstance().getI18n(
                            "iss.analysis.AnalysisContentController.groupedColumns.message"), I18n.getInstance()
                            .getI18n("iss.analysis.AnalysisContentController.groupedColumns.title"),
                            JOptionPane.WARNING_MESSAGE);
        }
    }

    public void updateTableHeader() {
        table.getTableHeader().repaint();
    }

    /**
     * The agents are looked up from the hidden row IDs of the current table selection.
     */
    public Collection<SensorInfo> getContributingAgents(Collection<AgentVersionAndMode> filters,
                                                        List<AnalysisTableRow> rows) throws ServiceException {

        String rowIDs = getSelectedSensorDataRowIDs();
        AnalysisBroker broker = (AnalysisBroker) context.getRemoteObject(AnalysisBroker.class, true);

        return broker.getAgentsBySensorDataRowID(rowIDs, filters);
    }

    /**
     * Joins the hidden row IDs of the selected rows with commas, no trailing comma: rows 7 and 9
     * give "7,9". No selection gives an empty string.
     */
    private String getSelectedSensorDataRowIDs() {
        StringBuffer buffer = new StringBuffer();
        for (AnalysisTableRow row : getSelectedRows()) {
            buffer.append(buffer.length() == 0 ? "" : ",").append(row.getHiddenRowIdField());
        }

        return buffer.toString();
    }

    /**
     * Detection compares header text with the localized Source IP label, so it follows the console
     * language, not the column identifier.
     */
    public boolean hasSourceIPInView() {
        boolean bHasSourceIP = false;
        TableColumn aColumn = null;
        Enumeration<TableColumn> columns = this.getGridTable().getColumnModel().getColumns();
        while (columns.hasMoreElements()) {
            aColumn = columns.nextElement();
            if (isSourceIPColumn(aColumn)) {
                bHasSourceIP = true;
                break;
            }
        }
        return bHasSourceIP;
    }

    /**
     * @return true if a source IP column is displayed or hidden
     */
    public boolean hasSourceIP() {
        return hasSourceIPInView() || getSourceIpHiddenIndex() >= 0;
    }

    /**
     * @return index of the source IP column among the hidden columns, or -1
     */
    public int getSourceIpHiddenIndex() {
        int srcIpIndex = -1;

        List<TableColumn> hiddenColumns = getHiddenColumns();
        if (hiddenColumns != null && !hiddenColumns.isEmpty()) {
            int index = 0;
            for (; index < hiddenColumns.size(); index++) {
                if (isSourceIPColumn(hiddenColumns.get(index))) {
                    srcIpIndex = index;
                    break;
                }
            }
        }
        return srcIpIndex;
    }

    protected boolean isSourceIPColumn(TableColumn aColumn) {
        return aColumn != null && aColumn.getHeaderValue() != null
                && aColumn.getHeaderValue().toString().equals(I18n.getInstance().getI18n("iss.analysis.column.SourceIP"));
    }

    public List getAllColumns() {
        return model.getAllColumns(GenericTreeTableModel.ALL_COLUMNS);
    }

    /**
     * Synchronous version of the refresh result handling; it queries on the calling thread. It
     * keeps grouping, widths, filters and the baseline flag, but does not reapply hidden columns
     * or tree state, and it re-selects the previously selected indexes afterwards.
     */
    public void reloadData() throws Exception {
        List<Integer> selectedRows = getSelectedRowIndexes();
        AnalysisViewResult result = (AnalysisViewResult) loadData();
        List<ObservanceColumn> groupedColumns = getGroupedColumns();

        // do this so it doesn't throw errors
        table.getGridTableModel().resetGrouping();

        AnalysisViewResult analysisViewResult = result;
        populateModel(analysisViewResult);
        updateView(analysisViewResult);
        setSearchTerm(getSearchTerm());

        groupBy(groupedColumns);
        model.getTreeTableColumn().setPreferredWidth(25);

        updateColumnWidths(persistenceView);
        filterPanel.loadFilters(persistenceView);
        baselineMonitor.setBaselineFlag(isBaseline());
        updateTableHeader();
        for (Integer index : selectedRows) {
            table.addRowSelectionInterval(index, index);
        }
    }

    public void logError(IOException e) {
        logger.error(e);
    }

    /**
     * Registers custom actions in the view action map under their element names, which both menu
     * builders look up later.
     */
    public void createCustomActions() {
        customActionsElement = new CustomActionsElement("analysis");
        ContentController.createCustomActions(view.getActionMap(), this, customActionsElement);
    }

    /**
     * Replaces the element that menus iterate and re-registers its actions in the view map.
     */
    public void updateCustomActions(CustomActionsElement customActionsElement) {
        this.customActionsElement = customActionsElement;
        ContentController.updateCustomActions(view.getActionMap(), this, this.customActionsElement);
    }

    /**
     * Localized names of the columns in the column model, in display order; getArgumentValue
     * matches parameters against these same names.
     */
    public List<String> getArgumentColumns() {
        List<String> argumentColumns = new ArrayList<String>();
        List<ObservanceColumn> columns = getColumns();
        for (ObservanceColumn column : columns) {
            argumentColumns.add(column.getI18nName());
        }
        return argumentColumns;
    }

    /**
     * "*" selects the current column; any other name is matched against localized column names.
     * The value comes from the first selected model row, so a selection is required. BigDecimal
     * values are converted to IP text and InetAddress values give their host address; no matching
     * column yields null.
     */
    public String getArgumentValue(String param) {

        if (StringUtil.isNullOrEmpty(param)) {
            return null;
        }

        List<ObservanceColumn> columns = getColumns();
        ObservanceColumn selectedColumn = null;

        if (param.equals("*")) {
            selectedColumn = getCurrentColumn();
        } else {
            for (ObservanceColumn column : columns) {
                if (column.getI18nName().equals(param)) {
                    selectedColumn = column;
                    break;
                }
            }
        }

        if (selectedColumn != null) {
            List<Integer> selectedRows = getSelectedRowIndexes();
            Object value = getValueFor(selectedRows.get(0), selectedColumn);
            if (value instanceof BigDecimal) {
                BigDecimal bd = (BigDecimal) value;
                return IpConversion.toIp(bd.toBigInteger());
            } else if (value instanceof InetAddress) {
                return ((InetAddress) value).getHostAddress();
            } else {
                return value.toString();
            }
        }
        return null;
    }

    public String getViewName() {
        return getTitle();
    }
}
