/*
 * Wizard page that asks for a network path to the folder where the destination database server
 * keeps its data files. The constructor takes the path of the first .mdf file in the To site's
 * list as the local target and prefills a UNC path built from the server address, with the drive
 * colon replaced by $. A key listener switches the owning page's Next button on and off as the
 * field crosses two characters, and callers read the result through getPath, getLocalPath and
 * isReady. setPage must run before the user types, because the listener calls page.
 */
package net.talvomex.rssp.migration;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

import net.talvomex.gui.table.EnhancedTable;
import net.talvomex.util.StringUtil;

public class ToDbMapDrivePanel extends JPanel {


    EnhancedTable mapTable;

    Vector<DBFile> vecDbFiles;
    Vector<DBFile> vecFromFiles;

    JLabel lblSourceTotal;
    JLabel lblDestTotal;
    JTextField path;
    String strLocal;
    private static final int INITIAL_ROWHEIGHT = 16;
    WizardPage page;

    public void setPage(WizardPage page) {
        this.page = page;
    }

    /**
     * Both sites are read from the controller once, here, so later changes to their file lists do
     * not reach this panel.
     */
    public ToDbMapDrivePanel(MigrationWizardController controller) {


        int iSourceTotalMB = 0;
        int iDestFreeMB = 0;
        strLocal = "";
        String strRemote = "";

        Vector vecErrorMessages = new Vector();

        vecFromFiles = controller.getFromSite().getDatabaseFiles();
        // The From site's file list must already be set; a null list throws at this point.
        for (int i = 0; i < vecFromFiles.size(); i++){
            iSourceTotalMB += vecFromFiles.get(i).getSize();
        }
        vecDbFiles = controller.getToSite().getDatabaseFiles();
        if (vecDbFiles != null && !vecDbFiles.isEmpty()) {
            for (int i =0; i < vecDbFiles.size(); i++) {
                DBFile aFile = vecDbFiles.get(i);
                ArrayList row = new ArrayList();

                // The data file's location is where the files will be copied to
                if (aFile.getFileName().toLowerCase().endsWith(".mdf")){
                    iDestFreeMB = aFile.getFree();
                    strLocal = aFile.getPath();
                    strRemote = "\\\\" + controller.getToSite().getDatabaseIpAddress() + "\\" + aFile.getPath().replace(':', '$');
                    break;
                }
            }
        }

        this.setLayout(new GridBagLayout());


        String strRemoteNice = controller.getToSite().getDatabaseIpAddress();
        
        JLabel promptLabel = new JLabel(
        	"<HTML>The database data and log files will be copied to the " +
			"following location on the Destination Database Server, " +
			strRemoteNice + ":<BR><B>" + strLocal + "</B>");

        JLabel prompt2Label = new JLabel( 
        	"<HTML>Specify the UNC or mapped drive path to this location on " 
			+ strRemoteNice + ". The default UNC path has already been entered.</HTML>");
        
        JLabel pathLabel = new JLabel(
        	"<HTML>Remote path to destination database files on " +
			strRemoteNice + ":</HTML>");

        path = new JTextField(strRemote,20);
        path.addKeyListener(pathKL);
        
        this.add(promptLabel, new GridBagConstraints(0, 0, 1, 1, 1.0, 1.0,
                GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(5, 5, 5, 5), 1, 1));

        this.add(prompt2Label, new GridBagConstraints(0, 1, 1, 1, 1.0, 1.0,
                GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(5, 5, 5, 5), 1, 1));

        this.add(pathLabel, new GridBagConstraints(0, 2, 1, 1, 1.0, 1.0,
                GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(5, 5, 5, 5), 1, 1));

        this.add(path, new GridBagConstraints(0, 3, 1, 1, 1.0, 1.0,
                GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(5, 5, 5, 5), 1, 1));

        this.setBorder(BorderFactory.createTitledBorder(""));
        validate();
    }
    // Enables "Next" only while the path is longer than two characters
    KeyListener pathKL = new KeyAdapter() {
        // isOK is true until Next has been enabled, so setEnabledNext is called only when the
        // length crosses the two-character boundary, not on every key: typing a third character
        // enables Next, and deleting back to two disables it.
        boolean isOK = true;
        public void keyReleased(KeyEvent evt) {
            // Counts the raw text, spaces included, whereas isReady trims first, so three spaces
            // enable Next here while isReady still returns false.
            int length = path.getText().length();
            if (isOK && length > 2)
            {
            	page.setEnabledNext(true);
                isOK = false;
            } else if (!isOK && length <=2) {
                page.setEnabledNext(false);
                isOK = true;
            }
        }

    };

    public List getTableData() {
        MapDriveTableModel model = (MapDriveTableModel)mapTable.getModel();
        return model.getTableData();
    }

    public String getPath() {
        return path.getText();
    }
    
    /**
     * The .mdf path as seen on the destination server, not the remote path the user typed.
     */
    public String getLocalPath() {
        return strLocal;
    }

    /**
     * Requires more than two characters after trimming: " D:\ " trims to "D:\", which has three
     * and is ready, while "D:" is not.
     */
    public boolean isReady() {
        return !StringUtil.isNullOrEmpty(getPath().trim()) &&
                getPath().trim().length() > 2;
    }

}
