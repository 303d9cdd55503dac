/*
 * Opens a dialog for finding a host inside the group selected in the site tree and, when the user
 * confirms, selects the chosen group's node in that tree. The static factory returns an asset- or
 * agent-specific subclass when given a matching content controller and this base action when given
 * none. A run of actionPerformed builds the panel, then the dialog, then shows it; the panel field
 * links these steps and later supplies the chosen group. The action is its own enabler, so it is
 * enabled only while the active content is a tree with a group selected.
 */
package net.talvomex.rssp.console.grouping;

import java.awt.Cursor;
import java.awt.event.ActionEvent;
import java.text.MessageFormat;

import net.talvomex.gui.ActionEnabler;
import net.talvomex.gui.StandardDialog;
import net.talvomex.rssp.console.BlockableTabAppAction;
import net.talvomex.rssp.console.ContentController;
import net.talvomex.rssp.console.I18n;
import net.talvomex.rssp.console.RightHandEntityContentController;
import net.talvomex.rssp.console.TabContext;
import net.talvomex.rssp.console.agent.AgentContentController;
import net.talvomex.rssp.console.agent.AgentGotoGroupAction;
import net.talvomex.rssp.console.asset.AssetContentController;
import net.talvomex.rssp.console.asset.AssetGotoGroupAction;
import net.talvomex.rssp.entity.Group;
import net.talvomex.rssp.remote.interfaces.ServiceException;

public class GotoGroupAction extends BlockableTabAppAction implements ActionEnabler {
  
  /**
   * Set by createPanel and read by createDialog and getSelectedGroup, so createPanel must run
   * first.
   */
  private FindHostPanel panel = null;

  protected GotoGroupAction(String name, TabContext context) {
    // The name is the localization key for the label; the same key with ".description" appended
    // gives the long description.
    super(I18n.getInstance().getI18n(name), context);
    putValue(LONG_DESCRIPTION, I18n.getInstance().getI18n(name + ".description"));
    // Registering itself means shouldEnable below decides when the action is enabled.
    addActionEnabler(this);
  }

  public static GotoGroupAction getInstance(String name, TabContext context) {
    return getInstance(name, context, null);
  }

  public static GotoGroupAction getInstance(String name, TabContext context,
      RightHandEntityContentController controller) {
    // When a controller is given, only asset and agent controllers yield an action; any other
    // controller type yields null.
    if (controller != null) {
      if (controller instanceof AssetContentController) {
        return new AssetGotoGroupAction(name, context, (AssetContentController) controller);
      } else if (controller instanceof AgentContentController) {
        return new AgentGotoGroupAction(name, context, (AgentContentController) controller);
      }
      return null;
    }
    return new GotoGroupAction(name, context);
  }

  /**
   * @see net.talvomex.gui.ActionEnabler#shouldEnable()
   */
  public boolean shouldEnable() {
    // Gives false for any non-tree controller or an empty selection; for a tree selection it
    // follows the object's own isGroup answer.
    ContentController activeContent = context.getActiveContentController();

    if (activeContent instanceof TreeController) {
      ManagedObject managedObject = ((TreeController) activeContent).getCurrentManagedObject();
      if (managedObject != null) {
        return managedObject.isGroup();
      }
    }
    return false;
  }

  protected void createPanel() {
    try {
      // The cast relies on the active controller being a tree, which shouldEnable already
      // requires.
      TreeController treeController = (TreeController) context.getActiveContentController();

      // The panel is built only for a GroupNode selection and searches according to the tree's
      // current recursion setting.
      if (treeController.getCurrentManagedObject() instanceof GroupNode)
        panel = new FindHostPanel(context, ((GroupNode) treeController.getCurrentManagedObject())
            .getGroup(), treeController.isRecursionOn());
    } catch (ServiceException e) {
      // A service failure is reported here and no new panel is built.
      context.showError(e);
    }
  }

  protected StandardDialog createDialog() {
    Group group = null;
    TreeController treeController = (TreeController) context.getActiveContentController();
    if (treeController.getCurrentManagedObject() instanceof GroupNode) {

      group = ((GroupNode) treeController.getCurrentManagedObject()).getGroup();
      // The dialog validates the panel's input through the panel's own verifier.
      StandardDialog dialog = StandardDialog.createOkCancelHelp(context.getMainWindow(), panel,
    	        panel.getInputVerifier(), null);

      // The selected group's name fills the placeholder of the localized title pattern.
      dialog.setTitle(MessageFormat.format(I18n.getInstance().getI18n(
          "FindHostInGroupDialog.Title"), new Object[] { group.getName() }));
      // Pressing Enter triggers the panel's find button rather than OK.
      dialog.getRootPane().setDefaultButton(panel.getFindButton());
      return dialog;
    } else
      return null;

  }

  protected Group getSelectedGroup() {
    return panel.getSelectedGroup();
  }

  /**
   * @see java.awt.event.ActionListener#actionPerformed(ActionEvent)
   */
  public void actionPerformed(ActionEvent e) {
    try {
      createPanel();
      StandardDialog dialog = createDialog();

      // Restores the normal cursor before the modal dialog opens.
      context.getMainWindow().setCursor(Cursor.getDefaultCursor());
      showDialog(dialog);

    } catch (Throwable x) {
      // Any failure while building or showing the dialog is reported through the context instead
      // of propagating.
      context.showError(x);
    }
  }

  private void setCurrentGroup(TreeController treeController, Group group) {
    // Looks up the node for the group under the current site's node and selects it; the cast
    // expects the model to return a GroupNode.
    SiteTreeModel treeModel = treeController.getSiteTreeModel();
    GroupNode groupNode = (GroupNode) treeModel.getManagedObjectFor(group, treeModel
        .getSiteNode(context.getCurrentSite()));
    treeController.setSelectedNode(groupNode);
  }

  /**
   * override this to provide behaviour of when dialog is shown
   */
  protected void showDialog(StandardDialog dialog) {
    // Only OK changes the tree selection; cancel or closing leaves it as it was.
    if (dialog.showDialog() == StandardDialog.OK_OPTION) {
      TreeController treeController = (TreeController) context.getActiveContentController();
      Group group= getSelectedGroup();
      setCurrentGroup(treeController,group);
    }
  }
}
