package net.talvomex.rssp.console.document;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.swing.JPanel;
import javax.swing.JSplitPane;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.table.TableColumnModel;

import net.talvomex.gui.table.EnhancedTable;
import net.talvomex.gui.table.FixedValueCellRenderer;
import net.talvomex.gui.table.SelectionTrackable;
import net.talvomex.gui.table.SelectionTracker;
import net.talvomex.gui.table.filter.AbstractFilterTable;
import net.talvomex.gui.table.filter.FilterTableViewState;
import net.talvomex.gui.table.filter.FilterViewState;
import net.talvomex.gui.table.filter.MultiChoiceFilter;
import net.talvomex.gui.table.filter.MultiChoiceFilterUI;
import net.talvomex.rssp.console.ActionEnablerTableListener;
import net.talvomex.rssp.console.BorderlessSplitPane;
import net.talvomex.rssp.console.FilterFactory;
import net.talvomex.rssp.console.TabContext;
import net.talvomex.rssp.console.renderers.RowHighlightCellRenderer;
import net.talvomex.rssp.console.renderers.RowHighlightDateCellRenderer;
import net.talvomex.rssp.entity.DocumentType;
import net.talvomex.rssp.entity.policy.Policy;
import net.talvomex.rssp.entity.policy.PolicyRepository;
import net.talvomex.rssp.entity.policy.PolicyVersion;
import net.talvomex.rssp.utils.AsynchronousCallback;
import net.talvomex.rssp.utils.ObjectCacheListener;
import net.talvomex.rssp.utils.ReferenceProxy;

import org.apache.log4j.Logger;

/**
 * The PolicyRepositoryPanel provides a split pane with the top portion being a filter table
 * of policy objects and the bottom portion listing the versions of the selected policy object
 * in the top portion.
 */
public class PolicyRepositoryPanel extends JPanel implements ListSelectionListener, ObjectCacheListener {

	/**
	 * Logger for this panel's diagnostics.
	 */
	private static Logger trace = Logger.getLogger(PolicyRepositoryPanel.class);

	protected BorderlessSplitPane view;
	protected AbstractFilterTable filterTable;
	protected PolicyTableModel policyTableModel;
	protected PolicyVersionHistoryPanel versionPanel;
	private TabContext context;
	/**
	 * Strategy that creates the filter table and the version panel, so subclasses can swap in
	 * other table types.
	 */
	private RepositoryTableBuilderStrategy builder;
	/**
	 * May be null; every use of the session below is guarded except setSitePolicySession.
	 */
	private SitePolicySession session;
	public static final String DOCUMENT_TYPE_FILTER_KEY = "documentType";
	
	public PolicyRepositoryPanel(SitePolicySession session, TabContext context) {
		this(session, context, new BasicFilterTableBuilderStrategy());
	}

	/**
	 * Builds the split pane with the policy table above and the version history below. The column
	 * renderers assume the model has at least seven columns, index 0 to 6.
	 */
	public PolicyRepositoryPanel(SitePolicySession session, TabContext context, 
			RepositoryTableBuilderStrategy builder) {
		super(new BorderLayout());
		this.context = context;
		this.builder = builder;
		this.session = session;
		view = new BorderlessSplitPane(JSplitPane.VERTICAL_SPLIT);
		view.setBackground(Color.white);
		// The model must exist before the table is built, since buildTable wires filters onto it.
		filterTable = buildTable(getPolicyTableModel());
		TableColumnModel colModel = filterTable.getTable().getColumnModel();
		RowHighlightCellRenderer cellRenderer = new RowHighlightCellRenderer();
		// Column 0 holds the document type, which gets its own renderer; the shared row-highlight
		// renderer is reused for the plain text columns.
		colModel.getColumn(0).setCellRenderer(new DocumentTypeCellRenderer(context));
		colModel.getColumn(1).setCellRenderer(cellRenderer);	
		colModel.getColumn(2).setCellRenderer(cellRenderer);	
		colModel.getColumn(3).setCellRenderer(cellRenderer);	
		colModel.getColumn(4).setCellRenderer(new AgentModeCellRenderer());
		colModel.getColumn(5).setCellRenderer(new RowHighlightDateCellRenderer(context));
		colModel.getColumn(6).setCellRenderer(cellRenderer);	
		// This panel listens for selection so the version panel follows the selected policy.
		filterTable.getTable().getSelectionModel().addListSelectionListener(this);
		versionPanel = builder.createPolicyVersionPanel(context);
		view.setTopComponent(filterTable);
		view.setBottomComponent(versionPanel);
		filterTable.setMinimumSize(new Dimension(320,240));
		versionPanel.setMinimumSize(new Dimension(160,120));
		add(view, BorderLayout.CENTER);
	}
	
	/**
	 * The action enabler listener is added here, before this panel's own listener in the
	 * constructor, so it is notified in that registration order.
	 */
	private AbstractFilterTable buildTable(PolicyTableModel model) {
		AbstractFilterTable filterTable = builder.createFilterTable(model);
		filterTable.getTable().getSelectionModel().addListSelectionListener(new ActionEnablerTableListener(context));
		addFilters(filterTable);
		return filterTable;
	}
	
