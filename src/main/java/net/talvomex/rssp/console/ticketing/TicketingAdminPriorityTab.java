/*
 * Shows ticket priorities in an editable Swing table inside an admin dialog and lets the user
 * create, edit and delete them through the site's ticketing service facade. initContent loads the
 * active priorities, or three sample rows when there is no tab context, into a PriorityTableModel
 * whose column indexes line up with the names and isColumnVisible arrays. Create and edit open a
 * TabDialog holding a PriorityPanel; tabDialogOkButtonIsPressed then copies the panel's values
 * into a TicketPriority and sends it to the facade. The constructor registers the tab as an
 * observer of the facade and preOkButtonCallback removes it. In between, update reloads the table
 * whenever a "PRIORITY_CHANGE" notification arrives.
 */
package net.talvomex.rssp.console.ticketing;

import java.awt.AWTEvent;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.util.ArrayList;
import java.util.List;
import java.util.Observable;

import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.table.TableColumn;

import net.talvomex.gui.JOptionPaneMultiLine;
import net.talvomex.gui.SwingUtils;
import net.talvomex.rssp.console.I18n;
import net.talvomex.rssp.console.TabContext;
import net.talvomex.rssp.i18n.I18nCommon;
import net.talvomex.rssp.i18n.LocalizedMessage;
import net.talvomex.rssp.remote.interfaces.ServiceException;
import net.talvomex.rssp.ticketing.service.entity.TicketPriority;
import net.talvomex.rssp.ticketing.service.entity.TicketingConfigInstance;

public class TicketingAdminPriorityTab extends TicketingAdminTabWithExpandableJTable {

	/**
	 * Default latency in hours that a PriorityPanel shows when it is built without an instance, as
	 * for a new priority.
	 */
	public static final int TWO_MONTH_IN_HOURS = 720;

	/**
	 * Column indexes shared by the names and isColumnVisible arrays and by the getColumnObject and
	 * setColumnObject switches, so all four must keep the same order.
	 */
	final static int ID_INDEX = 0;

	final static int IS_STOCK_INDEX = 1;

	final static int NAME_INDEX = 2;

	final static int LATENCY_INDEX = 3;

	final static int DESCRIPTION_INDEX = 4;

	/**
	 * Built once so that the same string is both the column header and the key initTabPanel passes
	 * to table.getColumn; if they differ, the lookup finds no column.
	 */
	final static String latencyHeader = I18n.getInstance().getI18n(
			"TicketingAdminDialog.priorityTab.priority.latency")
			+ " ("
			+ I18n.getInstance().getI18n(
					"TicketingAdminDialog.priorityTab.priority.latencyUnit")
			+ ")";
	
	final static String[] names = { 
		"id", 
		"isStock", 
		I18n.getInstance().getI18n("TicketingAdminDialog.priorityTab.priority.name"),
		latencyHeader, 
		I18nCommon.DESCRIPTION.getString() };

	/**
	 * The id and isStock columns are hidden but stay in the model, because isCellEditable reads
	 * the stock flag per row.
	 */
	final static boolean[] isColumnVisible = { false, false, true, true, true };

	/**
	 * Registering here lets update receive priority change notifications for as long as the dialog
	 * is open.
	 */
	public TicketingAdminPriorityTab(TabContext tabContext, JDialog parent) {
		super(tabContext, parent);
		tabContext.getAppBusinessModel().getSite(tabContext.getCurrentSite())
			.getTicketingServiceFacade().addStatusPriorityOrCategoryObserver(this);
	}
	
	/**
	 * Deregisters before the superclass handles OK, so the closed tab stops reloading on later
	 * notifications.
	 */
	protected boolean preOkButtonCallback() {
		tabContext.getAppBusinessModel().getSite(tabContext.getCurrentSite())
			.getTicketingServiceFacade().deleteStatusPriorityOrCategoryObserver(this);
		return super.preOkButtonCallback();
	}

	/**
	 * Created lazily on first use; the cast relies on dataModel holding a PriorityTableModel.
	 */
	public PriorityTableModel getDataModel() {
		if (dataModel == null) {
			dataModel = new PriorityTableModel();
		}
		return (PriorityTableModel) dataModel;
	}

	public String getTableLabel() {
		return null;
	}

