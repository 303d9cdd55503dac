/*
 * Shows and edits one group's automatic ticketing rules in a Swing table, with a group-by-asset
 * checkbox and a toolbar of edit, add, delete, move-up and move-down buttons. Every change goes to
 * the TicketingBroker remote object, then refreshRuleTable reloads the table from the broker and
 * the application tree is reloaded from the server. Rules are identified by the text in the
 * rule-name column, found through getColumnIndex. The add and edit paths set autoTicketRulePanel
 * and editOperation before opening their dialog, and AutoTicketRulePanelVerifier reads both while
 * the dialog validates input.
 */
package net.talvomex.rssp.console.properties.autoticketing;

import info.clearthought.layout.TableLayout;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.swing.Action;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.InputVerifier;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JToolBar;
import javax.swing.ListSelectionModel;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;

import net.talvomex.gui.HyperlinkLabel;
import net.talvomex.gui.JOptionPaneMultiLine;
import net.talvomex.gui.StandardDialog;
import net.talvomex.gui.table.EnhancedTable;
import net.talvomex.rssp.console.ContentController;
import net.talvomex.rssp.console.I18n;
import net.talvomex.rssp.console.TabContext;
import net.talvomex.rssp.console.centralResponse.ExceptionHandlingAction;
import net.talvomex.rssp.console.renderers.RowHighlightCellRenderer;
import net.talvomex.rssp.console.ticketing.TicketingAdminDialog;
import net.talvomex.rssp.entity.Group;
import net.talvomex.rssp.entity.ImageManager;
import net.talvomex.rssp.entity.autoticket.RuleDetails;
import net.talvomex.rssp.remote.RemoteSiteException;
import net.talvomex.rssp.remote.interfaces.ServiceException;
import net.talvomex.rssp.remote.interfaces.TicketingBroker;
import net.talvomex.util.SortedTableModel;

public class AutoTicketPanel extends JPanel{
	
	/**
	 * Pixel gap used for the first row and column of the TableLayout and between the table and the
	 * warning row.
	 */
	private static final int SPACER = 10;
	
	private TabContext tabContext;
	private EnhancedTable autoTicketTable;
	private JCheckBox groupByAsset;
	private JPanel tablePanel;
	private JPanel warningMessagePanel;
	private Group group;
	protected Action addAction;
	protected Action removeAction;
	protected Action editAction; 
	protected Action moveUpAction;
	protected Action moveDownAction;
  private AutoTicketTableModel autoTicketTableModel;
  private AutoTicketRulePanel autoTicketRulePanel;
  /**
   * True while the edit dialog is open, so the verifier skips the rule being edited in its
   * duplicate-name check; the add action resets it to false.
   */
  private boolean editOperation = false;
  private HyperlinkLabel hyperlinkMessage;
  private MouseAdapter mouseAdapter;
  private JButton editButton;
  private JButton addButton;
  private JButton deleteButton;
  private JButton moveUpButton;
  private JButton moveDownButton;

	/**
	 * The five buttons are created before createToolBar runs, because createButton only sets an
	 * action, tooltip and hidden text on an existing instance. The layout has a spacer column, a
	 * column taking 0.99 of the space, and a fill column. Its rows are a spacer, the table panel
	 * at cell "1, 1", a spacer, a preferred-height row at "1, 3" for the warning, and a fill row.
	 */
	public AutoTicketPanel(TabContext tabContext, Group group) {
		this.tabContext = tabContext;
		this.group = group;
		groupByAsset = new JCheckBox(I18n.getInstance().getI18n("iss.properties.Vulnerablility_Auto_Ticketing.Group_By_Asset"));
		// Starts selected; refreshRuleTable later sets it from the first stored rule.
		groupByAsset.setSelected(true);
		editButton = new JButton();
    addButton = new JButton();
    deleteButton = new JButton();
    moveUpButton = new JButton();
    moveDownButton = new JButton();
		double sizes[][] =
			{{SPACER, 0.99, TableLayout.FILL},
		           {SPACER, TableLayout.PREFERRED, SPACER, TableLayout.PREFERRED, TableLayout.FILL}};
		tablePanel = new JPanel();
		tablePanel.setLayout(new BorderLayout(5, 5));
		tablePanel.add(createTable(), BorderLayout.CENTER);
		tablePanel.add(createToolBar(), BorderLayout.NORTH);
		TableLayout layout = new TableLayout(sizes);
		setLayout(layout);
		add(tablePanel, "1, 1");
	}
	
