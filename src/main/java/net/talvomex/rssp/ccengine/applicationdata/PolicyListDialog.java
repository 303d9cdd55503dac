/*
 * Shows a modal table of every policy read from the database and lets the user delete the selected
 * one or switch to the add-policy dialog. refreshPolicyTable rebuilds the table model from the
 * DAOs and disables Delete. A mouse press on the table re-enables Delete only when a row is
 * selected. The delete handler reads the policy ID from column 0 of that row, deletes it and
 * refreshes again.
 */
package net.talvomex.rssp.ccengine.applicationdata;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.Iterator;
import java.util.ResourceBundle;
import java.util.Vector;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.ListSelectionModel;

import net.talvomex.gui.JOptionPaneMultiLine;
import net.talvomex.rssp.db.DBSException;
import net.talvomex.rssp.db.LegacyPolicyDAO;
import net.talvomex.rssp.server.ServerSideRoleManager;

/**
 * This class lists the policies and lets the user add or delete them.
 */
class PolicyListDialog extends JDialog
{
	/**
	 * Kept so the add-policy dialog can still be owned by the same frame after this dialog has
	 * been disposed.
	 */
	private JFrame parent = null;
	
	private ResourceBundle bundle = CCEngine.getResourceBundle();
	
	/**
	 * Must exist before refreshPolicyTable runs, since every refresh disables it.
	 */
	JButton deleteButton = null;
		
	JTable policyTable = null;
    
	/**
	 * Creates a new PolicyListDialog.
	 * 
	 * @param parent  The parent window.
	 */
	public PolicyListDialog( JFrame parent )
	{	
		super( parent ,CCEngine.getResourceBundle().getString( "CCEngine.PolicyListDialogTitle"),true );
		this.parent = parent;
		
		setSize( 500,300 );
		
		setLocationRelativeTo(parent);
    
        setDefaultCloseOperation( JDialog.DISPOSE_ON_CLOSE );		
		
		getContentPane().setLayout( new BorderLayout() );

		JLabel title = new JLabel(bundle.getString("CCEngine.PolicyListDialogCaption"), JLabel.CENTER);
        getContentPane().add( title ,BorderLayout.NORTH);

		// Create and set up the "OK", "Add" and "Delete" buttons 
		JButton okButton = new JButton( bundle.getString( "CCEngine.EventSourceListDialogButtonOK") );
		JButton addButton = new JButton( bundle.getString("CCEngine.LicenseDialogButtonAdd") );
		deleteButton = new JButton( bundle.getString("CCEngine.LicenseDialogButtonDelete") );
		
		JPanel buttonPanel = new JPanel();		
		
		buttonPanel.add( okButton );
		buttonPanel.add( addButton );
		buttonPanel.add( deleteButton );	
		
		okButton.addActionListener
		(
			new ActionListener()
			{
				public void actionPerformed( ActionEvent ae ) 
				{
					hidePolicyListDialog( );
				}
			}
		);	
		
		addButton.addActionListener
		(
			new ActionListener()
			{
				public void actionPerformed( ActionEvent ae ) 
				{
					// This dialog is disposed before the add dialog is shown, so this list is not
					// refreshed after a policy is added.
					hidePolicyListDialog( );
					showAddPolicyDialog();
				}
			}
		);	
		
		deleteButton.addActionListener
		(
			new ActionListener()
			{
				public void actionPerformed( ActionEvent ae ) 
				{
					deleteButton_actionPerformed( ae );
				}
			}
		);	

		// create table of policies
		policyTable = new JTable();
				
		// Runs after deleteButton is created because the refresh disables it; calling it earlier
		// would hit a null button.
		refreshPolicyTable( );
		
		policyTable.addMouseListener
		(
			new MouseAdapter()
			{
				public void mousePressed( MouseEvent me )
				{
					policyTable_mousePressed( me );
				}
			}
		);

		// Single selection matches the delete handler, which acts on the one row returned by
		// getSelectedRow.
		policyTable.setSelectionMode( ListSelectionModel.SINGLE_SELECTION );
		
		getContentPane().add( new JScrollPane( policyTable ), BorderLayout.CENTER );
		
		getContentPane().add( buttonPanel, BorderLayout.SOUTH );
	}
			
	/**
	 * Hide the policy list dialog.
	 *
	 */
	private void hidePolicyListDialog( )
	{			
		setVisible( false );
		dispose( );
	}
	
