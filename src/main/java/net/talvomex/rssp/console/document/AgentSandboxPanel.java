/*
 * Shows sandboxed agents in a sortable table above a panel listing the policies of the selected
 * agent. Selecting exactly one row starts a background policy load through the site policy
 * session. Any other selection clears the lower panel. The requestedAgent field lets only the
 * newest load fill the panel. Each time the table's popup menu opens, it is rebuilt with the
 * migrate-to-repository action registered in the table's action map. Table rows are always mapped
 * through the sorted model to the underlying sandbox model before an agent is looked up.
 */
package net.talvomex.rssp.console.document;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.util.List;

import javax.swing.Action;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JSplitPane;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.event.PopupMenuEvent;
import javax.swing.event.PopupMenuListener;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.TableColumnModel;

import net.talvomex.gui.table.EnhancedTable;
import net.talvomex.gui.table.TableScrollPane;
import net.talvomex.gui.table.filter.SortAction;
import net.talvomex.rssp.console.ActionEnablerTableListener;
import net.talvomex.rssp.console.BorderlessSplitPane;
import net.talvomex.rssp.console.ContentController;
import net.talvomex.rssp.console.I18n;
import net.talvomex.rssp.console.TabContext;
import net.talvomex.rssp.console.agent.SensorModelRenderer;
import net.talvomex.rssp.console.renderers.RowHighlightCellRenderer;
import net.talvomex.rssp.entity.Agent;
import net.talvomex.rssp.entity.ImageManager;
import net.talvomex.rssp.entity.policy.Policy;
import net.talvomex.rssp.utils.AsynchronousCallback;
import net.talvomex.util.SortedTableModel;

/**
 * Split view listing the sandboxed agents, with the policies of the selected agent shown below.
 */