	/**
	 * Builds a new panel each call and adds it to cell "1, 3". The add action calls this when the
	 * table reaches exactly one rule. The delete action hides warningMessagePanel when the last
	 * rule is removed.
	 */
	public void displayWarningMessage(){
		warningMessagePanel = new JPanel(new BorderLayout(5, 5));
	    JLabel warningMsg = new JLabel(I18n.getInstance().getI18n("iss.properties.Vulnerablility_Auto_Ticketing.Warning_Message"));
	    hyperlinkMessage = new HyperlinkLabel(I18n.getInstance().getI18n("iss.properties.Vulnerablility_Auto_Ticketing.LinkToAutoTicketing"));
	    createMouseAdapter();
	    hyperlinkMessage.addMouseListener(mouseAdapter);
	    warningMessagePanel.add(warningMsg, BorderLayout.WEST);
	    warningMessagePanel.add(hyperlinkMessage, BorderLayout.CENTER);
	    add(warningMessagePanel, "1, 3");
	}
	
	/**
	 * Clicking the link opens the ticketing admin dialog on the main window, with its tab
	 * selection set to index 6 before it is shown.
	 */
	public void createMouseAdapter(){
		mouseAdapter = new MouseAdapter()
		  {
			public void mouseClicked(final MouseEvent e) {
				TicketingAdminDialog ticketingAdminDialog = new TicketingAdminDialog(tabContext.getWindowContext().getMainWindow(), tabContext);
				ticketingAdminDialog.setSelectionTab(6);
				ticketingAdminDialog.showDialog();
			}
		  };
	}
	
	/**
	 * Counts the rows the table view reports, which the actions use to decide which buttons to
	 * enable.
	 */
	public int getAutoTicketTableRowCount(){
    	return autoTicketTable.getRowCount();
    }
	
	private JPanel createToolBar()
	  {
	    JPanel toolPanel = new JPanel();
	    JToolBar bar;
	    
	    toolPanel.setLayout(new BoxLayout(toolPanel, BoxLayout.X_AXIS));
	    toolPanel.add(groupByAsset);
	    toolPanel.add(Box.createHorizontalGlue());
		// Sends 1 when checked and 0 when cleared. A broker failure is only printed, so the
		// checkbox stays toggled even though the server was not updated. refreshRuleTable sets the
		// checkbox with setSelected, which fires no ActionEvent, so reloading never calls back
		// into this listener.
		groupByAsset.addActionListener(new ActionListener(){			
			public void actionPerformed(ActionEvent e){
			  	try{
			  		TicketingBroker ticketingBroker =
			  			(TicketingBroker) tabContext.getRemoteObject(TicketingBroker.class);
					if(groupByAsset.isSelected()){
				  		ticketingBroker.updateGroupByAssetForAutoTicketRule(group, 1);
				  	}
				  	else{
				  		ticketingBroker.updateGroupByAssetForAutoTicketRule(group, 0);
				  	}		 
				}catch (RemoteSiteException exception) {
					exception.printStackTrace();
				} 
				catch (ServiceException exception) { 
					exception.printStackTrace();
				} 
		    }
		});
	    
	    bar = new JToolBar();
	    
	    bar.setFloatable(false);
	    bar.setRollover(true);
	    bar.setBorderPainted(false);

	    // Buttons are added to the toolbar in this order. Passing false for showText sets the
	    // hideActionText client property, so each button shows only the action's icon and uses the
	    // localized tooltip.
	    createButton(bar, createEditAction(), false, editButton, I18n.getInstance().getI18n("iss.properties.Vulnerablility_Auto_Ticketing.EditRule"));
	    createButton(bar, createAddAction(), false, addButton, I18n.getInstance().getI18n("iss.properties.Vulnerablility_Auto_Ticketing.AddRuleToolTip"));
	    createButton(bar, createRemoveAction(), false, deleteButton, I18n.getInstance().getI18n("iss.properties.Vulnerablility_Auto_Ticketing.DeleteRule"));
	    createButton(bar, createMoveUpAction(), false, moveUpButton, I18n.getInstance().getI18n("iss.properties.Vulnerablility_Auto_Ticketing.MoveUp"));
	    createButton(bar, createMoveDownAction(), false, moveDownButton, I18n.getInstance().getI18n("iss.properties.Vulnerablility_Auto_Ticketing.MoveDown"));
	    
	    toolPanel.add(bar);
	    
	    return toolPanel;
	  }
	
