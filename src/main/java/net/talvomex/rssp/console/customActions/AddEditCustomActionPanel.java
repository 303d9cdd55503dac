/*
 * A Swing form for creating or editing one custom action's name, description and command, laid out
 * with TableLayout. The constructor builds the sub-panels and then copies the given element into
 * the text fields. The command field is filled by typing, by a drop-down that appends quoted
 * "${column}" tokens taken from the strategy's argument columns, or by a file chooser that
 * replaces its text. The owning dialog uses getInputVerifier to require a name and a command, and
 * calls handleOk to write the three fields back into the same element.
 */
package net.talvomex.rssp.console.customActions;

import info.clearthought.layout.TableLayout;

import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.io.File;
import java.util.List;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.BorderFactory;
import javax.swing.InputVerifier;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextField;

import net.talvomex.gui.DropDownButton;
import net.talvomex.gui.HyperlinkLabel;
import net.talvomex.gui.JOptionPaneMultiLine;
import net.talvomex.gui.style.ShadowBorder;
import net.talvomex.rssp.console.I18n;
import net.talvomex.rssp.utils.StringUtil;

public class AddEditCustomActionPanel extends JPanel
{
	
	private CustomActionsStrategy customActionsStrategy;
	private JTextField commandField;
	private JTextField nameField;
	private JTextField descField;
	/**
	 * Read once by loadElement and written by handleOk, so it must be non-null before handleOk
	 * runs.
	 */
	private	CustomActionElement actionElemet;
	
	public AddEditCustomActionPanel(CustomActionsStrategy customActionsStrategy, CustomActionElement element)
	{
		
		this.customActionsStrategy = customActionsStrategy;
		this.actionElemet =element;
		// Three columns, a filling centre between 30-pixel margins, and rows that alternate
		// 20-pixel gaps with preferred-height content at indices 1, 3, 5, 7 and 9, which the add
		// constraints below use.
		double sizes[][] = {
				{ 30, TableLayout.FILL, 30 }, { 20, TableLayout.PREFERRED, 20, TableLayout.PREFERRED, 20, TableLayout.PREFERRED, 20, TableLayout.PREFERRED, 20, TableLayout.PREFERRED, 20},
		};
		setLayout( new TableLayout( sizes ) );
		
		
		HyperlinkLabel hyperlinkHelp = new HyperlinkLabel(I18n.getInstance().getI18n(
				"net.talvomex.rssp.console.customActions.AddEditCustomActionPanel.helpLink" ),
				customActionsStrategy.getContext().getHelpAction( getClass(),"ManageCustomActionsDialog.helpLink" ));
		hyperlinkHelp.setBorder(BorderFactory.createEmptyBorder( 0,0,0,2));
		// Column 1, row 1, aligned left horizontally and centred vertically.
		add(hyperlinkHelp,"1, 1, l,c");
		
		
		add(new JLabel(I18n.getInstance().getI18n(
				"net.talvomex.rssp.console.customActions.AddEditCustomActionPanel.command.format.note",new Object[] { customActionsStrategy.getViewName() } )),"1,3");
		add(createNameDescriptionPanel(),"1,5");
		
		add(new JLabel(I18n.getInstance().getI18n(
				"net.talvomex.rssp.console.customActions.AddEditCustomActionPanel.command.example.note")),"1,7");
		add(getCommandPanel(),"1,9");
		setBorder(new ShadowBorder());
		setPreferredSize(new Dimension(520,450));
		// Must run last because the text fields are only created inside createNameDescriptionPanel
		// and getCommandPanel; a null element leaves them empty.
		loadElement(actionElemet);
		
	}
	
	private void loadElement(CustomActionElement actionElemet)
	{
		if(actionElemet!=null)
		{
			nameField.setText(actionElemet.getName());
			descField.setText(actionElemet.getDescription());
			commandField.setText(actionElemet.getCommand());
		}
	}
	
	
	/**
	 * Creates nameField and descField as a side effect, so it has to run before loadElement; rows
	 * are label, 5-pixel gap, field, 20-pixel gap, label, gap, field.
	 */
	private JPanel createNameDescriptionPanel()
	{
		nameField = new JTextField();
		descField = new JTextField();
		
		
		
		JPanel panel = new JPanel();
		double sizes[][] = {
				{ TableLayout.FILL }, { TableLayout.PREFERRED, 5,TableLayout.PREFERRED, 20,TableLayout.PREFERRED, 5,TableLayout.PREFERRED},
		};
		TableLayout tableLayout = new TableLayout( sizes );
		panel.setLayout(tableLayout);
		
		
		panel.add(new JLabel(I18n.getInstance().getI18n(
				"net.talvomex.rssp.console.customActions.AddEditCustomActionPanel.name.label")),"0,0");
		
		panel.add(nameField, "0, 2" );
		
		panel.add(new JLabel(I18n.getInstance().getI18n(
				"net.talvomex.rssp.console.customActions.AddEditCustomActionPanel.description.label")),"0,4");
		
		
		panel.add(descField, "0, 6" );
		
		return panel;
	}
	
