/*
 * Shows two tables split vertically: the upper one holds the customer profile's event collector
 * statistics and the lower one holds its devices. The constructor registers the panel with the
 * controller, reads the controller's profile and builds both tables from it. On each later
 * refresh, the controller's current profile is read again and its data is pushed into the same two
 * table models, so the tables are not rebuilt.
 */
package net.talvomex.rssp.console.ondemand;

import com.ibm.iss.webserviceclients.siteprotector.SiteProtectorAgent;

import java.awt.BorderLayout;
import java.awt.Dimension;

import javax.swing.JPanel;
import javax.swing.JSplitPane;
import javax.swing.JTable;
import javax.swing.UIManager;

import net.talvomex.gui.AbstractBlockingDialog;
import net.talvomex.gui.TitleBarPanel;
import net.talvomex.gui.table.EnhancedTable;
import net.talvomex.gui.table.TableScrollPane;
import net.talvomex.rssp.console.BorderlessSplitPane;
import net.talvomex.rssp.console.ContentController;
import net.talvomex.rssp.console.I18n;
import net.talvomex.rssp.console.renderers.RowHighlightCellRenderer;
import net.talvomex.rssp.ods.CustomerProfile;
import net.talvomex.rssp.ods.ECStatistics;

/**
 * Implementing OnDemandServicesRefreshListener lets the controller call refresh once this panel is
 * registered in the constructor.
 */
public class OnDemandServicesSummaryPanel extends JPanel implements OnDemandServicesRefreshListener {
	private OnDemandServicesController theController = null;
	/**
	 * Read once, when the panel is built, to fill the tables; refresh asks the controller for its
	 * current profile instead of using this field.
	 */
	CustomerProfile profile = null;
	AbstractBlockingDialog parent = null;
	private ODSEventCollectorStatisticsTableModel spTableModel;
	private ODSEventDetailTableModel mssTableModel;

	public OnDemandServicesSummaryPanel(
			AbstractBlockingDialog parent,
			OnDemandServicesController theController) {
		super();
		this.theController = theController;
		this.theController.addRefreshListener(this);
		this.profile = theController.getCustomerProfile();
		this.setParentWindow(parent);
		initializeUI(profile);
	}

	private void initializeUI(final CustomerProfile profile) {
		this.setLayout(new BorderLayout());
		String title = I18n.getInstance().getI18n(
				"OnDemandServices.OnDemandServicesSetupPanel.EventsSentBySiteProtector");
		TitleBarPanel titlePanel = new TitleBarPanel(title, UIManager
				.getColor("controlDkShadow"), UIManager
				.getColor("controlDkShadow"));
		final JPanel spPanel = new JPanel(new BorderLayout());
		spPanel.add(titlePanel, BorderLayout.NORTH);

		// the table model is updated in place on refresh
		spTableModel = new ODSEventCollectorStatisticsTableModel(
				this.getECStatistics(profile));
		JTable spTable = new EnhancedTable(spTableModel);
		// With row and column selection off and cell selection on, the user selects single cells
		// rather than whole rows or columns.
		spTable.setRowSelectionAllowed(false);
		spTable.setColumnSelectionAllowed(false);
		spTable.setCellSelectionEnabled(true); // enables cell selection
		// table size
		Dimension dimension = new Dimension(spTable
				.getPreferredScrollableViewportSize().width, spTable
				.getRowHeight() * 10);
		// Keeps the table's default preferred width but fixes the height at ten rows; for example,
		// 16-pixel rows give a 160-pixel viewport.
		spTable.setPreferredScrollableViewportSize(dimension);
		// setup the row color
		spTable.setDefaultRenderer(Object.class, new RowHighlightCellRenderer());
		ContentController.updateTable(spTable, this.theController
				.getTabContext());
		spPanel.add(new TableScrollPane(spTable), BorderLayout.CENTER);

		title = I18n
				.getInstance()
				.getI18n(
						"OnDemandServices.OnDemandServicesSetupPanel.EventsReceivedMSS");
		titlePanel = new TitleBarPanel(title, UIManager
				.getColor("controlDkShadow"), UIManager
				.getColor("controlDkShadow"));
		final JPanel mssPanel = new JPanel(new BorderLayout());
		mssPanel.add(titlePanel, BorderLayout.NORTH);

		// the table model is updated in place on refresh
		mssTableModel = new ODSEventDetailTableModel(this
				.getDevices(profile));
		JTable mssTable = new EnhancedTable(mssTableModel);
		mssTable.setRowSelectionAllowed(false);
		mssTable.setColumnSelectionAllowed(false);
		mssTable.setCellSelectionEnabled(true); // enables cell selection
		// table size
		dimension = new Dimension(mssTable
				.getPreferredScrollableViewportSize().width, mssTable
				.getRowHeight() * 10);
		mssTable.setPreferredScrollableViewportSize(dimension);
		// setup the row color
		mssTable.setDefaultRenderer(Object.class, new RowHighlightCellRenderer());
		ContentController.updateTable(mssTable, this.theController
				.getTabContext());
		mssPanel.add(new TableScrollPane(mssTable), BorderLayout.CENTER);
		// The statistics panel is the top half and the device panel the bottom; no constraint is
		// given, so BorderLayout puts the splitter in the center and it fills the panel.
		BorderlessSplitPane splitter = new BorderlessSplitPane(
				JSplitPane.VERTICAL_SPLIT, spPanel, mssPanel);
		this.add(splitter);
	}
	
	/**
	 * With no profile, null goes straight to the table model's constructor or update.
	 */
	private SiteProtectorAgent[] getDevices(CustomerProfile profile) {
		if(profile != null) {
			return profile.getDevices();
		}
		return null;	// no profile available
	}
	
	private ECStatistics getECStatistics(CustomerProfile profile) {
		if(profile != null) {
			return profile.getECStatistics();
		}
		return null;	// no profile available
	}

	public void setParentWindow(AbstractBlockingDialog parent) {
		this.parent = parent;
	}

	// Interface RefreshListener implementation
	// The CustomerProfile has been refreshed
	public void refresh() {

		// Refresh the data in the table models
		spTableModel.update(this.getECStatistics(theController
				.getCustomerProfile()));
		// When the controller has no profile, both updates receive null.
		mssTableModel.update(this.getDevices(theController
				.getCustomerProfile()));
	}
}
