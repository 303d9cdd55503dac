package net.talvomex.rssp.ccengine.applicationdata;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Vector;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;

/**
 * This class is to show the detailed info of the selected component.
 * 
 */
public class OtherInfoDialog extends JDialog
{
	JTable extendedSensorInfoTable = null;
	
	/**
	 * Creates a new OtherInfoDialog.
	 * 
	 * @param parent  The parent window.
	 * @param component  The component whose details are shown.
	 */
	public OtherInfoDialog( JFrame parent ,IssComponent component ) 
	{		
		// The title comes from the component, so a null component fails here before any UI is
		// built.
		super( parent ,component.getSensorNameWithID(),true );
		setSize( 450,250 );
		setLocationRelativeTo(parent);
        setDefaultCloseOperation( JDialog.DISPOSE_ON_CLOSE);
		
		getContentPane().setLayout( new BorderLayout() );

		// Create and set up the "OK" button 
		JButton okButton = new JButton( CCEngine.getResourceBundle().getString("OtherInfoDialog.ButtonOK") );
		JPanel buttonPanel = new JPanel( );		
		buttonPanel.add( okButton );		

		okButton.addActionListener
		(
			new ActionListener()
			{
				public void actionPerformed( ActionEvent ae ) 
				{
					hideOtherInfoDialog( );
				}
			}
		);	

		// create table of the detailed info
		extendedSensorInfoTable = new JTable();
		
		Vector vecHeader = new Vector(); 
		vecHeader.add( "Attribute" );
		vecHeader.add( "Value" );
		
		// The model rows come straight from getDetailedInfo, whose rows are expected to fit the
		// two columns "Attribute" and "Value".
		extendedSensorInfoTable.setModel( new SensorControllerTableModel
											(vecHeader,component.getDetailedInfo( )) );
		getContentPane().add( new JScrollPane( extendedSensorInfoTable ), BorderLayout.CENTER );
		
		getContentPane().add( buttonPanel, BorderLayout.SOUTH );
	}
	
	/**
	 * Hide the other info dialog.
	 *
	 */
	private void hideOtherInfoDialog( )
	{			
		// Hiding before dispose closes the modal dialog and releases its native resources. Showing
		// it again later would rebuild it from scratch.
		setVisible( false );
		dispose( );
	}
}
