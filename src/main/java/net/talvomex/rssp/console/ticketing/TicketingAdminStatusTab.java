/*
 * Provides the admin tab that lists, creates, edits and deletes the ticket statuses of the current
 * site, backed by that site's ticketing service facade. The constructor installs boolean renderers
 * on the three flag columns and registers the tab as an observer of the facade;
 * preOkButtonCallback removes that registration again. The create and update buttons open a
 * TabDialog tagged with operation 0 or 1, and tabDialogOkButtonIsPressed turns the StatusPanel's
 * fields into an add or update call on the facade. StatusTableModel maps each TicketStatus to
 * table columns using the index constants, which must line up with the names and isColumnVisible
 * arrays. When the facade reports a "STATUS_CHANGE", update reloads the rows.
 */
package net.talvomex.rssp.console.ticketing;

import java.awt.AWTEvent;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.util.List;
import java.util.Observable;

import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.table.TableColumn;

import net.talvomex.gui.JOptionPaneMultiLine;
import net.talvomex.gui.SwingUtils;
import net.talvomex.rssp.console.I18n;
import net.talvomex.rssp.console.TabContext;
import net.talvomex.rssp.i18n.I18nCommon;
import net.talvomex.rssp.remote.interfaces.ServiceException;
import net.talvomex.rssp.ticketing.service.entity.TicketStatus;
import net.talvomex.rssp.ticketing.service.entity.TicketingConfigInstance;

public class TicketingAdminStatusTab extends TicketingAdminTabWithExpandableJTable {

	// Column indices
	static final int ID_INDEX= 0;
	/**
	 * Each index is a position in both names and isColumnVisible, and the switches in
	 * getColumnObject and setColumnObject rely on the same numbering, so all three must change
	 * together.
	 */
	static final int IS_STOCK_INDEX = 1;
	static final int NAME_INDEX= 2;
	static final int IN_WORKING_STATUS_INDEX = 3;
	static final int TERMINAL_STATUS_INDEX = 4;
	static final int PURGEABLE_STATUS_INDEX = 5;
	static final int DESCRIPTION_INDEX= 6;
	
	/**
	 * These strings are the column headers and also the identifiers passed to table.getColumn in
	 * the constructor and initTabPanel. A lookup key that no longer matches its entry here makes
	 * getColumn throw IllegalArgumentException.
	 */
	static final String[] names = new String[] {
		"id", 		
		"isStock",// Hidden field
		I18n.getInstance().getI18n("TicketingAdminDialog.statusTab.status.name"),
		// Boolean valued attributes
		I18n.getInstance().getI18n("TicketingAdminDialog.statusTab.status.inWorking"),
		I18n.getInstance().getI18n("TicketingAdminDialog.statusTab.isResolved"),
		I18n.getInstance().getI18n("TicketingAdminDialog.statusTab.isPurgeable"),
		// Free format field prone to be long
		I18nCommon.DESCRIPTION.getString()
	};

	/**
	 * The id and isStock columns stay in the model but are hidden, so isCellEditable can still
	 * read the stock flag of a row.
	 */
	static final boolean[] isColumnVisible = new boolean[]{
		false, 		// id
		false, 		// isStock
		true, 		// name
		true, 		// inWorking
		true, 		// isResolved
		true, 		// isPurgeable
		true, 		// description
	};
	
	/**
	 * The renderer lookups use the localized header text, so they depend on the table built by the
	 * superclass already holding columns named from the names array.
	 */
	public TicketingAdminStatusTab(TabContext tabContext, JDialog parent) {
		super(tabContext, parent);
		// Setup column's default renderers
		table.getColumn(I18n.getInstance().getI18n("TicketingAdminDialog.statusTab.status.inWorking")).setCellRenderer(booleanCellRenderer);
		table.getColumn(I18n.getInstance().getI18n("TicketingAdminDialog.statusTab.isResolved")).setCellRenderer(booleanCellRenderer);
		table.getColumn(I18n.getInstance().getI18n("TicketingAdminDialog.statusTab.isPurgeable")).setCellRenderer(booleanCellRenderer);
		// The registration lasts until preOkButtonCallback removes it; until then every
		// notification from the facade reaches update below.
		tabContext.getAppBusinessModel().getSite(tabContext.getCurrentSite()).getTicketingServiceFacade().addStatusPriorityOrCategoryObserver(this);
	}
	
