/*
 * Asks for a host IP, prefilled from the given component, and after validation calls
 * DiagnosisGUI.registerSensors for that host, then reports how many sensors it found. An invalid
 * IP leaves the dialog open for correction. Otherwise the dialog closes whether registration
 * succeeds or throws.
 */
package net.talvomex.rssp.ccengine.applicationdata;

import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextField;

import net.talvomex.gui.JOptionPaneMultiLine;
import net.talvomex.util.IPUtils;

/**
 * This class is to show register sensor dialog.
 * 
 */
public class RegisterSensorDialog extends JDialog
{
	JTextField hostIpField = null;
	
	/**
	 * Creates a new RegisterSensorDialog.
	 * 
	 * @param parent  The parent window.
	 * @param component  The component whose IP address is proposed.
	 */
	public RegisterSensorDialog( JFrame parent ,IssComponent component ) 
	{		
		super( parent ,"Register Sensors",true );
		setSize( 400,180 );
		setResizable( false  );
		setLocationRelativeTo( parent );
        setDefaultCloseOperation( JDialog.DISPOSE_ON_CLOSE);
		
		getContentPane().setLayout( new GridLayout(4,1) );

		JLabel title = new JLabel( "Register Sensor on host", JLabel.CENTER );
		getContentPane().add( title );
		
		//Create the host IP input panel
		JPanel targetIPsPanel = new JPanel();
		
		JLabel targetIPsLabel = new JLabel( "Host IP:",JLabel.LEFT );
		
		hostIpField = new JTextField( 17 );
		hostIpField.setText( component.getIPAddress() );
		// The whole prefilled address is selected so that typing replaces it.
		hostIpField.setSelectionStart( 0 );
		hostIpField.setSelectionEnd( hostIpField.getText().length() );
		
		targetIPsPanel.add( targetIPsLabel  );		
		targetIPsPanel.add( hostIpField );	
		
		getContentPane().add( targetIPsPanel );	
		
		// Create and set up the "Proceed" and "Cancel" button 
		JButton proceedButton = new JButton( "Proceed" );			
		JButton cancelButton = new JButton( "Cancel" );	
		
		JPanel buttonPanel = new JPanel(  );
		
		buttonPanel.add( proceedButton );					
		buttonPanel.add( cancelButton );
		
		getContentPane().add( buttonPanel );
		
		
		cancelButton.addActionListener
		(
			new ActionListener()
			{
				public void actionPerformed( ActionEvent ae ) 
				{
					buttonCancel_actionPerformed( ae );
				}
			}
		);	
		
		proceedButton.addActionListener
		(
			new ActionListener()
			{
				public void actionPerformed( ActionEvent ae ) 
				{
					proceedButton_actionPerformed( ae );
				}
			}
		);	
	}
	
	private JFrame parent = null;

	private void buttonCancel_actionPerformed( ActionEvent ae )
	{					
		setVisible( false );
		dispose();
	}
	
	private void proceedButton_actionPerformed( ActionEvent ae )
	{	
		String strHostIp = hostIpField.getText( );
		// A null text is turned into an empty string so that IPUtils.isValid always receives a
		// non-null value.
		if ( strHostIp == null ) 
		{
			strHostIp = "";
		}
		
		if ( !IPUtils.isValid( strHostIp ) )
		{
			JOptionPaneMultiLine.showMessageDialog
			(
				this,
				"Invalid IP:" + strHostIp,
				"Error",JOptionPane.ERROR_MESSAGE
			);
			// Returning here keeps the dialog open with the entered text so the user can correct
			// it.
			return;
		}
		try {			
			// The count shown below is the value registerSensors returns for this host.
			int iNumberOfSensors = DiagnosisGUI.registerSensors( strHostIp );
			
			JOptionPaneMultiLine.showMessageDialog
				(
					this,
					"" + iNumberOfSensors + " sensor(s) found.",
					"Info",JOptionPane.INFORMATION_MESSAGE
				);
		}
		finally
		{		
			// In finally, so the dialog is hidden and disposed even if registerSensors throws;
			// that exception still propagates after the dialog closes.
			buttonCancel_actionPerformed( ae );
		}
	}
}
