/*
 * Shows a sensor's text log file in a non-modal 700 by 400 dialog, one file line per text-area
 * line, in a read-only area. The constructor builds the layout. It wires both the Close button and
 * the window-closing event to exit and the Reload button to reload. It then calls reload once, so
 * the dialog opens already filled. reload clears the area, builds the file path from the
 * component's sensor name and IP address, and appends each line through println and display. A
 * missing file or a read error is reported in the area instead.
 */
package net.talvomex.rssp.ccengine.applicationdata;

import java.awt.BorderLayout;
import java.awt.TextArea;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.JScrollPane;

public class SensorLogDialog extends JDialog {
	private IssComponent component = null; 
	
	public SensorLogDialog(JFrame parent,  IssComponent component) {
		// The title reads component before the field is assigned, so a null component throws here.
		super(parent, "Sensor Log for " + component.getSensorNameWithID(), false);
		this.component = component;
		
		setSize(700, 400);
		setLocationRelativeTo(parent);
		setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);

		getContentPane().setLayout(new BorderLayout());
		area = new TextArea("", 6, 20, TextArea.SCROLLBARS_VERTICAL_ONLY);
		area.setEditable(false);
		getContentPane().add(new JScrollPane(area), BorderLayout.CENTER);

		btnClose = new JButton("Close");
		btnClose.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent ae) {
				exit();
			}
		});

		btnReload = new JButton("Reload");
		btnReload.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent ae) {
				reload();
			}
		});

		JPanel buttonPanel = new JPanel();
		buttonPanel.add(btnClose);
		buttonPanel.add(btnReload);

		getContentPane().add(buttonPanel, BorderLayout.SOUTH);

		addWindowListener(new WindowAdapter() {
			public void windowClosing(WindowEvent we) {
				exit();
			}
		});
		
		// This must come after component is stored, because reload builds the path from it.
		reload();
	}

	/**
	 * These initializers run right after the super call and before the constructor body, so their
	 * null values do not overwrite the assignments above.
	 */
	private TextArea area   =  null;
	private JButton btnClose   = null; 
	private JButton btnReload  = null; 
	
	public void display(String message) {
		area.append(message + "\n");		
	}

	public void println(String message) {
		display(message);		
	}

	public void clear() {
		area.setText("");
	}

	/**
	 * Both Close and the window-closing event end here, hiding and then releasing the dialog.
	 */
	public void exit() {
		setVisible(false);
		dispose();
	}	

	public void reload() {
		clear();
		String strFileName = CCEngine.getInstallBaseDir() + "Temp/Sensor Controller/"
								+ component.getSensorName() + "@" + component.getIPAddress() + "/"
								+ component.getSensorName() + "@" + component.getIPAddress() + ".txt";
		println("Loading " + strFileName + " ......");
		File file = new File(strFileName);
		// Clearing again here removes the Loading line, so only file lines or error text remain.
		clear();		
		
		// A path that names a directory is treated like a missing file.
		if(file.exists() && !file.isDirectory()) {
			try {				
				BufferedReader bf = new BufferedReader(new FileReader(file));				
				String aLine = null;
				while((aLine = bf.readLine()) != null) {
					println(aLine);
				}
				bf.close();				
			}catch(Exception e) {
				// Lines read before the failure stay in the area above these messages.
				println("Exception while reading file " + strFileName);
				println(e.getMessage());
			}
		}else {
			println("Failed to load file " + strFileName + ".");
			println("Please make sure the logging level for the sensor is set correctly.");	
		}
		
	}
	
	
}
