/*
 * Lets the user pick a group-membership rule type from a combo box and edit that type's entries as
 * rows of a two-column table: a status mark and the rule text. setRules or setRulesString splits a
 * stored rule string into rows, and getRules or getRulesString joins the non-empty rows back with
 * ';'. Status "" marks a valid entry, "X" an entry that failed validation, and "*" the trailing
 * blank row where new entries are typed. Committing an edit runs the cell-editor listener, which
 * validates the text against currentType, deletes rows the user emptied and appends a new blank
 * row once the old one is filled. checkOk reports whether any row is still marked "X".
 */
package net.talvomex.rssp.console.properties;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.awt.event.InputEvent;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.io.UnsupportedEncodingException;
import java.util.NoSuchElementException;
import java.util.StringTokenizer;
import java.util.Vector;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.swing.AbstractAction;
import javax.swing.DefaultCellEditor;
import javax.swing.Icon;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextArea;
import javax.swing.ToolTipManager;
import javax.swing.event.CellEditorListener;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ListSelectionEvent;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.DefaultTableModel;
import javax.swing.table.TableCellEditor;
import javax.swing.table.TableColumn;
import javax.swing.table.TableModel;

import net.talvomex.gui.JOptionPaneMultiLine;
import net.talvomex.rssp.console.I18n;
import net.talvomex.rssp.entity.GroupRules;
import net.talvomex.rssp.entity.ImageManager;
import net.talvomex.rssp.utils.StringUtil;
import net.talvomex.util.IpComponent;
import net.talvomex.util.IpComponentFactory;

/**
 * 
 * This class creates and controls the panel used for editing group membership rules.
 * 
 */

public class EditGroupRulesPanel extends JPanel implements ActionListener {

	// fields
	private JComboBox typeCombo = null;
	/**
	 * Read-only, unfocusable help text for the selected type, refreshed from getTypeDoc whenever
	 * currentType changes.
	 */
	private JTextArea typeDoc = null;
	private GroupRulesTable rulesTable = null;
	/**
	 * Column 0 holds the status mark and column 1 the rule text; both are read back with casts to
	 * String.
	 */
	private GroupRulesTableModel tabModel = null;
	private Vector vecColumn = null;
	/**
	 * Rule type code in use; the combo index is always this value minus one. Both validation and
	 * parsing switch on it.
	 */
	private int currentType = GroupRules.GRULES_IP;
	/**
	 * Last rule string set or built; getRulesString overwrites it and leaves null when no row has
	 * text.
	 */
	private String currentRules = "";

	/** 
	* Renders the status column, showing invalid entries in red.
	*/
	private class StatusCellRender extends DefaultTableCellRenderer {
		
		public StatusCellRender() {
		    super();
		    setHorizontalAlignment(javax.swing.SwingConstants.CENTER);
		}

		
		/**
		 * Only the first character is checked, so any status starting with 'X' is drawn red and
		 * everything else, including "*", is black.
		 */
		protected void setValue(Object value) {
			super.setValue(value);

		    String strVal = (String)value;
		    int selectedRow = rulesTable.getSelectedRow();
		    int selectedCol = rulesTable.getSelectedColumn();
		    if ((strVal.length()>0) && (strVal.charAt(0)=='X')) {
		    	setForeground(Color.RED);
		    }
		    else {
		    	setForeground(Color.BLACK);
		    }
		    
		}

	}

	/**
	 * Registered on the rule column's editor in the constructor, so it runs each time an edit in
	 * that column is committed through stopCellEditing.
	 */
	private class GroupRulesCellEditorListener implements CellEditorListener {
		
