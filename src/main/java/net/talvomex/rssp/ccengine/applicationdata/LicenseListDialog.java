/*
 * Modal dialog that lists every license from LicenseDAO in a table, with buttons to close it, add
 * a license, delete the selected license and open license statistics. The constructor builds the
 * layout and loads the rows through refreshLicenseTable. That method replaces the table model and
 * disables Delete; a mouse press on the table enables Delete again once a row is selected.
 * Deleting reads the ID from column 0 and the GUID from column 6, so its column indexes depend on
 * the order in which refreshLicenseTable adds values. Add and a successful delete both close this
 * dialog.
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
import net.talvomex.rssp.constants.LicenseConstants;
import net.talvomex.rssp.db.DBSException;
import net.talvomex.rssp.db.LicenseDAO;
import net.talvomex.util.StringUtil;

class LicenseListDialog extends JDialog
{

	private JFrame parent = null;
	private ResourceBundle bundle = CCEngine.getResourceBundle();
	public LicenseListDialog(JFrame parent)
	{
		// The third argument makes the dialog modal, so setVisible(true) blocks the caller until
		// the dialog is disposed.
		super(parent, CCEngine.getResourceBundle().getString("CCEngine.LicenseDialogTitle"), true);
		this.parent = parent;
		setSize(700, 300);
		setLocationRelativeTo(parent);
		this.getContentPane().setLayout(new BorderLayout());
		setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);

		JLabel title = new JLabel(bundle.getString("CCEngine.LicenseDialogCaption"), JLabel.CENTER);
		this.getContentPane().add(title, BorderLayout.NORTH);
		
		JButton okButton = new JButton(bundle.getString("CCEngine.LicenseDialogButtonOK"));
		JButton addButton = new JButton(bundle.getString("CCEngine.LicenseDialogButtonAdd"));
		// Kept in a field because refreshLicenseTable and the table's mouse handler switch its
		// enabled state.
		deleteButton = new JButton(bundle.getString("CCEngine.LicenseDialogButtonDelete"));
		JButton licStatsButton = new JButton("LicStats");
		JPanel buttonPanel = new JPanel();
		buttonPanel.add(okButton);
		buttonPanel.add(addButton);
		buttonPanel.add(deleteButton);
		buttonPanel.add(licStatsButton);
		
		licStatsButton.addActionListener(
				new ActionListener()
				{
					public void actionPerformed(ActionEvent ae)
					{
						showLicStats();
					}
			});

		okButton.addActionListener(
			new ActionListener()
			{
				public void actionPerformed(ActionEvent ae)
				{
					hideLicenseListDialog();
				}
		});
		addButton.addActionListener(
			new ActionListener()
			{
				public void actionPerformed(ActionEvent ae)
				{
					// The list closes before AddLicenseDialog opens with the same frame as owner;
					// nothing here reopens the list afterwards.
					hideLicenseListDialog();
					showAddLicenseDialog();
				}
		});
		deleteButton.addActionListener(
						new ActionListener()
		{
						public void actionPerformed(ActionEvent ae)
		{
										deleteButton_actionPerformed(ae);
		}
		});
		licenseTable = new JTable();
		
		// If the first load fails, the error is only printed and the dialog still opens with the
		// JTable's default empty model.
		try  {
			refreshLicenseTable();
		}	
		catch(DBSException dbse)  {
			dbse.printStackTrace();
		}
		licenseTable.addMouseListener(
			new MouseAdapter()
			{
				public void mousePressed(MouseEvent me)
				{
					licenseTable_mousePressed(me);
				}
			}
		);
		licenseTable.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		this.getContentPane().add(new JScrollPane(licenseTable), BorderLayout.CENTER);
		this.getContentPane().add(buttonPanel, BorderLayout.SOUTH);
	}
	JButton deleteButton = null;
	JTable licenseTable = null;
	private void hideLicenseListDialog()
	{
		setVisible(false);
		dispose();
	}
	private void showAddLicenseDialog()
	{
		new AddLicenseDialog(parent).setVisible(true);
	}
	private void deleteButton_actionPerformed(ActionEvent ae)
	{
		// Expects an Integer in column 0 and a String in column 6, as refreshLicenseTable builds
		// them; Delete stays disabled until a row has been selected.
		int licenseID = ((Integer)licenseTable.getValueAt(licenseTable.getSelectedRow(), 0)).intValue();
		String guid =  (String)licenseTable.getValueAt(licenseTable.getSelectedRow(), 6);
		int answer = JOptionPaneMultiLine.showConfirmDialog(this, "Are you sure to delete all licenses with GUID '"+ guid + "'?", "Confirmation", JOptionPane.YES_NO_OPTION);
		if (answer ==  JOptionPane.YES_OPTION)
		{
			try
			{
				// The license is reloaded by ID, and its stored GUID decides the path: with no
				// GUID only that row is deleted; otherwise every license sharing the GUID is
				// removed and a delete job is recorded with "CCEngine" and the license name.
				LicenseDAO dao = new LicenseDAO(licenseID);
				if (StringUtil.isNullOrEmpty(dao.getLicenseGUID()))  {
					dao.delete();
				}  else  {
					LicenseDAO.deleteLicensesByGUID(dao.getLicenseGUID());   //delete all licenses with same guid
					
					LicenseDAO.createDeleteJob(dao.getLicenseGUID(),"CCEngine", dao.getName());
				}
				JOptionPaneMultiLine.showMessageDialog(this, "Delete sucessfully.", "Info", JOptionPane.INFORMATION_MESSAGE);
				// The dialog closes after a successful delete instead of refreshing the table.
				hideLicenseListDialog();
			}  catch (DBSException dbse)  {
				JOptionPaneMultiLine.showMessageDialog(this, "Failed to delete license ("+licenseID+"). The error message:" + dbse.getMessage(), "Error",JOptionPane.ERROR_MESSAGE);
			}
		}		
	}
	private void licenseTable_mousePressed(MouseEvent me)
	{
		// Delete is enabled only while a row is selected, so deleteButton_actionPerformed does not
		// run with row -1.
		if (licenseTable.getSelectedRow()>=0)
			deleteButton.setEnabled(true);
		else
			deleteButton.setEnabled(false);
	}
	/**
	 * Builds nine headers and nine values per row in the same order; deleteButton_actionPerformed
	 * reads indexes 0 (ID) and 6 (GUID).
	 */
	public void refreshLicenseTable() throws DBSException
	{
		Vector vecHeader = new Vector();
		vecHeader.addElement(bundle.getString("CCEngine.LicenseDialogColumnHeaderLicenseID"));
		vecHeader.addElement("Product Type");
		vecHeader.addElement(bundle.getString("CCEngine.LicenseDialogColumnHeaderDeviceCount"));
		vecHeader.addElement(bundle.getString("CCEngine.LicenseDialogColumnHeaderMaintenanceDate"));
		vecHeader.addElement(bundle.getString("CCEngine.LicenseDialogColumnHeaderExpirationDate"));
		vecHeader.addElement(bundle.getString("CCEngine.LicenseDialogColumnHeaderLicenseState"));

		vecHeader.addElement("GUID");
		vecHeader.addElement("StatNameID");
		vecHeader.addElement("LicContantGUID");

		Vector vecData = new Vector();
		Vector vecLicense = LicenseDAO.getAllLicenseDAO();
		Iterator iterator = vecLicense.iterator();
		while (iterator.hasNext())
		{
			LicenseDAO license = (LicenseDAO)iterator.next();
			Vector vecOneRow = new Vector();
			vecOneRow.addElement(new Integer(license.getLicenseID()));
			if (license.getFeatureDescription() != null)
				vecOneRow.addElement(license.getFeatureDescription());
			else
				vecOneRow.addElement("");

			// A negative count shows "Error", Integer.MAX_VALUE shows "Unlimited", and any other
			// value shows as its number, e.g. 25 becomes "25".
			if (license.getDeviceCount() >= 0)
			{
				if (license.getDeviceCount()==Integer.MAX_VALUE)  {
					vecOneRow.addElement("Unlimited");
				} else {
					vecOneRow.addElement(String.valueOf(license.getDeviceCount()));
				}
			} else
				vecOneRow.addElement("Error");
			if (license.getMaintenanceDateString() != null)
				vecOneRow.addElement(license.getMaintenanceDateString());
			else
				vecOneRow.addElement("");
			if (license.getExpireDateString() != null)
				vecOneRow.addElement(license.getExpireDateString());
			else
				vecOneRow.addElement("");
			vecOneRow.addElement(LicenseConstants.getLicenserStatusString(license.getState()));
			
			vecOneRow.add(license.getLicenseGUID());
			// A StatNameID of zero or below shows as "Null" rather than as a number.
			if (license.getStatNameID()<=0) {
				vecOneRow.add("Null");
			} else {
				vecOneRow.add(String.valueOf(license.getStatNameID()));   
			}
			vecOneRow.add(license.getLicContactInfoGUID());
			
			vecData.addElement(vecOneRow);
		}	
		// A fresh model replaces the old one on each call, which drops the selection, so Delete is
		// disabled again.
		SensorControllerTableModel licenseModel =  new SensorControllerTableModel(vecHeader, vecData);
		licenseTable.setModel(licenseModel);
		deleteButton.setEnabled(false);

	}
	
	/**
	 * Opens the statistics dialog with this dialog as its owner, so it stacks over the list.
	 */
	public void showLicStats(){
		new LicenseStatisticDialog(this).setVisible(true);
	}
	
}