	/**
	 * Show add policy dialog
	 *
	 */
	private void showAddPolicyDialog( )
	{
		AddPolicyDialog dialog = new AddPolicyDialog( this.parent );		
		dialog.setVisible( true );
	}

	/**
	 * Refresh policy table.
	 *
	 */
	public void refreshPolicyTable( )
	{		
		Vector vecHeader = new Vector();
		
		vecHeader.addElement( bundle.getString("CCEngine.LicenseDialogColumnHeaderPolicyID") );
		vecHeader.addElement( bundle.getString("CCEngine.LicenseDialogColumnHeaderPolicyName") );
        vecHeader.addElement( "Description" );
        vecHeader.addElement( "Version" );
		vecHeader.addElement( bundle.getString("CCEngine.LicenseDialogColumnHeaderPolicyType") ); 
		
		Vector vecData = new Vector();
		
		Vector vecPolicy = null;
		
		// A database failure is swallowed here and shows up as an empty table rather than as an
		// error message.
		try {
			vecPolicy = LegacyPolicyDAO.getAllPolicyDAO();
		} catch ( DBSException dbse ) {
			vecPolicy = new Vector();
		}
		
		Iterator iterator = vecPolicy.iterator();
		
		while ( iterator.hasNext() ) {			
			LegacyPolicyDAO policy = (LegacyPolicyDAO)iterator.next();
		
			Vector vecOneRow = new Vector();
			
			// Column 0 holds the ID as an Integer; deleteButton_actionPerformed casts it back, so
			// the type must stay Integer.
			vecOneRow.addElement( new Integer( policy.getPolicyID() ) );

			// A null name becomes an empty cell, while description and version are added exactly
			// as returned, including null.
			if ( policy.getName() != null )
			{
				vecOneRow.addElement( policy.getName() );
			}
			else
			{
				vecOneRow.addElement( "" );
			}
					
			vecOneRow.addElement( policy.getDescription() );
			
            vecOneRow.addElement( policy.getFormatVersion() );
                  
            // The type column shows the name of the sensor the role manager returns for the
            // policy's role ID.
            vecOneRow.addElement( ServerSideRoleManager.getInstance().getSensor( policy.getRoleID() ).getName() );          
			
						
			vecData.addElement( vecOneRow );
		}
		
		SensorControllerTableModel policyModel = new SensorControllerTableModel( vecHeader,vecData );
		
		policyTable.setModel( policyModel );
				
		// Each rebuild drops the old selection, so Delete stays off until the next mouse press
		// lands on a selected row.
		deleteButton.setEnabled( false );
	}	



	/**
	 * Runs on each mouse press; a selected index of 0 or more enables Delete, and -1 (nothing
	 * selected) disables it.
	 */
	private void policyTable_mousePressed(MouseEvent me) 
	{
		if ( policyTable.getSelectedRow( ) >= 0 ) 
		{				
			deleteButton.setEnabled( true );
		}
		else
		{
			deleteButton.setEnabled( false );
		}
	}

	private void deleteButton_actionPerformed(ActionEvent ae)
	{
		// delete policy from db
		int policyID = ((Integer)policyTable.getValueAt(policyTable.getSelectedRow() , 0)).intValue();
				
		int answer = JOptionPaneMultiLine.showConfirmDialog (
				this,
				"Are you sure to delete the selected policy ("+policyID+") from the system?",				
				"Confirmation" , JOptionPane.YES_NO_OPTION);
	
		// Only an explicit Yes deletes; No or closing the prompt leaves the policy untouched.
		if(answer == JOptionPane.YES_OPTION)
		{
			try
			{
				// A fresh DAO is loaded by ID for the delete, so the table's cached values are not
				// used. A failure in the lookup or the delete goes to the error message, and the
				// table is not refreshed.
				LegacyPolicyDAO dao = new LegacyPolicyDAO(policyID);			
				dao.delete();
				
				JOptionPaneMultiLine.showMessageDialog(this,
						 "The policy ("+policyID+") has been deleted from the system successfully.",
						 "Info",JOptionPane.INFORMATION_MESSAGE);
				
				refreshPolicyTable();
			}
			catch(DBSException dbse)
			{
				JOptionPaneMultiLine.showMessageDialog(this,
						 "Failed to delete policy ("+policyID+"). The error message:"
						 	+dbse.getMessage(),
						 "Error",JOptionPane.ERROR_MESSAGE);
			}
		}
	}

}
