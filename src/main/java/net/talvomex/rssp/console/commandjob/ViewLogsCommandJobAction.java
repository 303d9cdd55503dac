/*
 * Fetches and shows the logs of the command job selected in a CommandJobPanel. performAction asks
 * for confirmation on remote scan jobs, disables the tab and, for scan jobs, first calls
 * getScanLog on the site's SensorControllerService. A host import job then has its single log
 * downloaded through folder sync and opened in Explorer. Any other job opens a folder sync dialog
 * over the server sync root. Local copies go under the current site repository's temp directory.
 */
package net.talvomex.rssp.console.commandjob;

import java.awt.event.ActionEvent;
import java.io.File;
import java.io.IOException;
import java.text.MessageFormat;
import java.util.Iterator;
import java.util.Map;

import javax.swing.Action;
import javax.swing.JOptionPane;
import javax.swing.JProgressBar;

import net.talvomex.gui.ActionEnabler;
import net.talvomex.gui.JOptionPaneMultiLine;
import net.talvomex.gui.StandardDialog;
import net.talvomex.rssp.ccengine.remote.SensorControllerService;
import net.talvomex.rssp.console.FolderSyncToolPanel;
import net.talvomex.rssp.console.I18n;
import net.talvomex.rssp.console.SiteProtectorRepository;
import net.talvomex.rssp.console.TabContext;
import net.talvomex.rssp.console.grouping.Site;
import net.talvomex.rssp.console.grouping.SiteMemento;
import net.talvomex.rssp.console.help.HelpStandardDialog;
import net.talvomex.rssp.constants.CommandConstants;
import net.talvomex.rssp.entity.AbstractCommand;
import net.talvomex.rssp.entity.BaseCommand;
import net.talvomex.rssp.entity.ImageManager;
import net.talvomex.rssp.remote.interfaces.CommandBroker;
import net.talvomex.rssp.remote.interfaces.ServiceException;
import net.talvomex.rssp.utils.foldersync.FolderSyncTool;
import net.talvomex.rssp.utils.foldersync.FolderSyncToolCache;
import net.talvomex.rssp.utils.foldersync.FolderSyncToolPair;
import net.talvomex.rssp.utils.foldersync.FolderSyncToolRmi;

import org.apache.log4j.Logger;

@SuppressWarnings("serial")
public class ViewLogsCommandJobAction extends CommandJobActionType 
{
    private static Logger logger = Logger.getLogger(ViewLogsCommandJobAction.class);
    /**
     * Endpoint key passed to both FolderSyncToolRmi instances created here, so the dialog and the
     * single-file download read from the same server-side root.
     */
    private static final String SERVER_SYNC_ROOT_KEY = "iss.sync.root.temp";

    public ViewLogsCommandJobAction(String name, TabContext context, CommandJobPanel aJobPanel) 
    {
        // The ViewLogsCommandJobActionEnabler built for the same panel decides, through
        // setEnabled, when this action is available.
        super(name, context, new ViewLogsCommandJobActionEnabler(aJobPanel), aJobPanel);
        putValue(SMALL_ICON, ImageManager.getInstance().getSmallIcon(ImageManager.ICON_VIEW_LOG));
    }
    
    /**
     * Only remote scan jobs get a confirmation, because performAction fetches their scan logs
     * before showing anything; every other command returns true without a dialog.
     */
    protected boolean approveWarningTakesALongTime(AbstractCommand command) 
    {
        if (isScannerJob(command)) 
        {
            String title = i18n.getI18n("ViewLogsCommandJobAction.ConfirmTakesALongTime.Title");
            String message = i18n.getI18n("ViewLogsCommandJobAction.ConfirmTakesALongTime.Message");
            // yes/no question dialog; 0 is the first (confirming) option
            int retCode = JOptionPaneMultiLine.showOptionDialog(
                    context.getMainWindow(), message, title, JOptionPane.YES_NO_OPTION,
                    JOptionPane.QUESTION_MESSAGE, null, null, null);
            // Only an explicit yes lets the action proceed, and any other result of the dialog
            // counts as a refusal.
            return retCode == JOptionPane.YES_OPTION;
        } 
        else 
        {
            return true;
        }
    }
    
