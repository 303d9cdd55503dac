/*
 * Provides the shared behaviour of an admin tab whose table holds config instances: single-row
 * selection, Add/Update/Delete actions, name validation and a modal create/update dialog.
 * initTabPanel attaches one listener to the table for both key and selection events; on each
 * selection change it caches the selected row and instance and enables or disables the Update and
 * Delete actions. Button presses go to abstract hooks. A TabDialog shows a CellPanel guarded by a
 * verifier that rejects blank or duplicate names, calls tabDialogOkButtonIsPressed on OK, then
 * recomputes the actions from the cached selection. Deleted rows that are already persisted are
 * queued in itemsToBeDeleted.
 */
package net.talvomex.rssp.console.ticketing;

import java.awt.AWTEvent;
import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.util.Vector;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.BoxLayout;
import javax.swing.InputVerifier;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.ListSelectionModel;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

import net.talvomex.gui.JOptionPaneMultiLine;
import net.talvomex.gui.StandardDialog;
import net.talvomex.rssp.console.I18n;
import net.talvomex.rssp.console.TabContext;
import net.talvomex.rssp.i18n.I18nCommon;
import net.talvomex.rssp.ticketing.service.entity.TicketingConfigInstance;
import net.talvomex.rssp.ticketing.service.entity.TicketingProvider;

public abstract class TicketingAdminTabWithExpandableJTable extends TicketingAdminTabWithJTable{
	
	public static final int 	EmptyRecordRowNonExistingIndex = -1;
	/**
	 * Same value JTable.getSelectedRow returns when no row is selected, which TabDialog.showDialog
	 * compares against.
	 */
	public static final int		NO_SELECTED_ROW=-1;

	protected 	ConfigInstanceTableKeyListener 	mainTableKeyListener;
	protected	Action 							createButtonAction;
	protected	Action 							updateButtonAction;
	protected	Action							deleteButtonAction;
	/**
	 * Raw Vector of removed instances that are already persisted, each marked DB_PROCESS_DELETE by
	 * postConfigInstanceDeletedProcess before being added here.
	 */
	protected	Vector 							itemsToBeDeleted;
	protected	TabDialog						tabDialog;
	
	public TicketingAdminTabWithExpandableJTable(TabContext tabContext, JDialog parentDialog){
		super(tabContext, parentDialog);
		itemsToBeDeleted = new Vector();
	}

	
	public void initTabPanel(){
		super.initTabPanel();
		// The cast requires the data model to be a TicketingConfigInstanceTableModel, otherwise a
		// ClassCastException is thrown here; the same listener object serves as key listener and
		// selection listener.
		mainTableKeyListener = createNewKeyListener(table, (TicketingConfigInstanceTableModel)getDataModel());
		table.addKeyListener(mainTableKeyListener);
		table.getSelectionModel().addListSelectionListener(mainTableKeyListener);

		setManagementButtonPanel(createManagementButtonPanel());
		add(getManagementButtonPanel(), BorderLayout.EAST);
	}
	  
	
	/**
	 * Single selection lets the listener track exactly one row and instance.
	 */
	protected int getTableSelectionMode(){
		return ListSelectionModel.SINGLE_SELECTION;
	}
	
	
	/**
	 * Each action only forwards to its abstract hook; Update and Delete start disabled and are
	 * enabled by the listener once a row is selected.
	 */
	protected TicketingAdminTab.TicketingAdminTabButtonPanel createManagementButtonPanel(){
		// Buttons in the GUI
		createButtonAction = new AbstractAction(I18nCommon.ADD_ELLIPSES.getString()){
			public void actionPerformed(ActionEvent e){
				actionForCreateButtonPressed(e);
			}
		};		
		
		updateButtonAction = new AbstractAction(I18n.getInstance().getI18n(
			"TicketingAdminDialog.updateButton")){
			public void actionPerformed(ActionEvent e){
				actionForUpdateButtonPressed(e);
			}
		};
		
		deleteButtonAction = new AbstractAction(I18nCommon.DELETE.getString()){
			public void actionPerformed(ActionEvent e){
				actionForDeleteButtonPressed(e);     
			}
		};
		updateButtonAction.setEnabled(false);
		deleteButtonAction.setEnabled(false);
		return new TicketingAdminTab.TicketingAdminTabButtonPanel(
			new Action[]{createButtonAction, updateButtonAction, deleteButtonAction}, BoxLayout.Y_AXIS);
	}
	

