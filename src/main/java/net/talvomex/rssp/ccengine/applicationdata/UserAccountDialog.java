/*
 * Modal Swing dialog that shows user accounts in a six-column table and lets the user add, edit
 * and delete them. The constructor builds the table and buttons, then queues refreshTableRun on
 * the event thread; that starts a new thread running refreshTable, which sends a GetAccountRequest
 * CML command through the scanner, shows the reply in a message box and closes the dialog. Add and
 * Edit open a UserAccountDetailsDialog, send a CML command through the scanner and write the
 * account into the table only when no exception and no message come back. Delete changes only the
 * local table model. Every close goes through hideDialog, which notifies the scanner and disposes
 * the dialog.
 */
package net.talvomex.rssp.ccengine.applicationdata;

import java.awt.BorderLayout;
import java.awt.Cursor;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.ResourceBundle;
import java.util.Vector;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.SwingUtilities;
import javax.swing.WindowConstants;

import net.talvomex.gui.JOptionPaneMultiLine;
import net.talvomex.rssp.issdk.IssdkException;
import net.talvomex.rssp.issdk.UserAccount;
import net.talvomex.util.StringUtil;

public class UserAccountDialog extends JDialog 
{
	private JFrame parent = null;
	private ResourceBundle bundle = CCEngine.getResourceBundle();
	private InternetScanner7 scanner7 = null;
	
	public UserAccountDialog( JFrame parent, IssComponent scanner7 )
	{
		super( parent, "User Accounts", true );
		// The cast throws ClassCastException if any IssComponent other than an InternetScanner7 is
		// passed.
		this.scanner7 = (InternetScanner7)scanner7;
		this.parent = parent;
		setSize( 700, 300 );
		setLocationRelativeTo( parent );
		getContentPane().setLayout(new BorderLayout());
		// With DO_NOTHING_ON_CLOSE, the window close button does not dispose the dialog itself, so
		// closing always runs through hideDialog and the scanner is told that account management
		// has finished.
		setDefaultCloseOperation( WindowConstants.DO_NOTHING_ON_CLOSE );
		addWindowListener( new WindowAdapter()
		{
		  public void windowClosing( WindowEvent we )
		  {
		    hideDialog();
		  }
		});
		
		JButton addButton = new JButton( "Add" );
		deleteButton = new JButton( "Delete" );
		editButton = new JButton( "Edit" );
		// Edit stays disabled until a mouse press finds a selected row, while Delete starts out
		// enabled.
		editButton.setEnabled( false );
		JButton cancelButton = new JButton( "Close" );
		
		JPanel buttonPanel = new JPanel();
      	buttonPanel.add( addButton );
      	buttonPanel.add( deleteButton );
      	buttonPanel.add( editButton );
      	buttonPanel.add( cancelButton );
      	
      	editButton.addActionListener( new ActionListener()
      	{
      		public void actionPerformed( ActionEvent ae )
      		{
      			editButton_actionPerformed( ae );
      		}
      	});
      	
      	cancelButton.addActionListener( new ActionListener()
      	{
      		public void actionPerformed( ActionEvent ae )
      		{
      			hideDialog();
      		}
      	});
      	
      	addButton.addActionListener( new ActionListener()
      	{
      		public void actionPerformed( ActionEvent ae )
      		{
      			addButton_actionPerformed( ae );
      		}
      	});
      	
      	deleteButton.addActionListener( new ActionListener()
      	{
      		public void actionPerformed( ActionEvent ae )
      		{
      			deleteButton_actionPerformed( ae );
      		}
      	});
      	
      	userAccountsTable = new JTable();
      	userAccountsTable.addMouseListener( new MouseAdapter()
      	{
      		public void mousePressed( MouseEvent me )
        	{
        		table_mousePressed( me );
        	}
      	});
      	userAccountsTable.setSelectionMode( ListSelectionModel.SINGLE_SELECTION );
      	getContentPane().add( new JScrollPane( userAccountsTable ), BorderLayout.CENTER );
      	getContentPane().add( buttonPanel, BorderLayout.SOUTH);
      	
		// Deferring the load with invokeLater lets the constructor finish and the caller show the
		// dialog before the account request starts.
		SwingUtilities.invokeLater(new Runnable()
		{
			public void run()
			{
				refreshTableRun();
			}
		});
	}
	
	JButton deleteButton = null;
	JButton editButton = null;
	/**
	 * Hides, then notifies the scanner, then disposes; it is reached from the Close button, the
	 * window close, and every outcome of refreshTable.
	 */
	private void hideDialog()
	{
		setVisible(false);
		this.scanner7.userAccountManagementCompleted();
		dispose();
	}
	
