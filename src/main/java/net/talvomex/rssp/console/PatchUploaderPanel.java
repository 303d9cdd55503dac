/*
 * Swing panel that lets the user pick a zip patch and upload it, with a progress bar. Browse fills
 * the path field from a file chooser. Upload reads the field at click time, hands the file, the
 * shared TabContext and the progress bar to a PatchUploader, and runs it on a new thread. The
 * result returns to the event dispatch thread, where a failure is mapped to one of three localized
 * error dialogs and the upload button is enabled again.
 */
package net.talvomex.rssp.console;

import com.jgoodies.forms.factories.FormFactory;
import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.ColumnSpec;
import com.jgoodies.forms.layout.FormLayout;
import com.jgoodies.forms.layout.RowSpec;
import com.jgoodies.forms.layout.Sizes;

import java.awt.Color;
import java.awt.event.ActionEvent;
import java.io.File;
import java.io.IOException;

import javax.swing.AbstractAction;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JFileChooser;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;
import javax.swing.border.EmptyBorder;

import net.talvomex.gui.FileExtensionFilter;
import net.talvomex.gui.JHTMLLabel;
import net.talvomex.gui.JOptionPaneMultiLine;
import net.talvomex.rssp.remote.interfaces.ServiceException;
import net.talvomex.rssp.security.PermissionSecurityException;
import net.talvomex.rssp.utils.foldersync.PatchUploader;

import org.apache.log4j.Logger;

/**
 * Built entirely in the constructor; both button actions close over the fields assigned in
 * initComponents.
 */
public class PatchUploaderPanel extends JPanel {
    private TabContext context;    
    private JHTMLLabel descriptionText;
    private JTextField pathTextField;
    private JButton browseButton;    
    private JButton uploadButton;
    private JProgressBar progressBar;        
    /**
     * Owner component for the error dialogs, so they are positioned relative to it rather than to
     * this panel.
     */
    private JComponent parent;    

    /**
     * System property key whose value is the file chooser's starting directory.
     */
    protected static final String USER_HOME = "user.home";    

    public PatchUploaderPanel(TabContext context, JComponent parent) {
        this.context = context;
        this.parent = parent;
        initComponents();        
    }

    private void initComponents() {
        descriptionText = new JHTMLLabel();
        pathTextField = new JTextField();
        browseButton = new JButton();              
        uploadButton = new JButton();
        CellConstraints cc = new CellConstraints();
        
        setBorder(new EmptyBorder(5, 5, 5, 5));
        // The five columns are a growing field column, a gap, Browse, a gap and Upload. The rows
        // are the description, a 5 dlu gap, the field and buttons, a line gap and the progress
        // bar.
        setLayout(new FormLayout(
            new ColumnSpec[] {
                new ColumnSpec("max(min;50dlu):grow(0.8)"),
                FormFactory.LABEL_COMPONENT_GAP_COLSPEC,
                FormFactory.BUTTON_COLSPEC,
                FormFactory.RELATED_GAP_COLSPEC,
                FormFactory.BUTTON_COLSPEC
            },
            new RowSpec[] {
                FormFactory.DEFAULT_ROWSPEC,
                new RowSpec(Sizes.DLUY5),
                FormFactory.DEFAULT_ROWSPEC,
                FormFactory.LINE_GAP_ROWSPEC,
                FormFactory.DEFAULT_ROWSPEC
            }));
        
        descriptionText.setText(I18n.getInstance().getI18n("PatchUploaderPanel.DescriptionText"));       
        add(descriptionText, cc.xywh(1, 1, 5, 1));

        pathTextField.setBackground(Color.white);
        add(pathTextField, cc.xy(1, 3, CellConstraints.FILL, CellConstraints.DEFAULT));
        
        // Choosing a file only overwrites the path field. A cancelled chooser returns null and
        // leaves the field unchanged.
        browseButton.setAction(new AbstractAction() {
            public void actionPerformed(ActionEvent e) {
                File file = getChooserFile();
                if(file != null) {
                    pathTextField.setText(file.getAbsolutePath());
                }
            }
        });
                
        browseButton.setText(I18n.getInstance().getI18n("PatchUploaderPanel.BrowseButton"));
        browseButton.setToolTipText(I18n.getInstance().getI18n("PatchUploaderPanel.BrowseButton.toolTipText"));        
        add(browseButton, cc.xy(3, 3, CellConstraints.CENTER, CellConstraints.DEFAULT));
                
        uploadButton.setAction(new AbstractAction() {            
            public void actionPerformed(ActionEvent e) {                                
                // The bar becomes visible on the first upload, and nothing in this class hides it
                // again.
                progressBar.setVisible(true);                
                // The path is taken exactly as typed or chosen. It is not checked here, so any
                // problem surfaces as an exception from uploadPatch.
                File file = new File(pathTextField.getText());
                // The progress bar is passed to the uploader, which receives it as the component
                // to report progress to.
                final PatchUploader uploader = new PatchUploader(context, "PatchUploaderPanel.UploadingPatch", file, progressBar);                
                        
                // The upload runs on a worker thread so the UI keeps repainting; the button is
                // disabled here and re-enabled on the event dispatch thread when the upload ends.
                uploadButton.setEnabled(false);
                new Thread(new Runnable() {
                    public void run() {
                        Exception failure = null;
                        try {
                            // Any Exception is caught rather than left to end the thread, so the
                            // button is always re-enabled afterwards.
                            uploader.uploadPatch();                             
                        } catch(Exception ee) {
                            failure = ee;
                        }
                        // Copied into a final local because the anonymous Runnable below can only
                        // capture final locals.
                        final Exception result = failure;
                        // Dialogs and button state are touched only on the event dispatch thread,
                        // never from the worker thread.
                        SwingUtilities.invokeLater(new Runnable() {
                            public void run() {
                                try {
                                    if(result != null) {
                                        handleException(result);
                                    }
                                } finally {
                                    uploadButton.setEnabled(true);
                                }
                            }
                        });
                    }
                }).start();
            }
        });
        uploadButton.setText(I18n.getInstance().getI18n("PatchUploaderPanel.UploadButton.text"));
        uploadButton.setToolTipText(I18n.getInstance().getI18n("PatchUploaderPanel.UploadButton.toolTipText"));
        add(uploadButton, cc.xy(5, 3, CellConstraints.CENTER, CellConstraints.DEFAULT));
                        
        // The bar is created after the upload action is defined. This works because the action
        // only reads the field when it is clicked, by which time construction has finished.
        progressBar = new JProgressBar();
        progressBar.setVisible(false);
        add(progressBar, cc.xywh(1, 5, 5, 1));        
    }