    /**
     * Host import jobs take the non-interactive path that downloads and opens one log file. All
     * other jobs get a browsing dialog in which the user synchronises the server root into the
     * local temp directory.
     */
    protected void viewScanLogs(AbstractCommand command) throws Exception 
    {
        CommandBroker broker = (CommandBroker) context.getRemoteObject(CommandBroker.class);
        
        // host import job: download only its single log file
        if (command.getCommandId() == CommandConstants.HOST_IMPORT)
        {
            downloadSingleFile(getTargetDir(), SERVER_SYNC_ROOT_KEY, null, false, command, broker);
        }
        else
        {
            // No subfolder is passed to the panel, so it works on the whole server sync root.
            String subfolder = null;

            String target = getTargetDir(); 
            logger.debug("Target endpoint " + target);
            
            // The source side reads the server root through the CommandBroker, and the cache side
            // mirrors it under the local temp directory from getTargetDir.
            FolderSyncToolRmi folderSyncTool = new FolderSyncToolRmi(SERVER_SYNC_ROOT_KEY, broker);
            FolderSyncToolCache folderSyncCache = new FolderSyncToolCache(new File(target));

            FolderSyncToolPanel panel = new FolderSyncToolPanel(folderSyncTool, folderSyncCache, subfolder);
            Action helpTopicAction = new HelpStandardDialog(getClass().getName(), context, "FolderSyncToolDialog");
            StandardDialog dialog = StandardDialog.createCloseHelp(context.getMainWindow(), panel, 
                    null, helpTopicAction);
            dialog.setTitle(MessageFormat.format("{0} - [{1}]", 
                    i18n.getI18n("ViewLogsCommandJobAction.Dialog.Title"), target + File.separator + subfolder));

            dialog.showDialog(true);
        }
    }

    /**
     * Resolves the current site's SiteProtectorRepository and returns the absolute path of its
     * temp directory, which is where downloaded logs are stored.
     */
    private String getTargetDir() 
    {
        SiteMemento siteMemento = context.getCurrentSite();
        SiteProtectorRepository repository = context.getAppBusinessModel().getSiteProtectorRepository(siteMemento);
        String target = repository.getTempDirectory().getAbsolutePath();
        return target;
    }

    /**
     * Reads the component ID and action job ID from the command's action details and passes them
     * to getScanLog on the current site's SensorControllerService. A ServiceException propagates
     * to performAction, where it is shown as an error.
     */
    private void getScanLogs(AbstractCommand command) throws ServiceException 
    {
        Site site = context.getAppBusinessModel().getSite(context.getCurrentSite());
        SensorControllerService service = (SensorControllerService)
                site.getRemoteObject(SensorControllerService.class);
        Integer componentId = command.getActionDetails().getComponentID();
        Integer actionJobId = command.getActionDetails().getActionJobID();
        
        service.getScanLog(componentId, actionJobId);
    }

    @Override
    public void actionPerformed(ActionEvent e) 
    {
        // The cast requires the panel's selection to be an AbstractCommand.
        AbstractCommand command = (AbstractCommand) commandJobPanel.getSelectedCommand();
        permissionCheck(command);
    }

    @Override
    protected void performAction(BaseCommand command) 
    {
        if (approveWarningTakesALongTime((AbstractCommand)command)) 
        {
            // The tab is disabled before any remote work and re-enabled in the finally block, so
            // it comes back even when fetching or viewing fails.
            context.disableTab();
            try 
            {
                // For scan jobs getScanLog is called before the logs are viewed, so viewing comes
                // after that call.
                if (isScannerJob((AbstractCommand)command))
                {
                    getScanLogs((AbstractCommand)command);
                }
                viewScanLogs((AbstractCommand)command);
            } 
            catch (Exception exc) 
            {
                context.showError(i18n.getI18n("ViewLogsCommandJobAction.Error.Title"), exc);
            }
            finally
            {
                context.enableTab();
            }
        }
    }

    private boolean isScannerJob(AbstractCommand command) 
    {
        return command.getCommandId() == CommandConstants.REMOTE_SCAN;
    }