	    public void editingStopped(ChangeEvent e) {
	        //Take in the new value
	    	int row = rulesTable.getSelectedRow();
	    	int col = rulesTable.getSelectedColumn();
	    	if( row >= 0 ) 
	    	{
	    		// The selected row is taken as the edited row.
	    		String strData = (String)rulesTable.getValueAt(row, 1);
	    		String stat = (String)rulesTable.getValueAt(row, 0);
	    		
	    		// Non-empty text clears the status, which also turns the "*" placeholder into an
	    		// ordinary row once text is typed into it.
	    		if( !StringUtil.isNullOrEmpty(strData.trim()) ) {
	    			if( stat != "" )
	    				rulesTable.setValueAt("",row,0); // unmark the invalid entry
	    		}
	    		else {
	    			// Empty text on an ordinary row deletes that row; on the "*" row the row is
	    			// kept, so a blank entry row always remains.
	    			if( stat != "*" ) {  // for user canceled edit
	    				tabModel.removeRow(row);
	    				return;
	    			}
	    		}
	    		
	    		boolean bFlagError = false;
	    		// Blank text is never validated, so the placeholder row cannot be marked "X".
	    		if( !StringUtil.isNullOrEmpty(strData.trim()) && ! validateRuleText(strData,rulesTable,row) )
		    		bFlagError = true;
	            int rows = tabModel.getRowCount();
	            // If the last row lost its "*" because it was just filled, a fresh placeholder is
	            // appended and editing moves to it, so the user can keep typing entries down the
	            // table.
	            if( ((String)rulesTable.getValueAt(rows-1,0)) != "*" ) { // append a new row
		            Vector vecRow = new Vector();
		            vecRow.add("*");
		            vecRow.add("");
		            vecRow.add(vecRow);
		            tabModel.addRow(vecRow); // add a row
		            rulesTable.changeSelection(rows,1,false,false);   // move down row
		            rulesTable.editCellAt(rows,1);  // start editing
	            }
	            // The mark goes on the row just edited, not the new placeholder; checkOk returns
	            // false while it remains.
	            if(bFlagError) 
		    		rulesTable.setValueAt("X",row,0);
	    	}
	    }
	    
	    /**
	     * Returns false when strData is not acceptable for currentType; for addresses it also
	     * rewrites the cell with the parsed form. Types without a case here, such as 4, accept any
	     * text.
	     */
	    private boolean validateRuleText(String strData, GroupRulesTable rulesTable, int row) {

	    	switch( currentType ) {
	    	case GroupRules.GRULES_IP:  // address list   
	    		try {
	    			// Any Throwable from the factory or parser counts as invalid; on success the
	    			// parser's string form replaces what was typed.
	    			IpComponentFactory factory = IpComponentFactory.newInstance();
	    			IpComponent ipcomp = factory.parse(strData);
	    			// to format it in canonical form:
	    			rulesTable.setValueAt(ipcomp.toString(), row, 1);
	    		}
	    		catch( Throwable errorIP ) {
	    			return false;
	    		}
	        	break;		    		

	    	case GroupRules.GRULES_DNS:  // Domain name				
				try {
					// The limit is in UTF-8 bytes, not characters, so a name of 256 ASCII
					// characters fails while one of 255 passes on to the pattern check.
					if(strData.getBytes("UTF-8").length>255) {
						return false;
					}
				}
				catch( UnsupportedEncodingException uee ) {
					return false;
				}				
				// Allows letters, digits, '-', '.', '*' and '?'; the empty string also matches,
				// though blank text never reaches this method.
				Pattern validation = Pattern.compile("[a-zA-Z0-9\\-\\.*?]*");
				Matcher mtch = validation.matcher(strData);
				if ( !mtch.matches() ) {
					return false;
				}
				
	    		break;		    		
	    		
	    	case 3:  // user ID
				// Length is checked first, then the character set, so "abc_1" passes while "a b"
				// fails on the space.
				if( strData.length() > 15 ) {
					return false;
				}
				validation = Pattern.compile("[a-zA-Z0-9\\!\\@\\#\\$\\%\\^\\&\\*\\'\\)\\(\\.\\_\\{\\}\\~\\?\\-]*");
				mtch = validation.matcher(strData);
				if ( !mtch.matches() ) {
					return false;
				}
	    		break;		    		
	    	}
	    	
	    	return true;
	    }
	    
