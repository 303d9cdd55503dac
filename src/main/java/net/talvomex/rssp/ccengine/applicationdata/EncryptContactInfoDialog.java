/*
 * Standalone dialog that asks for a customer name and email, writes them into the secure
 * properties file, then ends the JVM. OK trims both fields and calls doEncryption only when both
 * are non-empty. doEncryption reads config.properties to find iss.config.dir and opens config.key
 * in that folder to build a SecurePropertyConfigBundleFinder. Through that finder it loads the
 * secure bundle, sets customer.name and customer.email, and saves the bundle back. Cancel, the
 * close box and the end of doEncryption all go through exit, which calls System.exit(0).
 */
package net.talvomex.rssp.ccengine.applicationdata;

import java.awt.Cursor;
import java.awt.GridLayout;
import java.awt.TextField;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.File;
import java.io.FileInputStream;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;

import net.talvomex.gui.JOptionPaneMultiLine;
import net.talvomex.rssp.config.ConfigBundle;
import net.talvomex.rssp.config.ConfigBundleFinder;
import net.talvomex.rssp.config.PropertiesBundleFinder;
import net.talvomex.rssp.config.SecurePropertyConfigBundleFinder;
import net.talvomex.rssp.config.VariableInterpreterBundle;
import net.talvomex.rssp.constants.PropertyBundleConstants;
import net.talvomex.util.StringUtil;

public class EncryptContactInfoDialog extends JDialog
{
    
    private TextField tfName = null;
    private TextField tfEmail = null;   
    

    
    public EncryptContactInfoDialog()
    {
        super((JFrame)null, "Set Contact Info");
        
        this.setSize(400,220);
        this.setLocation(200,200);
        this.setResizable(false);
        
        // The close box does nothing by itself; the window listener added below routes it to exit
        // so the process stops.
        this.setDefaultCloseOperation(DO_NOTHING_ON_CLOSE);        
        // Four rows, filled in this order: caption, name panel, email panel, buttons.
        this.getContentPane().setLayout(new GridLayout(4,1)) ;
        
        JLabel catption = new JLabel("Set Contact Information",JLabel.CENTER);
        this.getContentPane().add(catption);
        
        JButton cancelButton = new JButton("Cancel");
        JButton okButton = new JButton("OK");  
        
        tfName = new TextField(50);
        
        tfEmail = new TextField(50);
        
        JPanel namePanel = new JPanel();
        namePanel.add(new JLabel("Name:")) ;
        namePanel.add(tfName) ;
        
        this.getContentPane().add(namePanel);

        JPanel emailPanel = new JPanel();
        emailPanel.add(new JLabel("Email:")) ;
        emailPanel.add(tfEmail) ;
        
        this.getContentPane().add(emailPanel);
        
        JPanel buttonPanel = new JPanel();
        buttonPanel.add(okButton);
        buttonPanel.add(cancelButton);
        this.getContentPane().add(buttonPanel);
        
        
        okButton.addActionListener(new ActionListener(){
            public void actionPerformed(ActionEvent ae)
            {
                okButton_actionPerformed();
            }
            
        });
        
        cancelButton.addActionListener(new ActionListener(){
            public void actionPerformed(ActionEvent ae)
            {
                exit();
            }
            
        });
        
        this.addWindowListener(new WindowAdapter()
        {
            
            public void windowClosing(WindowEvent we)
            {
                exit();
            }
            
        }
        );
        // pack sizes the window to its components' preferred sizes, replacing the earlier
        // setSize(400,220).
        this.pack();
    }
    
    
    public void okButton_actionPerformed()
    {
        String strName = tfName.getText();
        String strEmail = tfEmail.getText();
        // Trimming first means a field holding only spaces reaches the emptiness check as an empty
        // string.
        if(strName!=null)
        {
            strName = strName.trim();
        }
        if(strEmail!=null)
        {
            strEmail = strEmail.trim();
        }
        
        if(StringUtil.isNullOrEmpty(strName) || StringUtil.isNullOrEmpty(strEmail))
        {
            // When a field is missing, nothing is saved and the dialog stays open so the user can
            // correct it.
            JOptionPaneMultiLine.showMessageDialog(this,
                    "Please fill in both name and email.", "Error", 
                    JOptionPane.ERROR_MESSAGE);
            
        }
        else
        {
            doEncryption(strName, strEmail);
        }
    }
    
    
    
    public void exit()
    {
        this.setVisible(false);
        // Ends the whole JVM with status 0, so no code after a call to exit runs.
        System.exit(0);
        
    }
    
    private void doEncryption(String strName, String strEmail)
    {
        try
        {
            this.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
            ConfigBundleFinder configFinder = new PropertiesBundleFinder();  
            // config.properties is read through VariableInterpreterBundle, and its iss.config.dir
            // value names the folder holding config.key.
            ConfigBundle config = 
                new VariableInterpreterBundle(configFinder.find("config.properties"));
            String path = config.getConfigProperty("iss.config.dir") + File.separator + "config.key";
            
            //Load secure configure file
            ConfigBundleFinder finder = new SecurePropertyConfigBundleFinder(new FileInputStream(new File(path)));
            // The bundle is loaded and saved under the same name from PropertyBundleConstants,
            // through the same finder built from config.key.
            ConfigBundle secureBundle = finder.find(PropertyBundleConstants.getSecurePropertiesFileName());

            // Only these two keys are set by this dialog.
            secureBundle.setConfigProperty("customer.name", strName);
            secureBundle.setConfigProperty("customer.email", strEmail);
            
            //Save to the secure configure file
            finder.save(PropertyBundleConstants.getSecurePropertiesFileName(), secureBundle);
            
            
            JOptionPaneMultiLine.showMessageDialog(this,
                    "Customer name/email are updated. Please restart sensor controller to make it take effect.", "Info", 
                    JOptionPane.INFORMATION_MESSAGE);
        }
        catch(Exception e)
        {
            // Any failure lands here, including FileNotFoundException from a missing config.key;
            // the message shows the exception class and text.
            this.setCursor(Cursor.getDefaultCursor());
            JOptionPaneMultiLine.showMessageDialog(this,
                    "Exception while updating customer contact info. " + 
                    e.getClass() +
                    ":" + 
                    e.getMessage(), "Error", 
                    JOptionPane.ERROR_MESSAGE);
            
            e.printStackTrace();
        }
        // Reached after both success and failure, so the process exits once the message call
        // returns, whatever the outcome.
        this.exit();
        
    }
}