	protected abstract void actionForCreateButtonPressed(AWTEvent e);
	protected abstract void actionForUpdateButtonPressed(AWTEvent e);
	protected abstract void actionForDeleteButtonPressed(AWTEvent e);
	/**
	 * operation is TabDialog.CREATE or TabDialog.UPDATE, as passed to the dialog that was
	 * confirmed.
	 */
	protected abstract void tabDialogOkButtonIsPressed(int operation, CellPanel panel);
	protected abstract CellPanel createCellPanel(TicketingConfigInstance object, int rowSelected);
	
	
	/**
	 * Returns null when the name is acceptable, otherwise a localized message. A null or
	 * whitespace-only value such as "  " gives the blank-name message. Otherwise the name column
	 * of every row except excludeRow is searched for an equal value, so renaming row 2 to its own
	 * current name passes. Creation panels pass -1 here, so the value is compared against every
	 * row. The value is used as given, without trimming, in the duplicate check.
	 */
	protected String verifyNameWithoutError(Object value, int excludeRow){
		if(value == null || value.toString().trim().equals("")){ // not set
			return I18n.getInstance().getI18n("TicketingAdminDialog.warning.msg.nameIsBlank");
		}
		else{ // check if the name has already been used.
			
			TicketingConfigInstance	existingInstance = getDataModel().getConfigFromColumnMatchingExceptSpecifiedRow(
				getDataModel().getNameIndexOfTable(), value, excludeRow);
			if(existingInstance != null){ // there is already another instance using the same name.
				StringBuffer errorMessage = new StringBuffer("\"");
				errorMessage.append(value);
				errorMessage.append("\" ");
				errorMessage.append(
					I18n.getInstance().getI18n("TicketingAdminDialog.warning.msg.nameAlreadyUsed"));
				return errorMessage.toString();
			}
		}
		return null;
	}
	
	
	class CellPanelInputVerifier extends InputVerifier{
		/**
		 * Returning false after the warning rejects the input; any component that is not a
		 * CellPanel always passes.
		 */
		public boolean verify(JComponent input) {
			if(input instanceof CellPanel){
				String errorMessage = verifyNameWithoutError(
					((CellPanel)input).getName(), ((CellPanel)input).getRowFrom());
				if(errorMessage != null){ // the name is blank or already used.
					JOptionPaneMultiLine.showMessageDialog(parent, errorMessage,
						I18n.getInstance().getI18n("TicketingAdminDialog.warning.msg.edit.warning.title"), 
						JOptionPane.WARNING_MESSAGE);
					return false;
				}
				else{
					return true;
				}
			}
			else{
				return true;
			}
		}
	}
	
	
	/**
	 * Base panel for the create/update dialog; object is null when creating, and rowFrom is passed
	 * to the name check as the row to ignore.
	 */
	class CellPanel extends JPanel{
		protected JTextField name;  
		protected TicketingConfigInstance object; // null if this is creating an object
		protected int rowFrom;
		
		/**
		 * Generate a Panel to display the information of an instance of TicketingConfigInstance
		 * @param object is the selected object in a superior class.  It may be null if this suggest the CellPanel is to create an object.
		 * @param rowFrom indicates from which row of the table to construct a CellPanel.
		 */	
		public CellPanel(TicketingConfigInstance object, int rowFrom){
			// A new instance starts with an empty name; stock instances get a read-only name
			// field.
			String nameString = (object == null ? new String("") : object.getName());
			name = new JTextField(nameString);
			// Fixes the width at 150 pixels while keeping the field's own preferred height.
			name.setPreferredSize(new Dimension(150, (int)name.getPreferredSize().getHeight()));
			if(object != null && object.isStock()){
				setNameEditable(false);	
			}
			this.object = object;
			this.rowFrom = rowFrom;
		}