	/**
	 * Filter indexes match the renderer column indexes set in the constructor; columns 3 and 4 get
	 * no filter.
	 */
	private void addFilters(AbstractFilterTable filterTable) {
		FilterFactory filterFactory = context.getFilterFactory();
		filterTable.addFilterUI(1, 
				filterFactory.createRegularExpression("policyName", 
						"iss.document.policy.name"));

		filterTable.addFilterUI(2, 
				filterFactory.createRegularExpression("latestVersion", 
						"iss.document.policy.latest.version"));

		filterTable.addFilterUI(5, 
				filterFactory.createDate("lastModified", 
						"iss.document.policy.last.modified"));

		filterTable.addFilterUI(6, 
				filterFactory.createRegularExpression("lastModifiedBy", 
						"iss.document.policy.last.modified.by"));

		buildDocumentTypeFilter(filterTable);

		// Sorting runs after all filters are added, by column 0, the document type.
		filterTable.sortAscending(0);
	}

	/**
	 * Without a session there are no document types to offer, so column 0 gets no filter. Called
	 * again on each session change, so it may add a filter for column 0 more than once.
	 */
	private void buildDocumentTypeFilter(AbstractFilterTable filterTable) {
		if (session == null) {
			return;
		}
		MultiChoiceFilterUI documentTypeFilterUI = context.getFilterFactory().createMultiChoice(DOCUMENT_TYPE_FILTER_KEY, "iss.document.policy.type");
		FixedValueCellRenderer documentTypeRenderer = new FixedValueCellRenderer();
		List<DocumentType> docTypes = session.getCurrentDocumentTypes(context);
		for (DocumentType documentType : docTypes) {
			documentTypeFilterUI.addChoice(documentType);
			documentTypeRenderer.addDisplayValue(documentType, documentType.getDocumentLabel(), documentType.getIcon(context.getCmlRepository()));
		}
		documentTypeFilterUI.setCellRenderer(documentTypeRenderer);
		filterTable.addFilterUI(0, documentTypeFilterUI);
	}

	/**
	 * Lazily creates the model once; later calls return the same instance even if the session
	 * changes.
	 */
	protected PolicyTableModel getPolicyTableModel() {
		if (policyTableModel == null) {
			policyTableModel = new PolicyTableModel();
			if (session != null) {
				policyTableModel.setSitePolicySession(session, context);
			}
		}
		return policyTableModel;
	}
	
	/* (non-Javadoc)
	 * @see javax.swing.event.ListSelectionListener#valueChanged(javax.swing.event.ListSelectionEvent)
	 */
	public void valueChanged(ListSelectionEvent e) {
		// Waits for the final event of a drag or shift-selection so history is loaded once, not
		// per intermediate event.
		if (!e.getValueIsAdjusting()) {
			reloadHistoryPanel();
		}
	}

	/**
	 * The selection of a row in the policy table has changed. If more than one policy
	 * is selected, then clear the history panel. If only one policy is selected, then
	 * pass it to the history panel.
	 */
	protected void reloadHistoryPanel() {
		List selectedRows = getSelectedModelRows();
		// Zero or several selected rows clear the history panel, as does an absent policy.
		if (selectedRows.size() != 1) {
			versionPanel.setPolicy(null);
		} else {
			int selectedModelIndex = (Integer) selectedRows.get(0);
			final Policy selectedPolicy = policyTableModel.getPolicy(selectedModelIndex);
			if (selectedPolicy.isAbsent()) {
				versionPanel.setPolicy(null);
			} else {
				// Load the history before handing the policy to the history panel
				if (session != null) {
					// The panel is updated only in the callback, after the history is loaded; with
					// no session nothing is shown and the previous policy stays displayed.
					session.loadHistory(context, selectedPolicy, new AsynchronousCallback() {

						public void dataLoaded(Object data) {
							versionPanel.setPolicy(selectedPolicy);
						}
	
						public void error(Throwable error) {
							context.showError(error);
						}
					});
				}
			}
		}
	}
	
	/**
	 * Gets the model rows (or absolute row indexes) that are selected in the 
	 * filter table. This takes into account the current sorted order of the filter 
	 * table when determining the model rows.
	 * 
	 * @return The selected model row indexes
	 */
	protected List<Integer> getSelectedModelRows() {
		List<Integer> modelRows = new ArrayList<Integer>();
		int[] visualRows = filterTable.getTable().getSelectedRows();
		if (visualRows == null || visualRows.length == 0) {
			return modelRows;
		}
		for (int i = 0; i < visualRows.length; i++) {
			// Translates a view row to a model row through the current sort and filter; negative
			// results are dropped.
			int modelRow = filterTable.translateVisualRow(visualRows[i]);
			if (modelRow > -1) {
				modelRows.add(modelRow);
			}
		}
		return modelRows;
	}
	
