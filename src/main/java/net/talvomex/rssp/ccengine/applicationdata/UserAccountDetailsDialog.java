/*
 * Edits a UserAccount in a modal form with fields for name, domain or machine name, and password,
 * plus checkboxes for verified, local and locked. Given an existing account, it pre-fills the form
 * from it; given null, it works on a fresh UserAccount. Checkbox clicks are written to the account
 * at once through actionPerformed. OK copies the text fields and the local and verified flags,
 * then hides the dialog. Afterwards a caller reads isCancelled() and getUserAccount(); cancelling,
 * or closing the window, leaves isCancelled() true.
 */
package net.talvomex.rssp.ccengine.applicationdata;

import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ResourceBundle;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

import net.talvomex.rssp.issdk.UserAccount;

public class UserAccountDetailsDialog extends JDialog implements ActionListener {

	private JFrame parent = null;
	private ResourceBundle bundle = CCEngine.getResourceBundle();
	private UserAccount theAccount = null;
	private boolean m_bAdd = false;
	JCheckBox cbVerified = null;
	JCheckBox cbLocalAccount = null;
	JCheckBox cbLocked = null;
	/**
	 * Starts true, so closing the window with its close button, which only hides it, counts as
	 * cancelling; only OK clears it.
	 */
	private boolean m_bCancelled = true;
	JTextField tfUserName = null;
	JTextField tfDomainMachineName = null;
	JTextField tfPassword = null;
	
	/**
	 * Label text follows the local-account checkbox: Machine Name when it is checked, Domain Name
	 * otherwise.
	 */
	JLabel lbDomainMachineName = new JLabel("Domain Name:", JLabel.RIGHT);

	public boolean isCancelled() {
		return m_bCancelled;
	}
	
	/**
	 * Returns the same object that was edited in place, or the UserAccount created when the
	 * constructor got null; it is returned whether or not the dialog was cancelled.
	 */
	public UserAccount getUserAccount() {
		return theAccount;
	}

	public UserAccountDetailsDialog(JFrame parent, UserAccount account) {
		super(parent, "User Account Detail", true);
		theAccount = account;
		m_bAdd  = (theAccount == null) ? true : false ;
		this.parent = parent;
		setSize(500, 200); 
		setResizable(false);
		setLocationRelativeTo(parent);
		setDefaultCloseOperation(HIDE_ON_CLOSE);
		// Five rows in the order they are added below: user name, domain or machine name,
		// password, checkboxes, and the OK and Cancel buttons.
		getContentPane().setLayout( new GridLayout(5,1 ));		
		
		JPanel userNamePanel = new JPanel( );
		userNamePanel.add( new JLabel ("User Name:", JLabel.RIGHT));
		tfUserName = new JTextField(20 );
		userNamePanel.add( tfUserName );
		getContentPane().add( userNamePanel );		

		JPanel domainPanel = new JPanel();
		tfDomainMachineName = new JTextField( 20 );
		domainPanel.add( lbDomainMachineName );
		domainPanel.add( tfDomainMachineName );
		getContentPane().add( domainPanel );		

		JPanel passwordPanel = new JPanel();
		passwordPanel.add( new JLabel ("Password:", JLabel.RIGHT));
		tfPassword = new JTextField(20 );
		passwordPanel.add( tfPassword );
		getContentPane().add( passwordPanel );		

		JPanel checkBoxPanel = new JPanel();
		cbVerified = new JCheckBox( "Verified");
		cbLocalAccount = new JCheckBox("Local Account");
		cbLocked = new JCheckBox( "Locked" );
		cbVerified.addActionListener( this );
		cbLocalAccount.addActionListener( this );
		cbLocked.addActionListener( this );
		checkBoxPanel.add( cbVerified);
		checkBoxPanel.add( cbLocalAccount );
		checkBoxPanel.add( cbLocked );
		
		if( account != null ) {
			if( account.isLocalAccount() ) {
				cbLocalAccount.setSelected( true );
				lbDomainMachineName.setText("Machine Name:");
			} else {
				cbLocalAccount.setSelected( false );
				lbDomainMachineName.setText("Domain Name:");
			}
			cbVerified.setSelected( account.isVerified() );
			cbLocked.setSelected( account.isLocked() );
			
			tfUserName.setText( account.getName() );
			tfDomainMachineName.setText( account.getDomain() );
			tfPassword.setText( account.getPassword() );
		} else {
			// With no account given, a new UserAccount receives the checkbox and field changes,
			// and all three checkboxes start unselected.
			theAccount = new UserAccount();
		}
		
		getContentPane().add( checkBoxPanel );


		
		JButton okButton = new JButton( "OK");
		JButton cancelButton = new JButton( "Cancel" );
		
		JPanel buttonPanel = new JPanel();
		buttonPanel.add( okButton );
		okButton.addActionListener( new ActionListener() {
			
			public void actionPerformed( ActionEvent ae ) { okButton_actionPerformed(); };
					
		});		
		buttonPanel.add( cancelButton );
		cancelButton.addActionListener( new ActionListener() {
			
			public void actionPerformed( ActionEvent ae ) { cancelButton_actionPerformed(); };
					
		});
		getContentPane().add( buttonPanel );
	}
	
	/**
	 * Handles only the three checkboxes registered with this listener, so the final else branch is
	 * reached by cbLocked; each click updates theAccount immediately, before OK or Cancel.
	 */
	public void actionPerformed( ActionEvent ae ) {
		Object source = ae.getSource();
		if( source == cbLocalAccount) {
			if( cbLocalAccount.isSelected()) {
					lbDomainMachineName.setText("Machine Name:");
					theAccount.setLocal( true );				
			} else {
				lbDomainMachineName.setText("Domain Name:");	
				theAccount.setLocal( false );				
			}
		} else if( source == cbVerified ) {
			theAccount.setVerified( cbVerified.isSelected() );
			
		} else {
			theAccount.setLocked( cbLocked.isSelected() );
		}
	}
	
	/**
	 * Locked state is not copied here; it reaches the account only through checkbox clicks in
	 * actionPerformed.
	 */
	public void okButton_actionPerformed() {
		m_bCancelled = false;
		theAccount.setName( tfUserName.getText() );
		theAccount.setDomain( tfDomainMachineName.getText() );
		theAccount.setPassword( tfPassword.getText() );
		theAccount.setLocal( cbLocalAccount.isSelected() );
		theAccount.setVerified( cbVerified.isSelected() );
		setVisible( false );		
	}
	
	public void cancelButton_actionPerformed() {
		m_bCancelled = true;
		setVisible( false );
	}
	
	

}
