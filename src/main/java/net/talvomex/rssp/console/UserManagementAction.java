/*
 * Opens the user-management dialog from a menu action and saves user-group edits made in it. The
 * action is enabled only while the active tab has a current site that is authenticated. Running it
 * checks the MANAGE_USERGROUPS permission, builds a groups tab and a users tab, and shows them in
 * a document-modal dialog. The panel and dialog fields are set in actionPerformed and later read
 * by the tab listener, the email-link action and saveUserGroups, so saveUserGroups only works
 * after actionPerformed has built userGroupsPanel. Groups are written through PrincipalService
 * when the user confirms on a tab switch, or when the dialog closes with OK and the verifier has
 * save selected.
 */
package net.talvomex.rssp.console;

import java.awt.Dialog;
import java.awt.event.ActionEvent;
import java.util.LinkedList;
import java.util.List;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.JOptionPane;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.tree.DefaultMutableTreeNode;

import net.talvomex.gui.ActionEnabler;
import net.talvomex.gui.BlockableWindow;
import net.talvomex.gui.JOptionPaneMultiLine;
import net.talvomex.gui.StandardDialog;
import net.talvomex.rssp.console.admin.MailServerConfigurationNavObject;
import net.talvomex.rssp.console.admin.SystemAdminContentControllerFactory;
import net.talvomex.rssp.entity.ImageManager;
import net.talvomex.rssp.i18n.LocalizedMessage;
import net.talvomex.rssp.remote.interfaces.PrincipalService;
import net.talvomex.rssp.security.PermissionSecurityException;
import net.talvomex.rssp.security.PermissionUtil;
import net.talvomex.rssp.security.acl.DeletingAdminException;
import net.talvomex.rssp.security.principal.DbPrincipal;
import net.talvomex.rssp.security.principal.UserGroup;

public class UserManagementAction extends BlockableWindowAppAction
{
  // gui panels needing to be UI updated
  ManageUserEmailsPanel usersPanel;
  /**
   * Rebuilt on every actionPerformed call; saveUserGroups and the revert loop walk this panel's
   * tree.
   */
  ManageUserGroupsPanel userGroupsPanel;
  /**
   * Assigned only after the email link's action is created, which is why the link can dispose it:
   * the link can only be clicked once the dialog is showing.
   */
  StandardDialog dialog;
  /**
   * These indexes must match the order of the addTab calls below: groups first, users second.
   */
  public static final int GROUPTAB_INDEX=0;
  public static final int USERTAB_INDEX=1;

  /**
   * Basic constructor
   * @param context the window context.
   */
  public UserManagementAction(WindowContext context)
  {
    super(I18n.getInstance().getI18n("iss.menu.tools.userManagemant"),
        context);
    putValue(SMALL_ICON, ImageManager.getInstance().getSmallIcon(ImageManager.ICON_USER));

    addActionEnabler(new ActionEnabler()
        {
          public boolean shouldEnable()
          {
            // only enabled when authenticated to the current site
            TabContext tabContext = context.getActiveTabContext();
            // Returns false when the tab has no current site, or when the site exists but is not
            // authenticated.
            if (tabContext.getCurrentSite() != null)
            {
              if (tabContext.getAppBusinessModel().isAuthenticated(tabContext.getCurrentSite()))
              {
                return true;
              }
            } // otherwise, there is no such site...so return false
            return false;
          }
        });
  }

