/*
 * Enables an action only while the tree selection reached through the right-hand controller is a
 * group or a site range.
 */
package net.talvomex.rssp.console.grouping;

import net.talvomex.gui.ActionEnabler;
import net.talvomex.rssp.console.RightHandContentController;

public class GroupAndSiteRangeActionEnabler implements ActionEnabler {
  private RightHandContentController controller;

  public GroupAndSiteRangeActionEnabler(RightHandContentController controller) {
    this.controller = controller;
  }

  /**
   * @see net.talvomex.gui.ActionEnabler#shouldEnable()
   */
  public boolean shouldEnable() {

    // Requires a non-null controller; an empty selection gives false.
    ManagedObject managedObject = controller.getTreeRemoteControl().getCurrentManagedObject();
    return (managedObject != null && (managedObject.isGroup() || managedObject.isSiteRange()));
  }
}