	protected boolean preOkButtonCallback() {
		// Unregisters before the dialog closes so the facade no longer calls update on a tab that
		// is going away.
		tabContext.getAppBusinessModel().getSite(tabContext.getCurrentSite()).getTicketingServiceFacade().deleteStatusPriorityOrCategoryObserver(this);
		return super.preOkButtonCallback();
	}

	/**
	 * Creates the model on the first call and returns the same instance on every later call.
	 */
	public StatusTableModel getDataModel() {
		if(dataModel == null) {
			dataModel = new StatusTableModel();
		}
		return (StatusTableModel)dataModel;
	}

	public String getTableLabel() {
		return null;
	}


	/**
	 * Fixes the width of each of the three flag columns to its header label's preferred width plus
	 * extraWhiteSpaceAroundLabel (10) on each side. For a header 60 px wide, min and max both
	 * become 80, so the user cannot resize the column.
	 */
	public void initTabPanel() {
		super.initTabPanel();
	
		TableColumn tableColumn;	
		// Set the columns' size
		tableColumn = table.getColumn(names[IN_WORKING_STATUS_INDEX]);
		JLabel label = new JLabel((String)tableColumn.getIdentifier());
		Dimension dim = label.getPreferredSize();
		tableColumn.setMinWidth(dim.width + 2 * extraWhiteSpaceAroundLabel);
		tableColumn.setMaxWidth(dim.width + 2 * extraWhiteSpaceAroundLabel);
		
		tableColumn = table.getColumn(names[TERMINAL_STATUS_INDEX]);
		label = new JLabel((String)tableColumn.getIdentifier());
		dim = label.getPreferredSize();
		tableColumn.setMinWidth(dim.width + 2 * extraWhiteSpaceAroundLabel);
		tableColumn.setMaxWidth(dim.width + 2 * extraWhiteSpaceAroundLabel);
		
		tableColumn = table.getColumn(names[PURGEABLE_STATUS_INDEX]);
		label = new JLabel((String)tableColumn.getIdentifier());
		dim = label.getPreferredSize();
		tableColumn.setMinWidth(dim.width + 2 * extraWhiteSpaceAroundLabel);
		tableColumn.setMaxWidth(dim.width + 2 * extraWhiteSpaceAroundLabel);
	}	
	
	protected void postOkButtonCallback() {	
		
	}

	public void initContent() {
		// If the service call failed, statuses is null and is passed to setTableData as it is.
		List statuses = getStatusListFromPersistentStore();
		getDataModel().setTableData(statuses);
	}

	/**
	 * Fetches only the active statuses. On a ServiceException it shows the error and returns null
	 * instead of throwing.
	 */
	protected List getStatusListFromPersistentStore() {
		List statuses = null;
		try {
			TicketingServiceFacade facade = tabContext.getAppBusinessModel().getSite(tabContext.getCurrentSite()).getTicketingServiceFacade();
			statuses = facade.getActiveStatuses();
		}
		catch (ServiceException e) {
			tabContext.showError(e);
		}
		return statuses;
	}

    protected void actionForCreateButtonPressed(AWTEvent e) {
    	String title = I18n.getInstance().getI18n("TicketingAdminDialog.newStatus.title");
    	// Operation code 0 means create, and tabDialogOkButtonIsPressed switches on it; no panel
    	// is passed here because there is no existing status to prefill.
    	tabDialog = new TabDialog(0, title, null);
		tabDialog.showDialog();
    }

    protected void actionForUpdateButtonPressed(AWTEvent e) {
    	String title = I18n.getInstance().getI18n("TicketingAdminDialog.editStatus.title");
    	// Operation code 1 means edit; the panel is prefilled from the selected status and its
    	// row.
    	tabDialog = new TabDialog(1, title, new StatusPanel(mainTableKeyListener.getSelectedInstance(), mainTableKeyListener.getSelectedIndex()));
		tabDialog.showDialog();
    }

