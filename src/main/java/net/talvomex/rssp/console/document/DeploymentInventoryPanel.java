/*
 * A Swing panel split vertically: the top holds a sortable tree table listing the deployments of
 * one location, and the bottom holds a DeploymentLogPanel. The controller loads the table through
 * updateTable or setSelectedDocType, and each settled selection change refills or clears the log.
 * The view actions are stored in the table's ActionMap under string keys, and both this panel's
 * popup menu and the controller's action menu read them from there. primaryDeploymentLocation
 * records the location shown and is read by the log updates and by the inheritance column
 * renderer.
 */
package net.talvomex.rssp.console.document;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.util.ArrayList;
import java.util.EventObject;
import java.util.List;

import javax.swing.Action;
import javax.swing.ActionMap;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JSplitPane;
import javax.swing.JTable;
import javax.swing.TransferHandler;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.event.PopupMenuEvent;
import javax.swing.event.PopupMenuListener;
import javax.swing.table.TableColumnModel;

import net.talvomex.gui.ActionEnabler;
import net.talvomex.gui.ProxyEnablingAction;
import net.talvomex.gui.grid.GenericTreeTable;
import net.talvomex.gui.grid.GenericTreeTableModel;
import net.talvomex.gui.grid.SortableTreeTable;
import net.talvomex.gui.grid.TreeTableModelAdapter;
import net.talvomex.gui.table.SelectionTrackable;
import net.talvomex.gui.table.SelectionTracker;
import net.talvomex.gui.table.TableScrollPane;
import net.talvomex.rssp.console.BlockableTabAppAction;
import net.talvomex.rssp.console.BorderlessSplitPane;
import net.talvomex.rssp.console.ContentController;
import net.talvomex.rssp.console.I18n;
import net.talvomex.rssp.console.TabContext;
import net.talvomex.rssp.console.renderers.RowHighlightCellRenderer;
import net.talvomex.rssp.console.renderers.RowHighlightDateCellRenderer;
import net.talvomex.rssp.entity.DocumentType;
import net.talvomex.rssp.entity.policy.DeploymentTarget;
import net.talvomex.rssp.entity.policy.PolicyDeployment;

import org.apache.log4j.Logger;

