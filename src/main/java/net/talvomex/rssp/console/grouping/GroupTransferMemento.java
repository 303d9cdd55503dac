/*
 * Carries a dragged group with its site and, acting as an import visitor, accepts only group nodes
 * as drop targets. importInto finds the source group's tree path, runs the target node's drop
 * checks, requires group write permission on both source and target, and asks the user to confirm
 * that permissions may change. After a yes, doGroupImport moves the group in the tree when the
 * drag was a move. The result is true only when the user confirmed; a failed check propagates as
 * an exception, and a denied permission shows an access denied message and returns false.
 */
package net.talvomex.rssp.console.grouping;

import foxtrot.Task;
import foxtrot.Worker;

import javax.swing.JOptionPane;
import javax.swing.TransferHandler;
import javax.swing.tree.TreePath;

import net.talvomex.gui.JOptionPaneMultiLine;
import net.talvomex.rssp.console.I18n;
import net.talvomex.rssp.entity.Group;
import net.talvomex.rssp.security.PermissionUtil;

/**
 * Memento to store the group being transfered.
 * 
 */
public class GroupTransferMemento extends ObjectTransferMemento
    implements ImportVisitor {

  public GroupTransferMemento(Group group, SiteMemento siteMemento) {
    super(group, siteMemento);
  }

  public Group getGroup() {
    return (Group) getObject();
  }

  /*
   * (non-Javadoc)
   * 
   * @see ImportVisitor#isImportable(ManagedObject)
   */
  public boolean isImportable(ManagedObject target) {
    // group can be imported into
    return target instanceof GroupNode;
  }

  /*
   * (non-Javadoc)
   * 
   * @see ImportVisitor#importInto(ManagedObject, SiteTreeTransferHandler)
   */
  public boolean importInto(ManagedObject target, final SiteTreeTransferHandler transferHandler)
      throws Exception {

    if (!(target instanceof GroupNode)) {
      return false;
    }

    final GroupNode groupNode = (GroupNode) target;
    final Group source = getGroup();
    boolean imported = false;

    // The site node comes from the memento recorded at drag time, not from the currently selected
    // site.
    SiteNode oldSiteNode = transferHandler.treeController.getSiteNode(getSiteMemento());
    // A null path here restricts the target's checks to the duplicate name check.
    TreePath sourcePath = ((TreeController) transferHandler.treeController).getTreePathFor(source, oldSiteNode);

    // check group dragging conditions
    groupNode.checkGroupImportConditions(transferHandler.context, sourcePath, source);

    // check permission
    if (transferHandler.context.isPermissionGranted(PermissionUtil.WRITE_GROUP, getGroup()) &&
        transferHandler.context.isPermissionGranted(PermissionUtil.WRITE_GROUP, groupNode)) {

      // The group name is wrapped in single quotes before being placed into the localized warning
      // text.
      String message =
          I18n.getInstance().getI18n(
              "GroupNode.permissionsChangeWarningMessage",
              new Object[] { "'" + source.getName() + "'" });
      String title = I18n.getInstance().getI18n("GroupNode.permissionsChangeWarningTitle");

      int retcode =
          JOptionPaneMultiLine.showOptionDialog(transferHandler.context.getMainWindow(),
              message, title, JOptionPane.YES_NO_OPTION,
              JOptionPane.INFORMATION_MESSAGE, null, // Icon
              null, // Options
              null); // Initial value

      // User clicked YES
      if (retcode == JOptionPane.YES_OPTION) {
        // Only a yes answer imports; no leaves the result false.
        doGroupImport(source, groupNode, transferHandler, oldSiteNode.getSiteMemento());
        imported = true;
      }

    } else {
      // denied
      transferHandler.context.showAccessDenied(PermissionUtil.WRITE_GROUP);
    }

    return imported;
  }

  private void doGroupImport(Group source, final GroupNode target,
      final SiteTreeTransferHandler transferHandler, SiteMemento site) throws Exception {

    // look up the node of the source group in the tree model of its own site
    final GroupNode importNode =
        (GroupNode) transferHandler.treeController.getManagedObjectFor(source, site);

    // Only a move changes the tree here; any other drag action returns without action.
    if (transferHandler.getDragSourceAction() == TransferHandler.MOVE) {
      try {
        // Foxtrot's Worker.post runs the task off the event thread while the interface keeps
        // repainting, and waits for it; an exception from the task is thrown again here.
        Worker.post(new Task() {
          public Object run() throws Exception {
            ((TreeController) transferHandler.treeController).moveGroup(importNode, target);
            return null;
          }
        });
      } finally {
        // The drag action is reset to -1 whether the move succeeds or throws.
        transferHandler.setDragSourceAction(-1);
      }
    }
  }
}