	public void initTabPanel() {
		super.initTabPanel();

		// JTable.getColumn looks columns up by identifier, which here is the header text from
		// names; the name column's preferred width is that of a text field sized for a sample
		// string, plus 10 pixels.
		TableColumn tableColumn = table.getColumn(I18n.getInstance().getI18n(
				"TicketingAdminDialog.priorityTab.priority.name"));
		JTextField label = new JTextField("default first colum size ");
		Dimension dim = label.getPreferredSize();
		tableColumn.setPreferredWidth(dim.width + 10);

		// latency column is fixed to the width of its header
		tableColumn = table.getColumn(latencyHeader);
		label = new JTextField((String) tableColumn.getIdentifier());
		dim = label.getPreferredSize();
		// Setting the minimum and maximum to the same value stops the user or the layout from
		// resizing this column.
		tableColumn.setMinWidth(dim.width + 10);
		tableColumn.setMaxWidth(dim.width + 10);

		tableColumn = table.getColumn(I18nCommon.DESCRIPTION.getString());
		// Giving the description column the whole table's preferred width lets it take up the
		// space the other columns leave.
		tableColumn.setPreferredWidth(table.getPreferredSize().width);
	}

	protected void postOkButtonCallback() {
		// nop
	}

	public void initContent() {
		// The list is null if the service call failed, and it is still handed to the model.
		List list = getPriorityListFromPersistentStore();
		getDataModel().setTableData(list);
	}

	public List getPriorityListFromPersistentStore() {
		List list = null;
		// The three sample rows get latencies of 336, 1440 and 4320 hours.
		if (tabContext == null) { // sample data when there is no tab context
			list = new ArrayList(3);
			list.add(createNewPriorityInstance("1", "High", 24 * 14 /* 2 weeks in hours */,
					"Resolve inside of 1 week", true));
			list.add(createNewPriorityInstance("2", "Medium", 24 * 60 /* 2 months in hours */,
					"Resolve inside of 1 months", true));
			list.add(createNewPriorityInstance("3", "Low", 24 * 30 * 6
					/* 6 months in hours */, "Resolve within of 3 months",
					true));
		} else {
			try {
				// Only active priorities are shown
				TicketingServiceFacade serviceFacade = tabContext
						.getAppBusinessModel().getSite(
								tabContext.getCurrentSite())
						.getTicketingServiceFacade();
				list = serviceFacade.getActivePriorities();
			} catch (ServiceException ex) {
				// After the error is shown, the method returns null.
				tabContext.showError(ex);
			}
		}
		return list;
	}

	protected void actionForCreateButtonPressed(AWTEvent me) {
		String title = I18n.getInstance().getI18n(
				"TicketingAdminDialog.newPriority.title");
		// 0: dialog called for create
		tabDialog = new TabDialog(0, title, null);
		tabDialog.showDialog();
	}

	protected void actionForUpdateButtonPressed(AWTEvent ae) {
		String title = I18n.getInstance().getI18n(
				"TicketingAdminDialog.editPriority.title");
		// 1: dialog called for update
		tabDialog = new TabDialog(1, title,
				new PriorityPanel(mainTableKeyListener.getSelectedInstance(),
						mainTableKeyListener.getSelectedIndex()));
		tabDialog.showDialog();
	}

	protected void actionForDeleteButtonPressed(AWTEvent me) {
		Object[] options = { I18nCommon.OK.getString(),
				I18nCommon.CANCEL.getString() };

		// With DEFAULT_OPTION and custom options, the dialog returns the index of the chosen
		// button: OK is 0, which equals YES_OPTION, so Cancel (1) or closing the window
		// (CLOSED_OPTION, -1) returns without deleting.
		int option = JOptionPaneMultiLine.showOptionDialog(this, I18n
				.getInstance().getI18n(
						"TicketingAdminDialog.deletePriority.warningMessage"),
				I18n.getInstance().getI18n(
						"TicketingAdminDialog.deletePriority.title"),
				JOptionPane.DEFAULT_OPTION, JOptionPane.QUESTION_MESSAGE, null,
				options, options[0]);
		if (option != JOptionPane.YES_OPTION)
			return;
		TicketingServiceFacade serviceFacade = tabContext
				.getAppBusinessModel().getSite(
						tabContext.getCurrentSite())
				.getTicketingServiceFacade();
		try {
			serviceFacade.deleteTicketPriority((TicketPriority) mainTableKeyListener.getSelectedInstance());
			// The selection is cleared only after the service call returns; if it throws, the row
			// stays selected.
			table.getSelectionModel().removeSelectionInterval(
				mainTableKeyListener.getSelectedIndex(),
				mainTableKeyListener.getSelectedIndex());
		} catch (ServiceException e) {
			tabContext.showError(e);
		}
	}

