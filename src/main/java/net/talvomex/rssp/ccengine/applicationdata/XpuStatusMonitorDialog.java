/*
 * Modal dialog that shows a snapshot of a component's XpuStatus in a read-only text area. The
 * first line is the overall message, then each entry of the status list appears as its percentage
 * followed by its message. The text is built once in the constructor and is not refreshed
 * afterwards. The no-argument constructor leaves an empty, unconfigured dialog.
 */
package net.talvomex.rssp.ccengine.applicationdata;

import java.awt.BorderLayout;
import java.awt.TextArea;
import java.util.Iterator;

import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JScrollPane;

/**
 *
 * Represents a dialog which shows the status of an
 * update of XPU on a remote computer.
 */
class XpuStatusMonitorDialog extends JDialog {
    
    
    
    public XpuStatusMonitorDialog(){
        
    }

    private IssComponent component  = null;
    
    TextArea taDisplay              = null; 
    
    
    public XpuStatusMonitorDialog(JFrame parent, IssComponent component){
        
        super(parent, true);
        
        this.component = component;
        setLocationRelativeTo(parent);
        setSize(500, 300);
        setTitle("XPU Status");
        setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);
        
        taDisplay = new TextArea();
        taDisplay.setEditable(false);
        
        getContentPane().setLayout(new BorderLayout());
        getContentPane().add(new JScrollPane(taDisplay), BorderLayout.CENTER);
        
        //get the status
        XpuStatus status = component.getXpuStatus();
      
        taDisplay.append(status.getOverallStatus() + "\n");
        
        //render additional information, specific to each overall status
        Iterator it = status.getStatusList().iterator();
        XpuStatus s = null;
        while (it.hasNext()){
        	 s = (XpuStatus) it.next();
             // An entry at 40% with message "Copying" prints as "40 Copying".
             taDisplay.append(s.getPercentageCompleted() + " "  + s.getStatusString() + "\n");
        } //while
        
    }
    
   
    
    
    
    

}
