/*
 * Modal dialog for choosing an XPU type, listing that type's XPUs and starting an install. The
 * constructor fills the combo box from getUpdateAvailableTypes, with a placeholder at index 0.
 * Choosing a type runs xpuTypeSelected, which asks getUnitListVector for dependencies and XPUs. If
 * there are dependencies it shows an error. Otherwise it stores the type, fills the table, enables
 * Install and fetches each readme file. Install fetches the list again for the stored type,
 * collects pre- and post-install messages, asks for confirmation only when pre-install messages
 * exist, then passes the type to CCEngine.createActionDetails and closes. The Readme button or a
 * double-click opens the selected row's readme from the XPU directory.
 */
package net.talvomex.rssp.ccengine.applicationdata;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.io.File;
import java.util.Iterator;
import java.util.Vector;

import javax.swing.ComboBoxModel;
import javax.swing.DefaultComboBoxModel;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.table.TableModel;

import net.talvomex.gui.JOptionPaneMultiLine;
import net.talvomex.rssp.issdk.XpuDefinition;
import net.talvomex.rssp.issdk.XpuMessage;
import net.talvomex.rssp.licensing.EntitlementsConstants;
import net.talvomex.rssp.licensing.TokensDocumentDAO;
import net.talvomex.rssp.licensing.TokensDocumentDAOImpl;
import net.talvomex.util.StringUtil;

/**
 *
 * Represents a dialog which shows the drop down
 * of different XPU types.
 */

public class XpuUpdaterDialog extends JDialog  implements ActionListener {

    private JFrame parent               = null;
    private IssComponent component      = null;
    private JTable tableXpus            = null;

    public XpuUpdaterDialog(){

    }

    /**
     * Buttons are told apart by identity in actionPerformed, so each must be the same instance
     * that had the listener added.
     */
    JComboBox cbTypes           = null;
    JButton btnInstall          = null;
    JButton   btnNotInstall     = null;
    JButton   btnReadMe         = null;

    public XpuUpdaterDialog(JFrame parent, IssComponent component){

        super(parent, "XPU List", true);

        this.parent     = parent;
        this.component  = component;

        setSize(700, 300);
        setLocationRelativeTo(parent);
        setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);

        JPanel typesPanel       = new JPanel();
        JLabel lbCatpion        = new JLabel("XPU type:");
        cbTypes                 = new JComboBox();
        typesPanel.add(lbCatpion);
        typesPanel.add(cbTypes);


        getContentPane().setLayout(new BorderLayout());
        getContentPane().add(typesPanel, BorderLayout.NORTH);

        tableXpus = new JTable( createTableModel( new Vector() ) );
        tableXpus.setSelectionMode( ListSelectionModel.SINGLE_SELECTION );

        getContentPane().add(new JScrollPane(tableXpus), BorderLayout.CENTER);
        
        // allow for drill down review of a highlighted row
        // see method tableXpus_mousePressed
        tableXpus.addMouseListener(new MouseAdapter(){
            public void mousePressed(MouseEvent me){
              tableXpus_mousePressed(me);
            }
        });

        btnInstall      = new JButton("Install it");
        // Stays disabled until a type yields a list with no dependencies.
        btnInstall.setEnabled(false);
        btnNotInstall   = new JButton("Not Install");
        btnNotInstall.addActionListener(this);
        btnInstall.addActionListener(this);
        
        btnReadMe       = new JButton("Readme file");
        btnReadMe.addActionListener(this);
        JPanel buttonPanel = new JPanel();
        buttonPanel.add(btnReadMe);
        buttonPanel.add(btnNotInstall);
        buttonPanel.add(btnInstall);

        getContentPane().add(buttonPanel, BorderLayout.SOUTH);

        //get the types
        Vector vecXpuTypes  = new Vector();

