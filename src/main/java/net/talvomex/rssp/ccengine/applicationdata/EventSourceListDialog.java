/*
 * Modal dialog listing the event sources of one event collector component. Each EventSource
 * becomes a table row with component ID, sensor name, IP address and event port. Each row also
 * carries the source's connection status in a cell that no column shows. Double-clicking a row
 * displays that status in a message box when it is non-empty. The component passed in must be an
 * EventCollector, because the constructor casts it to get the source list.
 */
package net.talvomex.rssp.ccengine.applicationdata;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.Iterator;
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
import net.talvomex.rssp.issdk.EventSource;
import net.talvomex.util.StringUtil;

public class EventSourceListDialog extends JDialog
{
    JTable eventSourceListTable = null;
    
    public EventSourceListDialog(JFrame parent, IssComponent eventCollector)
    {
        // The title joins the localized title text with the collector's name and ID; true makes
        // the dialog modal, so the caller blocks until it closes.
        super(parent, 
                CCEngine.getResourceBundle().
                    getString("CCEngine.EventSourceListDialogTitle") +
                    " " + 
                    eventCollector.getSensorNameWithID(),
                true);
        
        this.setSize(500,300);
        this.setLocationRelativeTo(parent);
        this.setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);
        this.getContentPane().setLayout(new BorderLayout());
        
        JLabel title = new JLabel(CCEngine.getResourceBundle().
                getString("CCEngine.EventSourceListDialogCaption"), 
                JLabel.CENTER);
        this.getContentPane().add(title, BorderLayout.NORTH);
        
        JButton okButton = 
            new JButton(CCEngine.getResourceBundle().
                        getString("CCEngine.EventSourceListDialogButtonOK"));
        
        
        JPanel buttonPanel = new JPanel();
        
        buttonPanel.add(okButton);
        
        okButton.addActionListener(new ActionListener()
        {
            public void actionPerformed(ActionEvent ae)
            {
                hideEventSourceListDialog();
            }
            
            
        });
        eventSourceListTable = new JTable();
        
        eventSourceListTable.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        Vector vecHeader = new Vector();
        vecHeader.addElement(CCEngine.getResourceBundle().
                getString("CCEngine.EventSourceListDialogColumnHeaderComponentID"));
        vecHeader.addElement(CCEngine.getResourceBundle().
                getString("CCEngine.EventSourceListDialogColumnHeaderSensorName"));
        vecHeader.addElement(CCEngine.getResourceBundle().
                getString("CCEngine.EventSourceListDialogColumnHeaderIPAddress"));
        vecHeader.addElement(CCEngine.getResourceBundle().
                getString("CCEngine.EventSourceListDialogColumnHeaderEventPort"));
        Vector vecData = new Vector();
        Vector vecEventSourceList = new Vector();
        // Throws ClassCastException when eventCollector is not an EventCollector.
        vecEventSourceList = ((EventCollector)eventCollector).getEventSourceList();
        Iterator iterator = vecEventSourceList.iterator();
        while(iterator.hasNext())
        {
            EventSource source = (EventSource)iterator.next();
            Vector vecOneRow = new Vector();
            // The component ID is stored as a String, while the port below is stored as a Long.
            vecOneRow.add(String.valueOf(source.getComponentID()));
            // Null names and IP addresses become empty strings, so every row has its cells in the
            // same positions and no cell is null.
            if(source.getSensorName()!=null)
            {
                vecOneRow.addElement(source.getSensorName());
            }
            else
            {
                vecOneRow.addElement("");
            }
            if(source.getSensorIP()!=null)
                vecOneRow.addElement(source.getSensorIP());
            else
                vecOneRow.addElement("");
            vecOneRow.addElement(Long.valueOf(source.getEventDestPort()));                
            // The connection status is a fifth cell that no header names, so it is not shown; a
            // double click on the row reads it from the model.
            vecOneRow.addElement(source.getStatus());
            vecData.addElement(vecOneRow);
        }
        SensorControllerTableModel licenseModel = 
            new SensorControllerTableModel(vecHeader, vecData );
        eventSourceListTable.setModel(licenseModel);
        
        
        this.getContentPane().add(
                new JScrollPane(eventSourceListTable),
                BorderLayout.CENTER);
        
        this.getContentPane().add(buttonPanel, BorderLayout.SOUTH);        
        
        // mousePressed carries the click count, so the second press of a double click reaches the
        // handler.
        eventSourceListTable.addMouseListener(new MouseAdapter()
        {
            public void mousePressed(MouseEvent me)
            {
                eventSourceListTableMousePressed(me);
            }
            
        });
        
    }
	
    public void eventSourceListTableMousePressed(MouseEvent me)
    {
        // Only the second press acts; on a triple click getClickCount reaches 3, so the third
        // press does nothing.
        if(me.getClickCount()==2)
        {
            int iRowSelected = 
                eventSourceListTable.getSelectedRow();
            // getSelectedRow gives -1 when no row is selected. The selected view row is used
            // directly as the model row, which holds because no sorter is set on the table.
            if(iRowSelected>=0)
            {
                // The status is the hidden fifth cell of the row, so it is read from the model;
                // the table itself has only the four header columns.
                String status = 
                    (String)eventSourceListTable.getModel().getValueAt(iRowSelected, 4);
                // A null or empty status shows no message box.
                if(!StringUtil.isNullOrEmpty(status))
                {
                    JOptionPaneMultiLine.showMessageDialog(this, status, 
                        CCEngine.getResourceBundle().
                        getString("CCEngine.EventSourceListDialogConnectionStatus"), 
                        JOptionPane.INFORMATION_MESSAGE);
                }
            }
        }
        
    }
    private void hideEventSourceListDialog()
    {
        this.setVisible(false);
        // dispose frees the window's resources, ending the modal wait in the code that showed it.
        this.dispose();
    }
}