	private void createButton(final JToolBar toolbar, final Action action,
		      final boolean showText, JButton button, String toolTipText)
		  {
		    // A null action leaves the button unconfigured and off the toolbar.
		    if (action == null)
		    {
		      return;
		    }

		    if (!showText) { button.putClientProperty("hideActionText", Boolean.TRUE); }

		    button.setAction(action);
		    button.setToolTipText(toolTipText);
		    toolbar.add(button);
		  }
	
	/**
	 * Enables or disables the edit and delete buttons together; the add button is never touched
	 * here.
	 */
	public void hideIconIfNoRule(boolean shouldEnable){
		editButton.setEnabled(shouldEnable);
		deleteButton.setEnabled(shouldEnable);
	}
	
	/**
	 * Enables or disables move-up through its shared Action, which also updates the button bound
	 * to it, and move-down through its button directly.
	 */
	public void hideMoveUpandDownIcon(boolean shouldEnable){
		moveUpAction.setEnabled(shouldEnable);
		moveDownButton.setEnabled(shouldEnable);
	}
	
	private Action createEditAction(){
		editAction = new ExceptionHandlingAction("Edit", ImageManager.getInstance().getIcon("listEdit.png"), tabContext)
		{
			   public void doAction(ActionEvent e) throws Exception
			   {
				   // Does nothing without a selection. Double-click editing calls doEditAction
				   // directly instead of going through this action.
				   if(autoTicketTable.getSelectedRow() != -1){
					   doEditAction();
				   }
			   }
		};
		return editAction;
	}
	
	/**
	 * Loads the selected rule's stored details by name and fills a rule panel with them. After OK,
	 * the rule is rebuilt from the panel and sent with the old name as the key, so a renamed rule
	 * still updates the right record. Only ServiceException is caught and shown through
	 * tabContext.
	 */
	private void doEditAction(){
	   try{  	
		   editOperation = true;
           int columnIndex = getColumnIndex(I18n.getInstance().getI18n("iss.properties.Vulnerablility_Auto_Ticketing.Column.RuleName"));
           // The selection model is single-select, so this is the one rule being edited.
           String selectedRuleName = (String) autoTicketTable.getValueAt(autoTicketTable.getSelectedRow(), columnIndex);
           
    	   TicketingBroker ticketingBroker =
     			(TicketingBroker) tabContext.getRemoteObject(TicketingBroker.class);
    	   RuleDetails ruleDetails = ticketingBroker.getRuleDetailsForSelectedRuleName(group, selectedRuleName);
    	   
    	   // The panel receives the selected view row index, the same value the add path supplies
    	   // as a row count.
    	   autoTicketRulePanel = new AutoTicketRulePanel(tabContext, autoTicketTable.getSelectedRow());
    	   autoTicketRulePanel.setAllValuesForEdit(ruleDetails);
    	   
    	   Action helpAction = tabContext.getHelpAction(this.getClass(), "RuleAutoticket");
    	   InputVerifier ruleVerifier = new AutoTicketRulePanelVerifier();
    	   // The dialog uses a fresh verifier, which reads autoTicketRulePanel and editOperation
    	   // as set just above.
    	   StandardDialog dialog = StandardDialog.createOkCancelHelp(tabContext.getMainWindow(), autoTicketRulePanel, ruleVerifier, helpAction);
	       dialog.setTitle(I18n.getInstance().getI18n("iss.properties.Vulnerablility_Auto_Ticketing.AddRule.ModifyRule"));
		   int action = dialog.showDialog(true);
		   if (action == StandardDialog.OK_OPTION) {
			   ruleDetails = setValuesToRuleDetails(autoTicketRulePanel);
			   ticketingBroker =
		     		   (TicketingBroker) tabContext.getRemoteObject(TicketingBroker.class);
	           ticketingBroker.updateAutoTicketRule(ruleDetails, selectedRuleName);
	           // The table is reloaded from the server instead of being patched in place, so order
	           // and name changes made by the broker appear.
	           refreshRuleTable(group);
	           tabContext.getAppBusinessModel().loadTreeFromServerAndNotifyTreeChanged(tabContext.getCurrentSite(), null, 
               	   "treeChanged", tabContext.getBlockableWindow());
		   } 
	   }catch(ServiceException exception){
		   tabContext.showError(exception);
	   }
	   
	}
	