public class AgentSandboxPanel
        extends JPanel
        implements ListSelectionListener, PopupMenuListener, MigrateAgentActionStrategy {

    /**
     * Tab context used for actions, error display, the sort action's main window and the popup's
     * action descriptions.
     */
    private TabContext context;

    private PolicyRightHandContentController controller;

    /**
     * Assigned only through setSitePolicySession; updatePolicyTable loads policies through it and
     * valueChanged passes it to policyPanel.clear.
     */
    private SitePolicySession sitePolicySession;

    private BorderlessSplitPane view;

    private EnhancedTable agentTable;

    private SandboxEntriesPanel policyPanel;

    /**
     * Unsorted model created lazily by getSandboxTableModel; getAgentAtRow indexes it with model
     * rows, not view rows.
     */
    private SandboxAgentsTableModel sandboxTableModel;

    /**
     * Agent whose policies were last requested, or null when the selection is not a single row;
     * the load callback compares against it by identity.
     */
    private Agent requestedAgent;


    public AgentSandboxPanel(
            SitePolicySession sitePolicySession,
            TabContext context,
            PolicyRightHandContentController controller) {
        super(new BorderLayout());
        this.context = context;
        this.controller = controller;

        view = new BorderlessSplitPane(JSplitPane.VERTICAL_SPLIT);
        view.setBackground(Color.white);

        // The agent table wraps the model returned here in a sorted model, so row indexes from the
        // table are mapped to model rows before they are passed to getAgentAt.
        agentTable = buildTable(getSandboxTableModel());
        // Row selection changes reach valueChanged, which drives the lower policy panel.
        agentTable.getSelectionModel().addListSelectionListener(this);
        TableColumnModel colModel = agentTable.getColumnModel();

        RowHighlightCellRenderer cellRenderer = new RowHighlightCellRenderer();

        // Column 0 resolves its agent through getAgentAtRow, so the renderer shows the right agent
        // after sorting.
        colModel.getColumn(0).setCellRenderer(new SensorModelRenderer() {
            public Agent getAgent(int row) {
                return getAgentAtRow(row);
            }
        });
        // Column 1 gets its own renderer carrying the host icon; columns 2 to 4 share one renderer
        // instance, so the model must expose at least five columns.
        DefaultTableCellRenderer agentRenderer=new RowHighlightCellRenderer();
        agentRenderer.setIcon(ImageManager.getInstance().getSmallIcon(ImageManager.ICON_HOST));
        colModel.getColumn(1).setCellRenderer(agentRenderer);
        colModel.getColumn(2).setCellRenderer(cellRenderer);
        colModel.getColumn(3).setCellRenderer(cellRenderer);
        colModel.getColumn(4).setCellRenderer(cellRenderer);

        // Lower panel - policies of the selected agent
        policyPanel = new SandboxEntriesPanel(context, controller, true, false);

        view.setTopComponent(new TableScrollPane(agentTable, new Dimension(320, 240)));
        view.setBottomComponent(policyPanel);

        // The split pane honours this minimum, so the divider cannot shrink the policy panel below
        // 160x120.
        policyPanel.setMinimumSize(new Dimension(160, 120));

        // Must run after agentTable exists, because it registers into that table's action map.
        createActions();

        add(view, BorderLayout.CENTER);
    }


    private void createActions() {
        // This key is read back by popupMenuWillBecomeVisible, so both strings must stay
        // identical.
        agentTable.getActionMap().put(
                "iss.menu.action.policy.migrateToRepository",
                new MigrateAgentToRepositoryAction(context, this));
    }


    /**
     * Prepare table for the control set
     */
    private EnhancedTable buildTable(AbstractTableModel model) {
        // The table sees only the sorted wrapper, and getAgentAtRow casts the table model back to
        // SortedTableModel.
        SortedTableModel sortedModel = new SortedTableModel(model);

        EnhancedTable table = new EnhancedTable(sortedModel);

        sortedModel.addMouseListener(table);

        ContentController.updateTable(table, context);

        // Add listener for the action enabling
        table.getSelectionModel().addListSelectionListener(new ActionEnablerTableListener(context));

        // Register sort
        Action sortAction = new SortAction(
                I18n.getInstance().getI18n("iss.menu.view.sort"),
                context.getMainWindow(),
                table.getColumnModel(),
                sortedModel);

        table.getActionMap().put("iss.menu.view.sort", sortAction);

        // Makes this panel the popup listener, so popupMenuWillBecomeVisible rebuilds the menu
        // before it is shown.
        table.addPopupMenuListener(this);

        return table;
    }


    protected AbstractTableModel getSandboxTableModel() {
        if (sandboxTableModel == null) {
            sandboxTableModel = new SandboxAgentsTableModel();
            // The session is applied here only if it is already set; otherwise
            // setSitePolicySession applies it later.
            if (sitePolicySession != null) {
                sandboxTableModel.setSitePolicySession(sitePolicySession, context);
            }
        }
        return sandboxTableModel;
    }


    public void valueChanged(ListSelectionEvent e) {
        // Skips intermediate events while a selection is still being dragged, so one policy load
        // starts per settled selection.
        if (!e.getValueIsAdjusting()) {
            int[] rows = agentTable.getSelectedRows();
            if (rows.length == 1) {
                updatePolicyTable(getAgentAtRow(rows[0]));
            } else {
                // Clearing requestedAgent makes any pending load callback discard its result.
                requestedAgent = null;
                policyPanel.clear(sitePolicySession);
            }
        }
    }


    public void setSitePolicySession(SitePolicySession sitePolicySession) {
        this.sitePolicySession = sitePolicySession;
        // sandboxTableModel is never null here, because the constructor creates it through
        // getSandboxTableModel.
        sandboxTableModel.setSitePolicySession(sitePolicySession, context);
    }


    public void loadAgents() {
        sandboxTableModel.loadAgents(context);
    }


    /**
     * @return single selected node, will return null if there's 0 or >1 entries selected
     */
    public Agent getSelectedAgent() {
        int[] rows = agentTable.getSelectedRows();
        if (rows.length == 1) {
            return getAgentAtRow(rows[0]);
        }
        return null;
    }

    /**
     * @return the agent of a row of the agent table, whose sorted model maps it to a model row
     */
    private Agent getAgentAtRow(int row) {
        // The view row is converted to a model row before lookup, e.g. if sorting puts model row 3
        // first, row 0 yields the agent at model row 3.
        return sandboxTableModel.getAgentAt(((SortedTableModel) agentTable.getModel()).getModelIndex(row));
    }


    public List<Policy> getPolicies() {
        return policyPanel.getPolicies();
    }


    public void popupMenuWillBecomeVisible(PopupMenuEvent e) {
        JPopupMenu menu = (JPopupMenu) e.getSource();
        // Clearing first stops the migrate item from piling up each time the menu opens.
        menu.removeAll();

        menu.add(agentTable.getActionMap().get("iss.menu.action.policy.migrateToRepository"));

        context.showActionDescriptionsFor(menu);
    }


    public void popupMenuWillBecomeInvisible(PopupMenuEvent e) {
    }


    public void popupMenuCanceled(PopupMenuEvent e) {
    }


    public SitePolicySession getSitePolicySession() {
        return sitePolicySession;
    }


    public TabContext getContext() {
        return context;
    }


    public PolicyListPanel getPolicyPanel() {
        return policyPanel;
    }


    public EnhancedTable getAgentTable() {
        return agentTable;
    }


    private void updatePolicyTable(final Agent agent) {
        // Loads in the background; the callback fills the lower panel only if this agent is
        // still the most recently requested one.
        requestedAgent = agent;
        // Example: select A, then B before A's load returns; requestedAgent is now B, so A's
        // result is dropped and only B's fills the panel.
        sitePolicySession.loadAgentPolicies(agent, context,
                new AsynchronousCallback() {
                    public void dataLoaded(Object data) {
                        if (requestedAgent != agent) {
                            return;
                        }
                        // The panel is filled with the agent object returned by the load, not the
                        // agent captured in the callback.
                        policyPanel.updatePolicies(sitePolicySession, (Agent) data);
                    }
                    public void error(Throwable t) {
                        // Errors are shown even when the agent is no longer the requested one.
                        context.showError(t);
                    }
                });
    }

}
