/*
 * Shows the text of a given file in a read-only text area inside a modal dialog whose title
 * carries the supplied name. The file is read line by line into that area.
 */
package net.talvomex.rssp.ccengine.applicationdata;

import java.awt.BorderLayout;
import java.awt.TextArea;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;

import javax.swing.JDialog;
import javax.swing.JScrollPane;

/**
 * This class shows the content of an XPU readme file.
 * 
 */
class ReadMeFileDialog extends JDialog {	

	public ReadMeFileDialog( ) { }
	
	public ReadMeFileDialog(JDialog parent, String strFileName, File theFile) {		
		super(parent, true);			
		setLocationRelativeTo(parent);			
		setSize( 500,300 );		
		setTitle( "XPU ReadMe File - " + strFileName );
		setDefaultCloseOperation( JDialog.DISPOSE_ON_CLOSE);
		
		TextArea taDisplay = new TextArea( );	
		taDisplay.setEditable(false);
		
		getContentPane().setLayout( new BorderLayout() );			
		getContentPane().add(new JScrollPane(taDisplay) ,BorderLayout.CENTER );
		
		String aLine = null;
				
		try ( BufferedReader reader = new BufferedReader(new FileReader( theFile ) ) )
		{			
	        // Each line gets "\n" added back because readLine strips line terminators. On an
	        // IOException the stack trace is printed and whatever was read so far stays shown.
	        // Try-with-resources closes the reader in both cases.
	        while( ( aLine = reader.readLine() ) != null )
	        {
	        	taDisplay.append( aLine + "\n" );       
	        }
	    }
	    catch( IOException ioe )
	    {
	    		ioe.printStackTrace();	
	    }		
	}  		
}