	/**
	 * Reads the values from tabDialog.getPanel(). A ServiceException thrown anywhere inside,
	 * including by a retry inside an inner catch, reaches the outer catch and is shown.
	 */
	protected void tabDialogOkButtonIsPressed(int purpose, CellPanel panel) {
		TicketingServiceFacade serviceFacade = null;
		try {
			switch (purpose) {
			case 0: // create
				// No id is set here; the facade's return value replaces the local instance.
				TicketPriority instance = new TicketPriority();
				instance.setName(((PriorityPanel) tabDialog.getPanel())
						.getName());
				instance.setMaximumLatency(((PriorityPanel) tabDialog
						.getPanel()).getLatency());
				instance.setDescription(((PriorityPanel) tabDialog.getPanel())
						.getDescription());
				serviceFacade = tabContext
				.getAppBusinessModel().getSite(
						tabContext.getCurrentSite())
				.getTicketingServiceFacade();
				try {
					instance = serviceFacade.addNewTicketPriority(instance);
				} catch (Exception e) {
					// Matching is done on the messages of the whole cause chain, because the text
					// being looked for may sit in a nested cause rather than in the top-level
					// message.
					String message = getErrorMessage(e);
					// Only when the combined text contains the rendered message for this key is
					// the user asked for confirmation; any other failure goes straight to the
					// error dialog.
					if(message.contains(new LocalizedMessage("tools.ticketingSetup.priority.deleteErrorMessage").renderMessage())) {

						int response = JOptionPaneMultiLine.showConfirmDialog(this, 
								new LocalizedMessage(
										"tools.ticketingSetup.priority.deletePriority.errorMessage", 
										tabDialog.getPanel().getName())
								.renderMessage(),
								I18nCommon.WARNING.getString(), 
								JOptionPane.YES_NO_OPTION,
								JOptionPane.WARNING_MESSAGE);
						if(response == JOptionPane.YES_OPTION) {
							// On yes, the same instance is sent again with its active bit set to
							// 1.
							instance.setActiveBit(1);
							instance = serviceFacade.addNewTicketPriority(instance);
						}
					} else {
						tabContext.showError(this, e.getMessage(), I18nCommon.ERROR.getString(), e);
					}
				}
				break;
			case 1: // update
				// The selected row's instance is changed in place before the service call, so the
				// table shows the new values even when the call fails; oldName is kept so the name
				// alone can be put back.
				String oldName = mainTableKeyListener.getSelectedInstance().getName();
				mainTableKeyListener.getSelectedInstance()
						.setName(tabDialog.getPanel().getName());
				((TicketPriority) mainTableKeyListener.getSelectedInstance())
						.setMaximumLatency(((PriorityPanel) tabDialog
								.getPanel()).getLatency());
				mainTableKeyListener.getSelectedInstance().setDescription(
						((PriorityPanel) tabDialog.getPanel())
								.getDescription());
				serviceFacade = tabContext
				.getAppBusinessModel().getSite(
						tabContext.getCurrentSite())
				.getTicketingServiceFacade();
				try {
					serviceFacade.updateTicketPriority((TicketPriority) mainTableKeyListener.getSelectedInstance());
				} catch (Exception e) {
					String message = getErrorMessage(e);
					if(message.contains(new LocalizedMessage("tools.ticketingSetup.priority.updateErrorMessage").renderMessage())){
						JOptionPaneMultiLine.showMessageDialog(
								this,
								new LocalizedMessage(
									"tools.ticketingSetup.priority.update.editWarningMessage",
									tabDialog.getPanel().getName()).renderMessage(),
								I18n.getInstance().getI18n(
										"iss.errorcode.update.title"),
								JOptionPane.WARNING_MESSAGE);
						// Only the name is restored; the latency and description set above stay on
						// the instance.
						mainTableKeyListener.getSelectedInstance().setName(oldName);

					} else {
						tabContext.showError(this, e.getMessage(), I18nCommon.ERROR.getString(), e);
					}
				}
				break;
			}
		} catch (ServiceException e) {
			tabContext.showError(e);
		}
	}
	
	/**
	 * Joins the messages of the exception and of each cause in turn, with no separator. Example:
	 * "A" caused by "B" caused by "C" gives "ABC".
	 */
	private String getErrorMessage(Exception e) {
		Throwable t = e.getCause();
		String result = e.getMessage();
		while (t != null) {
			result = result + t.getMessage();
			t = t.getCause();
		}
		return result;
	}

	protected CellPanel createCellPanel(TicketingConfigInstance instance,
			int purpose) {
		return new PriorityPanel(instance, purpose);
	}

