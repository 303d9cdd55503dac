package net.talvomex.rssp.console.document;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javax.swing.Action;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JSplitPane;
import javax.swing.JTable;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.event.PopupMenuEvent;
import javax.swing.event.PopupMenuListener;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;

import net.talvomex.gui.TitleBarPanel;
import net.talvomex.gui.table.EnhancedTable;
import net.talvomex.gui.table.TableScrollPane;
import net.talvomex.gui.table.filter.SortAction;
import net.talvomex.rssp.console.ActionEnablerTableListener;
import net.talvomex.rssp.console.BorderlessSplitPane;
import net.talvomex.rssp.console.ContentController;
import net.talvomex.rssp.console.I18n;
import net.talvomex.rssp.console.TabContext;
import net.talvomex.rssp.console.renderers.RowHighlightCellRenderer;
import net.talvomex.rssp.console.renderers.RowHighlightDateCellRenderer;
import net.talvomex.rssp.entity.policy.Policy;
import net.talvomex.rssp.entity.policy.PolicyRepository;
import net.talvomex.rssp.entity.policy.PolicyVersion;
import net.talvomex.rssp.utils.AsynchronousCallback;
import net.talvomex.rssp.utils.ObjectCacheListener;
import net.talvomex.rssp.utils.ReferenceProxy;
import net.talvomex.util.SortedTableModel;

/**
 * View of the list of all available policy objects. Includes a version history
 * panel below for the selected policy.
 * 
 */