public class DeploymentInventoryPanel extends JPanel
	implements ListSelectionListener, PopupMenuListener
{
	public static final String NAVIGATE_TO_INHERITED_GROUP = "iss.document.navToInheritedGroup";
	private static Logger trace = Logger.getLogger(DeploymentInventoryPanel.class);
    // *****************************************************************************************************
    //
    // members
    //
    // *****************************************************************************************************

    protected BorderlessSplitPane view;

    protected DeploymentInventoryTableModel deploymentTableModel;
    protected DeploymentLogPanel deploymentLogPanel;
    protected DeploymentLocation primaryDeploymentLocation; // the location whose contents are being displayed

    private TabContext context;
    private DeploymentInventoryContentController controller;
    private GenericTreeTable table;
    private ActionContextStrategy actionStrategy;

    // *****************************************************************************************************
    //
    // constructor
    //
    // *****************************************************************************************************

    public DeploymentInventoryPanel(TabContext context, DeploymentInventoryContentController controller)
    {
        super(new BorderLayout());
        this.context = context;
        this.controller = controller;

        view = new BorderlessSplitPane(JSplitPane.VERTICAL_SPLIT);
        view.setBackground(Color.white);

        // The table must exist before the renderers are set, and the column model needs at least
        // eight columns, indexes 0 to 7.
        buildTable();

        TableColumnModel colModel = table.getColumnModel();
        RowHighlightCellRenderer cellRenderer = new RowHighlightCellRenderer();
        colModel.getColumn(0).setCellRenderer(new DocumentTypeCellRenderer(context));
        colModel.getColumn(1).setCellRenderer(cellRenderer);
        colModel.getColumn(2).setCellRenderer(cellRenderer);
        colModel.getColumn(3).setCellRenderer(new InheritanceTableCellRenderer());
        colModel.getColumn(4).setCellRenderer(cellRenderer);
        colModel.getColumn(5).setCellRenderer(new AgentModeCellRenderer());
        colModel.getColumn(7).setCellRenderer(cellRenderer);
        colModel.getColumn(6).setCellRenderer(new RowHighlightDateCellRenderer(context));

        table.getSelectionModel().addListSelectionListener(this);
        table.addPopupMenuListener(this);
        
        // The log panel is created after the table and placed in the lower half of the split, with
        // a 160 by 120 minimum size.
        deploymentLogPanel = new DeploymentLogPanel(context);

        view.setTopComponent(new TableScrollPane(table, new Dimension(320, 240)).turnOffBorder());
        view.setBottomComponent(deploymentLogPanel);
        deploymentLogPanel.setMinimumSize(new Dimension(160, 120));

        add (view, BorderLayout.CENTER);
        // Actions are created last because they need the finished table and the controller; until
        // then getActionStrategy returns null.
        createActions();
    }

    private void buildTable()
	{
        // The plain inventory model is created lazily through the getter and wrapped together with
        // a localized label text.
        AbsentMembersTreeTableModel treeTableModel = new AbsentMembersTreeTableModel(
                getDeploymentTableModel(),
                I18n.getInstance().getI18n("DeploymentInventoryTableModel.absentDeployment.label"));
		// The tree column is narrowed to a preferred width of 25.
		treeTableModel.getTreeTableColumn().setPreferredWidth(25);
        table = new SortableTreeTable (treeTableModel) {
            // select the group node as the only selected item if an edit starts on it
            @Override
            public boolean editCellAt(int row, int column, EventObject evt)
            {
                // The edit result from the superclass is returned unchanged; only the selection is
                // narrowed to the edited row.
                boolean edit = super.editCellAt(row, column, evt);
                Object node = ((TreeTableModelAdapter)getModel()).nodeForRow(row);
                if (node instanceof GenericTreeTableModel.GroupingNode)
                {
                    getSelectionModel().setSelectionInterval(row, row);
                }
                return edit;
            }
        };
        table.setRowHighlights(true);
        ContentController.updateTable(table, context);
	}

	private void createActions()
	{
		// Every view action below shares this strategy.
		actionStrategy = new DeploymentInventoryActionContextStrategy(context, controller);
		BlockableTabAppAction navigateToInheritedFromGroupAction =
        	new NavigateToInherritted(I18n.getInstance().getI18n(NAVIGATE_TO_INHERITED_GROUP),	context, controller);

		// the copy action is enabled only when at least one selected deployment is not absent
		String copyActionName = TransferHandler.getCopyAction().getValue(Action.NAME).toString();
		ProxyEnablingAction proxyCopyAction = new ProxyEnablingAction(copyActionName, table);
		proxyCopyAction.addActionEnabler(actionStrategy.createAtLeastOneActionEnabler(false));
		proxyCopyAction.addActionEnabler(new ActionEnabler()
		{
			// This scans the strategy's deployments and stops at the first one that is not absent;
			// an empty list yields false.
			public boolean shouldEnable()
			{
				List<PolicyDeployment> deployments = actionStrategy.getDeployments();
				for (PolicyDeployment deployment : deployments)
				{
					if ( ! deployment.isAbsent())
					{
						return true;
					}
				}
				return false;
			}
		});
		// These keys must match the ones read by popupMenuWillBecomeVisible and by the
		// controller's populateActionMenu.
		getViewActionMap().put(NAVIGATE_TO_INHERITED_GROUP, navigateToInheritedFromGroupAction);
		getViewActionMap().put("iss.menu.object.open",
				new EditPolicyAction(I18n.getInstance().getI18n("iss.menu.object.open"), context, actionStrategy));
		getViewActionMap().put("iss.menu.object.new.policy", new CreateNewPolicyAction(context, actionStrategy));
		getViewActionMap().put("iss.document.deploy", new DeployPolicyAction(context, actionStrategy));
		getViewActionMap().put("iss.document.undeploy", new RemovePolicyDeploymentAction(context, actionStrategy));
		getViewActionMap().put("iss.document.showUsages", new ShowPolicyVersionUsagesAction(context, actionStrategy));
		table.addPopupMenuListener(this);
		table.setDragEnabled(true);
		table.setTransferHandler(new PolicyRepositoryTransferHandler(actionStrategy));
		// A double-click runs the action stored under the open key.
		table.setDoubleClickActionKey("iss.menu.object.open");
						
	}

    /**
     * This creates the model on first use, which is why buildTable can call it before the field
     * has been set.
     */
    protected DeploymentInventoryTableModel getDeploymentTableModel()
    {
        if (deploymentTableModel == null)
        {
            deploymentTableModel = new DeploymentInventoryTableModel();
        }
        return deploymentTableModel;
    }

    public void valueChanged(ListSelectionEvent e)
    {
        // Events fired while the selection is still adjusting are skipped, so a drag reloads the
        // log only once, when it ends.
        if (!e.getValueIsAdjusting())
        {
            updateDeploymentLog();
        }
    }

    /**
     * With exactly one selected model row, the log is loaded for that row's document type and the
     * deployment is returned. With zero or several rows, the log is cleared and null is returned.
     * With one row but no controller, nothing changes and null is returned.
     */
    private PolicyDeployment updateDeploymentLog()
    {
        List selectedRows = getSelectedModelRows();
        if (selectedRows.size() == 1)
        {
            int selectedModelIndex = (Integer) selectedRows.get(0);
            PolicyDeployment selectedDeployment = deploymentTableModel.getDeployment(selectedModelIndex);
            if (controller != null)
            {
                deploymentLogPanel.updateDeploymentLog(primaryDeploymentLocation,
                        selectedDeployment.getDocumentType(), controller.getSitePolicySession());
                return selectedDeployment;
            }
        }
        else
        {
            deploymentLogPanel.clear();
        }
        return null;
    }

    /** Maps the selected view rows to model row indexes. */
    protected List<Integer> getSelectedModelRows()
    {
        // An empty selection gives an empty list. Visual rows that map to -1 are dropped, so the
        // list can be shorter than the selection.
        List<Integer> modelRows = new ArrayList<Integer>();
        int[] visualRows = table.getSelectedRows();
        if (visualRows == null || visualRows.length == 0)
        {
            return modelRows;
        }
        for(int visualRow: visualRows)
        {
            int modelIndex = table.getModelRowIndex(visualRow);
            if (modelIndex > -1)
            {
                modelRows.add(modelIndex);
            }
        }
        return modelRows;
    }

    /**
     * update the deployment inventory table for the given deployment location and select
     * the row for the given deployment, if any.
     *
     * @param docLocation deployment location
     * @param primaryDeployment the deployment to select, or null
     */
    public void updateTable(DeploymentLocation docLocation, PolicyDeployment primaryDeployment)
    {
        // The location is stored before the model changes, because the renderers and log updates
        // read this field.
        primaryDeploymentLocation = docLocation;
        deploymentTableModel.setDeploymentLocation(primaryDeploymentLocation);
        // With a null deployment, no new selection is made here.
        if (primaryDeployment != null)
        {
            setSelectedDeployment(primaryDeployment);
        }
    }

	public ActionContextStrategy getActionStrategy()
	{
		return actionStrategy;
	}

	public ActionMap getViewActionMap()
	{
		return table.getActionMap();
	}

	public DeploymentLocation getPrimaryDeploymentLocation()
	{
		return primaryDeploymentLocation;
	}

	public int getSelectedRowCount()
	{
		return table.getSelectedRowCount();
	}

	public SelectionTracker getTableSelectionTracker()
	{
		// This is null unless the table exists and its model implements SelectionTrackable.
		if (table != null && table.getModel() instanceof SelectionTrackable)
		{
			return table.getSelectionTracker();
		}
		return null;
	}

	public PolicyDeployment getPolicyDeployment(int selectedIndex)
	{
		return deploymentTableModel.getDeployment(selectedIndex);
	}

    public void popupMenuWillBecomeVisible(PopupMenuEvent e)
    {
        // The menu is emptied and rebuilt on every opening, in a fixed order; copy comes from the
        // tab context rather than from this table's action map.
        JPopupMenu menu = (JPopupMenu) e.getSource();
        menu.removeAll();
		menu.add(getViewActionMap().get("iss.menu.object.open"));
		menu.add(getViewActionMap().get(NAVIGATE_TO_INHERITED_GROUP));
        menu.addSeparator();
        menu.add(getViewActionMap().get("iss.document.deploy"));
        menu.add(getViewActionMap().get("iss.document.undeploy"));
        menu.addSeparator();
        menu.add(getViewActionMap().get("iss.menu.object.new.policy"));
        menu.addSeparator();
		menu.add(context.getAction("iss.menu.edit.copy"));
        menu.addSeparator();
        menu.add(getViewActionMap().get("iss.document.showUsages"));
        context.showActionDescriptionsFor(menu);
    }

    public void popupMenuWillBecomeInvisible(PopupMenuEvent e)
    {
    }

    public void popupMenuCanceled(PopupMenuEvent e)
    {
    }

	public void setSelectedDeployment(PolicyDeployment deployment)
	{
		// The model index of the deployment is turned into a view index, so that sorting does not
		// pick the wrong row.
		int modelIndex = deploymentTableModel.indexOfPrimaryKey(deployment);
		int visibleIndex = table.getVisualIndex(modelIndex);
		table.getSelectionModel().setSelectionInterval(visibleIndex, visibleIndex);
	}

	public PolicyDeployment getSelectedDeployment()
	{
		List selectedRows = getSelectedModelRows();
		if (selectedRows.size() == 1)
		{
			int selectedModelIndex = (Integer) selectedRows.get(0);
			return deploymentTableModel.getDeployment(selectedModelIndex);
		}
		return null;
	}

	public void clearSelection()
	{
		table.clearSelection();
	}

	public Action getDeploymentLogAction(String actionKey)
	{
		return deploymentLogPanel.getTable().getActionMap().get(actionKey);
	}

	public void setSelectedDocType(DocumentType documentType)
	{
		// A null type clears the table selection and leaves the log untouched.
		if (documentType == null)
		{
			clearSelection();
			return;
		}
		// The log is loaded first. Selecting the row afterwards fires valueChanged, which may load
		// the log again for that row.
		deploymentLogPanel.updateDeploymentLog(primaryDeploymentLocation, documentType, controller.getSitePolicySession());
		int rowToSelect = deploymentTableModel.getRowForDocType(documentType);
		// If the type has no model row, the selection is cleared. If it has a row with no visible
		// index, the old selection is kept.
		if (rowToSelect >= 0)
		{
			int visualRow = table.getVisualIndex(rowToSelect);
			if (visualRow >= 0)
			{
				table.setRowSelectionInterval(visualRow, visualRow);
			}
		}
		else
		{
			table.clearSelection();
		}

	}

	/**
	 * This returns the type last loaded into the log panel, which can differ from the current
	 * table selection.
	 */
	public DocumentType getSelectedDocumentType()
	{
		return deploymentLogPanel.getDocumentType();
	}

	public GenericTreeTable getTable()
	{
		return table;
	}

	/**
	 * This renders the deployment target of the inheritance column. The cell is left blank when
	 * the value is null or equals the displayed location's own target, so only targets of other
	 * locations are drawn. It reads primaryDeploymentLocation, so a location must be set before
	 * rows are drawn.
	 */
	public class InheritanceTableCellRenderer extends DeploymentTargetCellRenderer
	{
		public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row,
			int column)
		{
			if (value == null || primaryDeploymentLocation.getDeploymentTarget().equals(value))
			{
				super.getTableCellRendererComponent(table, null, isSelected, hasFocus, row, column);
				setText(null);
				setToolTipText(null);
				setIcon(null);
			}
			else
			{
				super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);
				renderTarget((DeploymentTarget)value, this, false);
			}
			return this;
		}
	}
}