  @Override
  protected void actionPerformed(TabContext activeTabContext, ActionEvent e)
  { 
    if (activeTabContext.isPermissionGranted(PermissionUtil.MANAGE_USERGROUPS))
    {
      final TabContext tab = activeTabContext;

      // set up dialog box to allow the user to make their changes:
      Action helpAction = context.getHelpAction(getClass(), "ManageUserGroupsAction");
      // New panels are made for each invocation, replacing any from an earlier dialog.
      usersPanel = new ManageUserEmailsPanel(activeTabContext);
      userGroupsPanel = new ManageUserGroupsPanel(activeTabContext);
      
      // the link opens the mail server configuration and closes this dialog
      usersPanel.getEmailServerLink().setAction( new AbstractAction() 
      {
        public void actionPerformed(ActionEvent e)
        {
          showEmailServerConfiguration();
          // Disposing closes the dialog without the OK result, so pending group edits are not
          // saved by the OK branch.
          dialog.dispose();
        }
      });

      // The verifier is handed to the dialog, and its isSaveUserGroupsSelected result decides the
      // save once OK is pressed.
      ManageUserGroupsInputVerifier verifier = new ManageUserGroupsInputVerifier();     
      final OutlookStyleTabbedPane tabbedPane = new OutlookStyleTabbedPane();
      tabbedPane.addTab(
          new LocalizedMessage("Grouptab.name").renderMessage(),
          ImageManager.getInstance().getLargeIcon(ImageManager.ICON_USER_GROUP_SP),
          userGroupsPanel);
      tabbedPane.addTab(
          new LocalizedMessage("UsersTab.name").renderMessage(),
          ImageManager.getInstance().getLargeIcon(ImageManager.ICON_USER), 
          usersPanel);
      tabbedPane.setSelectedIndex(0);
      tabbedPane.setPreferredSplitterPosition();
      // add a listener to prompt to save or revert groups on tab switch
      tabbedPane.addListSelectionListener(new ListSelectionListener(){
        public void valueChanged(ListSelectionEvent e)
        {
          int retcode;
          
          // The listener runs after the selection has changed, so selectedTab is the tab being
          // entered, not the one being left.
          int selectedTab = tabbedPane.getSelectedIndex();
          // if they were in the groups tab and changed, then prompt them
          if (selectedTab == USERTAB_INDEX)
          {
            ManageUserGroupsPanel groupTab = ((ManageUserGroupsPanel)tabbedPane.getTabComponent(GROUPTAB_INDEX));
            if (groupTab.isDirty())
            {
              // Yes saves at once through saveUserGroups. Any other answer only clears each group
              // panel's dirty flag, so saveUserGroups, which skips non-dirty panels, will not
              // write those edits later.
              retcode = JOptionPaneMultiLine.showOptionDialog(
                  groupTab, 
                  I18n.getInstance().getI18n("ManageUserGroups.saveGroupsMessage"), 
                  I18n.getInstance().getI18n("ManageUserGroups.saveGroupsTitle"),
                  JOptionPane.YES_NO_OPTION,
                  JOptionPane.QUESTION_MESSAGE, 
                  null, 
                  null, 
                  null);            
              // click yes
              if (retcode == JOptionPane.YES_OPTION)
              {
                saveUserGroups(tab);
              }
              //cancel changes
              else
              {   
                DefaultMutableTreeNode root = userGroupsPanel.getCurrentItems();                 
                // need to revert local settings in the whole node tree
                for (int i=0; i< root.getChildCount(); i++)
                {
                    PrincipalNode child = (PrincipalNode)root.getChildAt(i);
                    AddEditUserGroupPanel addPanel = child.getPanel();
                    addPanel.setDirty(false);
                }
              }   
              groupTab.setDirty(false);
              // Selects the users tab again after the prompt has taken focus.
              tabbedPane.setSelectedIndex(1);           
            }
            
            // this is needed since users can be added/deleted from groups
            ManageUserEmailsPanel userTab = ((ManageUserEmailsPanel)tabbedPane.getTabComponent(selectedTab));             
            // Reloads the users tab, because saving groups can add users to groups or remove them.
            userTab.initContent();                       
          }
          if (selectedTab==GROUPTAB_INDEX)
          { 
            // Refreshes the groups tab so that users created in the users tab appear in its
            // drop-down list.
            ManageUserGroupsPanel groupTab = ((ManageUserGroupsPanel)tabbedPane.getTabComponent(selectedTab));
            // this is needed since a user could create a new user in the Users tab
            // the drop down list should reinit so that the user can select them. 
            groupTab.refreshPanel();
          }
        }
      }
      );  
      dialog = StandardDialog.createOkHelp(activeTabContext.getMainWindow(), tabbedPane, verifier, helpAction);
      dialog.setTitle(
          new LocalizedMessage("UserManagementDialog.title").renderMessage());
      // DOCUMENT_MODAL blocks only windows of the same document, and showDialog returns once the
      // dialog closes.
      dialog.setModalityType(Dialog.ModalityType.DOCUMENT_MODAL);

      // changed groups are saved only once the dialog is closed with OK
      if (dialog.showDialog() == StandardDialog.OK_OPTION)
      {  
        if (verifier.isSaveUserGroupsSelected())
          saveUserGroups(activeTabContext); 
      }

    } // end has permission
    else
    {
      activeTabContext.showAccessDenied(PermissionUtil.MANAGE_USERGROUPS);
    }
  }