	    /**
	     * Nothing changes in the model, so a cancelled edit leaves the row exactly as it was.
	     */
	    public void editingCanceled(ChangeEvent e) {
	    	int row = rulesTable.getSelectedRow();
	    	int col = rulesTable.getSelectedColumn();
	    }	
	}
	
	/**
	 * This is the data model for the Group Membership Rules table.
	 */
	private class GroupRulesTableModel extends DefaultTableModel {
		public GroupRulesTableModel( Vector data, Vector columnNames ) {
			// Null data gives an empty table; rows are added later by setRulesString.
			super( data, columnNames );
		}
		public boolean isCellEditable( int row, int column ) {
			// Only the rule text is editable; the status mark is set only by code.
			return column == 1;
		}
	}
	
	/**
	 * This is a simple extension of the JTable class to implement a few hacks.
	 * 
	 * The first is handling builtin tool tips.
	 * The second is starting cell editing on selection.
	 */
	private class GroupRulesTable extends JTable {
		
		String column0Tip;
		String column1Tip;
		boolean bEndingCell = false;
		
		
		public GroupRulesTable( TableModel dm ) {
			super(dm);
			
			
			// A keystroke that starts editing hands focus to the editor component, so the focus
			// listener on that component sees the later focus loss and commits the edit.
			setSurrendersFocusOnKeystroke(true);
		}
		public void SetTips( String col0, String col1 ) {
			column0Tip = col0;
			column1Tip = col1;
		}
		public String getToolTipText( MouseEvent event ) {
			Point point = event.getPoint();
			int row = this.rowAtPoint( point );
			// Any point outside column 0, including one past all columns, gets the rule-column
			// tip.
			int column = this.columnAtPoint( point );
			if( column == 0 )
				return column0Tip;
			else
				return column1Tip;
		}
		// when selection changes, start editing
		public void columnSelectionChanged( ListSelectionEvent lse ) {
	    	int row = getSelectedRow();
	    	int col = getSelectedColumn();
			// Acts only when the event's last index is 0 and the selection is not already on the
			// cell being edited; the selection is then moved to the rule column and editing
			// starts, so clicking the status column edits that row's rule.
			if( (lse.getLastIndex() == 0) && (row >= 0) && ( row != this.getEditingRow() ) && ( col != this.getEditingColumn() ) ) {
				changeSelection(row,1,false,false);   // select the rule column
				editCellAt(row,1);  // start editing				
			}
		}
		// when selection changes, start editing
		public void valueChanged( ListSelectionEvent lse ) {
	    	int row = getSelectedRow();
	    	int col = getSelectedColumn();
			// Same redirect for row selection changes, without the index check.
			if( (row >= 0) && ( row != this.getEditingRow() ) && ( col != this.getEditingColumn() ) ) {
				changeSelection(row,1,false,false);   // select the rule column
				editCellAt(row,1);  // start editing
			}
		}
	}
	/**
	 * Consumes Tab inside the table and moves focus out of it instead of between cells.
	 */
	private class EditRulesKeyListener extends KeyAdapter {
		EditGroupRulesPanel panel;
		public EditRulesKeyListener() {
			
		}
		public void setPanel( EditGroupRulesPanel thePanel ) {
			panel = thePanel;
		}
		public void keyTyped(KeyEvent e) {
	        handleKey( e );
		}
	    public void keyPressed(KeyEvent e) {
	        handleKey( e );
	    }
	    public void keyReleased(KeyEvent e) {
	        handleKey( e );
	    }	    
	    public void handleKey( KeyEvent e ) {
	    	// Acts only while the table itself has focus, not while the editor component has it.
	    	if( rulesTable.hasFocus() ) {	    	
		    	switch( e.getKeyChar() ) {
		    	case KeyEvent.VK_TAB:
		        	// Typed, pressed and released events are all consumed so the table never
		        	// handles Tab, but focus moves only once, on the press.
		        	e.consume();
		        	if( e.getID() == KeyEvent.KEY_PRESSED ) {
		        		// Shift+Tab goes back to the type combo.
		        		if( (e.getModifiers()&InputEvent.SHIFT_MASK) > 0 ) {
		        			// shift tabbing
		        			typeCombo.requestFocus();
		        		}
		        		else {
		        			// From the last row, the placeholder, focus moves on from the panel's
		        			// parent container; from any other row it moves on from the table.
		        			if( rulesTable.getSelectedRow() == rulesTable.getRowCount()-1 ) {
		        				panel.getParent().transferFocus();
		        			}
		        			else {
		        				rulesTable.transferFocus();
		        			}
		        		}
		        	}
		    		break;
		    	}	    		
	    	}
	    }
	}
	
