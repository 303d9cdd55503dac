/*
 * Shows a modal dialog that lists the stored responses whose role matches the given component's
 * role, lets the user pick one row and, after a yes/no confirmation, passes the chosen response ID
 * with the fixed code 10 to CCEngine.createActionDetails for that component. The constructor
 * builds the buttons and table, then fills the table through refreshresponseTable, which also
 * disables Apply. A mouse press on the table enables Apply only while a row is selected. Cancel
 * always closes the dialog; Apply closes it only after the user confirms.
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
import net.talvomex.rssp.db.ResponseDAO;
import net.talvomex.rssp.server.ServerSideRoleManager;

/**
 * a dialog that get the list of responses, you can select one and apply it
 */
class ApplyResponseDialog extends JDialog
{

    private ResourceBundle bundle = null;

    private IssComponent issComponent = null;

    private JButton applyButton = null;

    private JTable responseTable = null;

    private JFrame parent = null;

    public ApplyResponseDialog(JFrame parent, IssComponent component)
    {
        super(parent, "Apply Response File", true);
        bundle = CCEngine.getResourceBundle();
        issComponent = component;
        this.parent = parent;
        setSize(500, 300);
        setLocationRelativeTo(parent);
        getContentPane().setLayout(new BorderLayout());
        setDefaultCloseOperation(DISPOSE_ON_CLOSE);

        applyButton = new JButton("Apply");
        JButton cancelButton = new JButton("Cancel");
        JPanel buttonPanel = new JPanel();
        buttonPanel.add(applyButton);
        buttonPanel.add(cancelButton);

        cancelButton.addActionListener(new ActionListener()
        {
            public void actionPerformed(ActionEvent ae)
            {
                //Disposes of the dialog window
                hideApplyResponseDialog();
            }
        });

        applyButton.addActionListener(new ActionListener()
        {
            public void actionPerformed(ActionEvent ae)
            {
                //The apply response button actionPerformed method.
                applyButton_actionPerformed(ae);
            }
        });

        responseTable = new JTable();
        // This must run after applyButton is created, because refreshresponseTable ends by
        // disabling that button.
        refreshresponseTable();
        responseTable.addMouseListener(new MouseAdapter()
        {
            public void mousePressed(MouseEvent me)
            {
                // Apply follows the table's selection state, so it stays disabled until the user
                // presses on a row.
                responseTable_mousePressed(me);
            }
        });
        // Single selection makes getSelectedRow name exactly the one response that Apply will use.
        responseTable.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        getContentPane().add(new JScrollPane(responseTable), BorderLayout.CENTER);
        getContentPane().add(buttonPanel, BorderLayout.SOUTH);

    }

    // This method hides and disposes the Apply Response dialog.
    private void hideApplyResponseDialog()
    {
        setVisible(false);
        dispose();
    }

    //This is the apply button action perform event
    private void applyButton_actionPerformed(ActionEvent ae)
    {
        //The apply response button actionPerformed method.
        int responseID = ((Integer) responseTable.getValueAt(responseTable.getSelectedRow(), 0))
                .intValue();
        // The ID was read from column 0, which refreshresponseTable fills with an Integer, hence
        // the cast; the prompt shows both that ID and the component ID.
        int answer = JOptionPaneMultiLine.showConfirmDialog(this, "Are you sure to apply the selected response(" + responseID
                + ") to the Sensor #" + issComponent.getComponentID() + "?", "Confirmation", JOptionPane.YES_NO_OPTION);
        // Any other answer, including closing the prompt, leaves the dialog open with the same row
        // selected.
        if (answer == JOptionPane.YES_OPTION)
        {
            CCEngine.createActionDetails(issComponent, 10, responseID, "");
            hideApplyResponseDialog();
        }
    }

    //The response table onclick event
    private void responseTable_mousePressed(MouseEvent me)
    {
        //Enable/Disable the apply button based on your selection
        if (responseTable.getSelectedRow() >= 0)
            applyButton.setEnabled(true);
        else
            applyButton.setEnabled(false);
    }

    //The method refreshes the response file table.
    public void refreshresponseTable()
    {
        // The header order must match the five values each row adds below: ID, name, description,
        // format version, sensor name.
        Vector vecHeader = new Vector();
        vecHeader.addElement("Response ID");
        vecHeader.addElement("Response Name");
        vecHeader.addElement("Description");
        vecHeader.addElement("Version");
        vecHeader.addElement("Sensor Type");

        Vector vecData = new Vector();

        Vector vecResponse = new Vector();
        try
        {
            // Only responses whose role ID equals this component's role are listed; for example, a
            // component with role 3 sees only role-3 responses.
            int iRole = issComponent.getRoleID();

            // All responses are loaded and then filtered in memory, so the cost grows with the
            // total number of responses.
            Vector vecAll = ResponseDAO.getAllResponseDAO();
            Iterator it = vecAll.iterator();
            while (it.hasNext())
            {
                ResponseDAO dao = (ResponseDAO) it.next();
                if (dao.getRoleID() == iRole)
                    vecResponse.add(dao);
            }
        }
        catch (DBSException dbse)
        {
            // On a database error, any responses already collected are dropped and the table is
            // shown empty, with no message to the user.
            vecResponse = new Vector();
        }

        // fill data
        Iterator iterator = vecResponse.iterator();
        while (iterator.hasNext())
        {
            ResponseDAO response = (ResponseDAO) iterator.next();
            Vector vecOneRow = new Vector();
            vecOneRow.addElement(new Integer(response.getResponseID()));
            vecOneRow.addElement(response.getName());
            vecOneRow.add(response.getDescription());
            vecOneRow.add(response.getFormatVersion());

            // Every listed row passed the role filter, so this column shows the same sensor name
            // on each row.
            vecOneRow.addElement(ServerSideRoleManager.getInstance().getSensor(response.getRoleID()).getName());
            vecData.addElement(vecOneRow);
        }

        // Setting a new model clears the current selection, which is why Apply is disabled again
        // right after.
        SensorControllerTableModel licenseModel = new SensorControllerTableModel(vecHeader, vecData);
        responseTable.setModel(licenseModel);
        applyButton.setEnabled(false);
    }

}

/** end of file */