    protected void actionForDeleteButtonPressed(AWTEvent e) {
	    Object[] options = { I18nCommon.OK.getString(), I18nCommon.CANCEL.getString() };
        // Shows OK and Cancel, with OK as the default choice.
        int selectedValue = JOptionPaneMultiLine.showOptionDialog(this, 
				 I18n.getInstance().getI18n("TicketingAdminDialog.deleteStatus.warningMessage"), 
        		 I18n.getInstance().getI18n("TicketingAdminDialog.deleteStatus.title"), 
        		 JOptionPane.DEFAULT_OPTION,
				 JOptionPane.QUESTION_MESSAGE, 
				 null, options, options[0]);
        // Index 0 is OK. Cancel or closing the dialog (-1) stops the delete.
        if(selectedValue != 0){     	
            return;
        }
		TicketingServiceFacade facade = tabContext.getAppBusinessModel().getSite(tabContext.getCurrentSite()).getTicketingServiceFacade();
		try {
			// The selected instance is cast to TicketStatus, so the table's rows are expected to
			// be statuses.
			facade.deleteTicketStatus((TicketStatus)mainTableKeyListener.getSelectedInstance());
			// Clears the selection of the deleted row; this is skipped when the delete throws.
			table.getSelectionModel().removeSelectionInterval(mainTableKeyListener.getSelectedIndex(), mainTableKeyListener.getSelectedIndex());
		}
		catch (ServiceException ex) {
			tabContext.showError(ex);
		}
    }

	/**
	 * Operation 0 builds a new TicketStatus from the panel's fields and adds it through the
	 * facade. Operation 1 copies the panel's fields into the selected status and sends it as an
	 * update. Any other code does nothing, and service failures are shown through tabContext
	 * rather than thrown.
	 */
	protected void tabDialogOkButtonIsPressed(int operation, CellPanel cellPanel){
		try {
			TicketingServiceFacade facade;
			switch(operation) {
				case 0:
					TicketStatus status = new TicketStatus();
					status.setName(((StatusPanel)tabDialog.getPanel()).getName());
					status.setInWorkingStatus(((StatusPanel)tabDialog.getPanel()).inWorking());
					status.setIsResolved(((StatusPanel)tabDialog.getPanel()).isResolved());
					status.setIsPurgeable(((StatusPanel)tabDialog.getPanel()).isPurgeable());
					status.setDescription(((StatusPanel)tabDialog.getPanel()).getDescription());
					facade = tabContext.getAppBusinessModel().getSite(tabContext.getCurrentSite()).getTicketingServiceFacade();
					status = facade.addNewTicketStatus(status);
					break;
				case 1:
					// The edits are written into the selected object before updateTicketStatus
					// runs, so they stay on that object even if the update throws.
					mainTableKeyListener.getSelectedInstance().setName(tabDialog.getPanel().getName());
					((TicketStatus)mainTableKeyListener.getSelectedInstance()).setInWorkingStatus(((StatusPanel)tabDialog.getPanel()).inWorking());
					((TicketStatus)mainTableKeyListener.getSelectedInstance()).setIsResolved(((StatusPanel)tabDialog.getPanel()).isResolved());
					((TicketStatus)mainTableKeyListener.getSelectedInstance()).setIsPurgeable(((StatusPanel)tabDialog.getPanel()).isPurgeable());
					mainTableKeyListener.getSelectedInstance().setDescription(((StatusPanel)tabDialog.getPanel()).getDescription());
					facade = tabContext.getAppBusinessModel().getSite(tabContext.getCurrentSite()).getTicketingServiceFacade();
					facade.updateTicketStatus((TicketStatus)mainTableKeyListener.getSelectedInstance());
					break;
			}
		}
		catch (ServiceException e) {
			tabContext.showError(e);
		}
    }

    /**
     * Supplies the base class with the edit form for a given status and row.
     */
    protected CellPanel createCellPanel(TicketingConfigInstance configInstance, int row) {
        return new StatusPanel(configInstance, row);
    }

    /**
     * Edit form for one status; the name field comes from CellPanel, and this class adds the
     * description area and the three flag check boxes.
     */
    class StatusPanel extends TicketingAdminTabWithExpandableJTable.CellPanel {
		protected JTextArea 
			description;
		
		protected JCheckBox
			inWorkingCheckBox,
			isResolvedCheckBox,
			isPurgeableCheckBox;
	
