/*
 * A modal dialog that lists the stored policies matching the component's role ID in a
 * single-selection table and requests that the chosen one be applied to that component. The Apply
 * button starts disabled after each table refresh and is enabled by a mouse press that leaves a
 * row selected. Confirming creates an action record through CCEngine.createActionDetails; Cancel
 * only closes the dialog.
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
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.ListSelectionModel;

import net.talvomex.gui.JOptionPaneMultiLine;
import net.talvomex.rssp.db.DBSException;
import net.talvomex.rssp.db.LegacyPolicyDAO;
import net.talvomex.rssp.server.ServerSideRoleManager;

class ApplyPolicyDialog extends JDialog {

  private JFrame parent = null;
  private JButton applyButton = null;
  private JTable policyTable = null;

  private ResourceBundle bundle =  CCEngine.getResourceBundle();
  private IssEngine issEngine = null;

  public ApplyPolicyDialog(final JFrame parent, IssComponent component) {
    super(parent, CCEngine.getResourceBundle().getString("ApplyPolicyDialog.DialogTitle"), true);

    // The component must be an IssEngine, otherwise this cast throws while the dialog is being
    // built.
    issEngine = (IssEngine)component;

    this.parent = parent;
    setSize(500, 300);
    setLocationRelativeTo(parent);
    getContentPane().setLayout(new BorderLayout());
    setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);

    applyButton = new JButton(CCEngine.getResourceBundle().getString("ApplyPolicyDialog.ButtonApply"));
    JButton cancelButton = new JButton(CCEngine.getResourceBundle().getString("ApplyPolicyDialog.ButtonCancel"));
    JPanel buttonPanel = new JPanel();
    buttonPanel.add(applyButton);
    buttonPanel.add(cancelButton);

    cancelButton.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent ae){
        hideApplyPolicyDialog();
      }
    });
    applyButton.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent ae){
        applyButton_actionPerformed(ae);
      }
    });

    policyTable = new JTable();
    // The button must already exist before this call, because refreshPolicyTable disables it at
    // its end.
    refreshPolicyTable();
    policyTable.addMouseListener(new MouseAdapter() {

      @Override
      public void mousePressed(MouseEvent me) {
        policyTable_mousePressed(me);
      }
    });
    policyTable.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
    getContentPane().add(new JScrollPane(policyTable), BorderLayout.CENTER);
    getContentPane().add(buttonPanel, BorderLayout.SOUTH);

  }

  private void hideApplyPolicyDialog(){
    setVisible(false);
    dispose();
  }

  private void applyButton_actionPerformed(ActionEvent ae) {
    // Column 0 holds the Integer policy ID placed there by refreshPolicyTable.
    int policyID = (Integer)policyTable.getValueAt(policyTable.getSelectedRow(), 0);
    int answer = JOptionPaneMultiLine.showConfirmDialog(this, "Are you sure to apply the selected policy("+policyID+") to the Sensor #"+issEngine.getComponentID() + "?", "Confirmation", JOptionPane.YES_NO_OPTION);
    if( answer == JOptionPane.YES_OPTION ) {
      // The action is recorded with code 6 and the policy ID, and the dialog closes only after
      // Yes; No leaves it open.
      CCEngine.createActionDetails(this.issEngine, 6, policyID, "");
      hideApplyPolicyDialog();
    }
  }

  private void policyTable_mousePressed(MouseEvent me) {
    // The button follows the selection state after each mouse press, so a press that leaves no row
    // selected disables it again.
    if( this.policyTable.getSelectedRow() >= 0 ) this.applyButton.setEnabled(true);
    else this.applyButton.setEnabled(false);
  }

  public void refreshPolicyTable() {
    Vector vecHeader = new Vector();
    vecHeader.addElement(bundle.getString("ApplyPolicyDialog.TableColumnHeaderPolicyID"));
    vecHeader.addElement(bundle.getString("ApplyPolicyDialog.TableColumnHeaderPolicyName"));
    vecHeader.addElement(bundle.getString("ApplyPolicyDialog.TableColumnHeaderescription"));
    vecHeader.addElement(bundle.getString("ApplyPolicyDialog.TableColumnHeaderVersion"));
    vecHeader.addElement(bundle.getString("ApplyPolicyDialog.TableColumnHeaderPolicyType"));

    Vector vecData = new Vector();

    Vector vecPolicy = null;
    // A database failure shows an empty table instead of an error.
    try {
      vecPolicy = new LegacyPolicyDAO().getAllPolicyDAOByType(this.issEngine.getRoleID());
    }
    catch (DBSException dbse) {
      vecPolicy = new Vector();
    }
    Iterator iterator = vecPolicy.iterator();
    while (iterator.hasNext()) {
      LegacyPolicyDAO policy = (LegacyPolicyDAO) iterator.next();
      Vector vecOneRow = new Vector();
      // Cells are added in header order: ID, name, description, version and the type's sensor
      // name.
      vecOneRow.addElement(new Integer(policy.getPolicyID()));
      // A null name is shown as an empty cell.
      if ( policy.getName() != null )
        vecOneRow.addElement(policy.getName());
      else
        vecOneRow.addElement("");
      vecOneRow.add(policy.getDescription());
      vecOneRow.add(policy.getFormatVersion());
      // The type column shows the name of the sensor found for the policy's role ID.
      vecOneRow.addElement(ServerSideRoleManager.getInstance().getSensor(policy.getRoleID()).getName());
      vecData.addElement(vecOneRow);
    }

    SensorControllerTableModel licenseModel = new SensorControllerTableModel(vecHeader, vecData);
    this.policyTable.setModel(licenseModel);
    // The new model has no selection, so Apply stays disabled until the next qualifying mouse
    // press.
    applyButton.setEnabled(false);
  }

}
