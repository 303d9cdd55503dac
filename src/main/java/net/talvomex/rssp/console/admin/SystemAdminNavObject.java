/*
 * Holds the admin tab's view state for history: a tree state memento and a divider location, both
 * fixed when the object is built. The factory-name-only constructor leaves the memento null and
 * the divider at 0.
 */
package net.talvomex.rssp.console.admin;

import net.talvomex.rssp.console.grouping.TreeStateMemento;
import net.talvomex.rssp.console.history.NavigationObject;

public class SystemAdminNavObject extends NavigationObject {
  private TreeStateMemento treeStateMemento;
  private int dividerLocation;

  /**
   * Creates an object to save system admin view state.
   */
  public SystemAdminNavObject(String factoryName,
      TreeStateMemento treeStateMemento, int dividerLocation) {
    super(factoryName);
    this.treeStateMemento = treeStateMemento;
    this.dividerLocation = dividerLocation;
  }

  public SystemAdminNavObject(String factoryName) {
    super(factoryName);
  }

  public TreeStateMemento getTreeStateMemento() {
    return treeStateMemento;
  }

  public int getDividerLocation() {
    return dividerLocation;
  }
}