		/**
		 * Overrides Component.getName to return the trimmed field text, so the verifier never sees
		 * leading or trailing spaces.
		 */
		public String getName(){
			return name.getText().trim();
		}
		
		public void setNameEditable(boolean nameEditable){
			name.setEditable(nameEditable);
			if(!name.isEditable()){ // if name is not editable, no tab stop should present.
				name.setFocusable(false); // Removing selectability can remove tab stop.
			}
		}
		
		public int getRowFrom(){
			return rowFrom;
		}
		
	}
	
	protected CellPanelInputVerifier createCellPanelInputVerifier(){
		return new CellPanelInputVerifier();
	}
	
	
	/**
	 * Wraps an OK/Cancel/Help StandardDialog around a CellPanel and records whether it creates or
	 * updates.
	 */
	class TabDialog{
		public static final int CREATE=0;
		public static final int UPDATE=1;
		
		protected CellPanel				cellPanel;
		protected StandardDialog 			standardDialog;
		protected int 					operation;
		
		//param operation can be either CREATE or UPDATE
		public TabDialog(
			int 		operation, 
			String		dialogTitle, 
			CellPanel	cellPanel
		){
			setOperation(operation);  //operation can be either CREATE or UPDATE
			this.cellPanel = cellPanel;
			// Without a panel, a creation panel is built with no source instance and row -1, so no
			// row is excluded from the duplicate-name check.
			if(this.cellPanel == null){
				this.cellPanel = createCellPanel(null, -1);
			}
			standardDialog = StandardDialog.createOkCancelHelp(
				parent, 
				this.cellPanel, 
				createCellPanelInputVerifier(),
				null
			);
			standardDialog.setTitle(dialogTitle);
		}
		
		public CellPanel getPanel(){
			return cellPanel;
		}
		
		public void setOperation(int i){
			operation = i;
		}
		
		public int getOperation(){
			return operation;
		}
		
		/**
		 * Returns the StandardDialog option. The OK hook runs only for OK_OPTION, and the actions
		 * are recomputed afterwards whatever the outcome, since the hook may have changed the
		 * table.
		 */
		public int showDialog(){
			int option=JOptionPane.NO_OPTION;
			standardDialog.pack();
			standardDialog.setLocationRelativeTo(parent);

			option = standardDialog.showDialog();	
			if(option==StandardDialog.OK_OPTION){ // OK pressed
				tabDialogOkButtonIsPressed(operation, cellPanel);
			}

			// Both checks are needed because the listener keeps its last instance after the
			// selection is cleared, and with no selection it falls back to the last row.
			if(mainTableKeyListener.getSelectedInstance()!=null && table.getSelectedRow()!=NO_SELECTED_ROW){
				TicketingConfigInstance sel = mainTableKeyListener.getSelectedInstance();
				// Same rules as valueChanged: Update is on for non-providers, or for providers
				// that are neither native nor active; Delete is off for stock instances and active
				// providers.
				if (updateButtonAction!=null) 
					updateButtonAction.setEnabled(!(sel instanceof TicketingProvider)
						|| (!((TicketingProvider)sel).isNativeTicketing() && !sel.isActive()));
				if (deleteButtonAction!=null)
					deleteButtonAction.setEnabled(!sel.isStock() && !(sel instanceof TicketingProvider && sel.isActive()));
			}
			else{
				if(updateButtonAction!=null) updateButtonAction.setEnabled(false);
				if(deleteButtonAction!=null) deleteButtonAction.setEnabled(false);
			}

			return option;
		}
	}
	