		public StatusPanel(TicketingConfigInstance instance, int row) {
			super(instance, row);
			
			// Initialize
			TicketStatus status = (TicketStatus)instance;			
			// A null instance (the create case) gives an empty description and all boxes
			// unchecked.
			String objectDescription = (status == null ? new String("") : status.getDescription());
			boolean objectInWorking = (status == null ? false : status.isInWorkingStatus());
			boolean objectIsResolved = (status == null ? false : status.isResolved());
			boolean objectIsPurgeable = (status == null ? false : status.isPurgeable());
			
			//Lay out the panel.
			setLayout(new GridBagLayout());

			Insets insets = new Insets(1, 1, 1, 1);			

			JLabel nameLabel = new JLabel(I18n.getInstance().getI18n("TicketingAdminDialog.statusTab.status.name"));
        	// Row 0 holds the name label and field followed by the three check boxes in columns 2
        	// to 4; row 1 holds the description label.
        	SwingUtils.addUsingConstraints(nameLabel, this,
			                              0, 0,
        	                              1, 1,
					          			  0.0, 0.0,
								          GridBagConstraints.NORTHWEST, 0, 0, 0, insets);        	
        	// The name field is the only part of row 0 with horizontal weight (0.5), so it takes
        	// the spare width of that row.
        	SwingUtils.addUsingConstraints(name, this, 
													1, 0, 
													1, 1, 
													0.5, 0.0, 
													GridBagConstraints.NORTHWEST, GridBagConstraints.HORIZONTAL,
													0,0, 
													insets);		
			inWorkingCheckBox = new JCheckBox(I18n.getInstance().getI18n("TicketingAdminDialog.statusTab.status.inWorking"));
			SwingUtils.addUsingConstraints(inWorkingCheckBox, this, 
													2, 0, 
													1, 1, 
													0, 0, 
													GridBagConstraints.NORTHWEST, GridBagConstraints.NONE,
													0, 0, 
													insets);	
			inWorkingCheckBox.setSelected(objectInWorking);	
			isResolvedCheckBox = new JCheckBox(I18n.getInstance().getI18n("TicketingAdminDialog.statusTab.isResolved"));
			SwingUtils.addUsingConstraints(isResolvedCheckBox, this, 
													3, 0, 
													1, 1, 
													0, 0, 
													GridBagConstraints.NORTHWEST, GridBagConstraints.NONE,
													0, 0, 
													insets);		
			isResolvedCheckBox.setSelected(objectIsResolved);	
			isPurgeableCheckBox = new JCheckBox(I18n.getInstance().getI18n("TicketingAdminDialog.statusTab.isPurgeable"));
			SwingUtils.addUsingConstraints(isPurgeableCheckBox, this, 
													4, 0, 
													1, 1, 
													0, 0, 
													GridBagConstraints.NORTHWEST, GridBagConstraints.NONE,
													0, 0, 
													insets);		
			isPurgeableCheckBox.setSelected(objectIsPurgeable);	
					
			// Description
			JLabel descriptionLabel = new JLabel(I18nCommon.DESCRIPTION.getString());
        	SwingUtils.addUsingConstraints(descriptionLabel, this,
			                              0, 1,
        	                              1, 1,
					          			  0.0, 0.0,
								          GridBagConstraints.NORTHWEST, 0, 0, 0, insets);        	
			// Three visible rows, with long text wrapped at word boundaries instead of scrolling
			// sideways.
			description = new JTextArea(objectDescription);
			description.setRows(3);
			description.setLineWrap(true);
			description.setWrapStyleWord(true);
			JScrollPane scrollPane = new JScrollPane(description);
			scrollPane.setPreferredSize(new Dimension(300, 60));
			// The scroll pane spans six columns from column 1 of row 2. Its weights of 1.0 give it
			// all the extra space when the dialog grows.
			SwingUtils.addUsingConstraints(scrollPane, this, 
												1, 2, 
												6, 1, 
												1.0, 1.0, 
												GridBagConstraints.EAST, 1, 0,
												0, 
												insets);
											
		}
		
		/**
		 * Each accessor reads the live widget state, so the values are whatever the user left in
		 * the form when OK was pressed.
		 */
		public String getDescription() {
            return description.getText();
        }
		
		public boolean inWorking() {
			return inWorkingCheckBox.isSelected();
		}

		public boolean isResolved() {
			return isResolvedCheckBox.isSelected();
		}
		
		public boolean isPurgeable() {
			return isPurgeableCheckBox.isSelected();
		}
		
	}
	
	/**
	 * Gets the instance from the model's factory and sets every field. The parameter order
	 * (isResolved before isStock and isInWorking) differs from the column order, so callers must
	 * match it exactly.
	 */
	public TicketStatus createNewStatusInstance(String id, String name, boolean isResolved, boolean isPurgeable, String description, boolean isStock, boolean isInWorking) {
		TicketStatus status = getDataModel().getNewConfigInstance();		
		status.setId(id);
		status.setName(name);
		status.setIsResolved(isResolved);
		status.setIsPurgeable(isPurgeable);
		status.setDescription(description);
		status.setIsStock(isStock);
		status.setInWorkingStatus(isInWorking);
		return status;
	}