        //now update the combo box with the XPU types
        int iGetTypes = component.getUpdateAvailableTypes(vecXpuTypes);
        // Zero means success; any other code is passed to getErrorMessage for the text. The combo
        // box gets its model and listener only on success, so after a failure it stays empty.
        if (iGetTypes == 0){

            // The placeholder is inserted at index 0 after the component fills the vector;
            // xpuTypeSelected treats index 0 as no type chosen.
            vecXpuTypes.add(0, "Please select a type");

            ComboBoxModel cbModel = new DefaultComboBoxModel(vecXpuTypes);
            cbTypes.setModel(cbModel);

            // Every selection change, including a return to the placeholder, runs xpuTypeSelected.
            cbTypes.addActionListener(new java.awt.event.ActionListener() {
                public void actionPerformed(ActionEvent ae) {
                    xpuTypeSelected();
                }
            });
        }
      else
      {
        JOptionPaneMultiLine.showMessageDialog(this, "Failed to get XPU types." + component.getIssdkComponent().getErrorMessage(iGetTypes), "Error",
            JOptionPane.ERROR_MESSAGE);
      }
    }


    /**
     *
     *  GUI listener for the pressing of button in dialog
     */
    public void actionPerformed(ActionEvent ae) {

        Object source = ae.getSource();

        // Three-way dispatch: Install, Not Install, and anything else, which is treated as the
        // Readme button.
        if (source == btnInstall) {

            /*
             Data comes from getUnitListVector
             */
            Vector vecDependency = new Vector();
            Vector vecXpuList = new Vector();
            boolean bInstall = true;
            // The lists are fetched again for the type stored by xpuTypeSelected, not read back
            // from the table.
            component.getUnitListVector(getCurrentType(), vecDependency, vecXpuList);
            //need to check for pre and post
            String strPre = "preinstall message(s):";
            String strPost = "postinstall message(s):";
            String strPreMessage = "";
            String strPostMessage = "";
            Iterator it = vecXpuList.iterator();
            while (it.hasNext()) {
                XpuDefinition xpu = (XpuDefinition) it.next();
                //get msg for xpu
                Vector vecMessage = xpu.getMessageVector();
                if (vecMessage != null) {
                    for (int i = 0; i < vecMessage.size(); i++) {
                        XpuMessage msg = (XpuMessage) vecMessage.get(i);
                        // Each message goes to the pre or the post text; one that is neither is
                        // left out.
                        if (msg.isPreInstallMessage()) {
                            strPreMessage += msg.getText() + "\n";
                        } else if (msg.isPostInstallMessage()) {
                            strPostMessage += msg.getText() + "\n";
                        }
                    }
                }
            }
            // With one pre-install message "Back up" and no post-install ones, msg becomes
            // "preinstall message(s):\nBack up\n\npostinstall message(s):\n".
            String msg = strPre + "\n" + strPreMessage + "\n" + strPost + "\n" + strPostMessage;

            // Only pre-install messages bring up the prompt; when there are none, the install goes
            // ahead without showing the post-install text. In Swing, YES_OPTION equals OK_OPTION,
            // so Yes keeps bInstall true.
            if (!StringUtil.isNullOrEmpty(strPreMessage)) {
                int iAnswer = JOptionPaneMultiLine.showConfirmDialog(this, msg, "Do you want to install the update?", JOptionPane.YES_NO_OPTION, JOptionPane.QUESTION_MESSAGE);
                if (iAnswer != JOptionPane.OK_OPTION) {
                    bInstall = false;
                }
            }
            if (bInstall) {
                // The dialog closes right after the hand-off, whatever the action's later outcome.
                CCEngine.createActionDetails(component, 8, -1, getCurrentType());
                exit();
            }
        } else if (source == btnNotInstall) {
            exit();
        } else {
            // Reached by the Readme button, the only other control registered with this listener.
            showReadMe();
        }
    }

    private void showReadMe(){
        int iSelectedRow = tableXpus.getSelectedRow();
        if (iSelectedRow < 0) {
            JOptionPaneMultiLine.showMessageDialog(this, "Please selected a row in the table.", "No XPU selected", JOptionPane.ERROR_MESSAGE);
        } else {
            //map row to file name
            int iRowSelected = tableXpus.getSelectedRow();
            // Column 7 is "ReadMe File Name", the last header from getTableHeader; reordering the
            // columns there or in createTableModel breaks this lookup.
            String strFileName = (String) tableXpus.getValueAt(iRowSelected, 7);
            if (!StringUtil.isNullOrEmpty(strFileName)) {
                // Joined to the XPU directory by plain string concatenation, with no separator
                // added.
                strFileName = CCEngine.getXPUDir() + strFileName;
                File file = new File(strFileName);
                if (file.exists()) {
                    new ReadMeFileDialog(this, strFileName, file).setVisible(true);
                } else {
                    JOptionPaneMultiLine.showMessageDialog(this, "File not found - " + strFileName, "Error", JOptionPane.ERROR_MESSAGE);
                }
            } else {
                JOptionPaneMultiLine.showMessageDialog(this, "No read me file for the selected XPU", "Info", JOptionPane.INFORMATION_MESSAGE);
            }
        }
    }
    /**
     * Hides the dialog, then releases its window resources.
     */
    private void exit() {
        setVisible(false);
        dispose();
    }
    
    /**
     * Keeps "Not Set" until a type whose list has no dependencies is chosen; Install cannot be
     * pressed before then because it starts disabled.
     */
    private String m_strCurrentType = "Not Set";
    public void setCurrenType(String type){
        m_strCurrentType = type;
    }
    
    public String getCurrentType(){
        return m_strCurrentType;
    }

    public void xpuTypeSelected(){
        if (cbTypes.getSelectedIndex() != 0 ){
             String strType = (String)cbTypes.getSelectedItem();
             // Turned off first so it stays off if listing fails or dependencies are found.
             btnInstall.setEnabled(false);

            //List them
            Vector vecDependency = new Vector();
            Vector vecXpus = new Vector();

            int iGetList = component.getUnitListVector(strType, vecDependency, vecXpus);
            if (iGetList == 0){
               //check dependency
              if (vecDependency != null && vecDependency.size() > 0){
                   // The table shows vecXpus, not vecDependency. The current type is not updated
                   // and Install stays disabled.
                   setTitle("XPU depedencies");
                   //display dependency
                   tableXpus.setModel(  createTableModel(vecXpus));
                   JOptionPaneMultiLine.showMessageDialog(this, "XPU cannot proceed because of the dependencies listed in the table.", "Error", JOptionPane.ERROR_MESSAGE);
              }
              else{

                // Tokens are needed for the readme downloads below; if loading throws, the error
                // is logged and tokens stays null for those calls.
                TokensDocumentDAO tokensDocumentDAO = new TokensDocumentDAOImpl(CCEngine.getInstance().getPolicyBroker());

                String tokens = null;
                try{
                    tokens = tokensDocumentDAO.loadTokens().createTokenString(' ');
                } catch(Exception e){
                    CCEngine.error("Exception extracting token list from database.",e);
                }
                // The type is stored only on this path, so Install always acts on the last type
                // that had no dependencies.
                setCurrenType(strType);
                 tableXpus.setModel(  createTableModel(vecXpus));
                 btnInstall.setEnabled(true);
                 setTitle("XPU List");

                  //Load the readme file of each XPU in the selected type list
                  for(int i = 0; i < vecXpus.size(); i++){
                      // A failed readme download is only logged; the loop goes on and Install
                      // stays enabled.
                      XpuDefinition xpu  = (XpuDefinition)vecXpus.get(i);
                      int iGetReadMeFile =
                        CCEngine.getIssdkXPUManager().getXpuSupportFile(EntitlementsConstants.ONE_TRUST_VERSION_1_0, tokens, xpu.getReadMeFileName(), new Integer(0), false);
                      if (iGetReadMeFile != 0){
                          CCEngine.error("Failed to load readme file." + CCEngine.getIssdkLicense().getErrorMsg(iGetReadMeFile));
                      }
                  }
              }                
            }
            else
            {
                JOptionPaneMultiLine.showMessageDialog(
                    this,
                    "Failed to get XPU list." + component.getIssdkComponent().getErrorMessage(iGetList),
                    "Error",
                    JOptionPane.ERROR_MESSAGE
                );
            }

        }
            else {
               //reset display
               tableXpus.setModel(  createTableModel(new Vector()));
               // Returning to the placeholder empties the table and disables Install; the stored
               // current type is kept.
               btnInstall.setEnabled(false);
            }
    }

    /**
     * The order here must match the cell order built in createTableModel and the column index used
     * in showReadMe.
     */
    public Vector getTableHeader(){
        Vector vector = new Vector();
        vector.add("ID");
        vector.add("Product");
        vector.add("Release Date");
        vector.add("File Name");
        vector.add("Description");
        vector.add("Target");
        vector.add("Version");
        vector.add("ReadMe File Name");
        return vector;
    }

    /**
     * Builds one row of eight cells per XpuDefinition, in header order; the ID is turned into a
     * String and the other values are added as returned.
     */
    private TableModel createTableModel (Vector vecXpus){
        Vector vecData = new Vector();
        Iterator it = vecXpus.iterator();
        while (it.hasNext()){
            XpuDefinition xpu = (XpuDefinition) it.next();
            Vector vecOneRow = new Vector();
            vecOneRow.add(String.valueOf(xpu.getID()));
            vecOneRow.add(xpu.getProduct());
            vecOneRow.add(xpu.getReleaseDate());
            vecOneRow.add(xpu.getFileName());
            vecOneRow.add(xpu.getDescription());
            vecOneRow.add(xpu.getTarget());
            vecOneRow.add(xpu.getVersion());
            vecOneRow.add(xpu.getReadMeFileName());
            vecData.add(vecOneRow);
        }

        SensorControllerTableModel model = new SensorControllerTableModel(getTableHeader(), vecData);
        return model;
    }

    private void tableXpus_mousePressed(MouseEvent me){
        // A double-click opens the readme; single clicks only change the selection that showReadMe
        // reads.
        if (me.getClickCount() == 2){
            //show the readme
            showReadMe();
        }
    }
}
