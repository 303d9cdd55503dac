package net.talvomex.rssp.console.repository;

import java.io.File;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.swing.JOptionPane;

import net.talvomex.command.CommandAbortedException;
import net.talvomex.command.CommandTemplate;
import net.talvomex.gui.JOptionPaneMultiLine;
import net.talvomex.rssp.console.I18n;
import net.talvomex.rssp.console.TabContext;
import net.talvomex.rssp.entity.BinaryData;
import net.talvomex.rssp.i18n.I18nCommon;

public class DownloadBinaryDataCommand extends CommandTemplate {
    protected TabContext context;

    /**
     * Downloaded binary data will be saved to the first file directory in the
     * <i>List</i> collection object mapped at this key.
     * <p>
     * In the absence of this mapping, data will be saved to the repository's
     * support files directory.
     */
    public static final String INKEY_LIST_EXPORT_DIRS = "DownloadBinaryDataCommand.List.ExportDirs";

    /**
     * The objects of type <i>BinaryData</i> to be downloaded to the
     * appconsole's file system
     */
    public static final String INKEY_LIST_BINARY_DATA = "DownloadBinaryDataCommand.List.BinaryData";
    
    /**
     * A Map of each downloaded binary data object to the file system file it
     * was downloaded to
     */
    public static final String OUTKEY_MAP_BINARY_DATA_TO_FILE = "DownloadBinaryDataCommand.Map.BinaryData.File";
    public static final String OUTKEY_LIST_FILE = "DownloadBinaryDataCommand.List.File";

    /** Remember which individual files were downloaded. */
    public static final String OUTKEY_INFO = "DownloadBinaryDataCommand.Info";

    public DownloadBinaryDataCommand(TabContext context) {
        this.context = context;
    }

    public void execute(Map session) throws Exception {
        // Indexes map to Yes, Yes to all, No, No to all; the checks below depend on this order.
        Object[] overwriteDialogOptions = new Object[4];
        overwriteDialogOptions[0] = I18nCommon.YES.getString();
        overwriteDialogOptions[1] = I18nCommon.YES_TO_ALL.getString();
        overwriteDialogOptions[2] = I18nCommon.NO.getString();
        overwriteDialogOptions[3] = I18nCommon.NO_TO_ALL.getString();

        File exportDir = getExportDirectory(session);

        if (!exportDir.exists()) {
            // Only a single directory level is created; if its parent is missing, mkdir fails and
            // the command throws.
            if (!exportDir.mkdir()) {
                throw new RuntimeException("Could not create file: " + exportDir.getAbsolutePath());
            }
        }

        Map mapBinaryDataToFile = new HashMap();

        // The list must be present; a missing key fails with a NullPointerException.
        Iterator dataIt = ((List) session.get(INKEY_LIST_BINARY_DATA)).iterator();

        boolean preferenceSet = false; 
        boolean overwrite = false;
        
        // record the paths to all files downloaded by this command
        String exportedFiles = "";

        while (dataIt.hasNext()) {
            BinaryData binaryData = (BinaryData) dataIt.next();
            File file = new File(exportDir, context.getSiteProtectorRepository().getBinaryDataFileName(
                    binaryData));

                if (file.exists()) {
                    // Once Yes to all or No to all is chosen, no further dialogs appear and the
                    // last overwrite answer is reused.
                    if (!preferenceSet) {
                        String message = MessageFormat.format(I18n.getInstance().getI18n(
                                "OverwriteDialog.message"), new Object[] { file.getName() });
                        
                        // The default button is index 2 (No), so accidentally confirming the
                        // dialog does not overwrite a file.
                        int selection = JOptionPaneMultiLine.showOptionDialog(context.getMainWindow(),
                                message, I18n.getInstance().getI18n("OverwriteDialog.title"),
                                JOptionPane.YES_NO_OPTION, JOptionPane.WARNING_MESSAGE, null,
                                overwriteDialogOptions, overwriteDialogOptions[2]);
                        
                        // Closing the dialog returns -1, which counts as No and does not set a
                        // preference.
                        overwrite = (selection == 0 || selection == 1);
                        // "Yes to all" and "No to all" keep the answer for the remaining files
                        preferenceSet = (selection == 1 || selection == 3); 

                    }

                    if (overwrite) {
                        mapBinaryDataToFile.put(binaryData, file);
                        context.downloadBinaryData(file, binaryData);
                        exportedFiles += file.getAbsolutePath() + "\n";
                    }
                } else {
                    mapBinaryDataToFile.put(binaryData, file);
                    context.downloadBinaryData(file, binaryData);
                    
                    exportedFiles += file.getAbsolutePath() + "\n";
                }
            
        }

        // When every file was skipped, or the list was empty, the command aborts so that later
        // commands do not run with no files.
        if (mapBinaryDataToFile.size() == 0) {
            throw new CommandAbortedException();
        }

        // output file information for the downloaded binary data
        session.put(OUTKEY_MAP_BINARY_DATA_TO_FILE, mapBinaryDataToFile);
        // The list follows HashMap order, not the input order.
        session.put(OUTKEY_LIST_FILE, new ArrayList(mapBinaryDataToFile.values()));

        // list the files downloaded by this command
        session.put(OUTKEY_INFO, exportedFiles);
    }

    private File getExportDirectory(Map session) {
        File exportDir = null;
        List exportDirList = (List) session.get(INKEY_LIST_EXPORT_DIRS);
        if (exportDirList != null) {
            // Only the first entry is used; an empty list throws IndexOutOfBoundsException.
            exportDir = (File) exportDirList.get(0);
        }

        // as a last resort
        if (exportDir == null) {
            exportDir = context.getSiteProtectorRepository().getSupportFilesDirectory();
        }
        return exportDir;
    }

}
