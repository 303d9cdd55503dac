/*
 * Builds and wires the two tables of the policy repository view. createFilterTable makes a tree
 * filter table over the given model. createActions(FilterTreeTable) then fills its action maps
 * with policy actions that share one PolicyTableActionContextStrategy, and sends its popup events
 * to the controller. The history table is wired through createPolicyVersionPanel, whose base
 * implementation calls createActions(PolicyVersionHistoryPanel) to bind the same action keys to a
 * VersionTableActionContextStrategy and make this object the popup listener.
 * popupMenuWillBecomeVisible reads the stored historyPanel, so that panel must come from
 * createPolicyVersionPanel before its popup opens.
 */
package net.talvomex.rssp.console.document;

import java.util.Collections;

import javax.swing.Action;
import javax.swing.JPopupMenu;
import javax.swing.TransferHandler;
import javax.swing.event.PopupMenuEvent;
import javax.swing.event.PopupMenuListener;
import javax.swing.table.AbstractTableModel;

import net.talvomex.gui.ActionEnabler;
import net.talvomex.gui.ProxyEnablingAction;
import net.talvomex.gui.grid.SortableTreeTableModel;
import net.talvomex.gui.grid.TreeFilterTableFactory;
import net.talvomex.gui.table.EnhancedTable;
import net.talvomex.gui.table.filter.AbstractFilterTable;
import net.talvomex.gui.table.filter.FilterTableModel;
import net.talvomex.gui.table.filter.FilterTreeTable;
import net.talvomex.rssp.console.ContentController;
import net.talvomex.rssp.console.I18n;
import net.talvomex.rssp.console.TabContext;

/**
 * Table builder strategy for the policy repository view: registers the
 * actions, popup menu listeners and drag support on the policy and version
 * history tables.
 */
public class RepositoryControllerStrategy extends RepositoryTableBuilderStrategy implements PopupMenuListener {
	/**
	 * Supplies the TabContext for every action and receives popup events from the main table; set
	 * once in the constructor.
	 */
	RepositoryContentController controller;
	/**
	 * Set by createPolicyVersionPanel and read each time the history popup opens; null until then.
	 */
	PolicyVersionHistoryPanel historyPanel;

	public RepositoryControllerStrategy(RepositoryContentController controller) {
		this.controller = controller;
	}

	/**
	 * {@inheritDoc}
	 */
	public AbstractFilterTable createFilterTable(AbstractTableModel model) {
		// The factory override groups rows with an AbsentMembersTreeTableModel, which gets the
		// localized label for absent policies; the list passed last is empty.
		final FilterTreeTable fitlerTable = ContentController.createFilterTreeTable(getContext(), null, new TreeFilterTableFactory(model) {
			protected SortableTreeTableModel createTreeTableModel(FilterTableModel tableModel) {
				return new AbsentMembersTreeTableModel(tableModel, I18n.getInstance().getI18n("PolicyTableModel.absentPolicy.label"));
			}
		}, Collections.EMPTY_LIST);
		ContentController.updateTable(fitlerTable.getTable(), getContext());
		return createActions(fitlerTable);
	}

	/**
	 * Registers the main-table actions under their keys, all sharing one
	 * PolicyTableActionContextStrategy so they act on the same selection. Only the open action
	 * goes in the inner table's map; the others go in the filter table's own map.
	 */
	private FilterTreeTable createActions(FilterTreeTable filterTable) {
		PolicyTableActionContextStrategy policyStrategy = new PolicyTableActionContextStrategy(controller);
		
		// The copy proxy takes its name from Swing's standard copy action, so it carries the same
		// name as the TransferHandler copy action.
		String copyActionName = TransferHandler.getCopyAction().getValue(Action.NAME).toString();
		ProxyEnablingAction proxyCopyAction = new ProxyEnablingAction(copyActionName, filterTable.getTable());
		// Copy is enabled only while at least one policy is selected.
		proxyCopyAction.addActionEnabler(createCopyActionEnabler(policyStrategy));

		filterTable.getTable().getActionMap().put("iss.menu.object.open", new EditPolicyAction(I18n.getInstance().getI18n("iss.document.edit.latest"), getContext(), policyStrategy));
		filterTable.getActionMap().put("iss.menu.object.new.policy", new CreateNewPolicyAction(getContext(), policyStrategy));		
		filterTable.getActionMap().put("deriveNew", new DeriveNewPolicyAction(I18n.getInstance().getI18n("iss.document.deriveNew.action"), getContext(), policyStrategy));
		filterTable.getActionMap().put("iss.menu.edit.delete", new DeletePolicyAction(I18n.getInstance().getI18n("iss.menu.edit.delete"), getContext(), policyStrategy));
		filterTable.getActionMap().put("rename", new RenamePolicyAction(I18n.getInstance().getI18n("iss.document.renamePolicy.action"), getContext(), policyStrategy));
		filterTable.getActionMap().put("iss.document.import", new ImportPolicyContentAction(getContext(), policyStrategy));
		filterTable.getActionMap().put("iss.document.export", new ExportPolicyVersionAction(I18n.getInstance().getI18n("iss.document.export.latest.action"), getContext(), policyStrategy));
		filterTable.getActionMap().put("iss.document.deploy", new DeployPolicyAction(getContext(), policyStrategy));
		filterTable.getActionMap().put("iss.document.diff", new DiffPolicyAction(getContext(), policyStrategy));
		filterTable.getActionMap().put("iss.document.report", new PolicyReportAction(getContext(), policyStrategy));
		filterTable.getActionMap().put("iss.document.showUsages", new ShowPolicyVersionUsagesAction(getContext(), policyStrategy));

		// A double-click runs the open action registered above under the same key.
		filterTable.getTable().setDoubleClickActionKey("iss.menu.object.open");
		// Popup events on the main table go to the controller, not to this strategy, whose popup
		// handler builds only the history menu.
		filterTable.getTable().addPopupMenuListener(controller);
		// The transfer handler gets the same selection strategy as the actions.
		filterTable.getTable().setTransferHandler(new PolicyRepositoryTransferHandler(policyStrategy));
		filterTable.getTable().setDragEnabled(true);
		return filterTable;
	}

