/*
 * Shows the versions of one policy in a sortable table under a title bar naming the policy.
 * setPolicy hands the policy to the PolicyVersionTableModel and moves this panel's reference
 * listener from the old policy proxy to the new one. referenceUpdated then refreshes the title and
 * rows when that reference changes. Selected view rows are mapped back through the
 * SortedTableModel before versions are read, and dispose detaches the listener from the current
 * policy.
 */
package net.talvomex.rssp.console.document;

import java.awt.BorderLayout;
import java.awt.Color;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javax.swing.Action;
import javax.swing.JPanel;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.TableColumnModel;

import net.talvomex.gui.TitleBarPanel;
import net.talvomex.gui.table.EnhancedTable;
import net.talvomex.gui.table.TableScrollPane;
import net.talvomex.gui.table.filter.SortAction;
import net.talvomex.rssp.console.ActionEnablerTableListener;
import net.talvomex.rssp.console.ContentController;
import net.talvomex.rssp.console.I18n;
import net.talvomex.rssp.console.TabContext;
import net.talvomex.rssp.console.renderers.RowHighlightCellRenderer;
import net.talvomex.rssp.console.renderers.RowHighlightDateCellRenderer;
import net.talvomex.rssp.entity.policy.Policy;
import net.talvomex.rssp.entity.policy.PolicyVersion;
import net.talvomex.rssp.utils.ReferenceProxy;
import net.talvomex.rssp.utils.ReferenceUpdateListener;
import net.talvomex.util.SortedTableModel;

import org.apache.log4j.Logger;

/**
 * Displays the version history of a policy.
 *
 */
public class PolicyVersionHistoryPanel extends JPanel implements ReferenceUpdateListener {
    private static Logger trace = Logger.getLogger(PolicyVersionHistoryPanel.class);

    protected TabContext context;

    protected EnhancedTable table;

    protected PolicyVersionTableModel tableModel;

    protected TitleBarPanel titlePanel;

    public PolicyVersionHistoryPanel(TabContext context) {
        super(new BorderLayout());
        this.context = context;

        // Starts with a blank title; updateTitleBar fills it once a policy is set.
        titlePanel = new TitleBarPanel(" ", Color.GRAY, Color.GRAY);

        tableModel = new PolicyVersionTableModel();
        table = buildTable(tableModel);

        RowHighlightCellRenderer cellRenderer = new RowHighlightCellRenderer();

        TableColumnModel colModel = table.getColumnModel();
        // Columns 0 to 4 share one row-highlight renderer except column 2, which gets a date
        // renderer bound to the tab context.
        colModel.getColumn(0).setCellRenderer(cellRenderer);
        colModel.getColumn(1).setCellRenderer(cellRenderer);
        colModel.getColumn(2).setCellRenderer(new RowHighlightDateCellRenderer(context));
        colModel.getColumn(3).setCellRenderer(cellRenderer);
        colModel.getColumn(4).setCellRenderer(cellRenderer);

        // initial sort on the first column
        ((SortedTableModel) table.getModel()).setColumnSorted(0, false, true);

        add(titlePanel, BorderLayout.NORTH);
        add(new TableScrollPane(table).turnOffBorder(), BorderLayout.CENTER);

    }

    /**
     * Wraps the raw model in a SortedTableModel so the view can sort without reordering the
     * underlying rows.
     */
    private EnhancedTable buildTable(AbstractTableModel model) {
        SortedTableModel sortedModel = new SortedTableModel(model);
        EnhancedTable table = new EnhancedTable(sortedModel);
        sortedModel.addMouseListener(table);

        ContentController.updateTable(table, context);
        table.getSelectionModel().addListSelectionListener(new ActionEnablerTableListener(context));
        Action sortAction = new SortAction(I18n.getInstance().getI18n("iss.menu.view.sort"), context.getMainWindow(),
                table.getColumnModel(), sortedModel);
        table.getActionMap().put("iss.menu.view.sort", sortAction);

        return table;
    }

    /**
     * Policies must be ReferenceProxy instances. Nothing happens for the same object, for both
     * null, or for two proxies of the same underlying reference; e.g. two proxy objects wrapping
     * one stored policy leave the listener and title untouched.
     */
    public void setPolicy(Policy policy) {
        Policy oldPolicy = tableModel.getPolicy();
        if ((oldPolicy != policy)
                && ((oldPolicy == null) || (policy == null)
                        || (((ReferenceProxy) oldPolicy).getReference() != ((ReferenceProxy) policy).getReference()))) {
            // The listener is moved so only the displayed policy's updates reach referenceUpdated.
            if (oldPolicy != null) {
                ((ReferenceProxy) oldPolicy).removeListener(this);
            }

            if (policy != null) {
                ((ReferenceProxy) policy).addListener(this);
            }

            tableModel.setPolicy(policy);
            updateTitleBar();
        }
    }

    public Policy getPolicy() {
        return tableModel.getPolicy();
    }

    /**
     * Empty list when nothing is selected. Rows are view indices, so each is converted with
     * getModelIndex; without that, a sorted table would return the wrong versions.
     */
    public List<PolicyVersion> getSelectedVersions() {
        int[] selectedRows = table.getSelectedRows();
        if (selectedRows.length == 0) {
            return Collections.emptyList();
        }
        List<PolicyVersion> policyVersions = new ArrayList<PolicyVersion>();
        SortedTableModel sortedModel = (SortedTableModel) table.getModel();
        for (int selectedRow : selectedRows) {
            policyVersions.add(tableModel.getPolicyVersion(sortedModel.getModelIndex(selectedRow)));
        }
        return policyVersions;
    }

    /**
     * Needed before the panel is discarded, otherwise the policy proxy keeps this panel as a
     * listener.
     */
    public void dispose() {
        if (tableModel.getPolicy() != null) {
            ((ReferenceProxy) tableModel.getPolicy()).removeListener(this);
        }
    }

    /**
     * Redraws the title and every row whenever the displayed policy's reference reports an update.
     */
    public void referenceUpdated(Object reference) {
        trace.debug("referenceUpdated for policy: " + getPolicy());
        updateTitleBar();
        tableModel.fireTableDataChanged();
    }

    private void updateTitleBar() {
        Policy policy = tableModel.getPolicy();
        // With no policy, the title bar is cleared to no icon and empty text.
        if (policy == null) {
            titlePanel.setTitleBarIcon(null);
            titlePanel.setTitleBarText("");
        } else {
            titlePanel.setTitleBarIcon(policy.getDocumentType().getIcon(context.getCmlRepository()));
            titlePanel.setTitleBarText(I18n.getInstance().getI18n("iss.policy.versionHistory.format", policy));
        }
    }

    public EnhancedTable getHistoryTable() {
        return table;
    }
}
