/*
 * Menu action that puts the hosts selected in the content view into a group the user picks in a
 * dialog, either adding them there or moving them out of the group currently shown. It acts only
 * when the current managed object is a group node whose group is not flagged by isActiveDirGroup,
 * and otherwise does nothing. A move first removes the hosts from the current group through the
 * business model, then hands the returned list to the group broker and refreshes the controller.
 */
package net.talvomex.rssp.console.asset;

import java.awt.event.ActionEvent;
import java.util.List;

import javax.swing.Action;

import net.talvomex.gui.StandardDialog;
import net.talvomex.rssp.console.AppBusinessModelContext;
import net.talvomex.rssp.console.BlockableTabAppAction;
import net.talvomex.rssp.console.RightHandEntityContentController;
import net.talvomex.rssp.console.TabContext;
import net.talvomex.rssp.console.grouping.GroupNode;
import net.talvomex.rssp.console.grouping.ManagedObject;
import net.talvomex.rssp.console.grouping.SPGroupSelectionPanel;
import net.talvomex.rssp.console.grouping.SiteMemento;
import net.talvomex.rssp.entity.Group;
import net.talvomex.rssp.remote.interfaces.GroupBroker;
import net.talvomex.rssp.remote.interfaces.ServiceException;
import net.talvomex.rssp.security.PermissionSecurityException;

public class AssetToGroupOrganizer extends BlockableTabAppAction {
   RightHandEntityContentController controller;
   /**
    * True means move and false means add; the constructor always overwrites this default.
    */
   boolean shouldMove = true; 
  
   public AssetToGroupOrganizer(String name, TabContext context, RightHandEntityContentController controller, boolean shouldMove) {
      super(name,context);
      this.controller = controller;
      this.shouldMove = shouldMove;
   }
   
   
   public void actionPerformed(ActionEvent e) {
      try {
         List selected = controller.getSelectedHosts();
         ManagedObject current = controller.getCurrentManagedObject();
         if( (current instanceof GroupNode) && !((GroupNode)current).getGroup().isActiveDirGroup()) {
            GroupNode parentNode = (GroupNode) current;
            SiteMemento site = context.getCurrentSite();
            SPGroupSelectionPanel groupSelectionPanel = new SPGroupSelectionPanel(context,site );
            
            // Preselects the group being viewed, so the dialog opens on it.
            groupSelectionPanel.selectGroup(parentNode);
            
            Action helpAction = context.getHelpAction( getClass(), "AssetToGroupOrganizer" );
            StandardDialog dialog = StandardDialog.createOkCancelHelp(context.getMainWindow(), groupSelectionPanel, null, helpAction );
            // An Action stores its name under the key "Name", so the dialog is titled with the
            // action's name.
            dialog.setTitle((String)getValue("Name"));
            
            if( dialog.showDialog() == StandardDialog.OK_OPTION ) {
               Group importToGroup = groupSelectionPanel.getSelectedGroup();
               try {
                  GroupBroker broker = (GroupBroker) context.getRemoteObject(GroupBroker.class,true);
                  
                  AppBusinessModelContext bizModel = context.getAppBusinessModel();
                  if( shouldMove ) {
                     List stuffToDelete;
                     // Removes the selected hosts from the current group, following the
                     // controller's recursion setting, with the deleteAll flag off. The returned
                     // list, not the raw selection, is what gets moved, and an empty result skips
                     // the broker call.
                     stuffToDelete = bizModel.delete(site,parentNode.getGroup(),selected,controller.isRecursionOn(),false);
                     
                     if( !stuffToDelete.isEmpty()) {
                        broker.moveHostsToGroup(importToGroup,stuffToDelete);
                     }   
                     controller.refresh();
                  }
                  else {
                     // Adding sends the raw selection and leaves the current group as it is; no
                     // refresh follows in this branch.
                     broker.addHostsToGroup(importToGroup,selected);
                  }   
                  
               }
               catch(PermissionSecurityException pse ) {
                  // Permission failures from either branch are shown as access denied and end the
                  // action; service failures from the business model or broker reach the outer
                  // handler instead.
                  context.showAccessDenied(pse.getPermission());
               }   
               
               
            }
            
         }         
      } catch (ServiceException ex) {
         context.showError(ex);
      }
   }
   
}