public class PolicyListPanel extends JPanel implements PopupMenuListener, ListSelectionListener,
        ObjectCacheListener {

    /**
     * Used whenever the caller passes no columns, so the table always has at least these four.
     */
    private final static PolicyListTableModel.Column[] DEFAULT_COLUMNS = {
            PolicyListTableModel.Column.OBJECT_TYPE,
            PolicyListTableModel.Column.AGENT_VERSION,
            PolicyListTableModel.Column.LAST_MODIFIED,
            PolicyListTableModel.Column.LAST_MODIFIED_BY };

    protected TabContext context;

    protected EnhancedTable table;

    protected PolicyListTableModel tableModel;

    protected TitleBarPanel titlePanel;

    private SitePolicySession sitePolicySession;

    private BorderlessSplitPane view;

    private PolicyVersionHistoryPanel versionPanel;

    private PolicyRightHandContentController controller;

    protected boolean showHistory = true;

    private PolicyRepository policyRepository;

    /**
     * The view created is wrapped by a title panel to surround the policy list
     * table.
     * 
     * @param context
     *            context used by the window that contains the home panel for
     *            this view
     * @param includedColumns
     *            columns included in this view
     */
    public PolicyListPanel(TabContext context,
            PolicyRightHandContentController controller,
            PolicyListTableModel.Column... includedColumns) {
        this(context, controller, true, includedColumns);
    }

    /**
     * The view created has an optional title that may be included to surround
     * the policy list table.
     * 
     * @param context
     *            context used by the window that contains the home panel for
     *            this view
     * @param includedColumns
     *            columns included in this view
     */
    public PolicyListPanel(TabContext context,
            PolicyRightHandContentController controller, boolean showTitle,
            PolicyListTableModel.Column... includedColumns) {
        this(context, controller, showTitle, true, includedColumns);
    }

    /**
     * The view created has an optional title that may be included to surround
     * the policy list table.
     * 
     * @param context
     *            context used by the window that contains the home panel for
     *            this view
     * @param includedColumns
     *            columns included in this view
     */
    public PolicyListPanel(TabContext context,
            PolicyRightHandContentController controller, boolean showTitle,
            boolean showHistory, PolicyListTableModel.Column... includedColumns) {
        super(new BorderLayout());

        this.showHistory = showHistory;
        this.controller = controller;
        // build the blank panel that will be updated with a policy object
        view = new BorderlessSplitPane(JSplitPane.VERTICAL_SPLIT);
        view.setBackground(Color.white);
        this.context = context;

        // Both a null array and an empty varargs list fall back to the defaults.
        if (includedColumns == null || includedColumns.length == 0) {
            includedColumns = DEFAULT_COLUMNS;
        }

        tableModel = new PolicyListTableModel(includedColumns);
        // create the table for its selection
        table = buildTable(tableModel);
        // create the actions for the table
        createActions();
        // Runs after buildTable so the column model exists; renderers are matched to columns by
        // position, in the order of includedColumns.
        installCellRenderers(includedColumns);

        // by default, we sort by the first column
        ((SortedTableModel) table.getModel()).setColumnSorted(0, true, true);

        if (showTitle) {
            // create the title with no views available
            titlePanel = new TitleBarPanel(" ", Color.GRAY, Color.GRAY);
            add(titlePanel, BorderLayout.NORTH);
        }

        // listen for table selection so we can show version history for the
        // selected policy object
        table.getSelectionModel().addListSelectionListener(this);

        TableScrollPane tableScrollPane = new TableScrollPane(table).turnOffBorder();
        view.setTopComponent(tableScrollPane);

        tableScrollPane.setMinimumSize(new Dimension(320, 240));

        // With showHistory false, versionPanel stays null, and code that uses it must check for
        // that or run only when showHistory is true.
        if (showHistory) {
            // add the version history panel for the policy
            versionPanel = new PolicyVersionHistoryPanel(context);
            createActions(versionPanel);
            view.setBottomComponent(versionPanel);
            versionPanel.setMinimumSize(new Dimension(160, 120));
        }

        add(view, BorderLayout.CENTER);
    }

    /**
     * Add actions for the versions shown in the given history panel.
     * 
     * @param panel
     *            the version history panel
     */
    protected void createActions(final PolicyVersionHistoryPanel panel) {
        // apply the actions for the history table, for the versions of the
        // selected history object
        final EnhancedTable historyTable = panel.getHistoryTable();
        // A single strategy is shared by every history-table action, so they all act on the
        // versions selected in that panel.
        VersionTableActionContextStrategy policyStrategy = new VersionTableActionContextStrategy(
                panel, controller);
        historyTable.getActionMap().put(
                "iss.menu.object.open",
                new EditPolicyAction(I18n.getInstance().getI18n("iss.menu.object.open"), controller
                        .getContext(), policyStrategy));
        historyTable.getActionMap().put("iss.document.diff",
                new DiffPolicyAction(context, policyStrategy));
        historyTable.getActionMap().put("iss.document.import",
                new ImportPolicyContentAction(getContext(), policyStrategy));
        historyTable.getActionMap().put(
                "iss.document.export",
                new ExportPolicyVersionAction(I18n.getInstance().appendEllipses(
                        I18n.getInstance().getI18n("iss.document.export")), controller.getContext(),
                        policyStrategy));
        historyTable.getActionMap().put(
                "iss.menu.edit.delete",
                new PolicyPanelDeletePolicyVersionAction(I18n.getInstance().getI18n(
                        "iss.menu.edit.delete"), controller.getContext(), panel, policyStrategy));
        historyTable.setDoubleClickActionKey("iss.menu.object.open");
        // The menu is rebuilt on each popup so every action reports its current enabled state;
        // unlike the policy table it also offers delete.
        historyTable.addPopupMenuListener(new PopupMenuListener() {
            public void popupMenuWillBecomeVisible(PopupMenuEvent e) {
                JPopupMenu menu = (JPopupMenu) e.getSource();
                // remove all previous entries
                menu.removeAll();
                // add the menu items for the entries in the table
                // this must be done so all actions provide the correct state
                // (enabled, disabled)
                menu.add(historyTable.getActionMap().get("iss.menu.object.open"));
                menu.add(historyTable.getActionMap().get("iss.menu.edit.delete"));
                menu.add(historyTable.getActionMap().get("iss.document.diff"));
                menu.addSeparator();
                menu.add(historyTable.getActionMap().get("iss.document.import"));
                menu.add(historyTable.getActionMap().get("iss.document.export"));
                controller.getContext().showActionDescriptionsFor(menu);
            }

            public void popupMenuWillBecomeInvisible(PopupMenuEvent e) {
            }

            public void popupMenuCanceled(PopupMenuEvent e) {
            }
        });
    }

    /**
     * Get the panel used to render the version history
     * 
     * @return the panel used to render the version history o a policy
     */
    public PolicyVersionHistoryPanel getVersionPanel() {
        return versionPanel;
    }

    /**
     * Get the cell renderer for the give column
     * 
     * @param column
     *            the column to get the cell renderer for
     * @return null if no default cell renderer or the assigned specialized
     *         cell renderer
     */
    protected TableCellRenderer getCellRenderer(PolicyListTableModel.Column column) {
        switch (column) {
        case OBJECT_TYPE:
            return new DocumentTypeCellRenderer(context);
        case LAST_MODIFIED:
            return new RowHighlightDateCellRenderer(context);
        case POLICY_REPOSITORY:
            return new PolicyRepositoryTableCellRenderer();
        }
        return null;
    }

    /**
     * Build the sorted talbe model and create a enhanced table to return
     * 
     * @param model
     *            the table model to use as the underlying table
     * @return an EnhancedTable with all the defaults setup
     */
    private EnhancedTable buildTable(AbstractTableModel model) {
        // add our model to a sorted table model - which is then added to the
        // JTable
        SortedTableModel sortedModel = new SortedTableModel(model);
        EnhancedTable table = new EnhancedTable(sortedModel);
        // The sorted model listens to the table's mouse events, which is presumably how header
        // clicks change the sort.
        sortedModel.addMouseListener(table);

        ContentController.updateTable(table, context);

        // update the state of the actions based on the user selection
        table.getSelectionModel().addListSelectionListener(new ActionEnablerTableListener(context));
        Action sortAction = new SortAction(I18n.getInstance().getI18n("iss.menu.view.sort"), context
                .getMainWindow(), table.getColumnModel(), sortedModel);
        table.getActionMap().put("iss.menu.view.sort", sortAction);
        return table;
    }

    /**
     * Add actions appropriate for manipulating policy objects in this table.
     */
    protected void createActions() {
        // apply the actions for the policy table, for the selected policy
        // objects
        PolicyListPanelActionStrategy actionStrategy = new PolicyListPanelActionStrategy(this);
        table.getActionMap().put(
                "iss.menu.object.open",
                new EditPolicyAction(I18n.getInstance().getI18n("iss.menu.object.open"), context,
                        actionStrategy));
        table.getActionMap().put("iss.document.diff", new DiffPolicyAction(context, actionStrategy));
        table.getActionMap().put("iss.document.import",
                new ImportPolicyContentAction(context, new PolicyListPanelActionStrategy(this)));
        table.getActionMap().put(
                "iss.document.export",
                new ExportPolicyVersionAction(I18n.getInstance().appendEllipses(
                        I18n.getInstance().getI18n("iss.document.export")), context, actionStrategy));
        table.setDoubleClickActionKey("iss.menu.object.open");
        table.addPopupMenuListener(this);
    }

    /**
     * Install a cell renderer on each table column for the included columns
     * 
     * @param includedColumns
     */
    private void installCellRenderers(PolicyListTableModel.Column[] includedColumns) {
        // we need to use our RowHighlight and Date based cell renderers
        RowHighlightCellRenderer defaultCellRenderer = new RowHighlightCellRenderer();

        TableColumnModel colModel = table.getColumnModel();
        int index = 0;
        for (PolicyListTableModel.Column includedColumn : includedColumns) {
            // Column indices follow includedColumns one to one, so the model must build its
            // columns in the same order.
            TableColumn tableColumn = colModel.getColumn(index++);
            TableCellRenderer specializedCellRenderer = getCellRenderer(includedColumn);
            if (specializedCellRenderer != null) {
                tableColumn.setCellRenderer(specializedCellRenderer);
            } else {
                tableColumn.setCellRenderer(defaultCellRenderer);
            }
        }
    }

    public Action getAction(String key) {
        return table.getActionMap().get(key);
    }

    /**
     * Populate the menu with menu items before becoming visible.
     * 
     * @param e
     *            ignored
     */
    public void popupMenuWillBecomeVisible(PopupMenuEvent e) {
        JPopupMenu menu = (JPopupMenu) e.getSource();
        // remove all previous entries
        menu.removeAll();
        // add the menu items for the entries in the table
        // this must be done so all actions provide the correct state (enabled,
        // disabled)
        menu.add(table.getActionMap().get("iss.menu.object.open"));
        menu.add(table.getActionMap().get("iss.document.diff"));
        menu.addSeparator();
        menu.add(table.getActionMap().get("iss.document.import"));
        menu.add(table.getActionMap().get("iss.document.export"));

        context.showActionDescriptionsFor(menu);
    }

    /**
     * Load the latest from the session, and update this list with a
     * repository so we can update the UI as data arrives. The policies
     * represent the server's state of the policy, and the repository contains
     * the proxies that represent the client's version of the policy (which may
     * contain unsaved changes awaiting persist).
     * 
     * @param sitePolicySession
     *            the active session that gives use to the policies
     * @param policies
     *            the latest policies loaded by the session, or null or an empty
     *            array
     * @param policyRepository
     *            contains the strong references to the policies that we want to
     *            observe and keep during our UI session
     */
    public void updatePolicies(SitePolicySession sitePolicySession,
            List<Policy> policies, PolicyRepository policyRepository) {
        this.policyRepository = policyRepository;
        // The listener is moved from the old session to the new one, so updates from a previous
        // session no longer reach this panel.
        if (this.sitePolicySession != null) {
            this.sitePolicySession.removeObjectCacheListener(Policy.class, this);
        }

        sitePolicySession.addObjectCacheListener(Policy.class, this);
        this.sitePolicySession = sitePolicySession;
        // Null or empty policies are handed to the model as they are; clear() depends on this to
        // empty the table.
        tableModel.updatePolicies(policies, sitePolicySession);
        updateTitleBar();
    }

    public void clear(SitePolicySession sitePolicySession) {
        // Also drops the repository reference, because null is passed for it.
        updatePolicies(sitePolicySession, null, null);
    }

    /**
     * Load the latest from the session
     * 
     * @param sitePolicySession
     *            the active session that gives use to the policies
     * @param policies
     *            the latest policies loaded by the session, or null or an empty
     *            array
     */
    public void updatePolicies(SitePolicySession sitePolicySession, List<Policy> policies) {
        // Passing null replaces any repository set earlier with setPolicyRepository.
        updatePolicies(sitePolicySession, policies, null);
    }

    /**
     * Get the selected policies
     * 
     * @return the policies the user selected from the list of policies in this
     *         view
     */
    public List<Policy> getPolicies() {
        int[] selectedRows = table.getSelectedRows();
        if (selectedRows.length == 0) {
            return Collections.emptyList();
        }

        List<Policy> objects = new ArrayList<Policy>();
        SortedTableModel sortedModel = (SortedTableModel) table.getModel();
        for (int selectedRow : selectedRows) {
            // Selected rows are view indices and are mapped to model indices before lookup; unlike
            // getSelectedModelRows, -1 is not filtered out here.
            objects.add(tableModel.getObjectAt(sortedModel.getModelIndex(selectedRow)));
        }
        return objects;
    }

    /**
     * Hook for updating the title bar; does nothing by default.
     */
    protected void updateTitleBar() {
    }

    public void popupMenuWillBecomeInvisible(PopupMenuEvent e) {
        // we don't care
    }

    public void popupMenuCanceled(PopupMenuEvent e) {
        // we don't care
    }

    /**
     * Get the context used by the window that contains this panel.
     * 
     * @return context used by the window that contains this panel
     */
    public TabContext getContext() {
        return context;
    }

    public SitePolicySession getSitePolicySession() {
        return sitePolicySession;
    }

    public PolicyRepository getPolicyRepository() {
        return policyRepository;
    }

    public void setPolicyRepository(PolicyRepository policyRepository) {
        this.policyRepository = policyRepository;
    }

    /**
     * Called when an entry in the policy is section, which indicates we wish to
     * see the version history for all the versions tracked by this policy.
     * 
     * @param e
     */
    public void valueChanged(ListSelectionEvent e) {
        // Adjusting events during a drag are skipped, so the history loads once when the selection
        // settles.
        if (showHistory && !e.getValueIsAdjusting()) {
            reloadHistoryPanel();
        }
    }

    /**
     * Table that is visible based on the selected entry in the tree.
     * 
     * @return table visible based on selected entry in the tree
     */
    public EnhancedTable getTable() {
        return table;
    }

    /**
     * Get the model (un-sorted index) for the selected rows. If none are
     * selected, an empty list is returned (not null).
     * 
     * @return the model indices for any selected rows or the empty list
     */
    protected List<Integer> getSelectedModelRows() {
        List<Integer> modelRows = new ArrayList<Integer>();
        SortedTableModel sortedModel = (SortedTableModel) table.getModel();
        int[] visualRows = table.getSelectedRows();

        if (visualRows == null || visualRows.length == 0) {
            return modelRows;
        }

        for (int visualRow : visualRows) {
            int modelRow = sortedModel.getModelIndex(visualRow);
            // Rows the sorted model cannot map come back as -1 and are dropped.
            if (modelRow > -1) {
                modelRows.add(modelRow);
            }
        }
        return modelRows;
    }

    /**
     * Load the version history of changes mad to the selected policy (the user
     * selected one entry in the policy table).
     */
    protected void reloadHistoryPanel() {
        List<Integer> selectedRows = getSelectedModelRows();
        // Zero or several selected rows clear the history panel; only exactly one row loads it.
        if (selectedRows.size() != 1) {
            // no single selection, clear the version panel and return
            versionPanel.setPolicy(null);
        } else {
            int selectedModelIndex = selectedRows.get(0);

            // show history for the latest update
            Policy selectedPolicy = tableModel.getObjectAt(selectedModelIndex);
            // Absent policies have no history to query on the server.
            if (selectedPolicy.isAbsent()) {
                // if the policy is not present, we cannot query for its
                // version history
                versionPanel.setPolicy(null);
            } else if (sitePolicySession != null) {
                // Loading is asynchronous; the panel is filled in when dataLoaded is called, and
                // errors go to the context. With no session nothing happens and the panel keeps
                // its old content.
                sitePolicySession.loadHistory(context, selectedPolicy,
                        new AsynchronousCallback() {
                            public void dataLoaded(Object data) {
                                versionPanel.setPolicy((Policy) data);
                            }

                            public void error(Throwable t) {
                                context.showError(t);
                            }
                        });
            }
        }
    }

    /**
     * Set the selected policy
     * 
     * @param selectedPolicy
     *            the policy that is loaded and used to update the policy list
     *            table
     */
    public void setSelectedPolicy(Policy selectedPolicy) {
        int modelIndex = tableModel.getModelIndexFor(selectedPolicy);
        SortedTableModel sortedModel = (SortedTableModel) table.getModel();
        // A policy missing from the model gives -1, and the selection is then cleared rather than
        // left pointing at a stale row.
        int visualIndex = (modelIndex < 0) ? -1 : sortedModel.getVisibleIndex(modelIndex);
        if (visualIndex >= 0) {
            table.getSelectionModel().setSelectionInterval(visualIndex, visualIndex);
        } else {
            table.getSelectionModel().clearSelection();
        }
    }

    public PolicyRightHandContentController getController() {
        return controller;
    }

    public void added(ReferenceProxy proxy) {
    }

    public void removed(ReferenceProxy proxy) {
    }

    public void updated(ReferenceProxy proxy) {
        Policy proxyPolicy = (Policy) proxy;
        // Only global objects are handled; any other update is ignored.
        if (proxyPolicy.isGlobalObject()) {
            table.repaint();
            // then we take version history panel into account
            if (versionPanel != null && proxy == versionPanel.getPolicy()) {
                // reload the history when its latest entry is out of date
                PolicyVersion theTablesLatest = proxyPolicy.getHistory().get(
                        proxyPolicy.getHistory().size() - 1);
                if (!theTablesLatest.equals(proxyPolicy.getLatestVersion())) {
                    reloadHistoryPanel();
                }
            }
        }
    }

    /**
     * Cell renderer for rendering policy repository entries in the table.
     */
    protected class PolicyRepositoryTableCellRenderer extends RowHighlightCellRenderer implements
            TableCellRenderer {

        public Component getTableCellRendererComponent(JTable table, Object value,
                boolean isSelected, boolean hasFocus, int row, int column) {
            super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);
            // The value must be a PolicyRepository; this renderer is installed only on the
            // POLICY_REPOSITORY column.
            setIcon(((PolicyRepository) value).getIcon());
            setText(value.toString());
            return this;
        }

    }
}