	/**
	 * Attached to the editor component, so clicking elsewhere commits the typed text through
	 * stopCellEditing and the editor listener validates it.
	 */
	private class EditRulesFocusListener extends FocusAdapter {
		public EditRulesFocusListener() {
			
		}
		public void focusLost( FocusEvent e ) {
			if( rulesTable.isEditing() ) {
				TableCellEditor tabEd = rulesTable.getCellEditor();
				if( tabEd != null )
					tabEd.stopCellEditing();
			}
		}
	}
	
	/**
	 * The constructor.  Sets up all the components.
	 */
	public EditGroupRulesPanel() {
		
		// The label and combo sit at the top left, the help text below them, and the table's
		// scroll pane to their right spanning all rows.
		GridBagLayout layout = new GridBagLayout();
		setLayout( layout );
		
		// Type label
		JLabel typeLabel = new JLabel(I18n.getInstance().getI18n("EditGroupRulesPanel.TypeLabel"));
		typeLabel.setToolTipText(I18n.getInstance().getI18n("EditGroupRulesPanel.TypeLabel.tooltip"));
		typeLabel.setDisplayedMnemonic(I18n.getInstance().getI18n("EditGroupRulesPanel.TypeLabel.MNEMONIC_KEY").charAt(0));
		add( typeLabel, new GridBagConstraints( 0, 0, 1, 1, 0.0, 0.0, GridBagConstraints.NORTHWEST, GridBagConstraints.NONE, new Insets(8,5,5,5), 0, 0 ) );
		
		// Type combo
		typeCombo = new JComboBox();
		typeCombo.addItem(I18n.getInstance().getI18n("EditGroupRulesPanel.Type1"));
		typeCombo.addItem(I18n.getInstance().getI18n("EditGroupRulesPanel.Type2"));
		typeCombo.addItem(I18n.getInstance().getI18n("EditGroupRulesPanel.Type3"));
		typeCombo.addItem(I18n.getInstance().getI18n("EditGroupRulesPanel.Type4"));
		typeCombo.setToolTipText(I18n.getInstance().getI18n("EditGroupRulesPanel.TypeLabel.tooltip"));
		typeCombo.setSelectedIndex(currentType-1);
		// The listener is added after the initial selection, so setting that selection runs no
		// actionPerformed.
		typeCombo.addActionListener(this);
		
		add( typeCombo, new GridBagConstraints( 1, 0, 2, 1, 0.0, 0.0, GridBagConstraints.NORTHWEST, GridBagConstraints.NONE, new Insets(5,5,5,5), 0, 0 ) );
		
		// Type doc
		typeDoc = new JTextArea("");
		typeDoc.setLineWrap(true);
		typeDoc.setWrapStyleWord(true);
		typeDoc.setEditable(false);
		// Matches the panel's background and font so the help text reads as a label.
		typeDoc.setBackground(this.getBackground());
		typeDoc.setFont(this.getFont());
		typeDoc.setText(getTypeDoc(currentType));
		typeDoc.setFocusable(false);
		
		add( typeDoc, new GridBagConstraints( 0, 1, 3, 5, 0.0, 1.0, GridBagConstraints.NORTHWEST, GridBagConstraints.BOTH, new Insets(5,10,5,5), 0, 0 ) );
		
		vecColumn = new Vector(2);
		String title0 = I18n.getInstance().getI18n("EditGroupRulesPanel.Rules.column0");
		if( title0.length() == 0 ) {
			// Enable showing tooltips for the column header by make sure that it is not empty.
			// Although it will show an empty space, at least it will register the position or intercepting mouse.
			title0 = "   ";
		}
		vecColumn.add(title0); 
		vecColumn.add(I18n.getInstance().getI18n("EditGroupRulesPanel.Rules.column1"));
		tabModel = new GroupRulesTableModel( null, vecColumn );
		rulesTable = new GroupRulesTable( tabModel );		
		ToolTipManager.sharedInstance().registerComponent( rulesTable );
		rulesTable.SetTips(I18n.getInstance().getI18n("EditGroupRulesPanel.Rules.tooltip0"), I18n.getInstance().getI18n("EditGroupRulesPanel.Rules.tooltip1"));
		rulesTable.setColumnSelectionAllowed(false);
		rulesTable.setRowSelectionAllowed(false);
		rulesTable.setAutoResizeMode(JTable.AUTO_RESIZE_LAST_COLUMN);
		rulesTable.getTableHeader().setReorderingAllowed(false);

		// status column
		TableColumn column = null;
		column = rulesTable.getColumnModel().getColumn(0);
		StatusCellRender rend = new StatusCellRender();
		column.setCellRenderer(rend);

		// The status column stays narrow and fixed in width.
		column.setMaxWidth(60);
		column.setResizable(false);

		// rule column
		column = rulesTable.getColumnModel().getColumn(1);
		column.setPreferredWidth(500);

		// Set up saving of edits on changes to selection
		TableCellEditor ed = rulesTable.getCellEditor(0,1);
		DefaultCellEditor de = (DefaultCellEditor)ed;
		de.setClickCountToStart(1);
		GroupRulesCellEditorListener editorListener = new GroupRulesCellEditorListener();
		ed.addCellEditorListener(editorListener);
		EditRulesKeyListener keyListener = new EditRulesKeyListener();
		keyListener.setPanel(this);
		rulesTable.addKeyListener(keyListener);
		EditRulesFocusListener focusListener = new EditRulesFocusListener();
		de.getComponent().addFocusListener(focusListener);
		rulesTable.addFocusListener( 
			new FocusAdapter() {
		        // Gaining focus always goes straight into editing the rule column, of the selected
		        // row or else row 0, which holds at least the placeholder once setRulesString has
		        // run.
		        public void focusGained(FocusEvent e) {
		        	int row = rulesTable.getSelectedRow();
		        	int col = rulesTable.getSelectedColumn();
		        	if( (row!=-1) && (col!=-1) ) {
		        		rulesTable.changeSelection(row,1,false,false);	
			    		rulesTable.editCellAt(row,1);	
		        	}
		        	else {
		        		rulesTable.changeSelection(0,1,false,false);	
			    		rulesTable.editCellAt(0,1);	
		        	}
		        }
				public void focusLost(FocusEvent e) {
				}
			}
		);
		rulesTable.addMouseListener(
			new MouseAdapter() {
				public void mouseReleased( MouseEvent e ) {
					// The popup opens on the platform's popup trigger, checked on release.
					if( e.isPopupTrigger() ) {
						// The row is captured here because the menu action runs later.
						final int row = rulesTable.rowAtPoint(e.getPoint());
						JPopupMenu pMenu = new JPopupMenu();
						Icon icon = ImageManager.getInstance().getSmallIcon( ImageManager.ICON_DELETE );    				
						JMenuItem delItem = new JMenuItem( 
							new AbstractAction(I18n.getInstance().getI18n("EditGroupRulesPanel.DeleteRule"), icon) {
								public void actionPerformed( ActionEvent e ) {
									// Editing is cancelled first so the editor does not write its
									// value into a row index that afterwards belongs to another
									// row.
									if( rulesTable.isEditing() ) {
										rulesTable.getCellEditor().cancelCellEditing();
									}
									tabModel.removeRow(row);
								}
							}
						);
						pMenu.add( delItem );
						// The menu is shown only over a real entry: row -1 is below all rows, and
						// the last row is the placeholder, which is never deleted.
						if( (row!=-1) && (row!=rulesTable.getRowCount()-1) ) {
							rulesTable.getSelectionModel().setSelectionInterval(row,row);
							pMenu.show( rulesTable, e.getX(), e.getY() );
						}
					}
				}
			}
		);

		// The empty initial string yields only the placeholder row.
		setRulesString(currentRules);

		JScrollPane scrollRules = new JScrollPane( rulesTable );
		Dimension dimTable = new Dimension(350,200);
		scrollRules.setMinimumSize( dimTable );
		scrollRules.setPreferredSize( dimTable );
		scrollRules.doLayout();
		add( scrollRules, new GridBagConstraints( 3, 0, 5, 10, 1.0, 1.0, GridBagConstraints.NORTHWEST, GridBagConstraints.BOTH, new Insets(5,5,5,5), 0, 0 ) );

	}
	