	/**
	 * Rebuilds the row vector without the selected index; for example, rows 0 to 3 with row 1
	 * selected leave rows 0, 2 and 3. With no selection the index is -1, so no row is skipped. No
	 * command is sent to the scanner.
	 */
	private void deleteButton_actionPerformed( ActionEvent ae )
	{
		int indexDeleted = userAccountsTable.getSelectedRow();
		SensorControllerTableModel model = 
(SensorControllerTableModel)userAccountsTable.getModel();
		
		Vector vecData = model.getData();
		Vector newData = new Vector();
		// rebuild the data without the selected row
		for( int i = 0; i < vecData.size(); i++ )
		{
			if( i != indexDeleted )
			newData.add( vecData.get( i ) );
		}
		model.setData( newData );
		userAccountsTable.setModel( model );
      	// The deleted row was the selection, so both row buttons are disabled until another row is
      	// picked.
      	editButton.setEnabled( false );
		deleteButton.setEnabled( false );
	}
	
	JTable userAccountsTable = null;
	
	/**
	 * Enables Delete and Edit only while the table reports a selected row; otherwise both are
	 * disabled.
	 */
	private void table_mousePressed( MouseEvent me )
  	{
  		if( userAccountsTable.getSelectedRow() >= 0 )
  		{
  			deleteButton.setEnabled( true );
  			editButton.setEnabled( true );
  		}
  		else
  		{
  			deleteButton.setEnabled( false );
  			editButton.setEnabled( false );
  		}
  	}

	/**
	 * Each call starts a new unnamed thread, so the request in refreshTable does not block the
	 * caller.
	 */
	public void refreshTableRun()
	{
		new Thread(new Runnable()
		{
			public void run()
			{
				refreshTable();
			}
		}).start();
	}
	
	/**
	 * Runs off the event thread, so Swing calls here are not confined to that thread. The header
	 * vector and accounts list are applied to the table as its model in this method.
	 */
	public void refreshTable()
	{
	    // The dialog stays disabled, with a wait cursor and a loading title, until the finally
	    // block restores all three.
	    setEnabled(false);
	    setCursor(new Cursor(Cursor.WAIT_CURSOR));
	    setTitle("User Accounts(Loading...)");
	  	
		Vector vecHeader = new Vector();
      	vecHeader.addElement( "User Name" ); 
      	vecHeader.addElement( "Domain/Machine");
      	vecHeader.addElement( "Password" );
      	vecHeader.addElement( "Local Account" );	
      	vecHeader.add("Verified");
      	vecHeader.add("Locked");
      	Vector accounts = new Vector();
      	// The model is installed with the header and an empty row vector, so the table shows its
      	// six columns and no rows while the request runs.
      	userAccountsTable.setModel( new SensorControllerTableModel( vecHeader, accounts ) );
		
		try
		{
			String strCMLcommand = "<GetAccountRequest xmlns='http://www.talvomex.net/cml/InternetScanner' schema-version='1.0.0' request-id='1' />";
			Integer nResult = new Integer( 0 );
			String strResult = scanner7.sendCML( strCMLcommand, nResult );
      	
			// A non-zero result shows the reply as an error; otherwise it is shown as information.
			// Both branches close the dialog.
			if( nResult.intValue() != 0 )
			{
				JOptionPaneMultiLine.showMessageDialog( this, strResult, "Error", JOptionPane.ERROR_MESSAGE );
				hideDialog();
				return;
			}
			else
			{
				JOptionPaneMultiLine.showMessageDialog( this, strResult, "Info", JOptionPane.INFORMATION_MESSAGE );
				hideDialog();
			}
		  
		}
		catch( IssdkException e )
		{
			// The dialog is hidden and disposed first, so the error is shown over the parent frame
			// instead.
			hideDialog();
			JOptionPaneMultiLine.showMessageDialog( parent, e.getMessage(), "Error", JOptionPane.ERROR_MESSAGE );
			return;
		}
		finally
		{
		  // Runs on every path, including the early returns, so the enabled state, title and
		  // cursor are always restored.
		  setEnabled(true);
		  setTitle("User Accounts");
		  setCursor(Cursor.getDefaultCursor());
		}
	}
	