	private JPanel getCommandPanel()
	{
		JPanel commandPanel =new JPanel();
		
		 // The command field fills the width, with the drop-down and browse buttons at preferred
		 // width after 5-pixel gaps; row 0 holds the label and row 2 the controls.
		 double sizes[][] = {
				{ TableLayout.FILL, 5, TableLayout.PREFERRED, 5,TableLayout.PREFERRED },
				{ TableLayout.PREFERRED, 5,TableLayout.FILL }
		};
		TableLayout tableLayout =  new TableLayout( sizes );
		commandPanel.setLayout(tableLayout);
		commandPanel.add(new JLabel(I18n.getInstance().getI18n(
				"net.talvomex.rssp.console.customActions.AddEditCustomActionPanel.command.label")),"0,0");
		
		commandField = new JTextField();
		commandPanel.add(commandField, "0, 2" );
		
		
		DropDownButton columnsButton = new DropDownButton(""); 
		buildDropDownActions(columnsButton);
		
		columnsButton.setFocusable(false);
		commandPanel.add(columnsButton, "2,2" );
		
		
		JButton browseButton = new JButton(getFileChooserAction(this));
		commandPanel.add(browseButton, "4, 2" );
		return commandPanel;
	}
	
	private void buildDropDownActions(DropDownButton dropDownButton)
			
	{
		// One menu entry per column in the order the strategy returns them, then a separator, so
		// the wildcard entry always comes last.
		List<String> columns = customActionsStrategy.getArgumentColumns();
		for (String column : columns)
		{
			dropDownButton.addDropDownAction(new ColumnAction(column));
		}
		dropDownButton.getDropDownMenu().addSeparator();
		dropDownButton.addDropDownAction(getWildCardColumnAction());
		
	}
	
	private ColumnAction getWildCardColumnAction()
	{
		ColumnAction columnAction = new ColumnAction(I18n.getInstance().getI18n("net.talvomex.rssp.console.customActions.AddEditCustomActionPanel.wildCardColumn"))
		{
			// Overrides the inherited behaviour so the token gets "*" rather than the localized
			// label shown in the menu.
			public void actionPerformed(java.awt.event.ActionEvent e)
			{
				addToParamList("*");
			}
		};
		return columnAction;
	}
	
	private Action getFileChooserAction(final JComponent parent)
	{
		return new AbstractAction(net.talvomex.gui.i18n.I18n.getInstance().getString("export.file.browse"))
		{
			public void actionPerformed(java.awt.event.ActionEvent e)
			{
				JFileChooser fileChooser = new JFileChooser();
				fileChooser.setFileSelectionMode( JFileChooser.FILES_AND_DIRECTORIES );
				fileChooser.setAcceptAllFileFilterUsed( true );;
				fileChooser.setDialogTitle(I18n.getInstance().getI18n(
				"net.talvomex.rssp.console.customActions.AddEditCustomActionPanel.browse.title"));
				
				// Cancelling or closing the dialog leaves the command untouched; approving
				// replaces the whole command text with the absolute path instead of appending it.
				int returnVal = fileChooser.showSaveDialog(parent);
				if(returnVal==JFileChooser.APPROVE_OPTION)
				{
					
					File file = fileChooser.getSelectedFile();
					commandField.setText(file.getAbsolutePath());
					
				}
				
			}
		};
	}
	
	
	/**
	 * No check happens here; the required-field rule lives only in getInputVerifier, and the text
	 * is stored as typed, without trimming.
	 */
	public void handleOk()
	{
		actionElemet.setName(nameField.getText());
		actionElemet.setDescription(descField.getText());
		actionElemet.setCommand(commandField.getText());
	}
	
	
	/**
	 * Appends at the end of the text, not at the caret: with text "ping " and column Host the
	 * field becomes ping "${Host}", and CustomAction later substitutes the quoted token.
	 */
	private void addToParamList(String databaseName)
	{
		StringBuffer paramList = new StringBuffer(commandField.getText());
		paramList.append( "\"${" + databaseName + "}\"" );
		commandField.setText( paramList.toString());
		
	}
	
	
	private void displayMessage(String message, String title) {
        JOptionPaneMultiLine.showMessageDialog(this, message, title, JOptionPane.ERROR_MESSAGE);
    }
	
	public InputVerifier getInputVerifier()
	{
		InputVerifier verifier = new InputVerifier()
		{
			public boolean verify(JComponent input)
			{
				// The component passed in is ignored; both the name and the command must be
				// non-empty, while the description may stay blank.
				if ( !StringUtil.isNullOrEmpty(nameField.getText() ) && !StringUtil.isNullOrEmpty(commandField.getText()))
				{
					return true;
				}
				
				String message =  I18n.getInstance().getI18n(
				"net.talvomex.rssp.console.customActions.AddEditCustomActionPanel.requiredfields.message");
				String title =   I18n.getInstance().getI18n(
				"net.talvomex.rssp.console.customActions.AddEditCustomActionPanel.requiredfields.title");
				displayMessage(message,title);
				return false;
				
			}
			
		};
		return verifier;
	}
	
	/**
	 * The column name is both the menu label and the text placed inside the token.
	 */
	class ColumnAction extends AbstractAction
	{
		String column;
		
		public ColumnAction(String column)
		{
			this.column=column;
			putValue(Action.NAME, column);
		}
		
		public void actionPerformed(java.awt.event.ActionEvent e)
		{
			addToParamList(column);
		}
	}
	
}