	/**
	 * Scans the status column; the first "X" shows the validation error dialog and returns false,
	 * while a table with no marked row, including an empty one, returns true.
	 */
	public boolean checkOk() {
		for( int i=0; i < tabModel.getRowCount(); i++ ) {
			String str = (String)tabModel.getValueAt(i,0);
			if( str == "X" ) {
	            String strMsg = I18n.getInstance().getI18n("EditGroupRulesPanel.ValidationErr.Message");
	            String strTitle = I18n.getInstance().getI18n("EditGroupRulesPanel.ValidationErr.Title");
	            JOptionPaneMultiLine.showMessageDialog(this, strMsg, strTitle, JOptionPane.ERROR_MESSAGE);

	            return false;
			}
		}
		return true;
	}
    
    /**
     * With rules present, a type change must be confirmed because it clears them; declining
     * restores the combo, whose re-fired event then matches currentType and does nothing. With no
     * rules the type switches without asking.
     */
    public void actionPerformed(ActionEvent event) {
      if(event.getSource() == typeCombo) {
      	// getRulesString returns null only when every row is blank.
      	if( getRulesString() != null ) {
      		if( (typeCombo.getSelectedIndex()+1) != currentType ) {
				JOptionPane myPane = new JOptionPane();
	            if( JOptionPane.YES_OPTION == JOptionPaneMultiLine.showConfirmDialog(
	            		this,
                		I18n.getInstance().getI18n("EditGroupRulesPanel.ChangeType.Message"),
                		I18n.getInstance().getI18n("EditGroupRulesPanel.ChangeType.Title"),
                		JOptionPane.YES_NO_OPTION
            		) ) {
		      		currentType = typeCombo.getSelectedIndex() + 1;
		      		typeDoc.setText(getTypeDoc(currentType));
	      			setRulesString("");	            	
	            }
	            else {
	      			typeCombo.setSelectedIndex(currentType-1);
	            }
      		}
      	}
      	else {
      		currentType = typeCombo.getSelectedIndex() + 1;
      		typeDoc.setText(getTypeDoc(currentType));
      	}
      }
    }