	/**
	 * Form for one priority. Row 0 holds the name label and field, the latency label and field,
	 * and the unit label in grid columns 0 to 4. Row 1 holds the description label and a scroll
	 * pane that spans four columns and takes all the extra space.
	 */
	class PriorityPanel extends CellPanel {
		protected JTextArea description;

		protected JTextField latencyValue;

		public PriorityPanel(TicketingConfigInstance instance, int purpose) {
			super(instance, purpose);

			TicketPriority props = (TicketPriority) instance;
			// A null instance, as in the create case, yields an empty description and the default
			// latency.
			String descriptionValue = props == null ? new String("")
					: props.getDescription();
			int latencyV = props == null ? TWO_MONTH_IN_HOURS : props
					.getMaximumLatency();

			setLayout(new GridBagLayout());

			Insets insets = new Insets(1, 1, 1, 1);
			JLabel label = new JLabel(
					I18n
							.getInstance()
							.getI18n(
									"TicketingAdminDialog.priorityTab.priority.name"));
			SwingUtils.addUsingConstraints(label, this, 0, 0, 1, 1, 0.0, 0.0,
					GridBagConstraints.NORTHWEST, GridBagConstraints.NONE, 0,
					0, insets);
			SwingUtils.addUsingConstraints(name, this, 1, 0, 1, 1, 0.5, 0.0,
					GridBagConstraints.NORTHWEST, GridBagConstraints.HORIZONTAL,
					0, 0, insets);

			label = new JLabel(I18n.getInstance().getI18n(
					"TicketingAdminDialog.priorityTab.priority.latency"));
			SwingUtils.addUsingConstraints(label, this, 2, 0, 1, 1, 0.0, 0.0,
					GridBagConstraints.NORTHWEST, GridBagConstraints.NONE, 0,
					0, insets);
			latencyValue = new JTextField(new Integer(latencyV).toString());
			SwingUtils.addUsingConstraints(latencyValue, this, 3, 0, 1, 1, 0.5,
					0.0, GridBagConstraints.NORTHWEST,
					GridBagConstraints.HORIZONTAL, 0, 0, insets);

			label = new JLabel(I18n.getInstance().getI18n(
					"TicketingAdminDialog.priorityTab.priority.latencyUnit"));

			SwingUtils.addUsingConstraints(label, this, 4, 0, 1, 1, 0.0, 0.0,
					GridBagConstraints.EAST, GridBagConstraints.NONE, 0, 0,
					insets);

			label = new JLabel(I18nCommon.DESCRIPTION.getString());
			SwingUtils.addUsingConstraints(label, this, 0, 1, 1, 1, 0.0, 0.0,
					GridBagConstraints.NORTHWEST, GridBagConstraints.NONE, 0,
					0, insets);
			description = new JTextArea(descriptionValue);

			description.setRows(3);
			description.setLineWrap(true);
			description.setWrapStyleWord(true);
			JScrollPane descriptionScrollPane = new JScrollPane(description);
			descriptionScrollPane.setPreferredSize(new Dimension(300, 60));
			SwingUtils.addUsingConstraints(descriptionScrollPane, this, 1, 1,
					4, 1, 1.0, 1.0, GridBagConstraints.NORTHWEST,
					GridBagConstraints.BOTH, 0, 0, insets);
		}

		public String getDescription() {
			return description.getText();
		}

		public int getLatency() {
			// Parses the field as a decimal integer and throws NumberFormatException on other
			// text; the input verifier relies on that exception.
			return new Integer(latencyValue.getText()).intValue();
		}
	}

	/**
	 * Used for the sample rows; isSystem becomes the instance's stock flag.
	 */
	public TicketPriority createNewPriorityInstance(String id, String name,
			int latency, String description, boolean isSystem) {
		TicketPriority instance = getDataModel().getNewConfigInstance();
		instance.setId(id);
		instance.setName(name);
		instance.setMaximumLatency(latency);
		instance.setDescription(description);
		instance.setIsStock(isSystem);
		return instance;
	}

	/**
	 * Maps TicketPriority instances to table cells by the column indexes above and supplies the
	 * priority-specific delete texts.
	 */
	class PriorityTableModel extends TicketingConfigInstanceTableModel {
		public PriorityTableModel() {
		}

		public String[] getNames() {
			return names;
		}

		public int getIdIndexOfTable() {
			return ID_INDEX;
		}

		public int getNameIndexOfTable() {
			return NAME_INDEX;
		}

