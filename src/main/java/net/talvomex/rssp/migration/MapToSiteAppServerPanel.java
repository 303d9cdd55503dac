/*
 * Panel that asks for the remote install path on the target site's application server. Three
 * translated labels sit above a text field prefilled with a UNC path built from the server's IP
 * address. A key listener enables the page's Next button once the text is longer than two
 * characters and disables it again when it drops back, so setPage must be called before the user
 * types.
 */
package net.talvomex.rssp.migration;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

import net.talvomex.rssp.console.I18n;
import net.talvomex.util.StringUtil;

public class MapToSiteAppServerPanel extends JPanel
{
    JTextField path;
    WizardPage page;
    JLabel para1 = null;
    JLabel para2 = null;
    JLabel para3 = null;
    
    public void setPage(WizardPage page)
    {
        this.page = page;
    }
    
    public void setLabels(String name)
    {
        para1.setText("<HTML><B>" + I18n.getInstance().getI18n("migration.toAsMapPage.para1") + " "
                + name + ".</B></HTML>");
        para2.setText("<HTML>" + I18n.getInstance().getI18n("migration.toAsMapPage.para2") + "</HTML>");
        para3.setText("<HTML>" + I18n.getInstance().getI18n("migration.toAsMapPage.para3") + name + ":</HTML>");
    }
    
    public MapToSiteAppServerPanel(MigrationWizardController controller)
    {
        setLayout(new GridBagLayout());
        
        String strRemoteNice = controller.getToSite().getAppServerIpAddress();
        
        para1 = new JLabel();
        para2 = new JLabel();
        para3 = new JLabel();

        // The Java escapes give \\<ip>\C$\Program Files\ISS, the C drive's administrative share on
        // the server.
        path = new JTextField("\\\\" + strRemoteNice + "\\C$\\Program Files\\ISS", 20);
        
        // pathKL is an instance field initialiser, which runs before this constructor body, so it
        // is already set here.
        path.addKeyListener(pathKL);

        add(para1,  new GridBagConstraints(0,0, 1,1, 1.0,1.0, GridBagConstraints.WEST,
            GridBagConstraints.HORIZONTAL, new Insets(5,5,5,5),1,1)); 
        add(para2,  new GridBagConstraints(0,1, 1,1, 1.0,1.0, GridBagConstraints.WEST,
            GridBagConstraints.HORIZONTAL, new Insets(5,5,5,5),1,1));
        add(para3,  new GridBagConstraints(0,2, 1,1, 1.0,1.0, GridBagConstraints.WEST,
            GridBagConstraints.HORIZONTAL, new Insets(5,5,5,5),1,1)); 

        add(path,new GridBagConstraints(0,3, 1,1, 1.0,1.0, GridBagConstraints.WEST,
        GridBagConstraints.HORIZONTAL, new Insets(5,5,5,5),1,1));
        setBorder(BorderFactory.createTitledBorder(""));
    }
    
    // Enables "Next" only while the path is longer than two characters
    KeyListener pathKL = new KeyAdapter()
        {
            // True while this listener has not yet enabled Next. It flips only when the length
            // crosses the threshold, so setEnabledNext is called once per crossing rather than on
            // every key.
            boolean isOK = true;
            public void keyReleased(KeyEvent evt)
            {
                
                // The raw text length is used, so spaces count here although isReady trims them.
                int length = path.getText().length();  
                if (isOK && length > 2) 
                {
                    page.setEnabledNext(true);
                    isOK = false;
                }
                else if (!isOK && length <= 2)
                {
                    page.setEnabledNext(false);
                    isOK = true;
                }
            }
        };     
    
    public String getPath()
    {
        return path.getText();
    }
    
    public boolean isReady()
    {
        // Trimmed text must exceed two characters: "  ab " is not ready, while " abc" trims to
        // "abc" and is.
        return !StringUtil.isNullOrEmpty(getPath().trim()) && getPath().trim().length() > 2;
    }
}
