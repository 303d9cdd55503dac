/*
 * Edits the stored binary data item of one type: it downloads the file, opens it in the common
 * policy editor, and if the editor reports a change, validates the file as a CML policy before
 * uploading its bytes back through the TabContext. When no file comes back, an error dialog is
 * shown whose message and title come from the keys notFoundKeyRoot + ".message" and
 * notFoundKeyRoot + ".title". An invalid edited file raises a ServiceException and is not
 * uploaded.
 */
package net.talvomex.rssp.console.repository;

import java.awt.Component;
import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.swing.JOptionPane;

import net.talvomex.gui.JOptionPaneMultiLine;
import net.talvomex.policy.CmlPolicy;
import net.talvomex.rssp.console.I18n;
import net.talvomex.rssp.console.TabContext;
import net.talvomex.rssp.entity.exceptions.BinaryDataStoreException;
import net.talvomex.rssp.entity.exceptions.FileOperationException;
import net.talvomex.rssp.i18n.LocalizedMessage;
import net.talvomex.rssp.remote.interfaces.ServiceException;
import net.talvomex.util.FileUtil;

/**
 * <p>
 * Launch an editor for a binary data item.
 * </p>
 */
public class BinaryDataTypeEditStrategy {
    
    private TabContext context;
    private int binaryDataType;
    /**
     * Prefix of the I18n keys for the not-found dialog; for example, a root of "X" reads
     * "X.message" and "X.title".
     */
    private String notFoundKeyRoot;
    
    
    public BinaryDataTypeEditStrategy(TabContext context,
            int aBinaryDataType,
            String aNotFoundKeyRoot) {
        this.context = context;
        binaryDataType = aBinaryDataType;
        notFoundKeyRoot = aNotFoundKeyRoot;
    }
    
    public void edit (Component parent) throws Exception {
        
        File file = downloadBinaryDataFile();
        
        if (file == null) {
            JOptionPaneMultiLine.showMessageDialog(
                    parent,
                    I18n.getInstance().getI18n(notFoundKeyRoot + ".message"),
                    I18n.getInstance().getI18n(notFoundKeyRoot + ".title"),
                    JOptionPane.ERROR_MESSAGE);
        } else {
                
            CommonPolicyEditorLaunchingStrategy strat = new CommonPolicyEditorLaunchingStrategy(context);
            
            // The editor's result decides whether anything is validated or uploaded; an unmodified
            // file ends the edit with no upload.
            boolean fileModified = strat.launchEditor(parent, file);
            
            if (fileModified) {
                    //post validate this file
                    CmlPolicy policy = new CmlPolicy(file);
                    // Validation runs before the upload, so an invalid edit leaves the stored
                    // content untouched by this call.
                    if (!policy.isValid()) {
                        throw new ServiceException(new LocalizedMessage("CmlDocument.Invalid.NoCommit"));
                    }
                    
                    uploadBinaryDataFile(file);
            }
        }
    }
    
    /**
     * Upload the binary data file contents.
     */
    private void uploadBinaryDataFile(File file) 
            throws FileOperationException, BinaryDataStoreException, ServiceException {
        try {
            byte[] content = FileUtil.readFile(file);
            // The whole file is read into memory and sent as the new content for binaryDataType.
            context.updateBinaryDataContents(content, binaryDataType);
        } catch (IOException e) {
            // The failing file's absolute path becomes the message argument, and the IOException
            // is kept as the cause.
            Object[] errorFormatArgs = { file.getAbsolutePath() };
            throw new FileOperationException(
                    new LocalizedMessage("FileException.ErrorWritingFile", 
                                         errorFormatArgs), 
                    e);
        }
    }
    
    /**
     * Download binary data file to a local file scratch space.
     */
    private File downloadBinaryDataFile() 
            throws BinaryDataStoreException, FileOperationException, ServiceException {
        // The download call takes a list of types; here it holds only this strategy's type.
        List fileType = Arrays.asList(new Object[] {new Integer(binaryDataType)});
        List filesOnDisk = new ArrayList(context.downloadBinaryDataFiles(fileType, false).values());
        
        if (filesOnDisk.isEmpty()) {
            return null;
        }
        
        // Only the first downloaded file is used; if more than one comes back, the rest are
        // ignored.
        return (File) filesOnDisk.get(0);
    }
}