    private void handleException(Exception e) {        
        // A failure resets the bar to zero but keeps it visible.
        progressBar.setValue(0);
        // An IOException is reported as an invalid patch file. Other failures go to the branches
        // below in order, with the generic error dialog as the fallback.
        if(e instanceof IOException) {                     
            JOptionPaneMultiLine.showMessageDialog(parent, 
                    I18n.getInstance().getI18n("PatchUploaderPanel.InvalidPatchFile"), 
                    I18n.getInstance().getI18n("PatchUploaderPanel.InvalidPatchFile.title"), 
                    JOptionPane.ERROR_MESSAGE, null);
        } else if((e instanceof PermissionSecurityException) || 
                (e instanceof ServiceException && (((ServiceException)e).getNestedException() instanceof PermissionSecurityException))) {
            // Reached for a permission failure thrown directly or wrapped in a ServiceException.
            // Only one level of nesting is examined.
            JOptionPaneMultiLine.showMessageDialog(parent, 
                    I18n.getInstance().getI18n("PatchUploaderPanel.InvalidPermission"), 
                    I18n.getInstance().getI18n("PatchUploaderPanel.InvalidPermission.title"), 
                    JOptionPane.ERROR_MESSAGE, null);
        } else {
            JOptionPaneMultiLine.showMessageDialog(parent, 
                    I18n.getInstance().getI18n("PatchUploaderPanel.UnknownError"), 
                    I18n.getInstance().getI18n("PatchUploaderPanel.UnknownError.title"), 
                    JOptionPane.ERROR_MESSAGE, null);
        }
        // Only the message is logged, without the stack trace, and under the PatchUploader logger
        // name rather than this panel's.
        Logger.getLogger(PatchUploader.class.getName()).error(e.getMessage());
    }    

    private File getChooserFile() {
        JFileChooser fileChooser = new JFileChooser(System.getProperty(USER_HOME));        
        fileChooser.setDialogTitle("PatchUploaderPanel.FileChooserTitle");
        fileChooser.setDialogType(JFileChooser.OPEN_DIALOG);
        fileChooser.setMultiSelectionEnabled(false);
        // With the accept-all filter removed and only the zip filter set, the chooser lists only
        // zip files and directories.
        fileChooser.setAcceptAllFileFilterUsed(false);
        fileChooser.setFileFilter(new FileExtensionFilter(I18n.getInstance().getI18n("PatchUploaderPanel.PatchFileDesc"), "zip"));
        int retVal = fileChooser.showOpenDialog(this);
        // Only an explicit cancel returns null. Any other result, including an error, returns
        // getSelectedFile(), so the caller still checks for null.
        if (retVal == JFileChooser.CANCEL_OPTION) {
            return null;
        } else {
            return fileChooser.getSelectedFile();
        }
    }
}
