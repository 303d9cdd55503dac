/*
 * Modal, read-only dialog that shows one table row per LicenseStats record from LicenseDAO, with
 * eleven columns and a Close button. The constructor builds the layout and loads the rows once
 * through refreshLicStats; if loading fails, the error is only printed and the table keeps its
 * default empty model. Closing hides and disposes the dialog.
 */
package net.talvomex.rssp.ccengine.applicationdata;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Iterator;
import java.util.ResourceBundle;
import java.util.Vector;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.ListSelectionModel;

import net.talvomex.rssp.db.DBSException;
import net.talvomex.rssp.db.LicenseDAO;
import net.talvomex.rssp.entity.LicenseStats;

public class LicenseStatisticDialog extends JDialog
{

	private JFrame parent = null;
	private ResourceBundle bundle = CCEngine.getResourceBundle();
	public LicenseStatisticDialog(JDialog parent)
	{
		// The owner is a JDialog, since LicenseListDialog passes itself, so this modal dialog sits
		// over the list dialog.
		super(parent, "License Statistic", true);
		setSize(900, 300);
		setLocationRelativeTo(parent);
		this.getContentPane().setLayout(new BorderLayout());
		setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);
		
		JButton closeButton = new JButton("Close");
		JPanel buttonPanel = new JPanel();
		buttonPanel.add(closeButton);
		
		closeButton.addActionListener(
			new ActionListener()
			{
				public void actionPerformed(ActionEvent ae)
				{
					closeDialog();
				}
		});
		licenseTable = new JTable();
		
		try  {
			refreshLicStats();
		}	
		catch(DBSException dbse)  {
			dbse.printStackTrace();
		}
		licenseTable.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		this.getContentPane().add(new JScrollPane(licenseTable), BorderLayout.CENTER);
		this.getContentPane().add(buttonPanel, BorderLayout.SOUTH);
	}
	JTable licenseTable = null;
	private void closeDialog()
	{
		setVisible(false);
		dispose();
	}
	
	public void refreshLicStats() throws DBSException
	{
		// Headers must match the order of addElement calls below; the provisioning columns go
		// limit, compliance, count, while the maintenance columns go limit, count, compliance.
		Vector vecHeader = new Vector();
		vecHeader.addElement("LMName");
		vecHeader.addElement("LmtDate");
		vecHeader.addElement("CntDate");
		vecHeader.addElement("ProvLimit");
		vecHeader.addElement("ProvInCompliance");
		vecHeader.addElement("ProvCnt");
		vecHeader.addElement("MaintLimit");
		vecHeader.addElement("MaintCnt");
		vecHeader.addElement("MaintInCompliance");
		vecHeader.addElement("ProvDate");
		vecHeader.addElement("MaintDate");

		Vector vecData = new Vector();
		Vector vecLicStats = LicenseDAO.getAllLicenseStats();
		Iterator iterator = vecLicStats.iterator();
		while (iterator.hasNext())
		{
			LicenseStats licStats = (LicenseStats)iterator.next();
			Vector vecOneRow = new Vector();
			// Values are added exactly as the LicenseStats getters return them, without any null
			// replacement.
			vecOneRow.addElement(licStats.getLMName());
			vecOneRow.addElement(licStats.getLimitUpdateTimeStr());
			vecOneRow.addElement(licStats.getCountUpdateTimeStr());
			vecOneRow.addElement(licStats.getLimits());
			vecOneRow.addElement(licStats.getInLicenseCompliance());
			vecOneRow.addElement(licStats.getCounts());	
			vecOneRow.addElement(licStats.getMaintLimits());
			vecOneRow.addElement(licStats.getMaintCounts());
			vecOneRow.addElement(licStats.getInMaintLicenseCompliance());   
			
			vecOneRow.addElement(licStats.getLicenseStartDateStr());
			vecOneRow.addElement(licStats.getMaintLicStartDateStr());
			
			vecData.addElement(vecOneRow);
		}	
		// Each call installs a new model, replacing the previous rows.
		SensorControllerTableModel licenseModel =  new SensorControllerTableModel(vecHeader, vecData);
		licenseTable.setModel(licenseModel);

	}
	
}
