/*
 * Opens a dialog that synchronizes a server-side folder, named by the log root key and read
 * through the command broker, into a Temp/Log folder under the current site's console repository.
 * The static download method builds the dialog first because the broker lookup takes that dialog.
 * It then resolves and creates the local target folder and wires the remote source and the local
 * cache into a sync panel, with zip support when asked. The two directory helpers share the same
 * steps: append a relative path to the repository base dir, then create that folder when missing
 * or throw.
 */
package net.talvomex.rssp.console.command;

import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;
import java.io.File;
import java.text.MessageFormat;

import javax.swing.Action;
import javax.swing.JPanel;
import javax.swing.KeyStroke;

import net.talvomex.gui.StandardDialog;
import net.talvomex.rssp.console.BlockableWindowAppAction;
import net.talvomex.rssp.console.FolderSyncToolPanel;
import net.talvomex.rssp.console.FolderSyncToolPanelWithZip;
import net.talvomex.rssp.console.I18n;
import net.talvomex.rssp.console.SiteProtectorRepository;
import net.talvomex.rssp.console.TabContext;
import net.talvomex.rssp.console.WindowContext;
import net.talvomex.rssp.console.grouping.SiteActionEnabler;
import net.talvomex.rssp.remote.interfaces.CommandBroker;
import net.talvomex.rssp.utils.foldersync.FolderSyncToolCache;
import net.talvomex.rssp.utils.foldersync.FolderSyncToolRmi;

/**
 * Downloads the server log files into the Temp\Log folder of the
 * current site's console repository.
 */
public class DownloadServerFilesAction extends BlockableWindowAppAction
{
    /**
     * Relative to the site's repository base dir; File.separator gives Temp\Log on Windows and
     * Temp/Log on other systems.
     */
    public final static String LOG_DEST_DIR = "Temp" + File.separator + "Log";
    public final static String CONFIG_DEST_DIR = "Temp" + File.separator + "Config";
    /**
     * Key of the server-side root folder that download passes to the remote folder source.
     */
    public static String LOGFILE_ROOT_KEY = "iss.sync.root.temp";
    public static String CONFIG_ROOT_KEY = "iss.config.dir";

    /**
     * Constructor
     *
     * @param context
     */
    public DownloadServerFilesAction(WindowContext context)
    {
        super(context);

        addActionEnabler(new SiteActionEnabler(context, true));

    }

    /**
     * To download the server files
     * @param activeTabContext
     * @param zipAction
     */
    static public void download(TabContext activeTabContext, boolean zipAction) {
           // The source root is the log key whichever panel zipAction selects.
           String tmpRootServerKey = LOGFILE_ROOT_KEY;
           try
           {
               Action helpTopicAction = activeTabContext.getHelpAction(DownloadServerFilesAction.class, "DownLoadServerLogAction");

               JPanel holder = new JPanel();
               StandardDialog dialog = StandardDialog.createCloseHelp(activeTabContext.getMainWindow(), holder, null, helpTopicAction);
               // Fetched only after the dialog exists because the dialog is passed to the lookup;
               // the same broker feeds the remote folder source and the panel's log broker.
               CommandBroker broker = (CommandBroker)activeTabContext.getRemoteObject(CommandBroker.class, dialog);

               // Creates Temp/Log if it is absent; a failed creation throws RuntimeException,
               // which the catch below shows as an error, and the dialog is never shown.
               File targetDir = getDefaultServerLogFileDestDir(activeTabContext);

               FolderSyncToolCache folderTarget = new FolderSyncToolCache(targetDir);
               FolderSyncToolRmi folderSource = new FolderSyncToolRmi(tmpRootServerKey, broker);
               FolderSyncToolPanel panel = null;

               // zipAction only picks the panel class; actionPerformed in this class always passes
               // true.
               if(zipAction) {
                   panel = new FolderSyncToolPanelWithZip(folderSource, folderTarget, null, activeTabContext);
               }
               else {
                   panel = new FolderSyncToolPanel(folderSource, folderTarget, null);
               }

              panel.setLogBroker(broker);
              dialog.setDialogDisplay(panel);

              // Bind F1 to the help action on the dialog
              dialog.addDialogAction(KeyStroke.getKeyStroke(KeyEvent.VK_F1, 0), "help", helpTopicAction);

              // The title is the localized action name plus the parent of the target folder, e.g.
              // base\Temp when the target is base\Temp\Log.
              dialog.setTitle(MessageFormat.format(
                           "{0} - [{1}]",
                           new Object[] {
                               I18n.getInstance().getI18n("SyncServerFolderAction.NAME"),
                               targetDir.getParentFile().getPath()
                           }));

              dialog.showDialog(true);

          }
          catch(Exception e)
          {
              // although this shouldn't fail (but it could) report any error messages.
              activeTabContext.showError(e.getMessage(), e);
          }
    }

    /* Get the Default path for Temp\Config folder **/
    static public File getDefaultServerConfigFileDestDir(TabContext activeTabContext)
    {
        // Builds <repository base>/Temp/Config for the current site; exists() short-circuits, so
        // mkdirs runs only when the folder is missing, and a false result throws instead of
        // returning a folder that does not exist.
        String target =  SiteProtectorRepository.getConsoleRepositoryBaseDir(activeTabContext.getAppContext(), activeTabContext.getCurrentSite().getSite());
        target += File.separator + CONFIG_DEST_DIR;
        File targetDir = new File(target);

        if (!targetDir.exists() && !targetDir.mkdirs())
        {
          throw new RuntimeException("Could not create target directory for file downloading, target: " + target);
        }

        return targetDir;
     }

     /* Get the Default path for Temp\Log folder **/
    static public File getDefaultServerLogFileDestDir(TabContext activeTabContext)
    {
        // Same steps as the config helper but ends in Temp/Log; download uses this one as its sync
        // target.
        String target =  SiteProtectorRepository.getConsoleRepositoryBaseDir(activeTabContext.getAppContext(), activeTabContext.getCurrentSite().getSite());
        target += File.separator + LOG_DEST_DIR;
        File targetDir = new File(target);

        if (!targetDir.exists() && !targetDir.mkdirs())
        {
          throw new RuntimeException("Could not create target directory for file downloading, target: " + target);
        }

        return targetDir;
     }

    protected void actionPerformed(TabContext activeTabContext, ActionEvent ae)
    {
        // Always opens the zip-capable panel.
        download(activeTabContext, true);
    }
}