	private Action createAddAction(){
		addAction = new ExceptionHandlingAction("New", ImageManager.getInstance().getIcon("listNew.png"), tabContext)
		{
			   public void doAction(ActionEvent e) throws Exception
			   {
				   // Cleared so the verifier compares the new name against every existing row.
				   editOperation = false;
				   // Uses the current row count as the new rule's index; with 3 rules it receives
				   // 3, the slot after the last row.
				   autoTicketRulePanel = new AutoTicketRulePanel(tabContext, autoTicketTable.getRowCount());
				   
				   Action helpAction = tabContext.getHelpAction(this.getClass(), "RuleAutoticket");
				   InputVerifier ruleVerifier = new AutoTicketRulePanelVerifier();
				   StandardDialog dialog = StandardDialog.createOkCancelHelp(tabContext.getMainWindow(), autoTicketRulePanel, ruleVerifier, helpAction);
			       dialog.setTitle(I18n.getInstance().getI18n("iss.properties.Vulnerablility_Auto_Ticketing.AddRule.DefineRule"));
				   int action = dialog.showDialog(true);
				   if (action == StandardDialog.OK_OPTION) {
					   RuleDetails ruleDetails = setValuesToRuleDetails(autoTicketRulePanel);
					   TicketingBroker ticketingBroker =
				     			(TicketingBroker) tabContext.getRemoteObject(TicketingBroker.class);
					   ticketingBroker.saveNewAutoTicketRule(ruleDetails);
					   refreshRuleTable(group);
					   // A count of exactly 1 means this was the first rule, so the warning link
					   // appears and edit and delete are enabled.
					   if(autoTicketTable.getRowCount() == 1){
						   displayWarningMessage();
						   hideIconIfNoRule(true);
					   }
					   // Moving only makes sense with two or more rules. With 0 or 1 rows both
					   // move controls are disabled, otherwise both are enabled.
					   if(autoTicketTable.getRowCount() == 0 || autoTicketTable.getRowCount() == 1){
						   hideMoveUpandDownIcon(false);
					   }
					   else{
						   hideMoveUpandDownIcon(true);   
					   }	   	       	     
			      	   try {
			      		 tabContext.getAppBusinessModel().loadTreeFromServerAndNotifyTreeChanged(tabContext.getCurrentSite(), null, 
				              "treeChanged", tabContext.getBlockableWindow());
					   } catch (ServiceException e2) {
			    		e2.printStackTrace();
					   }
			      }
			   }
		};
		return addAction;
	}
	
