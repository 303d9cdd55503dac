/*
 * Swing tree of sites and their managed objects that loads children on demand and puts login in
 * front of opening a site. Before any node expands, treeWillExpand asks the shared
 * GenericTreeController whether a site is authenticated. It vetoes the expansion if login fails,
 * then has the node load its children into the model. Tree state is saved and restored as a
 * TreeStateMemento of expanded paths plus the selected path. Every node must be a ManagedObject,
 * because several methods cast to it.
 */
package net.talvomex.rssp.console;

import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.MouseEvent;
import java.util.Iterator;

import javax.swing.JTree;
import javax.swing.event.TreeExpansionEvent;
import javax.swing.event.TreeWillExpandListener;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.ExpandVetoException;
import javax.swing.tree.TreeNode;
import javax.swing.tree.TreePath;

import net.talvomex.gui.SingleSelectTreeSelectionModel;
import net.talvomex.rssp.console.grouping.GenericTreeController;
import net.talvomex.rssp.console.grouping.ManagedObject;
import net.talvomex.rssp.console.grouping.SiteMemento;
import net.talvomex.rssp.console.grouping.SiteNode;
import net.talvomex.rssp.console.grouping.TreeStateMemento;

public abstract class SiteTree extends JTree implements TreeWillExpandListener
{
  protected GenericTreeController controller;

  public SiteTree(GenericTreeController controller, DefaultSPTreeModel model)
  {
    super(model);
    this.controller = controller;

    // The tree listens to itself, so every expansion, whether by the user or by expandPath, passes
    // through the login check and child loading.
    addTreeWillExpandListener(this);
    setSelectionModel(new SingleSelectTreeSelectionModel());

    setRowHeight(19);
    putClientProperty("JTree.lineStyle", "Angled");
  }
  
  /**
   * Highlights the current site in the left hand tree
   */
  public void selectCurrentSite() {
    if (controller.getContext().getCurrentSite() != null) {
      SiteMemento siteMemento = controller.getContext().getCurrentSite();
      DefaultSPTreeModel model = (DefaultSPTreeModel) getModel();
      SiteNode siteNode = model.getSiteNode(siteMemento);
      // Select by path, since expanded sites above it shift the visible row numbers
      TreePath sitePath = getTreePathForNode(siteNode);
      if (sitePath != null)
        setSelectionPath(sitePath);
      else
        setSelectionRow(0);
    }
    else {
      // Highlight the root row
      setSelectionRow(0);
    }
  }
  
  /**
   * Expansions are restored before the selection, so the selected node's ancestors are open when
   * it is selected. Saved paths that no longer map to a managed object are skipped.
   */
  public void setTreeState(TreeStateMemento memento)
  {
    if (memento == null)
      return;

    DefaultSPTreeModel treeModel = (DefaultSPTreeModel) getModel();

    Iterator i = memento.getExpansionList().iterator();
    while (i.hasNext()) {
      Object[] path = (Object[]) i.next();
      ManagedObject obj = treeModel.getManagedObjectFor(path);
      if (obj != null)
        expandPath(obj.getPathToRoot());
    }

    Object[] selectedUserObjectPath = memento.getSelectedUserObjectPath();
    if (selectedUserObjectPath != null)
    {
      ManagedObject selectedObject = treeModel.getManagedObjectFor(selectedUserObjectPath);
      if (selectedObject != null) {
        // The flag is raised only around this call, so the controller can tell a restore from a
        // user click.
        controller.setSelectionProgrammatic(true);
        setSelectionPath(selectedObject.getPathToRoot());
        controller.setSelectionProgrammatic(false);
      }
    }

  }

  public void treeWillExpand(TreeExpansionEvent treeExpansionEvent) throws ExpandVetoException
  {
    ManagedObject managedObject = (ManagedObject)treeExpansionEvent.getPath().getLastPathComponent();
    if (managedObject instanceof SiteNode)
    {
      SiteNode siteNode = (SiteNode)managedObject;
      SiteMemento siteMemento = siteNode.getSiteMemento();
      if (!controller.isAuthenticated(siteMemento)) {
        // Site is not authenticated. So show the login dialog
        boolean loginSucceeded = controller.showLoginDialog(siteMemento);
        if (!loginSucceeded) {
          throw new ExpandVetoException(treeExpansionEvent);
        }
        // Select the site node after a successful login.
        setSelectionPath(siteNode.getPathToRoot());
      }
    }
    // This runs for every node type, including a site just logged into, so the children are in the
    // model before the tree shows them.
    managedObject.expand(((DefaultTreeModel)getModel()));
  }

  public void treeWillCollapse(TreeExpansionEvent treeExpansionEvent) throws ExpandVetoException
  {

  }

  /**
   * With a mouse event, the node under the pointer is selected first so the popup acts on it.
   * Without one, as from the keyboard, the popup goes to the centre of the selected row: bounds
   * (10, 40, 80, 19) give (50, 49). If no visible row is selected, the tree's own location is
   * returned.
   */
  public Point getPopupLocation(MouseEvent mouseEvent)
  {
    if(mouseEvent!=null)
    {
      TreePath path = getPathForLocation(mouseEvent.getX(),mouseEvent.getY());
      if (path != null) 
        setSelectionPath(path);
      return super.getPopupLocation(mouseEvent);
    }
    else
    {
      int row = getRowForPath(getSelectionPath());
      if (row>-1) // a row is actually selected (not dead space)
      {
        Rectangle r = getUI().getPathBounds(this,getSelectionPath());
        if (r!=null) // true if node actually visible
        {
          int x,y;
          x = r.x+r.width/2;
          y = r.y+r.height/2;
          return new Point(x,y);
        }
      }
    }

    return getLocation();
  }

  public TreeStateMemento getTreeState()
  {
    return TreeStateMemento.extratStateFromTree(this);
  }
  
  public void showAllChildren(ManagedObject currentNode)
  {
    // Expands one level: the node's children become visible, not their descendants.
    expandPath(getTreePathForNode(currentNode));
  }
  
  public TreePath getTreePathForNode(TreeNode treeNode) 
  {
    if (treeNode == null)
    {
      return null;
    }

    return ((DefaultSPTreeModel)getModel()).getPathToRoot((ManagedObject)treeNode);
  }  
  
}