	/**
	 * Sets the site that this panel is working with. This re-initializes the policy
	 * table and the document type filter.
	 * 
	 * @param sitePolicySession The session for the site to use
	 */
	public void setSitePolicySession(SitePolicySession sitePolicySession) {
		// Detaches from the old session first so cache events from it no longer repaint this
		// table.
		if (session != null) {
			session.removeObjectCacheListener(Policy.class, this);
		}
		session = sitePolicySession;
		// sitePolicySession must not be null, since it is dereferenced on the next line.
		policyTableModel.setSitePolicySession(session, context);
		session.addObjectCacheListener(Policy.class, this);
		buildDocumentTypeFilter(filterTable);
	}
	
	/**
	 * Clears the version panel.
	 * 
	 * @param updatePolicyTable <ul><li> <code>true</code> to update the table colors
	 * 		to denote selection</li>
	 * 		<li><code>false</code> otherwise</li></ul>
	 */
	public void clearHistorySelection(boolean updatePolicyTable) {
		versionPanel.setPolicy(null);
		if (updatePolicyTable) {
			// The panel selection changed so fire an event so that the selected
			// row colors get updated appropriately
			policyTableModel.fireTableDataChanged();
		}
	}
	
	/**
	 * Gets the number of selected rows.
	 * 
	 * @return The number of selected rows.
	 */
	public int getSelectedRowCount() {
		return filterTable.getTable().getSelectedRowCount();
	}
	
	/**
	 * Gets the selection tracker for row selections in the table. This applies only to 
	 * tables that implement the SelectionTrackable interface in their models.
	 * 
	 * @return The selection tracker, or null if the table does not implement the SelectionTrackable
	 * 			interface in the model.
	 */
	public SelectionTracker getTableSelectionTracker() {
		// Without a SelectionTrackable model there is no tracker to return.
		if (filterTable.getTable() == null ||
				!(filterTable.getTable().getModel() instanceof SelectionTrackable)) {
			return null;
		}
		return filterTable.getTable().getSelectionTracker();
	}
	
	/**
	 * Disposes the history panel.
	 */
	public void dispose() {
		versionPanel.dispose();
	}
	
	public void policiesUpdated() {
		policyTableModel.fireTableDataChanged();
	}
	
	public AbstractFilterTable getPolicyTable() {
		return filterTable;
	}
	
	public EnhancedTable getVersionTable() {
		return versionPanel.getHistoryTable();
	}
	
	private Policy getPolicy(int selectedIndex) {
		return policyTableModel.getPolicy(selectedIndex);
	}
	
	/**
	 * Gets the currently selected policies in this panel's table.
	 * 
	 * @return The selected policies.
	 */
	public List<Policy> getSelectedPolicies() {
		List<Policy> selectedPolicies = new ArrayList<Policy>();
		List selectedRows = getSelectedModelRows();
		for (Iterator iterator = selectedRows.iterator(); iterator.hasNext();) {
			int selectedIndex = (Integer) iterator.next();
			selectedPolicies.add(getPolicy(selectedIndex));
		}
		return selectedPolicies;
	}
	
	/**
	 * Gets the currently selected policy versions in this panel's table.
	 * 
	 * @return The selected versions.
	 */
	public List<PolicyVersion> getSelectedVersions() {
		return versionPanel.getSelectedVersions();
	}
	
	/**
	 * Loads the policies into this panel's table.
	 * 
	 * @param policyRepository The policy repository from which to load the policies.
	 */
	public void loadPolicies(PolicyRepository policyRepository) {
		policyTableModel.loadPolicies(context, policyRepository, null);
	}
	
	/**
	 * Loads the policies into this panel's table.
	 * 
	 * @param policyRepository The policy repository from which to load the policies.
	 * @param callback The callback to notify after completing the loading operation.
	 */
	public void loadPolicies(PolicyRepository policyRepository, AsynchronousCallback callback) {
		policyTableModel.loadPolicies(context, policyRepository, callback);
	}
	
	/**
	 * Clears the policies from the table.
	 */
	public void clearPolicies() {
		policyTableModel.clear();
	}

	/**
	 * Gets the SitePolicySession for this panel. May be null
	 * @return the SitePolicySession
	 */
	public SitePolicySession getSession() {
		return session;
	}

	// Methods required to implement ObjectCacheListener
	
	public void added(ReferenceProxy proxy) {
	}

	public void removed(ReferenceProxy proxy) {
	}

	/**
	 * A changed cached policy only needs a repaint, since the row objects are the same.
	 */
	public void updated(ReferenceProxy proxy) {
		getPolicyTable().repaint();
	}

	public void filterDocumentTypes(Collection<DocumentType> documentTypes) {
		// Null or empty leaves the current filter in place rather than filtering out every row.
		if (documentTypes == null || documentTypes.isEmpty()) {
			return;
		}
		MultiChoiceFilter docTypeFilter = new MultiChoiceFilter(PolicyRepositoryPanel.DOCUMENT_TYPE_FILTER_KEY, new ArrayList<DocumentType>(documentTypes));
		Map filters = new HashMap();
		filters.put(PolicyRepositoryPanel.DOCUMENT_TYPE_FILTER_KEY, docTypeFilter);
		// Restoring a state holding only the document type filter replaces the table's current
		// filter view state.
		FilterTableViewState state = new FilterTableViewState(new FilterViewState(filters), null);
		filterTable.restoreState(state);
	}
}