	private Action createMoveUpAction(){
		moveUpAction = new ExceptionHandlingAction("MoveUp", ImageManager.getInstance().getIcon("up_arrow.png"), tabContext)
		{
			   public void doAction(ActionEvent e) throws Exception
			   {       
				   // Needs a selection that is not the top row. For example, with row 2 selected,
				   // the names from rows 2 and 1 are sent so the broker can change their order.
				   if((autoTicketTable.getSelectedRow() != -1) && (autoTicketTable.getSelectedRow() != 0)){
						int columnIndex = getColumnIndex(I18n.getInstance().getI18n("iss.properties.Vulnerablility_Auto_Ticketing.Column.RuleName"));
	            		
						String selectedRuleName = (String) autoTicketTable.getValueAt(autoTicketTable.getSelectedRow(), columnIndex);
	            		String newRuleName = (String) autoTicketTable.getValueAt(autoTicketTable.getSelectedRow() - 1, columnIndex);
	            		
	            		TicketingBroker ticketingBroker =
	             			(TicketingBroker) tabContext.getRemoteObject(TicketingBroker.class);
	            		ticketingBroker.changeAutoTicketRuleOrder(group, selectedRuleName, newRuleName);
	            		refreshRuleTable(group);
				   }
			   }
		};
		return moveUpAction;
	}
	
	
	private Action createMoveDownAction(){
		moveDownAction = new ExceptionHandlingAction("New", ImageManager.getInstance().getIcon("down_arrow.png"), tabContext)
		{
			   public void doAction(ActionEvent e) throws Exception
			   {       
				   // The column index is looked up before the selection check, unlike move-up; the
				   // lookup has no side effects.
				   int columnIndex = getColumnIndex(I18n.getInstance().getI18n("iss.properties.Vulnerablility_Auto_Ticketing.Column.RuleName"));

				   // Needs a selection that is not the last row. For example, with 4 rows and row
				   // 1 selected, the names from rows 1 and 2 are sent.
				   if((autoTicketTable.getSelectedRow() != -1) && (autoTicketTable.getSelectedRow() != (autoTicketTable.getRowCount() -1))){
	            		String selectedRuleName = (String) autoTicketTable.getValueAt(autoTicketTable.getSelectedRow(), columnIndex);
	            		String newRuleName = (String) autoTicketTable.getValueAt(autoTicketTable.getSelectedRow() + 1, columnIndex);
	            		TicketingBroker ticketingBroker =
	            			(TicketingBroker) tabContext.getRemoteObject(TicketingBroker.class);
	            		ticketingBroker.changeAutoTicketRuleOrder(group, selectedRuleName, newRuleName);
	            		refreshRuleTable(group);
				   }  	
			   }
		};
		return moveDownAction;
	}
	
	
	private Action createRemoveAction(){
		removeAction = new ExceptionHandlingAction("Delete", ImageManager.getInstance().getIcon("listRemove.png"), tabContext)
		{
			   public void doAction(ActionEvent e) throws Exception
			   {
				   int columnIndex = getColumnIndex(I18n.getInstance().getI18n("iss.properties.Vulnerablility_Auto_Ticketing.Column.RuleName"));
				   
				   // Nothing is deleted without a selection and a YES answer to the warning
				   // confirmation.
				   if(autoTicketTable.getSelectedRow() != -1){ 
					   int response = JOptionPaneMultiLine.showConfirmDialog(tabContext.getMainWindow(),
							   I18n.getInstance().getI18n("iss.properties.Vulnerablility_Auto_Ticketing.DeleteRuleMessage"),
							   I18n.getInstance().getI18n("iss.properties.Vulnerablility_Auto_Ticketing.DeleteRulePanelTitle"), 
							   JOptionPane.YES_NO_OPTION, 
							   JOptionPane.WARNING_MESSAGE);
	
					   if(response == JOptionPane.YES_OPTION){
						   	String ruleName = (String) autoTicketTable.getValueAt(autoTicketTable.getSelectedRow(), columnIndex);
						   
						   	TicketingBroker ticketingBroker =
								(TicketingBroker) tabContext.getRemoteObject(TicketingBroker.class);
						   	ticketingBroker.deleteAutoTicketRule(group, ruleName);
		            		refreshRuleTable(group);
		            		// After the last rule is removed, the warning row is hidden and edit
		            		// and delete are disabled, mirroring the add path's first-rule case.
		            		if(getAutoTicketTableRowCount() == 0){
		            			warningMessagePanel.setVisible(false);
		            			hideIconIfNoRule(false);
		            		}
		            		if(autoTicketTable.getRowCount() == 0 || autoTicketTable.getRowCount() == 1){
		            			hideMoveUpandDownIcon(false);
			            	}
							else{
								hideMoveUpandDownIcon(true);	            			
							}
		            		try {
		            			tabContext.getAppBusinessModel().loadTreeFromServerAndNotifyTreeChanged(tabContext.getCurrentSite(), null, 
					              "treeChanged", tabContext.getBlockableWindow());
		            		} catch (ServiceException exception) {
		            			exception.printStackTrace();
		            		}
					   }
				   }
			   }
		};
		return removeAction;
	}
	
	
	/**
	 * Matches headers case-insensitively against the localized name. If nothing matches it returns
	 * 0, which is the Enabled column given createColumnList's order. For example, the rule-name
	 * header is found at index 2.
	 */
	private int getColumnIndex(String columnName){
   	    for(int columnsLength = 0; columnsLength < autoTicketTable.getColumnCount(); columnsLength++){
   		    if(autoTicketTable.getColumnName(columnsLength).equalsIgnoreCase(columnName)){
   			    return columnsLength;
   		    }      				   
  	    }
  	    return 0;
	}
	
	
	/**
	 * Builds a new RuleDetails from the dialog's fields and this panel's group id; the panel's
	 * rule order is copied as given.
	 */
	private RuleDetails setValuesToRuleDetails(AutoTicketRulePanel rulePanel){
		RuleDetails ruleDetails = new RuleDetails();
		ruleDetails.setGroupID(group.getId());
		// The server stores enabled as an int, so the checkbox maps to 1 or 0.
		int enabled = 0;
		if(rulePanel.isRuleEnabled()){
			enabled = 1;
		}
		ruleDetails.setEnabled(enabled);
		ruleDetails.setRuleOrder(rulePanel.getRuleOrder());
		ruleDetails.setRuleName(rulePanel.getRuleName());
		ruleDetails.setAssetSeverity(rulePanel.getAssetSeverity());
		ruleDetails.setVulnCriticality(rulePanel.getVulnCriticality());
		ruleDetails.setAssetFunctionality(rulePanel.getAssetFunctionality());
		ruleDetails.setOsDesc(rulePanel.getOSGroup());
		ruleDetails.setCvssScore(rulePanel.getCVSSScore());
		ruleDetails.setUseAssetOwner(rulePanel.getuseAssetOwner());
		ruleDetails.setCvssScoreCo(rulePanel.getCVSSScoreCo());
		ruleDetails.setTicketPriorityDesc(rulePanel.getPriority());
		ruleDetails.setTicketOwner(rulePanel.getSiteProtectorUserGroup());
		return ruleDetails;
	}
	
