/*
 * Enables an action only while the selected object in the site tree is a group, reading the
 * selection either from a tree controller directly or through a right-hand controller's tree
 * access, depending on which constructor was used.
 */
package net.talvomex.rssp.console.grouping;

import net.talvomex.gui.ActionEnabler;
import net.talvomex.rssp.console.RightHandContentController;

public class GroupActionEnabler implements ActionEnabler {
  private RightHandContentController controller;

  private TreeController treeController;

  public GroupActionEnabler(RightHandContentController controller) {
    this.controller = controller;
  }

  public GroupActionEnabler(TreeController treeController) {
    this.treeController = treeController;
  }

  /**
   * @see net.talvomex.gui.ActionEnabler#shouldEnable()
   */
  public boolean shouldEnable() {
    
      ManagedObject managedObject = null;
      // The tree controller wins if set; when neither controller is set, the object stays null and
      // the answer is false.
      if (treeController != null)
        managedObject = treeController.getCurrentManagedObject();
      else if (controller != null)
        managedObject = controller.getTreeRemoteControl().getCurrentManagedObject();
      return (managedObject != null && managedObject.isGroup());
  }
}