    /**
     * ID of the rule loaded by setRules, null for a new rule; getRules passes it back unchanged.
     */
    private Integer ruleID = null;
    
    /**
     * The type is set before the string because setRulesString parses according to currentType;
     * null gives a blank address-type rule with no ID.
     */
    public void setRules( GroupRules gr ) {
    	if( gr == null ) {
    		ruleID = null;
    		setRulesType(GroupRules.GRULES_IP);
    		setRulesString("");
    	}
    	else {
			setRulesType(gr.getRuleType().intValue());
			setRulesString(gr.getValue());
			ruleID = gr.getId();
    	}
    }
    
    /**
     * Builds a new object on each call from the stored ID, the current type and the joined row
     * texts.
     */
    public GroupRules getRules() {
    	GroupRules gr = new GroupRules();
    	gr.setId(ruleID);
    	gr.setRuleType(new Integer(getRulesType()));
    	gr.setValue(getRulesString());
    	return gr;
    }
    
    public void setRulesType( int type ) {
		// currentType is updated before the combo, so the action event fired by setSelectedIndex
		// sees a matching index and asks for no confirmation.
		currentType = type;		
		typeCombo.setSelectedIndex(currentType - 1);
		typeDoc.setText(getTypeDoc(currentType));
    }

    public int getRulesType() {
    	return currentType;
    }
    