	public void addButton_actionPerformed( ActionEvent ae )
	{
		UserAccountDetailsDialog addDialog = new UserAccountDetailsDialog( parent, (UserAccount)null );
		addDialog.setVisible( true );
		addDialog.dispose();
		
		// The details dialog's result is read after setVisible returns; a cancelled dialog adds
		// nothing.
		if( !addDialog.isCancelled() )
		{
			String strCMLCommand = "";
			Integer nResult = new Integer( 0 );
			UserAccount ua = addDialog.getUserAccount();
			String message = null;
			try
			{
				// An exception is reported and stops the add before any row is added.
				message = scanner7.sendCML( strCMLCommand, nResult );
			}
			catch( IssdkException e )
			{
				e.printStackTrace();
				JOptionPaneMultiLine.showMessageDialog( parent, e.getMessage(), "Error", JOptionPane.ERROR_MESSAGE );
				return;
			}
			// A null or empty reply counts as success; any other text is shown as an error and no
			// row is added.
			if( !StringUtil.isNullOrEmpty( message ) )
			{
				JOptionPaneMultiLine.showMessageDialog( parent, message, "Error", JOptionPane.ERROR_MESSAGE );
				return;
			}

      		// Cell order matches the header in refreshTable, and booleans become "Yes" or "No",
      		// the text that editButton_actionPerformed parses back.
      		Vector vecOneRow = new Vector();
      		vecOneRow.add( ua.getName() );
      		vecOneRow.add( ua.getDomain() );
      		vecOneRow.add( ua.getPassword() );
      		vecOneRow.add( ua.isLocalAccount()?"Yes":"No" );
      		vecOneRow.add( ua.isVerified()?"Yes":"No" );
      		vecOneRow.add( ua.isLocked()?"Yes":"No" );
		  	
		  	((SensorControllerTableModel)userAccountsTable.getModel()).addRow( vecOneRow );
		}
	}
	
	public void editButton_actionPerformed( ActionEvent ae )
	  	{
	  		// Relies on a selected row; the Edit button is enabled only after a mouse press finds
	  		// one.
	  		int index = userAccountsTable.getSelectedRow();
	  		String user = (String)userAccountsTable.getValueAt( index, 0 );
	  		String domainMachine = (String)userAccountsTable.getValueAt( index, 1 );
	  		String password = (String)userAccountsTable.getValueAt( index, 2 );
	  		String local = (String)userAccountsTable.getValueAt( index, 3 );
	  		String verified = (String)userAccountsTable.getValueAt( index, 4 );
	  		String locked = (String)userAccountsTable.getValueAt( index, 5 );
	  		
	  		// Only a case-insensitive "yes" gives true; null or any other text gives false.
	  		boolean bLocal = false;
	  		if( (local != null) && local.equalsIgnoreCase( "yes" ) )
	  			bLocal = true;
	  		boolean bVerified = false;
	  		if( verified != null && verified.equalsIgnoreCase( "yes" ) )
	  			bVerified = true;
	  		boolean bLocked = false;
	  		if( locked != null && locked.equalsIgnoreCase( "yes" ) )
	  			bLocked = true;
	  			
	  		UserAccount account = new UserAccount( user, domainMachine, password, bLocal, bVerified, bLocked );
	  		UserAccountDetailsDialog editDialog = new UserAccountDetailsDialog( parent, account );
	  		editDialog.setVisible( true );
	  		
			// The command is sent only when the details dialog was not cancelled and account no
			// longer equals a UserAccount rebuilt from the row's original values; otherwise
			// nothing is sent.
			if( !editDialog.isCancelled()
					&& !account.equals( new UserAccount( user, domainMachine, password, bLocal, bVerified, bLocked ) ) )
			{	
				String strCMLCommand = "";
				Integer nResult = new Integer( 0 );
				String message = null;
				try
				{
					message = scanner7.sendCML( strCMLCommand, nResult );
				}
				catch( IssdkException e )
				{
					e.printStackTrace();
					JOptionPaneMultiLine.showMessageDialog( parent, e.getMessage(), "Error", JOptionPane.ERROR_MESSAGE );
					editDialog.dispose();
					return;
				}
				if( !StringUtil.isNullOrEmpty( message ) )
				{
					JOptionPaneMultiLine.showMessageDialog( parent, message, "Error", JOptionPane.ERROR_MESSAGE );
					return;
				}
	      		
	      		// Writes the edited values back into the same row, with booleans as "Yes" or "No"
	      		// so a later edit parses them the same way.
	      		userAccountsTable.setValueAt( account.getName(), index, 0 );
	      		userAccountsTable.setValueAt( account.getDomain(), index, 1 );
	      		userAccountsTable.setValueAt( account.getPassword(), index, 2 );
	      		userAccountsTable.setValueAt( account.isLocalAccount()?"Yes":"No", index, 3 );
	      		userAccountsTable.setValueAt( account.isVerified()?"Yes":"No", index, 4 );
	      		userAccountsTable.setValueAt( account.isLocked()?"Yes":"No", index, 5 );
	      		
			}
			
			editDialog.dispose();
	  	}
}