	/**
	 * The column order is relied on elsewhere. Index 0 must stay Enabled, because createTable puts
	 * the enable editor and renderer on column 0 by position.
	 */
	private ArrayList createColumnList() {
		ArrayList columnList = new ArrayList();
		columnList.add(I18n.getInstance().getI18n("iss.properties.Vulnerablility_Auto_Ticketing.Column.Enabled"));
		columnList.add(I18n.getInstance().getI18n("iss.properties.Vulnerablility_Auto_Ticketing.Column.Order"));
	    columnList.add(I18n.getInstance().getI18n("iss.properties.Vulnerablility_Auto_Ticketing.Column.RuleName"));
	    columnList.add(I18n.getInstance().getI18n("iss.properties.Vulnerablility_Auto_Ticketing.Column.Vuln_Criticality"));
	    columnList.add(I18n.getInstance().getI18n("iss.properties.Vulnerablility_Auto_Ticketing.Column.Sev_Of_Asset"));
	    columnList.add(I18n.getInstance().getI18n("iss.properties.Vulnerablility_Auto_Ticketing.Column.Asset_Functionality"));
	    columnList.add(I18n.getInstance().getI18n("iss.properties.Vulnerablility_Auto_Ticketing.Column.OS_Of_Asset"));
	    columnList.add(I18n.getInstance().getI18n("iss.properties.Vulnerablility_Auto_Ticketing.Column.CVSS_Score"));
	    columnList.add(I18n.getInstance().getI18n("iss.properties.Vulnerablility_Auto_Ticketing.Column.Ticket_Priority"));
	    columnList.add(I18n.getInstance().getI18n("iss.properties.Vulnerablility_Auto_Ticketing.Column.Ticket_Ownership"));
	    return columnList;
	}
	
	private JComponent createTable(){
	    ArrayList columnList = createColumnList();
		// The table model is kept in a field because refreshRuleTable clears and refills it
		// directly, while the table shows it through the SortedTableModel wrapper.
		autoTicketTableModel = new AutoTicketTableModel(columnList, true, tabContext, group);
		SortedTableModel model = new SortedTableModel(autoTicketTableModel, false);
		autoTicketTable = new EnhancedTable(model );
		model.addMouseListener(autoTicketTable);
		autoTicketTable.getSelectionModel().addListSelectionListener(
				new ListSelectionListener(){
					// Only adjusts the buttons when there are at least two rows. Row 0 disables
					// move-up and the last row disables move-down, so with 3 rows, selecting row 2
					// enables up and disables down.
					public void valueChanged(final ListSelectionEvent e) {
						 if(autoTicketTable.getRowCount() > 1){ 
							 if(autoTicketTable.getSelectedRow() == 0){
								 moveUpButton.setEnabled(false);
							 }
							 else{
								 moveUpButton.setEnabled(true);
							 }
							 if(autoTicketTable.getSelectedRow() == (autoTicketTable.getRowCount() -1)){
								 moveDownButton.setEnabled(false);
							 }
							 else{
								 moveDownButton.setEnabled(true);
							 }
						 }
					}
				});
		autoTicketTable.addMouseListener(new MouseAdapter() {
			public void mouseClicked(MouseEvent e) {
			  	// A double-click on a non-empty table edits the selected rule through the same
			  	// path as the edit button.
			  	if(autoTicketTable.getRowCount() != 0 && e.getClickCount() == 2){
			  		doEditAction();
			  	}
			}
		});
		ContentController.updateTable(autoTicketTable, tabContext);
		// Single selection is assumed by every action that reads getSelectedRow as the one rule to
		// act on.
		autoTicketTable.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
       //customize table's cell presentation
       TableColumnModel colModel = autoTicketTable.getColumnModel();
       TableColumn tc;
       for(int column = 0; column < autoTicketTable.getColumnCount(); column++){
           // Gives every column the row-highlight renderer first. The criticality and Enabled
           // columns are overridden afterwards, and the last setCellRenderer call wins.
           colModel.getColumn(column).setCellRenderer(new RowHighlightCellRenderer());
       }
       int vulnSeverity_Index = getColumnIndex(I18n.getInstance().getI18n("iss.properties.Vulnerablility_Auto_Ticketing.Column.Vuln_Criticality"));
       autoTicketTable.getColumnModel().getColumn(vulnSeverity_Index).setCellRenderer(new AutoTicketSeverityCellRenderer());
       //limit the size of the table
       int height = autoTicketTable.getRowHeight();
       final Dimension pref = autoTicketTable.getPreferredScrollableViewportSize();
       // The viewport is sized to four rows; with a row height of 16 the visible area is 64 pixels
       // tall, and more rows scroll.
       autoTicketTable.setPreferredScrollableViewportSize(new Dimension(pref.width, height * 4));
       JScrollPane table = new JScrollPane(autoTicketTable);
       
       //customize the editor and renderer of the enabled column
       tc = colModel.getColumn(0);
       // Column 0 is the Enabled column, edited and drawn with the custom enable editor and
       // renderer.
       tc.setCellEditor(new EnableEditor());
       tc.setCellRenderer(new EnableRenderer());
       
       return table;
   }
   
