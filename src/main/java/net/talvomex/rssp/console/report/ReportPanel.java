/*
 * Shows the generated reports in a sortable, filterable table and connects the report actions to
 * the rows the user selects. The constructor builds the table model, then the filter table with
 * its renderers, filters and view actions, then stores the report actions in the table's action
 * map. The popup menu and the application's action menu read those actions back by key. refresh
 * fetches every report through the ReportBroker and loads the result into the model. The state
 * field carries a saved table view from getFilterTableState or restoreState to the next refresh,
 * which applies it once and then clears it.
 */
package net.talvomex.rssp.console.report;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.SystemColor;
import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;

import javax.swing.JComponent;
import javax.swing.JMenu;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.event.PopupMenuEvent;
import javax.swing.event.PopupMenuListener;
import javax.swing.table.TableColumnModel;

import net.talvomex.gui.ActionEnabler;
import net.talvomex.gui.BlockableWindow;
import net.talvomex.gui.BorderlessScrollPane;
import net.talvomex.gui.EnablingAction;
import net.talvomex.gui.table.filter.FilterEditorLoader;
import net.talvomex.gui.table.filter.FilterTable;
import net.talvomex.gui.table.filter.FilterTableViewState;
import net.talvomex.gui.table.filter.MultiChoiceFilterUI;
import net.talvomex.rssp.console.AppMenuBar;
import net.talvomex.rssp.console.AsynchronousCall;
import net.talvomex.rssp.console.ContentController;
import net.talvomex.rssp.console.FilterFactory;
import net.talvomex.rssp.console.history.NavigationObject;
import net.talvomex.rssp.console.renderers.RowHighlightCellRenderer;
import net.talvomex.rssp.entity.dash.User;
import net.talvomex.rssp.entity.report.Report;
import net.talvomex.rssp.entity.report.ReportOutput;
import net.talvomex.rssp.entity.report.ReportTemplate;
import net.talvomex.rssp.entity.report.ReportType;
import net.talvomex.rssp.remote.interfaces.PrincipalService;
import net.talvomex.rssp.remote.interfaces.ReportBroker;
import net.talvomex.util.SortedTableModel;

/**
 * Shows the generated reports in a filter table and offers the report actions on them.
 */
public class ReportPanel extends AbstractReportPanel implements PopupMenuListener, FilterEditorLoader, ReportSelection {
    /**
     * Created before initTable runs, because initTable reads this model's column indexes to place
     * renderers and filters.
     */
    protected ReportTableModel reportTableModel;
    protected FilterTable filterTable;
    protected JPanel detailPanel;
    protected JPanel northernView;
    private MultiChoiceFilterUI templateFilterUI;
    private MultiChoiceFilterUI userFilterUI;

    public final static String SAVE_REPORT_KEY = "net.talvomex.rssp.console.report.SaveReportAction";
    public final static String RERUN_REPORT_KEY = "net.talvomex.rssp.console.report.RerunReportAction.action";
    public final static String SCHEDULEREPORT_KEY = "net.talvomex.rssp.console.report.ScheduleReportAction";
    public final static String SET_AS_SAMPLE_IMAGE_KEY = "iss.report.SetAsSampleImageAction";
    /**
     * Saved table view, waiting to be applied. It is set by getFilterTableState or
     * restoreState(NavigationObject), applied when the next refresh finishes, then set back to
     * null so later refreshes do not apply it again.
     */
    private FilterTableViewState state;

    /**
     * The order of steps matters: the model must exist before initTable builds the filter table,
     * and createActions puts its actions into that table's action map, so it must run after
     * initTable.
     */
    public ReportPanel(ReportContentController controller) {

        super(controller);

        controller.getContext().getCurrentDateFormat();

        reportTableModel = new ReportTableModel();

        initTable();

        createActions(controller);

        setLayout(new BorderLayout());

        //placing the filter table in the center

        JScrollPane scrollPane = new BorderlessScrollPane(filterTable);
        // Paints the viewport in the window colour, so the empty area below the last row matches
        // the window background.
        scrollPane.getViewport().setBackground(SystemColor.window);
        add(scrollPane, BorderLayout.CENTER);

    }