	/**
	 * Maps TicketStatus objects to and from the column layout defined by the index constants.
	 */
	class StatusTableModel extends  TicketingAdminTabWithExpandableJTable.TicketingConfigInstanceTableModel {
	    public StatusTableModel() {
			super();
		}
	
		public String[] getNames() {
			return names;
		}
	
		public int getIdIndexOfTable()	{
			return ID_INDEX;
		}
		
		public int getNameIndexOfTable() 	{
			return NAME_INDEX;
		}
		
		public boolean[] getIsColumnVisible(){
			return isColumnVisible;
		}
		
		// We do not allow editing stock status
		public boolean isCellEditable(int row, int col) {
			// The name of a stock status is read-only; a null stock value counts as not stock. All
			// other cells follow the superclass rule.
			if(col == getNameIndexOfTable() 
				&& getValueAt(row, IS_STOCK_INDEX) != null 
				&& ((Boolean)getValueAt(row, IS_STOCK_INDEX)).booleanValue()) 
				return false;
			return super.isCellEditable(row, col);
		}
	
		/**
		 * Boolean flags are boxed for the boolean renderer; an index outside the known columns
		 * gives null.
		 */
		public Object getColumnObject(TicketingConfigInstance configInstance, int col) {
			Object column = null;
			switch(col) {
				case ID_INDEX: 	column = configInstance.getId(); break;
				case IS_STOCK_INDEX: 	column = new Boolean(configInstance.isStock()); break;
				case NAME_INDEX:	column = configInstance.getName(); break;
				case IN_WORKING_STATUS_INDEX: 	column = new Boolean(((TicketStatus)configInstance).isInWorkingStatus()); break;
				case TERMINAL_STATUS_INDEX: 	column = new Boolean(((TicketStatus)configInstance).isResolved()); break;
				case PURGEABLE_STATUS_INDEX: 	column = new Boolean(((TicketStatus)configInstance).isPurgeable()); break;
				case DESCRIPTION_INDEX:	column = configInstance.getDescription(); break;
				default: break;
			}
			return column;
		}
	
		/**
		 * The reverse mapping. A null flag is stored as false, so a cleared cell never leaves a
		 * flag unset.
		 */
		public void setColumnObject(TicketingConfigInstance configInstance, int col, Object column) {
			switch(col) {
				case ID_INDEX: 	configInstance.setId((String)column); break;
				case IS_STOCK_INDEX: 	configInstance.setIsStock(column == null ? false : ((Boolean)column).booleanValue());break;
				case NAME_INDEX:	configInstance.setName((String)column); break;
				case IN_WORKING_STATUS_INDEX: 	((TicketStatus)configInstance).setInWorkingStatus(column == null ? false : ((Boolean)column).booleanValue()); break;
				case TERMINAL_STATUS_INDEX: 	((TicketStatus)configInstance).setIsResolved(column == null ? false : ((Boolean)column).booleanValue()); break;
				case PURGEABLE_STATUS_INDEX: 	((TicketStatus)configInstance).setIsPurgeable(column == null ? false : ((Boolean)column).booleanValue()); break;
				case DESCRIPTION_INDEX:	 configInstance.setDescription((String)column); break;
				default: break;
			}
		}
	
		protected String getDeleteNotProcessedInfoTitle() {
			return I18n.getInstance().getI18n("TicketingAdminDialog.deleteStatus.title");
		}
	
		/**
		 * The text that explains why a stock status was not deleted.
		 */
		protected String getDeleteNotProcessedInfoText() {
			return I18n.getInstance().getI18n("TicketingAdminDialog.statusTab.stockStatusCannotBeDeleted");
		}
	
		protected String getDeleteWarningTitle() {
			return I18n.getInstance().getI18n("TicketingAdminDialog.deleteStatus.title");
		}
	
		protected String getDeleteWarningText() {
			return I18n.getInstance().getI18n("TicketingAdminDialog.deleteStatus.warningMessage");
		}
		
		/**
		 * Factory for blank rows; createNewStatusInstance also obtains its objects here.
		 */
		public TicketStatus getNewConfigInstance() {
			return new TicketStatus();
		}
	}
	
	public void update(Observable o, Object arg) {
		// Only the "STATUS_CHANGE" notification triggers a reload. The model is cleared, refilled
		// from the service and then told its data changed, so the view repaints from the fresh
		// rows.
		if(arg != null && "STATUS_CHANGE".equals(arg)) {
			getDataModel().clearData();
			initContent();
			getDataModel().fireTableDataChanged();
		}
	}
}