	//The following class must behave like an abstract class.
	abstract class TicketingConfigInstanceTableModel extends ConfigTableModel{

		public TicketingConfigInstanceTableModel(){
			super();
		}
		

		/**
		 * For edits in the name column, an invalid value triggers a warning and the value from
		 * before the edit is written back. The current cell value, restored or not, is then passed
		 * to commitChange, and a false result marks the row for persistence as UI_ACTION_UPDATE.
		 */
		public void editingStopped(ChangeEvent e){
			if (cellEditTracker.getEditColumn() == this.getNameIndexOfTable()){
				String errorMessage = null;
				if((errorMessage = verifyNameWithoutError(
					this.getValueAt(cellEditTracker.getEditRow(), cellEditTracker.getEditColumn()), 
					cellEditTracker.getEditRow())) != null){ 

					JOptionPaneMultiLine.showMessageDialog(parent, errorMessage,
						I18n.getInstance().getI18n("TicketingAdminDialog.warning.msg.edit.warning.title"), 
						JOptionPane.WARNING_MESSAGE);
					this.setValueAt(cellEditTracker.getValueBefore(), 
						cellEditTracker.getEditRow(), cellEditTracker.getEditColumn());
				}
			}

			if(!cellEditTracker.commitChange(
				this.getValueAt(cellEditTracker.getEditRow(), cellEditTracker.getEditColumn()))){
				markRowToBePersisted(cellEditTracker.getEditRow(), UI_ACTION_UPDATE);	// row to update
			}
		}
		
		
		public void addConfigInstance(TicketingConfigInstance config){
			// Appends at the end and fires a full data change so the view reloads every row.
			tableData.add(config);
			fireTableDataChanged(); // Let view listeners know about the changes in the Table Model class
		}
		
		
		public void clearData(){
			super.clearData();
			fireTableDataChanged(); // Let view listeners know about the changes in the Table Model class
		}
		
		
		public TicketingConfigInstance removeData(int row){
			// A negative row, such as the no-selection value, returns null and leaves the data
			// unchanged.
			if(row < 0){
				return null;
			}
			TicketingConfigInstance rtnConfigInstance = 
				(TicketingConfigInstance)tableData.remove(row);
			fireTableDataChanged(); // Let view listeners know about the changes in the Table Model class
			return rtnConfigInstance;
		}
			

		protected void actionForDeleteKeyPressed(	
			int selectedRow, 
			TicketingConfigInstance selectedInstance
		){
			// Stock instances are never removed; only an information message is shown.
			if(selectedInstance.isStock()){ // stock instances cannot be deleted
				JOptionPaneMultiLine.showMessageDialog(
					parent, 
					getDeleteNotProcessedInfoText(), 
					getDeleteNotProcessedInfoTitle(), 
					JOptionPane.INFORMATION_MESSAGE);
				return;
			}

			Object[] options = {I18nCommon.OK.getString(), I18nCommon.CANCEL.getString()};
			int option = JOptionPaneMultiLine.showOptionDialog(parent, 
				getDeleteWarningText(), 
				getDeleteWarningTitle(),
				JOptionPane.DEFAULT_OPTION, 
				JOptionPane.QUESTION_MESSAGE,
				null, 
				options, 
				options[0]);
			// Cancel is the second option, so it returns index 1, the same value as NO_OPTION.
			// Closing the dialog returns CLOSED_OPTION (-1), which is also treated as Cancel.
			if(option == JOptionPane.NO_OPTION || option == JOptionPane.CLOSED_OPTION){ // if Cancel
				return;
			}

			/**
			* The following step ensures data in the UI to be in line with data by the back end service.
			*/			
			TicketingConfigInstance tcInstance = removeData(selectedRow);
			postConfigInstanceDeletedProcess(tcInstance);
			
		}
		
		
		/**
		 * Persisted instances are queued for deletion; ones that exist only in the UI are marked
		 * DB_PROCESS_NONE and simply dropped.
		 */
		protected void postConfigInstanceDeletedProcess(TicketingConfigInstance tcInstance){
			if(tcInstance.isPersisted()){ // In the database
				tcInstance.setDbProcessType(TicketingConfigInstance.DB_PROCESS_DELETE); // record to be deleted
				itemsToBeDeleted.add(tcInstance);
			}
			else{
				tcInstance.setDbProcessType(TicketingConfigInstance.DB_PROCESS_NONE); // original record
			}
		}
		
		
		protected abstract String getDeleteNotProcessedInfoText();
		protected abstract String getDeleteNotProcessedInfoTitle();
		protected abstract String getDeleteWarningText();
		protected abstract String getDeleteWarningTitle();
		public abstract TicketingConfigInstance getNewConfigInstance();
	}
	
	