    private void initTable() {

        File home = getContext().getConsoleDirectory();
        // Directory for this view's saved table views, relative to the console directory; the
        // configuration value overrides the default path "config/reporting/report".
        File jobsDir = new File(home, getContext().getConfig("/iss/console/reporting/reportview/@directory", "config/reporting/report"));
        if (!jobsDir.exists()) {
            jobsDir.mkdirs();
        }
        FilterFactory filterFactory = getContext().getFilterFactory();
        // The model is passed to the filter table, which sorts and filters it. From here on, table
        // rows are view rows, not model rows.
        filterTable = ContentController.createFilterTable(
                getContext(),
                jobsDir,
                reportTableModel,
                new ArrayList());


        // Registers this panel as the filter table's editor loader, so openFilterEditor can fill
        // the template and user choice lists.
        filterTable.setFilterEditorLoader(this);
        // Lets popupMenuWillBecomeVisible rebuild the context menu each time it is about to be
        // shown.
        filterTable.getTable().addPopupMenuListener(this);
        //column renderers
        final ReportTemplateNameRenderer templateRenderer = new ReportTemplateNameRenderer(controller);

        TableColumnModel columnModel = filterTable.getTable().getColumnModel();

        // Column 2 is the template name column (getTemplateNameIndex returns 2). The same renderer
        // object also serves as the filter renderer and as the sort comparator for this column.
        columnModel.getColumn(2).setCellRenderer(templateRenderer);

        // run time column shows dates in the currently configured date format
        columnModel.getColumn(reportTableModel.getRunTimeIndex()).setCellRenderer(new RowHighlightCellRenderer() {
            @Override
            public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column) {
                // Passes false for hasFocus, so the focused cell is drawn like any other cell of
                // its row.
                super.getTableCellRendererComponent(table, value, isSelected, false, row, column);
                if (value == null) {
                    this.setText("");
                } else if (value instanceof Date) {
                    // A new SimpleDateFormat is built from the current date format on every paint,
                    // so a change to the configured format appears the next time the cell is
                    // drawn.
                    this.setText(new SimpleDateFormat(ReportPanel.this.getContext().getCurrentDateFormat()).format(value));
                } else {
                    this.setText(value.toString());
                }
                return this;
            }

        });

        // Built through an overridable method, so a subclass can supply a different template
        // filter. The shared renderer makes the filter's choices look like the table cells.
        templateFilterUI = buildTemplateFilterUI(filterFactory);
        templateFilterUI.setCellRenderer(templateRenderer);
        // This filter starts with no choices; openFilterEditor fetches the users and fills them
        // in.
        userFilterUI = filterFactory.createMultiChoice("user", "net.talvomex.rssp.console.report.ReportTableModel.column.user");

        // Each column gets its own filter type: regular expressions for name and description,
        // multiple choice for template and user, and a date filter for run time.
        filterTable.addFilterUI(reportTableModel.getNameIndex(),
                filterFactory.createRegularExpression("name", "net.talvomex.rssp.console.report.ReportTableModel.column.name"));
        filterTable.addFilterUI(reportTableModel.getDescriptionIndex(),
                filterFactory.createRegularExpression("description", "net.talvomex.rssp.console.report.ReportTableModel.column.reportComment"));

        filterTable.addFilterUI(reportTableModel.getTemplateNameIndex(),
                templateFilterUI);
        filterTable.addFilterUI(reportTableModel.getRunTimeIndex(),
                filterFactory.createDate("date", "net.talvomex.rssp.console.report.ReportTableModel.column.runTime"));
        filterTable.addFilterUI(reportTableModel.getRunByIndex(), userFilterUI);

        filterTable.getTable().resizeToBestFit();


        // This enabler always returns true. It is attached to all six view actions below, so they
        // stay enabled whatever is selected.
        ActionEnabler actionEnabler = new ActionEnabler() {
            public boolean shouldEnable() {
                return true;
            }
        };
        ((EnablingAction) filterTable.getActionMap().get("iss.menu.view.addRemoveColumns")).
                addActionEnabler(actionEnabler);
        ((EnablingAction) filterTable.getActionMap().get("iss.menu.view.filter")).
                addActionEnabler(actionEnabler);
        ((EnablingAction) filterTable.getActionMap().get("iss.menu.view.sort")).
                addActionEnabler(actionEnabler);
        ((EnablingAction) filterTable.getActionMap().get("iss.menu.view.loadView")).
                addActionEnabler(actionEnabler);
        ((EnablingAction) filterTable.getActionMap().get("iss.menu.view.saveView")).
                addActionEnabler(actionEnabler);
        ((EnablingAction) filterTable.getActionMap().get("iss.menu.view.clearFilters")).
                addActionEnabler(actionEnabler);


        // The JTable's model is the SortedTableModel that wraps reportTableModel. That is why
        // getSelectedReports must translate view rows back to model rows.
        SortedTableModel sortedModel = (SortedTableModel) filterTable.getTable().getModel();