		public boolean[] getIsColumnVisible() {
			return isColumnVisible;
		}

		/**
		 * Stock priorities keep their names: the name cell is read-only when the hidden stock
		 * column holds Boolean true.
		 */
		public boolean isCellEditable(int row, int col) {
			if (col == NAME_INDEX && getValueAt(row, IS_STOCK_INDEX) != null
					&& ((Boolean) getValueAt(row, IS_STOCK_INDEX))
							.booleanValue())
				return false;

			return super.isCellEditable(row, col);
		}
		
		public Object getColumnObject(TicketingConfigInstance configInstance, int col) {
			Object result = null;
			switch (col) {
			case ID_INDEX:
				result = configInstance.getId();
				break;
			case IS_STOCK_INDEX:
				result = new Boolean(configInstance.isStock());
				break;
			case NAME_INDEX:
				result = configInstance.getName();
				break;
			case LATENCY_INDEX:
				// A latency of 0 appears as an empty cell, and setColumnObject turns a null back
				// into 0, so the value survives a round trip.
				result = ((TicketPriority) configInstance)
						.getMaximumLatency() == 0 ? null : new Integer(
						((TicketPriority) configInstance).getMaximumLatency());
				break;
			case DESCRIPTION_INDEX:
				result = configInstance.getDescription();
				break;
			}
			return result;
		}

		public void setColumnObject(TicketingConfigInstance configInstance, int col,
				Object value) {
			switch (col) {
			case ID_INDEX:
				configInstance.setId((String) value);
				break;
			case IS_STOCK_INDEX:
				// A null stock cell counts as not stock.
				configInstance.setIsStock(value == null ? false
						: ((Boolean) value).booleanValue());
				break;
			case NAME_INDEX:
				configInstance.setName((String) value);
				break;
			case LATENCY_INDEX:
				((TicketPriority) configInstance)
						.setMaximumLatency(value == null ? 0 : ((Integer) value)
								.intValue());
				break;
			case DESCRIPTION_INDEX:
				configInstance.setDescription((String) value);
				break;
			}
		}
		
		protected String getDeleteNotProcessedInfoTitle(){
			return I18n.getInstance().getI18n(
			"TicketingAdminDialog.deletePriority.title");
		}
		
		protected String getDeleteNotProcessedInfoText(){
			return I18n.getInstance().getI18n(
					"TicketingAdminDialog.priorityTab.stockPriorityCannotBeDeleted");
		}
		
		protected String getDeleteWarningTitle(){
			return I18n.getInstance().getI18n(
			"TicketingAdminDialog.deletePriority.title");
		}
		
		protected String getDeleteWarningText(){
			return I18n.getInstance().getI18n(
			"TicketingAdminDialog.deletePriority.warningMessage");
		}

		public TicketPriority getNewConfigInstance() {
			return new TicketPriority();
		}
	}

	protected CellPanelInputVerifier createCellPanelInputVerifier() {
		return new PriorityCellPanelInputVerifier();
	}

	class PriorityCellPanelInputVerifier extends CellPanelInputVerifier {
		PriorityCellPanelInputVerifier() {
			super();
		}

		/**
		 * Runs the superclass checks first, then requires a latency of at least 1. Text that does
		 * not parse leaves latency at -1, so "abc" and "0" both show the warning and return false,
		 * while "5" passes. The warning is shown over the enclosing tab's parent dialog.
		 */
		public boolean verify(JComponent input) {
			boolean result = super.verify(input);
			if (!result)
				return false;

			int latency = -1;
			try {
				latency = ((PriorityPanel) input).getLatency();
			} catch (RuntimeException ignoreIt) {
			}

			if (latency < 1) {
				String message = I18n
						.getInstance()
						.getI18n(
								"TicketingAdminDialog.newPriority.latency.no_greater_than_zero");
				JOptionPaneMultiLine.showMessageDialog(TicketingAdminPriorityTab.this.parent, message, I18n
						.getInstance().getI18n(
								"TicketingAdminDialog.warning.msg.edit.warning.title"),
						JOptionPane.WARNING_MESSAGE);
				return false;
			}
			return true;
		}
	}
	
	public void update(Observable observable, Object obj) {
		// Reacts only to the "PRIORITY_CHANGE" argument: it clears the rows, reloads them from the
		// service and fires a data change so the table redraws.
		if (obj != null && "PRIORITY_CHANGE".equals(obj)) {
			getDataModel().clearData();
			initContent();
			getDataModel().fireTableDataChanged();
		}
	}
}