	private ActionEnabler createCopyActionEnabler(final PolicyTableActionContextStrategy policyStrategy) {
		return new ActionEnabler() {
			public boolean shouldEnable() {
				return !policyStrategy.getSelectedPolicies().isEmpty();
			}
		};
	}

	/**
	 * {@inheritDoc}
	 */
	public PolicyVersionHistoryPanel createPolicyVersionPanel(TabContext context) {
		// Keeps the panel so the popup handler can reach the history table; the base call has
		// already run createActions(panel) on it.
		historyPanel = super.createPolicyVersionPanel(context);
		return historyPanel;
	}

	/**
	 * Reuses the main-table key names on the history table, but the actions act through a
	 * VersionTableActionContextStrategy built on the panel. Delete differs: it is a
	 * DeletePolicyVersionAction given the panel and a separate policy-table strategy. No rename
	 * action is registered here.
	 */
	public void createActions(PolicyVersionHistoryPanel panel) {
		EnhancedTable table = panel.getHistoryTable();
		VersionTableActionContextStrategy policyStrategy = new VersionTableActionContextStrategy(panel, controller);
		table.getActionMap().put("iss.menu.object.open", new EditPolicyAction(I18n.getInstance().getI18n("iss.menu.object.open"), controller.getContext(), policyStrategy));
		table.getActionMap().put("iss.menu.object.new.policy", new CreateNewPolicyAction(getContext(), policyStrategy));
		table.getActionMap().put("deriveNew", new DeriveNewPolicyAction(I18n.getInstance().getI18n("iss.document.deriveNew.action"), controller.getContext(), policyStrategy));
		table.getActionMap().put("iss.document.import", new ImportPolicyContentAction(getContext(), policyStrategy));
		// The export label is the plain export text with ellipses appended, unlike the main
		// table's latest-version label.
		table.getActionMap().put("iss.document.export", new ExportPolicyVersionAction(I18n.getInstance().appendEllipses(I18n.getInstance().getI18n("iss.document.export")), controller.getContext(), policyStrategy));
		table.getActionMap().put("iss.menu.edit.delete", new DeletePolicyVersionAction(I18n.getInstance().getI18n("iss.menu.edit.delete"), controller.getContext(), panel, new PolicyTableActionContextStrategy(controller)));
		table.getActionMap().put("iss.document.deploy", new DeployPolicyAction(controller.getContext(), policyStrategy));
		table.getActionMap().put("iss.document.diff", new DiffPolicyAction(controller.getContext(), policyStrategy));
		table.getActionMap().put("iss.document.report", new PolicyReportAction(controller.getContext(), policyStrategy));
		table.setDoubleClickActionKey("iss.menu.object.open");
		table.getActionMap().put("iss.document.showUsages", new ShowPolicyVersionUsagesAction(controller.getContext(), policyStrategy));
		// This object fills the history popup through popupMenuWillBecomeVisible.
		table.addPopupMenuListener(this);
		table.setTransferHandler(new PolicyRepositoryTransferHandler(policyStrategy));
		table.setDragEnabled(true);
	}

	/**
	 * {@inheritDoc}
	 */
	public void popupMenuWillBecomeVisible(PopupMenuEvent e) {
		JPopupMenu menu = (JPopupMenu) e.getSource();
		// The menu is cleared and rebuilt on every showing, so it lists the history table's
		// current actions in a fixed order, with separators between groups; copy is taken from the
		// context instead of the table's map.
		menu.removeAll();

		EnhancedTable histortyTable = historyPanel.getHistoryTable();
		menu.add(histortyTable.getActionMap().get("iss.menu.object.open"));
		menu.addSeparator();
		menu.add(histortyTable.getActionMap().get("iss.menu.edit.delete"));
		menu.addSeparator();
		menu.add(histortyTable.getActionMap().get("iss.menu.object.new.policy"));
		menu.add(histortyTable.getActionMap().get("deriveNew"));
		menu.add(histortyTable.getActionMap().get("iss.document.import"));
		menu.add(histortyTable.getActionMap().get("iss.document.export"));
		menu.add(histortyTable.getActionMap().get("iss.document.showUsages"));
		menu.addSeparator();
		menu.add(histortyTable.getActionMap().get("iss.document.deploy"));
		menu.add(histortyTable.getActionMap().get("iss.document.diff"));
		menu.add(histortyTable.getActionMap().get("iss.document.report"));
		menu.addSeparator();

		// Add copy to clip board option.
		menu.add(controller.getContext().getAction("iss.menu.edit.copy"));

		controller.getContext().showActionDescriptionsFor(menu);
	}

	/**
	 * {@inheritDoc}
	 */
	public void popupMenuWillBecomeInvisible(PopupMenuEvent e) {
		// Do nothing.
	}

	/**
	 * {@inheritDoc}
	 */
	public void popupMenuCanceled(PopupMenuEvent e) {
		// Do nothing.
	}

	/**
	 * Every action takes its context from the controller when it is built.
	 */
	private TabContext getContext() {
		return controller.getContext();
	}
}