        // sort the template column with the template renderer's comparator
        sortedModel.addComparator(this.reportTableModel.getTemplateNameIndex(), templateRenderer);
    }


    /**
     * returns the FilterTable that this panel is watching
     */
    public FilterTable getFilterTable() {
        return filterTable;
    }

    public JComponent getFocusableComponent() {
        return filterTable;
    }

    /**
     * react to config changes
     */
    public void configChanged(String key) {
        // Only these three table-appearance keys cause a restyle; any other key is ignored.
        if (key.equals("/iss/console/base/tables/gridlines/@show") ||
                key.equals("/iss/console/base/tables/gridlines/@color") ||
                key.equals("/iss/console/base/tables/@fontSize")) {
            ContentController.updateTable(filterTable.getTable(), getContext());
        }

    }


    public void popupMenuWillBecomeVisible(PopupMenuEvent e) {
        JPopupMenu menu = (JPopupMenu) e.getSource();

        // The menu is emptied first, so showing it again does not add the same items twice. The
        // items and their order match populateActionMenu.
        menu.removeAll();
        menu.add(filterTable.getTable().getActionMap().get("iss.menu.object.open"));
        menu.add(filterTable.getTable().getActionMap().get(ReportPanel.RERUN_REPORT_KEY));
        menu.add(filterTable.getTable().getActionMap().get(ReportPanel.SCHEDULEREPORT_KEY));
        menu.add(filterTable.getTable().getActionMap().get(ReportPanel.SET_AS_SAMPLE_IMAGE_KEY));
        menu.addSeparator();
        menu.add(filterTable.getTable().getActionMap().get(ReportPanel.SAVE_REPORT_KEY));
        menu.add(filterTable.getTable().getActionMap().get("iss.menu.edit.delete"));
        // Runs the application's enable rules over the items just added, after the menu is filled
        // and before it becomes visible.
        AppMenuBar.evaluateActionEnableRules(menu);
    }


    public void popupMenuWillBecomeInvisible(PopupMenuEvent e) {
    }

    public void popupMenuCanceled(PopupMenuEvent e) {
    }

    /**
     * Registers the report actions in the table's action map. The keys are the ones that
     * popupMenuWillBecomeVisible and populateActionMenu look up. Each action is given this panel
     * as its ReportSelection.
     */
    @Override
    public void createActions(ReportContentController controller) {

        filterTable.getTable().getActionMap().put(
                "iss.menu.object.open",
                new OpenReportAction(this, controller.getContext()));
        // Double-clicking a row runs the open action registered just above.
        filterTable.getTable().setDoubleClickActionKey("iss.menu.object.open");

        filterTable.getTable().getActionMap().put(
                ReportPanel.RERUN_REPORT_KEY,
                new ReportAction(this, controller.getContext()));


        filterTable.getTable().getActionMap().put(
                ReportPanel.SCHEDULEREPORT_KEY,
                new ScheduleReportAction(this, controller.getContext()));

        filterTable.getTable().getActionMap().put(
                ReportPanel.SAVE_REPORT_KEY,
                new SaveReportAction(this, controller.getContext()));


        filterTable.getTable().getActionMap().put(
                "iss.menu.edit.delete",
                new DeleteReportAction(this, controller.getContext()));

        // This literal key has the same value as SET_AS_SAMPLE_IMAGE_KEY, which the menus use to
        // look the action up.
        filterTable.getTable().getActionMap().put("iss.report.SetAsSampleImageAction",
                new SetAsSampleImageAction("iss.report.SetAsSampleImageAction", this, controller.getContext()));

    }

    /**
     * loads all reports asynchronously and shows them in the table
     */
    @Override
    public void refresh() {
        // execute makes the broker call. Its result goes to updateUI, and any exception goes to
        // onException, which shows it as an error.
        getContext().executeAsynchronous(new AsynchronousCall() {
            @Override
            public Object execute() throws Exception {
                ReportBroker broker = (ReportBroker) ReportPanel.this.getContext().getRemoteObject(
                        ReportBroker.class, true);

                return broker.getAllReports();

            }

            @Override
            public void onException(Throwable e) {
                ReportPanel.this.getContext().showError(e);
            }

            @Override
            public void updateUI(Object result) {
                // The result is the list returned by getAllReports; the model takes that list as
                // its rows.
                reportTableModel.setModel((List<Report>) result);
                // Applies the view saved before the reload, then clears it, so only this one
                // refresh uses it.
                getFilterTable().selectRowsAndColumnsFromFilterTableViewState(state);
                state = null;

                // Shows the "reportPanel" card once the data is loaded.
                controller.showCard("reportPanel", false);
            }
        });

    }



    /**
     * populate the supplied menu with the object-related actions of this view.
     *
     * @param menu - menu to be populated - it will be emptied by this method
     */
    @Override
    public void populateActionMenu(JMenu menu) {
        // Same items, in the same order, as the popup menu. Unlike the popup, no enable rules are
        // run here.
        menu.removeAll();
        menu.add(filterTable.getTable().getActionMap().get("iss.menu.object.open"));
        menu.add(filterTable.getTable().getActionMap().get(ReportPanel.RERUN_REPORT_KEY));
        menu.add(filterTable.getTable().getActionMap().get(ReportPanel.SCHEDULEREPORT_KEY));
        menu.add(filterTable.getTable().getActionMap().get(ReportPanel.SET_AS_SAMPLE_IMAGE_KEY));
        menu.addSeparator();
        menu.add(filterTable.getTable().getActionMap().get(ReportPanel.SAVE_REPORT_KEY));
        menu.add(filterTable.getTable().getActionMap().get("iss.menu.edit.delete"));


    }

    public void setData(List<Report> reports) {

        reportTableModel.setModel(reports);
    }

    /**
     * Stores the captured view as well as returning it, so the next refresh applies it again after
     * reloading the rows.
     */
    public FilterTableViewState getFilterTableState() {
        state = filterTable.getState();
        return state;
    }

    public void setSearchTerm(String searchTerm) {
        // searchTerm is inherited. The model searches with this term against the visible table.
        this.searchTerm = searchTerm;
        reportTableModel.quickSearch(this.searchTerm, filterTable.getTable());
    }

    /**
     * Selected row numbers are view rows. Each is translated to a model row before the entity is
     * read, because after sorting or filtering, view row 0 may be model row 4.
     */
    public List<Report> getSelectedReports() {
        List<Report> selectedReports = new ArrayList<Report>();
        int[] selectedRows = filterTable.getSelectedRows();
        for (int selectedRow : selectedRows) {
            int row = filterTable.translateVisualRow(selectedRow);
            selectedReports.add((Report) reportTableModel.getEntity(row));
        }
        return selectedReports;

    }

    public void removeReports(List<Report> reports) {
        // The rows are removed from the model, then listeners are told that the data changed, so
        // the table redraws without them.
        reportTableModel.removeAll(reports);
        reportTableModel.fireTableDataChanged();
        
    }

    @Override
    public void restoreState(NavigationObject state) {
        // Only a ReportNavObject carries a table view; any other navigation object is ignored. The
        // view is applied at once and also kept for the next refresh.
        if (state instanceof ReportNavObject) {
            this.state = ((ReportNavObject)state).getState();
            filterTable.restoreState(this.state);
        }
    }

    @Override
    public NavigationObject getCurrentViewOnScreen() {

        // Records the controller's factory name, the current table view and this panel's name, so
        // restoreState can bring the view back later.
        return new ReportNavObject(getController().getFactoryName(),
                filterTable.getState(),
                getName());
    }

    /**
     * Applies the view at once but does not keep it, so a later refresh will not apply it again.
     */
    public void restoreState(FilterTableViewState state) {
        filterTable.restoreState(state);
    }

    protected MultiChoiceFilterUI buildTemplateFilterUI(FilterFactory filterFactory) {
        return filterFactory.createMultiChoice("templateName","net.talvomex.rssp.console.report.ReportTemplateTableModel.column.templateName");
    }

    /**
     * Only the first selected report is used. With no selection, get(0) on the empty list throws
     * IndexOutOfBoundsException.
     */
    public ReportOutput getReportOutput(ReportType reportType) throws Exception {

        ReportBroker reportBroker = (ReportBroker) controller.getContext().getRemoteObject(
                ReportBroker.class, true);


        List<Report> selectedReports = getSelectedReports();

        ReportLoaderImpl loader = new ReportLoaderImpl(selectedReports.get(0));
        return loader.getReportOutput(loader.getReport(), reportBroker, reportType);

    }


    /**
     * Builds the whole selection list just to count it.
     */
    public int getSelectedReportCount() {
        return getSelectedReports().size();
    }

    public void openFilterEditor() {

        List<ReportTemplate> reportTemplates = controller.getCachedTemplates();
        // Sorts the controller's cached template list in place with the same comparator used for
        // the template column.
        Collections.sort(reportTemplates, new ReportTemplateNameRenderer(controller));
        templateFilterUI.setChoices(reportTemplates);

        List<User> users = null;
        try {
            PrincipalService broker = (PrincipalService) getContext().getRemoteObject(PrincipalService.class, (BlockableWindow) getContext().getMainWindow());
            users = (List) broker.getAllUsersWithoutIssInternalSystemUser();
        } catch (Exception e) {
            controller.getContext().showError(e);
        }
        userFilterUI.setChoices(users);
    }
}
