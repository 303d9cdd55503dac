/*
 * Lets a user holding the global-response permission edit the global response file in an external
 * editor, and uploads it if it changed. actionPerformed fetches the matching binary data from the
 * CommandBroker, requires exactly one entry, downloads it to a local file and passes control to
 * launchEditorAndSave. That method runs edit inside a foxtrot Worker task, and edit starts the
 * configured editor and reports whether the file's modification time changed. Only on a change
 * does save read the file back and create or update the record on the server.
 */
package net.talvomex.rssp.console;

import foxtrot.Task;
import foxtrot.Worker;

import java.awt.event.ActionEvent;
import java.io.File;
import java.io.IOException;
import java.text.MessageFormat;
import java.util.Date;
import java.util.List;

import javax.swing.JOptionPane;

import net.talvomex.gui.JOptionPaneMultiLine;
import net.talvomex.rssp.console.grouping.SiteActionEnabler;
import net.talvomex.rssp.constants.BinaryDataConstants;
import net.talvomex.rssp.entity.BinaryData;
import net.talvomex.rssp.remote.interfaces.CommandBroker;
import net.talvomex.rssp.remote.interfaces.ServiceException;
import net.talvomex.rssp.security.PermissionUtil;
import net.talvomex.rssp.utils.WindowsCommand;
import net.talvomex.util.FileUtil;

import org.apache.log4j.Logger;

public class EditGlobalResponseAction
    extends BlockableWindowAppAction
{
    private static Logger log = Logger.getLogger(EditGlobalResponseAction.class);
    
    public EditGlobalResponseAction(WindowContext context)
    {
        super(I18n.getInstance().getI18n("iss.menu.tools.editGlobalResponse"), context);
        addActionEnabler(new SiteActionEnabler(context, true));
    }
    
    protected void actionPerformed(final TabContext activeTabContext, ActionEvent e)
    {
        if (activeTabContext.isPermissionGranted(PermissionUtil.MANAGE_GLOBAL_RESPONSE)) {
            try {
                CommandBroker commandBroker = (CommandBroker)activeTabContext.getRemoteObject(CommandBroker.class);
                // binary data type 4 holds the global response
                List binaryData = commandBroker.getBinaryDataByType(new Integer(BinaryDataConstants.GLOBAL_RESPONSE_FILE), new Date(0), Boolean.FALSE);
                // Zero entries, several entries or a null list all lead to the not-found dialog;
                // only a single match is downloaded and edited.
                if (binaryData != null && binaryData.size() == 1) {
                    BinaryData globalResponse = (BinaryData)binaryData.get(0);
                    
                    File globalResponseFile = activeTabContext.createFileFor(globalResponse);
                    activeTabContext.downloadBinaryData(globalResponseFile, globalResponse);
                    
                    launchEditorAndSave(activeTabContext, globalResponseFile, globalResponse);
                } else {
                    showNotFoundMessage();
                }
            } catch (Exception ex) {
                // Remote lookup and download failures are shown in an error dialog instead of
                // propagating to the caller.
                activeTabContext.showError(ex);
            }
        } else {
            activeTabContext.showAccessDenied(PermissionUtil.MANAGE_GLOBAL_RESPONSE);
        }
    }

    private void launchEditorAndSave(final TabContext activeTabContext, final File globalResponseFile, final BinaryData globalResponse)
    {
        try {
            // Worker.post runs the task and hands its result back here, so shouldSave is the
            // Boolean produced by edit; exceptions from the task or from save reach showError.
            Boolean shouldSave = (Boolean)Worker.post(new Task() {
                public Object run() throws Exception
                {
                    return new Boolean(edit(activeTabContext, globalResponseFile));
                }
            });
            
            if (shouldSave) {
                save(activeTabContext, globalResponse, globalResponseFile);
            }
        } catch (Exception e) {
            activeTabContext.showError(e);
        }
    }
    
    private boolean edit(TabContext activeTabContext, File globalResponseFile)
    {
        String editorPath = activeTabContext.getConfig("/iss/console/repository/editor/GlobalResponse/@editor");
        
        // If the configuration value is missing or the editor path does not exist on disk, a
        // dialog naming the path is shown ("null" when unset). The method then reports no change,
        // so nothing is saved.
        if (editorPath == null || !new File(editorPath).exists()) {
            String message = I18n.getInstance().getI18n("RepositoryItem.LaunchEditorFailedFormat");
            message = MessageFormat.format(message, new Object[] { editorPath });
            String title = I18n.getInstance().getI18n("RepositoryItem.LaunchEditorFailed");
            JOptionPaneMultiLine.showMessageDialog(context.getMainWindow(), message, title, JOptionPane.ERROR_MESSAGE);
            return false;
        }
        
        if (globalResponseFile == null) {
            showNotFoundMessage();
            return false;
        }
        
        // Editor and file paths are quoted so that spaces survive, e.g. "C:\Tools\ed.exe" -g
        // "C:\Temp\resp.dat".
        String editorCmdLine = "\"" + editorPath + "\" -g \"" + globalResponseFile.getAbsolutePath() + "\"";
        log.debug(editorCmdLine);
        
        // The modification time is read before the editor command and compared after it returns;
        // an unchanged timestamp means the file is not uploaded.
        long lastModifiedDate = globalResponseFile.lastModified();
        
        new WindowsCommand(editorCmdLine, -1L);

        if (lastModifiedDate == globalResponseFile.lastModified()) {
            return false;
        } else {
            return true;
        }
    }
    
    private void save(TabContext activeTabContext, BinaryData binaryData, File globalResponseFile)
        throws IOException, ServiceException
    {
        // The record's content is replaced with the file's bytes. A record still carrying UNSET_ID
        // is created on the server, and any other record is updated in place.
        binaryData.setContent(FileUtil.readFile(globalResponseFile));
        
        CommandBroker commandBroker = (CommandBroker)activeTabContext.getRemoteObject(CommandBroker.class);
        if (binaryData.getBinaryDataId() == BinaryData.UNSET_ID) {
            commandBroker.createBinaryData(binaryData);
        } else {
            commandBroker.updateBinaryData(binaryData);
        }
    }
    
    private void showNotFoundMessage()
    {
        JOptionPaneMultiLine.showMessageDialog(context.getMainWindow(),
                I18n.getInstance().getI18n("EditGlobalResponseAction.GlobalResponseNotFound.message"),
                I18n.getInstance().getI18n("EditGlobalResponseAction.GlobalResponseNotFound.title"), JOptionPane.ERROR_MESSAGE);
    }
}
