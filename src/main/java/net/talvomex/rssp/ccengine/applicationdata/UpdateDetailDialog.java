/*
 * Shows a modal table of XPU update definitions, one row per XpuDefinition with seven columns, and
 * lets the user pick one of three actions: close without installing, install the selected row's
 * version, or install the latest. Rows come either from a list handed to the first constructor or,
 * in the second, from the install list of the component's getIssdkComponent(). In the second
 * constructor a nonzero return code disposes the dialog and shows an error instead. A mouse press
 * on the table enables the install button only while a row is selected. Both install handlers pass
 * the request to CCEngine.createActionDetails with action code 8 and then dispose the dialog.
 */
package net.talvomex.rssp.ccengine.applicationdata;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.ListSelectionModel;

import net.talvomex.gui.JOptionPaneMultiLine;
import net.talvomex.rssp.issdk.XpuDefinition;

public class UpdateDetailDialog extends JDialog {
    
    /**
     * Single-selection table whose selected row drives the install button and supplies the version
     * to install.
     */
    JTable updateDetailTable = null;
    JButton buttonInstall = null;
    /**
     * Component that the install actions are recorded against; only the second constructor sets
     * it, so it stays null after the list-based one.
     */
    IssComponent component = null;
	/**
	 * Owner frame; like component, only the second constructor sets it.
	 */
	JFrame parent = null;

