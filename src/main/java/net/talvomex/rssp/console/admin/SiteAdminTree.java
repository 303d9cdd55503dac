package net.talvomex.rssp.console.admin;

import java.util.ArrayList;

import javax.swing.JMenu;
import javax.swing.JPopupMenu;
import javax.swing.tree.TreePath;

import net.talvomex.gui.FullyVisiblePopupMenu;
import net.talvomex.gui.bugfixes.NonLeakingJMenu;
import net.talvomex.rssp.console.I18n;
import net.talvomex.rssp.console.SiteTree;
import net.talvomex.rssp.console.grouping.ManagedObject;
import net.talvomex.rssp.console.grouping.SiteNode;

/**
 * Admin tree whose popup depends on whether the selection is a site or the root.
 */
public class SiteAdminTree extends SiteTree {

  ////////////// Data Members

  protected JPopupMenu popup = new FullyVisiblePopupMenu();


  ////////////// Constructors



  public SiteAdminTree ( SystemAdminContentController sysController,
      SiteAdminTreeModel model ) {
    super(sysController, model);
  }

  ////////////// Implemented Methods - JComponent

  /**
   * Returns the popup menu to use for this tree. The popup menu is populated with the Actions
   * that apply to the currently selected node.
   * @return JPopupMenu
   */
  @Override
  public JPopupMenu getComponentPopupMenu() {
    // The popup is reused, so it is cleared before refilling or items would pile up across
    // openings.
    popup.removeAll(); // Remove previously added items
    ManagedObject selectedObject = (ManagedObject)getLastSelectedPathComponent();
    populatePopupActions(selectedObject);
    return popup;
  }

  ////////////// Public Methods

  /**
   * Populate the popup menu with the Actions for the specified ManagedObject,
   * depending on whether it is a site or the root.
   * @param selectedObject ManagedObject the object for which the popup is being displayed
   */
  private void populatePopupActions(ManagedObject selectedObject) {
    // No selection and control nodes that are neither site nor root get an empty
    // popup.
    if (selectedObject != null && selectedObject.isSite()) {

      JMenu newMenu = new NonLeakingJMenu(I18n.getInstance().getI18n("iss.menu.object.new"));
      newMenu.add(controller.getViewActionMap().get("iss.menu.object.new.site"));
      popup.add(newMenu);

      popup.addSeparator();

      popup.add(getActionMap().get("iss.menu.edit.delete"));
      popup.add(getActionMap().get("iss.menu.object.connect"));
      popup.add(getActionMap().get("iss.menu.object.disconnect"));
    } else if ( selectedObject != null && selectedObject.isRoot() ) {
      JMenu newMenu = new NonLeakingJMenu(I18n.getInstance().getI18n("iss.menu.object.new"));
      newMenu.add(controller.getViewActionMap().get("iss.menu.object.new.site"));
      popup.add(newMenu);

    }
    popup.setVisible(true);
  }

  public void expandAllNodes () {
    // Expands only sites the controller reports as authenticated, so unauthenticated sites stay
    // collapsed.
    ArrayList<SiteNode> allSites = ((SiteAdminTreeModel)treeModel).getAllSiteNodes();
    for ( int i = 0; i < allSites.size(); i++ ) {
      SiteNode site = allSites.get(i);
      if ( controller.isAuthenticated(site.getSiteMemento()) )
        expandPath(site.getPathToRoot());
    }
  }

  public TreePath getPathToRoot ( ManagedObject managedObject ) {
    return  ((SiteAdminTreeModel)treeModel).getPathToRoot(managedObject);
  }

  public void selectFirstApplianceIfAvailable () {
    // Prefers the first appliance admin node in depth-first order, otherwise falls back to the
    // first visible row.
    ManagedObject adminNode = ((SiteAdminTreeModel)treeModel).getFirstNodeOfType(ApplianceAdminControlTreeNode.class);
    if ( adminNode != null ) {
      setSelectionPath(((SiteAdminTreeModel)treeModel).getPathToRoot(adminNode));
    } else {
      setSelectionRow(0);
    }
  }

}