   /**
    * Fetches all of the group's rules before clearing the model, so a broker failure leaves the
    * previous rows in place. Each RuleDetails is wrapped in an AutoTicketTableEntity and added in
    * the order the broker returns. Failures are only printed.
    */
   public void refreshRuleTable(final Group selectedGroup) {
		
		TicketingBroker ticketingBroker;
		try {
	  		ticketingBroker =
				(TicketingBroker) tabContext.getRemoteObject(TicketingBroker.class);
			List<RuleDetails> ruleDetails = ticketingBroker.getAllRulesForGroup(selectedGroup);
			Collection allRules = new ArrayList();
			autoTicketTableModel.clear();
			for(int listSize = 0; listSize < ruleDetails.size(); listSize++){
				allRules.add(new AutoTicketTableEntity(ruleDetails.get(listSize)));
			}
			autoTicketTableModel.addAll(allRules);
			// The group-by-asset flag is read from the first rule only. An empty list leaves the
			// checkbox as it was.
			if(!ruleDetails.isEmpty()){
				if(ruleDetails.get(0).getGroupByAsset() == 1){
					groupByAsset.setSelected(true);
				}
				else{
					groupByAsset.setSelected(false);
				}
			}
		} catch (RemoteSiteException e) {
			e.printStackTrace();
		} catch (ServiceException e) {
			e.printStackTrace();
		}
	}
   
