/*
 * Non-modal Swing window showing the connections in ConnectionPool's main list as a three-column
 * table: position, component ID and control channel status. ConnectionPool calls refresh after
 * each take or release to rebuild every row. ConnectionPool.update calls updateOneConnection to
 * rewrite a single row in place. The OK button hides and disposes the window.
 */
package net.talvomex.rssp.ccengine.applicationdata;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Vector;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.ListSelectionModel;

public class ConnectionPoolDialog extends JDialog
{
	JTable connectionPoolTable = null;
	
	public ConnectionPoolDialog(JFrame parent)
	{
		// The false argument makes the dialog non-modal, so the owner frame stays usable while it
		// is open.
		super(parent, "Connection Status", false);
		this.setSize(500,300);
		this.setLocationRelativeTo(parent);
		this.setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);
        this.getContentPane().setLayout(new BorderLayout());
        
        JLabel title = new JLabel("Connection Status", 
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
                hideConnectionPoolDialog();
            }    
            
        });

        connectionPoolTable = new JTable();
        
        connectionPoolTable.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        vecHeader = new Vector();
        vecHeader.addElement("Connection ID");
        vecHeader.addElement("Sensor ID");
        vecHeader.addElement("Status");
        Vector vecData = new Vector();
        // The model starts empty; rows appear only after the first refresh.
        connectionModel = new SensorControllerTableModel(vecHeader, vecData );
        connectionPoolTable.setModel(connectionModel);
        
        this.getContentPane().add(
                new JScrollPane(connectionPoolTable),
                BorderLayout.CENTER);
       
        this.getContentPane().add(buttonPanel, BorderLayout.SOUTH);        
		
	}
	
    
    SensorControllerTableModel connectionModel = null ;
    private Vector vecHeader = null;
    
    private void hideConnectionPoolDialog()
    {
        this.setVisible(false);
        this.dispose();
    }
    public void refresh()
    {
    	// The Connection ID column is just the position i in the pool's live list, so IDs shift on
    	// release: releasing the component at row 0 makes the one at row 1 become row 0.
    	Vector vector = ConnectionPool.getInstance().getConnectionsVector() ;
    	Vector vecData = new Vector() ;
    	IssComponent comp = null;
    	for(int i=0;i<vector.size();i++)
    	{
    		Vector oneRow = new Vector() ;
    		comp = (IssComponent)vector.elementAt(i) ;
    		oneRow.add(new Integer(i)) ;
    		oneRow.add(new Integer(comp.getComponentID()));
    		oneRow.add(comp.getControlChannelStatusString()) ;
    		vecData.add(oneRow) ;
    	}    	
    	connectionModel.setData(vecData) ;
    }
    
    public void updateOneConnection(IssComponent theComp)
    {
    	Vector vecRows = connectionModel.getData() ;
    	int theRow = -1 ;
    	// Linear search on column 1, the Sensor ID. The first match wins, and a component not yet
    	// in the table is ignored until the next refresh.
    	for(int i=0;i<vecRows.size();i++)
    	{
    		if(((Integer)connectionModel.
    				getValueAt(i, 1)).intValue()
    			 == theComp.getComponentID())
    		{
    			theRow = i ;
    			break ;
    		}
    		
    	}
    	if(theRow>=0)
    	{
    		Vector newRow = new Vector() ;
    		// Reuses the row's position as its Connection ID, matching how refresh numbers rows.
    		newRow.addElement(new Integer(theRow)) ;
    		newRow.addElement(new Integer(theComp.getComponentID())) ;
    		newRow.addElement(theComp.getControlChannelStatusString()) ;
    		vecRows.setElementAt(newRow, theRow) ;
    		// Passes the same vector back so the model picks up the replaced row.
    		connectionModel.setData(vecRows) ;
    	}
    }
    
}