    @Override
    public void setEnabled(boolean enable)
    {
        // The action becomes enabled if any registered enabler returns true, not all of them. For
        // example, with enablers returning false and true the result is true. When enable is
        // false, the enablers are not consulted and the action is disabled.
        boolean result = false;
        if (enable)
        {
            for (Iterator i=actionEnablerList.iterator(); i.hasNext(); )
            {
                ActionEnabler enabler = (ActionEnabler)i.next();
                result |= enabler.shouldEnable();
            }
        }
        super.setEnabled(result);
    }

    /**
     * This method gets the job's log file. First it gets the file attributes and
     * saves them to the "to" folder, and only after that copies the file chunks
     * if it is a file. Finally the downloaded log is opened in Explorer.
     * @param folderToolFrom source of the log file
     * @param folderToolTo destination of the log file
     * @param command the job whose log is fetched
     * @throws Exception if the file attributes are missing or Explorer cannot be started
     */
    public void getFile(final FolderSyncTool folderToolFrom, final FolderSyncTool folderToolTo,
                               final AbstractCommand command) throws Exception 
    {
        // For an action details ID of 42, the tools use "<ROOT>//jobs//Job-42.log", and the local
        // file is the temp directory followed by "//jobs//Job-42.log".
        final String path = "//jobs//Job-" + command.getActionDetailsId() + ".log";
        final String strPathRelative = "<ROOT>" + path;

        Map mapAttributes = folderToolFrom.getFileAttributes(strPathRelative);
        // Missing attributes end the download with a message-less Exception, which performAction
        // reports through showError.
        if (mapAttributes == null)
        {
            throw new Exception();
        }
        // Attributes are written to the destination before any chunk is copied, and chunks are
        // copied only when "file.isFile" is Boolean.TRUE.
        folderToolTo.putFileAttributes(strPathRelative, mapAttributes);

        final Object isFile = mapAttributes.get("file.isFile");
        if (Boolean.TRUE.equals(isFile))
        {
            // The loop repeats while putFileChunk reports at least 102400. For a 250000-byte file
            // the lengths run 102400, 102400 and 45200, and the loop stops after the third chunk.
            long lengthChunk;
            // a chunk shorter than the full chunk size is the last one
            do
            {
                final byte[] chunk = folderToolFrom.getFileChunk();
                lengthChunk = folderToolTo.putFileChunk(chunk);
            }
            while (lengthChunk >= 102400L);
        }
        
        try
        {
            File file = new File(getTargetDir() + path);
            // Starts the Windows Explorer command on the downloaded file's absolute path; an
            // IOException from the launch is rethrown to the caller.
            Runtime.getRuntime().exec("explorer \"" + file.getAbsolutePath() + "\"");
        }
        catch (IOException e1)
        {
            I18n.getInstance().getI18n("FolderSyncToolPanel.Action.Invoke.Err");

            throw e1;
        }
    }
    
    /**
     * Lists the source folder (with or without CRCs as requested) and derives the local listing
     * against it. syncFolders then runs with those listings, and getFile finally fetches and opens
     * this job's own log. viewScanLogs calls this without CRCs and without a subfolder.
     */
    private void downloadSingleFile(final String targetDir, final String endpointKey, final String subFolder, 
            final boolean getCrc, final AbstractCommand command, final CommandBroker broker) 
            throws Exception
    {
        FolderSyncToolCache targetTool = new FolderSyncToolCache(new File(targetDir));
        FolderSyncToolRmi sourceTool = new FolderSyncToolRmi(endpointKey, broker);

        Map sourceInfo = sourceTool.getFolderInfo(getCrc, subFolder);
        Map targetInfo = targetTool.getFolderInfo(sourceInfo, getCrc);

        FolderSyncToolPair tool = new FolderSyncToolPair(sourceTool, targetTool);
        JProgressBar progressBar = new JProgressBar(0, 100);
        tool.syncFolders(progressBar, sourceInfo, targetInfo, false, false, false);
        getFile(sourceTool, targetTool, command);
    }    
    
}