    /**
     * Replaces all rows; an open edit is cancelled first so its pending value is not stored into
     * the cleared table. Null leaves only the placeholder row.
     */
    public void setRulesString( String rules ) {
		currentRules = rules;
    	if( rulesTable.isEditing() ) {
    		rulesTable.getCellEditor().cancelCellEditing();
    	}
		
		int row;                                                                                                  
	    int rowCnt = tabModel.getRowCount();                                                                                                                      
	    // Rows are removed from last to first so each index is still valid when it is removed.
	    for (row = rowCnt - 1; row >=0; row--)                                                                                                         
	    {                                                                                                                                             
	    	tabModel.removeRow(row);                                                                                                                                                                                                                                                                                                                  
	    } 
	    
		if(currentRules == null) {
			// no rules
		}
		else if( currentRules.length() > 0 ) {  // parse rules for entry

	    	try {			
				if( currentType == GroupRules.GRULES_IP ) {      // address list
					// get addresses...
					String ruleLine;
					StringTokenizer tok = new StringTokenizer(rules,";");
					ruleLine = tok.nextToken();
		    		IpComponentFactory factory = IpComponentFactory.newInstance();
					// The loop ends only when nextToken throws NoSuchElementException, which is
					// caught below. An entry that fails to parse is kept as stored and marked
					// invalid.
					while( ruleLine != null ) {
	    				Vector vecRow = new Vector();
		    			try {
		    				IpComponent ipcomp = factory.parse( ruleLine );
		    				vecRow.add("");
		    				vecRow.add(ipcomp.toString());
		    			}
		    			catch( Throwable errorIP ) {
		    				vecRow.add("X"); // mark the invalid entry
		    				vecRow.add(ruleLine);
		    			}
						tabModel.addRow(vecRow);
						ruleLine = tok.nextToken();
					}
				}
				else {
					// get other types
					String ruleLine;
					// Other types split on both ':' and ';', so "a.com:b.com;c.com" gives three
					// rows, none of them validated here.
					StringTokenizer tok = new StringTokenizer(rules,":;");
					ruleLine = tok.nextToken();
					while( ruleLine != null ) {
	    				Vector vecRow = new Vector();
	    				vecRow.add("");
	    				vecRow.add(ruleLine);
						tabModel.addRow(vecRow);
						ruleLine = tok.nextToken();
					}
				}
	    	}
	    	catch( NoSuchElementException nsee ) {
	    		// ok
	    	}
	    	catch( Throwable t ) {
	    		
	    	}
		}

		// add a blank row
        Vector vecRow = new Vector();
        // The trailing "*" row is the entry row that the editor listener relies on.
        vecRow.add("*");
        vecRow.add("");
        tabModel.addRow(vecRow);
        tabModel.fireTableDataChanged();
    }
    
    public String getRulesString() {    	
		currentRules = null;		
		String rule;
		for( int i=0; i < tabModel.getRowCount(); i++ ) {
			rule = (String)tabModel.getValueAt(i,1);
			if( rule.length() > 0 ) {
				if( i > 0 ) {
					currentRules += ";";
				}
				else {
					currentRules = "";
				}
				currentRules += rule;
			}
		}
		return currentRules;
	}
    
    /**
     * Maps each type code to its localized help text; any code without a case gives an empty
     * string.
     */
    private String getTypeDoc( int nType ) {
    	switch( nType ) {
    	case GroupRules.GRULES_IP:
    		return I18n.getInstance().getI18n("EditGroupRulesPanel.TypeDoc1");
    	case GroupRules.GRULES_DNS:
    		return I18n.getInstance().getI18n("EditGroupRulesPanel.TypeDoc2");
    	case 3:
    		return I18n.getInstance().getI18n("EditGroupRulesPanel.TypeDoc3");
    	case 4:
    		return I18n.getInstance().getI18n("EditGroupRulesPanel.TypeDoc4");
    	}
    	return new String("");
    }
}