   /**
    * Validates the open rule dialog by reading the autoTicketRulePanel field rather than the
    * component passed in. Checks run in sequence: name syntax, duplicate name, criteria, CVSS
    * checks, then the user selection. Each later check runs only if the earlier ones passed, and
    * its error display is switched on or off along the way.
    */
   class AutoTicketRulePanelVerifier extends InputVerifier{
	   public boolean verify(JComponent input){
		   boolean nameVerifier = false;
		   boolean criteriaVerifier = false;
		   boolean cvssVerifier = false;
		   boolean cvssScoreAllowedForSelectedIndex = false;
		   boolean ruleNameExists = false;
		   Pattern pattern = null;
		   Matcher matcher = null;
	       // The possessive class accepts one or more word characters, whitespace or hyphens
	       // across the whole name. An empty name or one containing "|" fails this pattern.
	       String Regexpression = "[\\w\\s-]++";
	       // Rejects names made only of "-", "|" or "_" characters. So "web-hosts 1" passes both
	       // patterns, while "---" matches the first but is refused here.
	       String checkNamePattern = "^[-|_]+$";
	       String content = autoTicketRulePanel.getRuleName();
	      
	       pattern = Pattern.compile(Regexpression);
	       matcher = pattern.matcher(content);
	       Pattern namePattern = Pattern.compile(checkNamePattern);
	       Matcher nameMatcher = namePattern.matcher(content);
	       String errorMessage = I18n.getInstance().getI18n("iss.properties.Vulnerablility_Auto_Ticketing.AddRule.RuleName_RightSideWarningMessage");
	       if(matcher.matches() && !nameMatcher.matches()){
	    	   nameVerifier = true;
	    	   autoTicketRulePanel.displayRuleNameErrorMessage(false, errorMessage);
	    	   if(nameVerifier){
	    		   errorMessage = I18n.getInstance().getI18n("iss.properties.Vulnerablility_Auto_Ticketing.AddRule.RuleNameAlreadyExists_WarningMessage");
	    		   boolean found = false;
	    		   // Adding compares against every row case-insensitively, so "Critical" clashes
	    		   // with an existing "critical".
	    		   if(!editOperation){
	    			   for(int rulesLength = 0; rulesLength < autoTicketTable.getRowCount(); rulesLength++){
		    			   int columnIndex = getColumnIndex(I18n.getInstance().getI18n("iss.properties.Vulnerablility_Auto_Ticketing.Column.RuleName"));
		            	   String ruleName = (String) autoTicketTable.getValueAt(rulesLength, columnIndex);
		            	   if(autoTicketRulePanel.getRuleName().equalsIgnoreCase(ruleName)){
		            		   found = true;
		    			   } 
		    		   }
	    		   }
	    		   else{
	    			   for(int rulesLength = 0; rulesLength < autoTicketTable.getRowCount(); rulesLength++){
		    			   int columnIndex = getColumnIndex(I18n.getInstance().getI18n("iss.properties.Vulnerablility_Auto_Ticketing.Column.RuleName"));
		            	   String ruleName = (String) autoTicketTable.getValueAt(rulesLength, columnIndex);
		            	   // Editing skips the selected row, so saving a rule under its own name
		            	   // is not reported as a duplicate.
		            	   if(rulesLength != autoTicketTable.getSelectedRow() && autoTicketRulePanel.getRuleName().equalsIgnoreCase(ruleName)){
		            		   found = true;
		    			   } 
		    		   }
	    		   }
	    		   if(found){
	    			   autoTicketRulePanel.displayRuleNameErrorMessage(true, errorMessage);
	    			   ruleNameExists = true;
	    		   }
	    		   else{
	    			   autoTicketRulePanel.displayRuleNameErrorMessage(false, errorMessage);
	    			   ruleNameExists = false;
	    		   }
	    	   }
	    	   // A duplicate name leaves criteriaVerifier false, so no later check runs and verify
	    	   // returns false.
	    	   if(!ruleNameExists){
			       // When the panel's isAtleastOneCriteriaSelected returns true, the criteria
			       // error is shown and validation stops here.
			       if(autoTicketRulePanel.isAtleastOneCriteriaSelected()){
			    	   autoTicketRulePanel.displayCriteriaErrorMessage(true);
			    	   criteriaVerifier = false;
			       }
			       else{
			    	   autoTicketRulePanel.displayCriteriaErrorMessage(false);
			    	   criteriaVerifier = true;
			       }
		       }
		       if(criteriaVerifier){
		    	   // When isCVSSScoreAllowed returns true, the CVSS error is shown and the
		    	   // per-index check is skipped.
		    	   if(autoTicketRulePanel.isCVSSScoreAllowed()){
		    		   autoTicketRulePanel.displayCVSSSCoreErrorMessage(true);
		    		   cvssVerifier = false;
		    	   }
		    	   else{
		    		   autoTicketRulePanel.displayCVSSSCoreErrorMessage(false);
		    		   cvssVerifier = true;
		    	   }
		       }
		       if(cvssVerifier){
		    	   if(autoTicketRulePanel.isCvssScoreAllowedForSelectedIndex()){
		    		   autoTicketRulePanel.displayCVSSSCoreErrorMessage(false);
		    		   cvssScoreAllowedForSelectedIndex = true;
		    	   }
		    	   else{
		    		   autoTicketRulePanel.displayCVSSSCoreErrorMessage(true);
		    		   cvssScoreAllowedForSelectedIndex = false;
		    	   }
		       }
	    	   // Passing requires both the per-index CVSS check and getSPUserSelectionIndex to be
	    	   // true; any earlier failure reaches false.
	    	   if(cvssScoreAllowedForSelectedIndex && autoTicketRulePanel.getSPUserSelectionIndex()){
	    		   return true;
	    	   }
		       return false;
	       }
	       // Reached only when the name fails the syntax patterns, so the syntax error message is
	       // shown.
	       autoTicketRulePanel.displayRuleNameErrorMessage(true, errorMessage);
	       nameVerifier = false;
		   return false;
	   }
	}
}