  private void showEmailServerConfiguration()
  {
    new MailServerConfigurationNavObject(
        SystemAdminContentControllerFactory.class.getName(), null, null);
    // Opens the mail server configuration in a new tab that has site context.
    context.getActiveTabContext().navigateInNewTab(
        new MailServerConfigurationNavObject(
            SystemAdminContentControllerFactory.class.getName(), null, null), true);
  }

  /**
   * Persist current state into DB
   * @param activeTabContext
   */
  private void saveUserGroups(TabContext activeTabContext)
  {
    try
    {
      // The main window is cast to BlockableWindow when the remote service is looked up, so it
      // must implement that interface.
      PrincipalService broker = (PrincipalService) activeTabContext.getRemoteObject(
          PrincipalService.class, (BlockableWindow)context.getMainWindow());
      // save each changed group
      DefaultMutableTreeNode root = userGroupsPanel.getCurrentItems(); 
      for (int i=0; i<root.getChildCount(); i++)
      {
        PrincipalNode child = (PrincipalNode)root.getChildAt(i);
        UserGroup userGroup = child.getPrincipal();
        AddEditUserGroupPanel addPanel = child.getPanel();
        // Only groups whose members are loaded and that have unsaved edits are written. Name and
        // description are taken from the panel fields.
        if (addPanel.isMembersLoaded() && addPanel.isDirty())
        {
          userGroup.setName(addPanel.getNameField());
          userGroup.setDescription(addPanel.getDescField());
          broker.updateUserGroup(userGroup);
          List<DbPrincipal> savedMembers=broker.getGroupMembers(userGroup);
          List<DbPrincipal> currentMembers=addPanel.getMembersList();          
          // The current members are added in full, then saved members missing from the current
          // list are removed. For example, saved {a,b,c} and current {b,c,d} sends addMembers
          // {b,c,d} and removeMembers {a}.
          broker.addMembers(userGroup,currentMembers);
          List<DbPrincipal> toDelete=new LinkedList<DbPrincipal>();
          for (DbPrincipal member: savedMembers)
          {
              if (!currentMembers.contains(member))
                  toDelete.add(member);
          }
          if (!toDelete.isEmpty())
              broker.removeMembers(userGroup,toDelete);
        }
        // The dirty flag is cleared for every group the loop reaches, including ones it did not
        // write.
        addPanel.setDirty(false);
      }
    }
	catch (PermissionSecurityException pse)
	{
	  // Any exception ends the loop, so later groups are neither saved nor have their dirty flag
	  // cleared.
	  activeTabContext.showAccessDenied(pse.getPermission());
	}
	// deleting an administrator 
	catch (DeletingAdminException dae)
	{	 
		// Raised when the member changes would remove an administrator; the user gets a warning
		// instead of an error.
		JOptionPaneMultiLine.showMessageDialog(
			activeTabContext.getMainWindow(),
			I18n.getInstance().getI18n("DeleteAdminException.Message"),
			I18n.getInstance().getI18n("DeleteAdminException.Title"),
			JOptionPane.WARNING_MESSAGE, 
			null);
	}
    catch (Exception e)
    {
      // Catches any other failure, such as a remote error, and shows it with the exception
      // attached.
      activeTabContext.showError("Error in saving user groups", "Error", e);
    }
  }

} // end UserManagementAction
