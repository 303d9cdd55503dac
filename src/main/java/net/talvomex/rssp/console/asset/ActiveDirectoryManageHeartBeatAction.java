/*
 * Lets a user with the ACTIVE_DIR permission choose, in an OK/Cancel dialog, whether Active
 * Directory or the grouping tree supplies policy. On OK it sends the choice to GroupBroker as an
 * ADManageHeartBeatSetting. Enablement depends on both a SiteActionEnabler and a
 * ManagePolicyCustomizedEnabler.
 */
package net.talvomex.rssp.console.asset;

import java.awt.event.ActionEvent;

import net.talvomex.gui.StandardDialog;
import net.talvomex.rssp.console.BlockableWindowAppAction;
import net.talvomex.rssp.console.I18n;
import net.talvomex.rssp.console.TabContext;
import net.talvomex.rssp.console.WindowContext;
import net.talvomex.rssp.console.grouping.ManagePolicyCustomizedEnabler;
import net.talvomex.rssp.console.grouping.SiteActionEnabler;
import net.talvomex.rssp.entity.ADManageHeartBeatSetting;
import net.talvomex.rssp.remote.RemoteSiteException;
import net.talvomex.rssp.remote.interfaces.GroupBroker;
import net.talvomex.rssp.remote.interfaces.ServiceException;
import net.talvomex.rssp.security.PermissionUtil;

public class ActiveDirectoryManageHeartBeatAction extends BlockableWindowAppAction
{
  public ActiveDirectoryManageHeartBeatAction(WindowContext context)
  {
    super(context);
    // Both enablers are registered, so the action's availability depends on the site state and on
    // the policy-customisation check.
    addActionEnabler(new SiteActionEnabler(context));
    addActionEnabler(new ManagePolicyCustomizedEnabler(context));
  }

  protected void actionPerformed(TabContext activeTabContext, ActionEvent e)
  {
    if (activeTabContext.isPermissionGranted(PermissionUtil.ACTIVE_DIR))
    {
      try
      {
        ActiveDirectoryManageHeartBeatPanel panel = new ActiveDirectoryManageHeartBeatPanel();
        StandardDialog dialog = StandardDialog.createOkCancel(context.getMainWindow(), panel, null);
        dialog.setTitle(I18n.getInstance().getI18n("iss.menu.tools.activeDirectory.ManagePolicySubscription.Title"));
        // Cancel leaves the server untouched; only OK triggers the store.
        if (dialog.showDialog(true) == StandardDialog.OK_OPTION)
        {
          storePolicyToBeApplied(panel, activeTabContext);
        }
      }
      catch (Exception exception)
      {
        // This catches failures while the dialog is built or shown; remote errors from storing are
        // handled inside storePolicyToBeApplied.
        activeTabContext.showError(exception);
      }
    }
    else activeTabContext.showAccessDenied(PermissionUtil.ACTIVE_DIR);
  }

  private void storePolicyToBeApplied(ActiveDirectoryManageHeartBeatPanel panel, TabContext activeTabContext)
  {
    try
    {
      // Unlike the credentials action, this lookup passes no window.
      GroupBroker groupBroker = (GroupBroker) activeTabContext.getRemoteObject(GroupBroker.class);

      ADManageHeartBeatSetting adSetting = new ADManageHeartBeatSetting();
      // Every stored setting carries site ID 1, whatever tab is active.
      adSetting.setSiteID(1);
      // The panel reports 1 for Active Directory and 0 for the grouping tree.
      adSetting.setUserSelected(panel.getUserSelectedPolicy());
      groupBroker.setPolicyToBeApplied(adSetting);
    }
    catch (RemoteSiteException e)
    {
      // Remote and service failures are printed and shown to the user.
      e.printStackTrace();  // todo: handle exception
      activeTabContext.showError(e);
    }
    catch (ServiceException e)
    {
      e.printStackTrace();  // todo: handle exception
      activeTabContext.showError(e);
    }

  }
}