	/**
	 * Builds the dialog from a ready list whose elements must all be XpuDefinition, or the cast in
	 * the loop throws ClassCastException; an empty list gives a table with headers and no rows.
	 * Its owner is a new JDialog that is never shown, and parent is still null at this point, so
	 * setLocationRelativeTo centres the dialog on screen.
	 */
	public UpdateDetailDialog(List vector) {
    	super(new JDialog(), CCEngine.getResourceBundle().getString("UpdateDetailDialog.Title"), true);
    	setSize(700, 250);
    	setLocationRelativeTo(parent);
    	setDefaultCloseOperation(DISPOSE_ON_CLOSE);
    	getContentPane().setLayout(new BorderLayout());
    	JButton buttonNotInstall = new JButton(CCEngine.getResourceBundle().getString("UpdateDetailDialog.ButtonNotInstall"));
        JPanel buttonPanel = new JPanel();
        buttonPanel.add(buttonNotInstall);
        buttonInstall = new JButton(CCEngine.getResourceBundle().getString("UpdateDetailDialog.ButtonInstall"));
        buttonPanel.add(buttonInstall);
        JButton buttonInstallLatest = new JButton(CCEngine.getResourceBundle().getString("UpdateDetailDialog.ButtonInstallLatest"));
        buttonPanel.add(buttonInstallLatest);
        
        // Stays disabled until a mouse press leaves a row selected, so installButtonClicked
        // normally runs with a valid selection.
        buttonInstall.setEnabled(false);
    	buttonInstallLatest.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent ae) {
				buttonInstallLatestClicked();
			}
		});
		
		buttonNotInstall.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent ae) {
				hideUpdateDetailDialog();
			}
		});
		
		buttonInstall.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent ae) {
				installButtonClicked();
			}
		});
		
        updateDetailTable = new JTable();
        updateDetailTable.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        
        // The header order must match the order in which values are added to each row below; the
        // version ends up at index 6, which installButtonClicked reads.
        Vector vecHeader = new Vector();
        vecHeader.addElement(CCEngine.getResourceBundle().getString("UpdateDetailDialog.TableHeaderID"));
        vecHeader.addElement(CCEngine.getResourceBundle().getString("UpdateDetailDialog.TableHeaderProduct"));
        vecHeader.addElement(CCEngine.getResourceBundle().getString("UpdateDetailDialog.TableHeaderReleaseDate"));
        vecHeader.addElement(CCEngine.getResourceBundle().getString("UpdateDetailDialog.TableHeaderFileName"));
        vecHeader.addElement(CCEngine.getResourceBundle().getString("UpdateDetailDialog.TableHeaderDescription"));
        vecHeader.addElement(CCEngine.getResourceBundle().getString("UpdateDetailDialog.TableHeaderTarget"));
        vecHeader.addElement(CCEngine.getResourceBundle().getString("UpdateDetailDialog.TableHeaderVersion"));

		List vecDetails = vector;
		Vector vecData = new Vector();
		
		for (Iterator it = vecDetails.iterator(); it.hasNext();) {
			XpuDefinition def = (XpuDefinition) it.next();
			Vector vecOneRow = new Vector();
			vecOneRow.add(def.getID());
			vecOneRow.add(def.getProduct());
			vecOneRow.add(def.getReleaseDate());
			vecOneRow.add(def.getFileName());
			vecOneRow.add(def.getDescription());
			vecOneRow.add(def.getTarget());
			vecOneRow.add(def.getVersion());
			vecData.add(vecOneRow);
		}
		
		// The model gets the header and row vectors, and the table and buttons are placed in the
		// content pane only after it is set.
		SensorControllerTableModel otherInfoModel = new SensorControllerTableModel(vecHeader, vecData);
		updateDetailTable.setModel(otherInfoModel);
		getContentPane().add(new JScrollPane(updateDetailTable), BorderLayout.CENTER);
		getContentPane().add(buttonPanel, BorderLayout.SOUTH);

		updateDetailTable.addMouseListener(new MouseAdapter() {
			public void mousePressed(MouseEvent me) {
				updateDetailTable_mousePressed(me);
			}
		});
	}
    
    /**
     * Loads its rows from the component instead of a caller's list; component must be non-null
     * because getIssdkComponent() is called on it straight away.
     */
    public UpdateDetailDialog(JFrame parent, IssComponent component) {
    	super(parent, CCEngine.getResourceBundle().getString("UpdateDetailDialog.Title"), true);
    	this.component = component;
    	this.parent = parent;
    	setSize(700, 250);
    	setLocationRelativeTo(parent);
    	setDefaultCloseOperation(DISPOSE_ON_CLOSE);
    	getContentPane().setLayout(new BorderLayout());
    	JButton buttonNotInstall = new JButton(CCEngine.getResourceBundle().getString("UpdateDetailDialog.ButtonNotInstall"));
        JPanel buttonPanel = new JPanel();
        buttonPanel.add(buttonNotInstall);
        buttonInstall = new JButton(CCEngine.getResourceBundle().getString("UpdateDetailDialog.ButtonInstall"));
        buttonPanel.add(buttonInstall);
        JButton buttonInstallLatest = new JButton(CCEngine.getResourceBundle().getString("UpdateDetailDialog.ButtonInstallLatest"));
        buttonPanel.add(buttonInstallLatest);
        
        buttonInstall.setEnabled(false);
    	buttonInstallLatest.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent ae) {
				buttonInstallLatestClicked();
			}
		});
		
		buttonNotInstall.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent ae) {
				hideUpdateDetailDialog();
			}
		});
		
		buttonInstall.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent ae) {
				installButtonClicked();
			}
		});
		
        updateDetailTable = new JTable();
        updateDetailTable.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        
        Vector vecHeader = new Vector();
        vecHeader.addElement(CCEngine.getResourceBundle().getString("UpdateDetailDialog.TableHeaderID"));
        vecHeader.addElement(CCEngine.getResourceBundle().getString("UpdateDetailDialog.TableHeaderProduct"));
        vecHeader.addElement(CCEngine.getResourceBundle().getString("UpdateDetailDialog.TableHeaderReleaseDate"));
        vecHeader.addElement(CCEngine.getResourceBundle().getString("UpdateDetailDialog.TableHeaderFileName"));
        vecHeader.addElement(CCEngine.getResourceBundle().getString("UpdateDetailDialog.TableHeaderDescription"));
        vecHeader.addElement(CCEngine.getResourceBundle().getString("UpdateDetailDialog.TableHeaderTarget"));
        vecHeader.addElement(CCEngine.getResourceBundle().getString("UpdateDetailDialog.TableHeaderVersion"));

		Vector vecDetails = new Vector();
		// getXPUInstallList fills vecDetails in place and reports status through its return code;
		// only 0 is treated as success.
		int returnCode = component.getIssdkComponent().getXPUInstallList(vecDetails);
		if (returnCode == 0) {
			Vector vecData = new Vector();
			
			for (Iterator it = vecDetails.iterator(); it.hasNext();) {
				XpuDefinition def = (XpuDefinition) it.next();
				Vector vecOneRow = new Vector();
				vecOneRow.add(def.getID());
				vecOneRow.add(def.getProduct());
				vecOneRow.add(def.getReleaseDate());
				vecOneRow.add(def.getFileName());
				vecOneRow.add(def.getDescription());
				vecOneRow.add(def.getTarget());
				vecOneRow.add(def.getVersion());
				vecData.add(vecOneRow);
			}
			
			SensorControllerTableModel otherInfoModel = new SensorControllerTableModel(vecHeader, vecData);
			updateDetailTable.setModel(otherInfoModel);
			getContentPane().add(new JScrollPane(updateDetailTable), BorderLayout.CENTER);
			getContentPane().add(buttonPanel, BorderLayout.SOUTH);
		} else {
			// On failure the dialog is disposed before the error box appears, and neither the
			// table nor the button panel is added to the content pane.
			hideUpdateDetailDialog();
			JOptionPaneMultiLine.showMessageDialog(parent, "Error getting detailed XPU definition." + component.getIssdkComponent().getErrorMessage(returnCode), "Error", JOptionPane.ERROR_MESSAGE);
		}
		updateDetailTable.addMouseListener(new MouseAdapter() {
			public void mousePressed(MouseEvent me) {
				updateDetailTable_mousePressed(me);
			}
		});
		
	}
	
	/**
	 * Rechecks the selection on each mouse press: a selected row index of 0 or more enables
	 * install, and -1, meaning no selection, disables it.
	 */
	private void updateDetailTable_mousePressed(MouseEvent me) {
		if (updateDetailTable.getSelectedRow() >= 0) buttonInstall.setEnabled(true);
		else buttonInstall.setEnabled(false);
	}

	private void buttonInstallLatestClicked() {
		// Passes action code 8 with only the component, whereas installButtonClicked passes the
		// same code plus -1 and a specific version string.
		CCEngine.createActionDetails(component, 8);
		hideUpdateDetailDialog();
	}
	
	/**
	 * Hides and then disposes the dialog; because it is modal, hiding it returns control to the
	 * code that showed it.
	 */
	private void hideUpdateDetailDialog() {
		setVisible(false);
		dispose();
	}
	
	private void installButtonClicked() {
		// column 6 holds the version of the selected update
		String strXPUtoInstall = (String)updateDetailTable.getModel().getValueAt(updateDetailTable.getSelectedRow(), 6);
		CCEngine.createActionDetails(component, 8, -1, strXPUtoInstall);
		hideUpdateDetailDialog();
	}
}
