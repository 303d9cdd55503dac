package net.talvomex.rssp.console.repository;

import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.InputVerifier;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;

import net.talvomex.gui.JOptionPaneMultiLine;
import net.talvomex.rssp.console.I18n;
import net.talvomex.rssp.console.TabContext;
import net.talvomex.rssp.console.renderers.RepositoryItemCellRenderer;
import net.talvomex.rssp.entity.RepositoryItem;
import net.talvomex.rssp.i18n.I18nCommon;

/**
 * Panel contains the UI to visually prompt for replacement of a given Repository Item.
 * 
 */
public class ReplaceRepositoryItemPanel extends JPanel
{
	private JComboBox repositoryItemComboBox;

	/**
	 * Construct the panel.
	 * 
	 * @param context The current TabContext.
	 * @param table The table of Repository Items to populate the combo-box.
	 * @param item The Repository Item that is currently selected.
	 * @param usages The usages of the specified Repository Item.
	 */
	public ReplaceRepositoryItemPanel( TabContext context, RepositoryItemTable table, RepositoryItem item, List usages )
	{
		super();
		setBorder( BorderFactory.createEmptyBorder( 5, 5, 5, 5 ) );
		setLayout( new BoxLayout( this, BoxLayout.Y_AXIS ) );
		
		//Add panel to show the usages
		String usageMessage = I18n.getInstance().getI18n( "ReplaceRepositoryItem.usageMessage", new Object[]{item.getName()} );
		RepositoryItemUsageListPanel usagePanel = new RepositoryItemUsageListPanel( context, usages, usageMessage );
		
		//Add component with instruction to replace usages
		JLabel replaceLabel = new JLabel( I18n.getInstance().getI18n( "ReplaceRepositoryItem.replaceMessage" ) );
		
		//Add combo box to select the replacement Repository Item
		repositoryItemComboBox = new JComboBox( new ReplaceRepositoryItemComboBoxModel( table, item ) );
		repositoryItemComboBox.setRenderer( new RepositoryItemCellRenderer() );
		
		// Starts with nothing selected, so the user has to choose a replacement on purpose; the
		// verifier enforces this.
		repositoryItemComboBox.setSelectedIndex( -1 );
		
		//Add all components
		add( Box.createVerticalStrut( 5 ) );
		add( usagePanel );
		usagePanel.setAlignmentX( LEFT_ALIGNMENT );
		
		add( Box.createVerticalStrut( 10 ) );
		add( replaceLabel );
		replaceLabel.setAlignmentX( LEFT_ALIGNMENT );
		
		add( Box.createVerticalStrut( 5 ) );
		add( repositoryItemComboBox );
		repositoryItemComboBox.setAlignmentX( LEFT_ALIGNMENT );
		
		add( Box.createVerticalStrut( 5 ) );
		
		//Add input verifier
		setInputVerifier( new InputVerifier(){
			public boolean verify( JComponent input )
			{
				// Index -1 means no choice; the error dialog appears and focus returns to the
				// combo box so the dialog stays open.
				if( repositoryItemComboBox.getSelectedIndex() == -1 )
				{
					String message = I18n.getInstance().getI18n( "ReplaceRepositoryItem.selectNewItem" );
					String title = I18nCommon.ERROR.getString();
					JOptionPaneMultiLine.showMessageDialog( ReplaceRepositoryItemPanel.this, message, title, JOptionPane.ERROR_MESSAGE );
					
					repositoryItemComboBox.requestFocus();
					return false;
				} //end if user didn't select item
				
				return true;
			}
		} );
	} //end constructor( TabContext, RepositoryItemTable, RepositoryItem, List )
	
	/**
	 * Obtain the Repository Item selected in the combo-box.
	 * 
	 * @return The selected repository item.
	 */
	public RepositoryItem getSelectedItem()
	{
		// Returns null if nothing was selected; the verifier blocks OK in that case.
		return (RepositoryItem) repositoryItemComboBox.getSelectedItem();
	} //end getSelectedItem()
} //end class ReplaceRepositoryItemPanel
