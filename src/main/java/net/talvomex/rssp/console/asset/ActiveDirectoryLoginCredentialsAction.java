/*
 * Lets a user edit the Active Directory connection settings, once the tab grants the ACTIVE_DIR
 * permission. It loads the current settings from the GroupBroker remote service and shows them in
 * an ActiveDirectoryLoginCredentialsPanel inside a document-modal OK/Cancel/Help dialog. On OK it
 * sends the edited settings back through GroupBroker, but only when the panel reports a change. It
 * then fires an "OK" event to an optional listener. The last settings saved without error are kept
 * for getADConfigSetting.
 */
package net.talvomex.rssp.console.asset;

import java.awt.Dialog;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.Action;

import net.talvomex.gui.BlockableWindow;
import net.talvomex.gui.StandardDialog;
import net.talvomex.rssp.console.BlockableWindowAppAction;
import net.talvomex.rssp.console.I18n;
import net.talvomex.rssp.console.TabContext;
import net.talvomex.rssp.console.WindowContext;
import net.talvomex.rssp.console.grouping.SiteActionEnabler;
import net.talvomex.rssp.entity.ADConfigSetting;
import net.talvomex.rssp.i18n.I18nCommon;
import net.talvomex.rssp.remote.interfaces.GroupBroker;
import net.talvomex.rssp.security.PermissionUtil;

/**
 * The Action to edit the Active Directory login credentials
 */
public class ActiveDirectoryLoginCredentialsAction extends BlockableWindowAppAction
{
  /**
   * ADConfigSetting Object containing all the settings
   *
   */

  private ADConfigSetting adConfigSetting;

  /**
   * ActionListener to post an actionevent that is processed by the caller
   *
   */
  private ActionListener listener;

  /**
   * Constructor
   *
   * @param context
   */
  public ActiveDirectoryLoginCredentialsAction(WindowContext context)
  {
    super(I18nCommon.IMPORT_ELLIPSES.getString(), context);
    // Whether the action is enabled is decided by a SiteActionEnabler registered here, not by
    // actionPerformed.
    this.addActionEnabler(new SiteActionEnabler(context, true));
  }

  /**
   * The listener given here is told only about dialogs closed with OK, never about cancelled ones.
   */
  public ActiveDirectoryLoginCredentialsAction(WindowContext context, ActionListener listener)
  {
    this(context);
    this.listener = listener;
  }


  /**
   * Handle this action from the main window.
   */
  protected void actionPerformed(TabContext activeTabContext, ActionEvent e)
  {
    // Without the permission, nothing is fetched or shown; the user gets the access-denied notice
    // in the else branch instead.
    if (activeTabContext.isPermissionGranted(PermissionUtil.ACTIVE_DIR))
    {
      try
      {
        GroupBroker groupBroker = (GroupBroker) activeTabContext.getRemoteObject(GroupBroker.class, (BlockableWindow)
            context.getMainWindow());

        // These server values prefill the panel and also become the panel's baseline for detecting
        // changes on OK.
        ADConfigSetting adConfigSettings = groupBroker.getADInterfaceConfigSettings("", "".toCharArray());
        ActiveDirectoryLoginCredentialsPanel panel = new ActiveDirectoryLoginCredentialsPanel(activeTabContext, adConfigSettings);
        ActiveDirectoryInputVerifier verifier = new ActiveDirectoryInputVerifier();
        Action helpAction = context.getHelpAction(this.getClass(), "ActiveDirectoryLoginCredentialsDialog");
        StandardDialog dialog = StandardDialog.createOkCancelHelp(context.getMainWindow(), panel, verifier, helpAction);
        dialog.setTitle(I18n.getInstance().getI18n("ActiveDirectoryLoginCredentialsAction.Title"));
        dialog.setModalityType(java.awt.Dialog.ModalityType.DOCUMENT_MODAL);
        // The panel needs its parent before getADConfigSetting runs in saveCredentials, because
        // its remote credential test looks up GroupBroker with that window.
        panel.setParent(dialog);
        // Focus is chosen after the fields are filled, so it lands on the first empty field.
        setFocus(panel);
        if (dialog.showDialog(true) == StandardDialog.OK_OPTION)
        {
          saveCredentials(panel, activeTabContext);
          if (listener != null)
          {
            // This fires after every OK, even if nothing changed or the save failed, because
            // saveCredentials reports its own errors and does not rethrow.
            listener.actionPerformed(new ActionEvent(this, 1, "OK"));
          }
        }
        // The dialog is disposed after both OK and Cancel; an exception thrown earlier skips this
        // and goes straight to showError.
        if (dialog != null)
          dialog.dispose();
      }
      catch (Exception exc)
      {
        // Failures in the broker lookup, the settings fetch or the dialog setup all end here as a
        // generic error display.
        activeTabContext.showError(exc);
      }
    }
    else
    {
      activeTabContext.showAccessDenied(PermissionUtil.ACTIVE_DIR);
    }
  }

  /**
   * Focus goes to the first empty field in the order server, user, password. For example, with a
   * server filled in and the user empty, the user field gets focus; with both filled, the password
   * field does.
   */
  private void setFocus(ActiveDirectoryLoginCredentialsPanel panel)
  {
    if (panel.serverField.getText().length() == 0)
    {
      panel.serverField.requestFocus();
    }
    else if (panel.userField.getText().length() == 0)
    {
      panel.userField.requestFocus();
    }
    else
    {
      panel.passwordField.requestFocus();
    }
  }

  /**
   * Save the credentials
   */
  private void saveCredentials(ActiveDirectoryLoginCredentialsPanel dialog, TabContext activeTabContext)
  {
    // Building the setting also runs the panel's remote credential test, so a server call can
    // happen even when nothing changed.
    ADConfigSetting newSetting = dialog.getADConfigSetting();
    // Unchanged settings are not written back, and the cached adConfigSetting stays as it was.
    if (dialog.haveCredentialsChanged())
    {
      try
      {
        GroupBroker groupBroker = (GroupBroker) activeTabContext.getRemoteObject(GroupBroker.class, (BlockableWindow)
            context.getMainWindow());
        groupBroker.setADInterfaceConfigSettings(newSetting);
        // The cache is updated only after the remote write returns normally.
        adConfigSetting = newSetting;
      }
      catch (Exception e)
      {
        // Save errors are shown with their own message and swallowed, so the caller's listener
        // still fires.
        activeTabContext.showError(I18n.getInstance().getI18n("ActiveDirectoryLoginCredentialsAction.errorSavingADCredentials"), e);
      }
    }
  }

  /**
   * Getter method for the AD config settings
   *
   */
  public ADConfigSetting getADConfigSetting()
  {
    // Returns null until a save through this action has succeeded.
    return adConfigSetting;
  }

}