	/**
	 * Factory hook so subclasses can supply their own listener; initTabPanel registers whatever it
	 * returns.
	 */
	protected ConfigInstanceTableKeyListener createNewKeyListener(JTable table, TicketingConfigInstanceTableModel tableModel){
		return new ConfigInstanceTableKeyListener(table, tableModel);
	}
	
	
	
	/**
	 * The key callbacks do nothing; the class works only as a selection listener, caching the
	 * selected row and instance that TabDialog.showDialog reads.
	 */
	class ConfigInstanceTableKeyListener implements KeyListener, ListSelectionListener{
		protected 	int			selectedIndex;
		protected	TicketingConfigInstance  selectedInstance;
		protected	JTable 		tableListeningTo;
		protected	TicketingConfigInstanceTableModel		tableModelListeningTo;

		public ConfigInstanceTableKeyListener(JTable table, TicketingConfigInstanceTableModel tableModel){
			this.tableListeningTo = table;
			this.tableModelListeningTo = tableModel;
		}
		
		
		public void keyTyped(KeyEvent e){
		}
		
		public void keyPressed(KeyEvent e){
		}
		
		
		public void keyReleased(KeyEvent e){
		}
		
		
		public void valueChanged(ListSelectionEvent e){
			// A missing or out-of-range selection falls back to the last row. For example, with 3
			// rows and no selection the index becomes 2; with 0 rows it becomes -1 and the method
			// returns, leaving the previous instance cached.
			selectedIndex = tableListeningTo.getSelectedRow();
			if(selectedIndex < 0 || selectedIndex >= tableModelListeningTo.getRowCount()){
				selectedIndex = tableModelListeningTo.getRowCount() - 1;
			}
			if(selectedIndex < 0){  // no row is selected
				return;
			}
			selectedInstance = tableModelListeningTo.getConfigInstance(selectedIndex);
			
			// Delete is off for stock instances, for providers it is on only while they are
			// inactive, and for everything else it is on.
			if (selectedInstance.isStock()){
				if (deleteButtonAction != null) deleteButtonAction.setEnabled(false);
			}
			else if (selectedInstance instanceof TicketingProvider){
				if (deleteButtonAction != null) deleteButtonAction.setEnabled(!selectedInstance.isActive());
			}
			else{
				if (deleteButtonAction != null) deleteButtonAction.setEnabled(true);
			}
			
			// Providers can be updated only when they are neither native ticketing nor active; any
			// other instance can always be updated.
			if (selectedInstance instanceof TicketingProvider){
				boolean bEnabled = !((TicketingProvider)selectedInstance).isNativeTicketing() && !selectedInstance.isActive(); 
				if (updateButtonAction != null) updateButtonAction.setEnabled(bEnabled);
			}
			else{
				if (updateButtonAction != null) updateButtonAction.setEnabled(true);
			}
		}
		
		
		public TicketingConfigInstance getSelectedInstance(){
			return selectedInstance;	
		}
		
		
		public int getSelectedIndex(){
			return selectedIndex;	
		}

	}	

}
