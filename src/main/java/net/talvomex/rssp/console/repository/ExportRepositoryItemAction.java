/*
 * Exports the selected repository items to local files, provided the user holds Policy Write
 * permission on every one of them. The constructor enables the action only while table rows are
 * selected. actionPerformed checks each item's ACL, together with the global ACL, for the current
 * site's user and stops at the first denial. Any exception counts as a denial and is shown as an
 * error. When allowed, it runs a command chain: a transfer prompt with an overwrite dialog, a
 * rekey of the chosen items, the download itself and a success message.
 */
package net.talvomex.rssp.console.repository;

import java.awt.event.ActionEvent;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import javax.swing.JOptionPane;

import net.talvomex.command.Command;
import net.talvomex.command.CommandTemplate;
import net.talvomex.command.CopyValuesKeyCommand;
import net.talvomex.gui.ActionEnabler;
import net.talvomex.gui.JOptionPaneMultiLine;
import net.talvomex.rssp.console.BlockableTabAppAction;
import net.talvomex.rssp.console.I18n;
import net.talvomex.rssp.console.TabContext;
import net.talvomex.rssp.entity.ImageManager;
import net.talvomex.rssp.entity.RepositoryItem;
import net.talvomex.rssp.security.acl.AclPermission;
import net.talvomex.rssp.security.acl.AclUtil;
import net.talvomex.rssp.security.acl.ObjectAclBroker;
import net.talvomex.rssp.security.acl.RemoteAclBroker;

public class ExportRepositoryItemAction extends BlockableTabAppAction
{
  private RepositoryItemTable table;

  public ExportRepositoryItemAction(String name, TabContext context, RepositoryItemTable table)
  {
    super(name, ImageManager.getInstance().getSmallIcon(ImageManager.ICON_EXPORT), context);
    this.table = table;
    addActionEnabler(
      new ActionEnabler()
      {
        public boolean shouldEnable()
        {
          return table.getSelectedRowCount() > 0;
        }
      }
    );
  }

  public void actionPerformed(ActionEvent e)
  {
    List commandList = new ArrayList();
    RepositoryItemInputStrategy inputStrategy =
      new RepositoryItemInputStrategy(table.getSelectedRepositoryItems());
    // Permission check
    RepositoryController repositoryController = table.getStrategy().getController(context);
    boolean allowed = false;
    // The same Policy Write permission is required for every item, and it is the permission that
    // showAccessDenied reports.
    AclPermission permission = new AclPermission("Policy", "Write");

    try {
        List list = table.getSelectedRepositoryItems();
        // An empty selection never enters the loop, so allowed stays false and access denied is
        // shown.
        for (int i=0; i<list.size(); ++i) {
          ObjectAclBroker aclBroker = repositoryController.getAcl(((RepositoryItem) list.get(i)).getAclId());
        
		  RemoteAclBroker globalAclBroker = repositoryController.getGlobalAcl();
	      allowed = AclUtil.checkPermission (
		    aclBroker.checkout(),
		    context.getAppBusinessModel().getUser(context.getCurrentSite()),	
		    permission, 
		    globalAclBroker.checkout());
	      // every selected item must be allowed
	      if (!allowed) {
	        break;
	      }
		}
    }
    catch (Exception ex) {
	    allowed = false;
	    // After this error dialog, the else branch below also shows access denied.
	    context.showError("Error", ex);
    }

    if (allowed) {	
		FileItemOutputStrategy outputStrategy =
		new FileItemOutputStrategy(table, context);
		OverwriteDialog overwriteDialog =
		new OverwriteFileDialogImpl(table);

		Command command = new TransferRepositoryItemPromptCommand(
			inputStrategy, outputStrategy, overwriteDialog);
		commandList.add(command);

		// Rekeys the items chosen in the transfer prompt so that DownloadRepositoryItemCommand
		// reads them.
		commandList.add(new CopyValuesKeyCommand(
				"TransferRepositoryItemPromptCommand.TransferItems",
				"DownloadRepositoryItemCommand.DownloadFiles"));
		commandList.add(new DownloadRepositoryItemCommand(context));
		String successTitle = I18n.getInstance().getI18n("RepositoryDialog.handleExport.Success.Title");
		String successMessage = I18n.getInstance().getI18n("RepositoryDialog.handleExport.Success.Message");
		commandList.add(createDisplaySuccessToUserCommand(successTitle, successMessage));
		RepositoryItemCommandHelper.execute(table, commandList, context); 
	}
    else {
	    context.showAccessDenied(permission);
    }	
  }
  
  protected Command createDisplaySuccessToUserCommand(String title, String message)
  {
    Command successCommand = new CommandTemplate()
    {
      // The success dialog is Swing UI, so this command asks to run on the AWT thread.
      protected boolean requiresAwtThread() { return true; }
      protected void execute(Map values) throws Exception
      {
        JOptionPaneMultiLine.showMessageDialog(table,
						message,
						title,
						JOptionPane.INFORMATION_MESSAGE);
      }
    };
    return successCommand;
  }
}
