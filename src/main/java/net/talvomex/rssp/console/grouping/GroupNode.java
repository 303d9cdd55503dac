/*
 * Wraps a Group entity as a node of the site tree, with its children sorted so groups come before
 * other nodes. It supplies the node's context menu operations, its property sheet pages and the
 * drag data flavor that carries the group and its site. The remaining methods are checks run when
 * a group or hosts are dropped on this node; each failed check throws NotImportableException with
 * a localized message and the first failure stops the rest. The node name and the group's name are
 * kept in step, and getName and toString read the group.
 */
package net.talvomex.rssp.console.grouping;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.TimerTask;

import javax.swing.SwingUtilities;
import javax.swing.tree.MutableTreeNode;
import javax.swing.tree.TreePath;

import net.talvomex.gui.MimeTypeTransferable;
import net.talvomex.rssp.console.AppBusinessModelContext;
import net.talvomex.rssp.console.I18n;
import net.talvomex.rssp.console.TabContext;
import net.talvomex.rssp.console.commandjob.CommandJobPropertySheetNavObject;
import net.talvomex.rssp.console.commandjob.contexts.GroupCommandJobContext;
import net.talvomex.rssp.console.properties.DetailsPropertySheetNavObject;
import net.talvomex.rssp.console.properties.GroupMembershipRulesPropertySheetNavObject;
import net.talvomex.rssp.console.properties.PermissionsPropertySheetNavObject;
import net.talvomex.rssp.console.properties.autoticketing.TicketingRulePropertySheetNavObject;
import net.talvomex.rssp.entity.ActionList;
import net.talvomex.rssp.entity.Group;
import net.talvomex.rssp.entity.Role;
import net.talvomex.rssp.remote.interfaces.ServiceException;
import net.talvomex.rssp.security.PermissionUtil;

/**
 * Tree node representing a Group
 * 
 */
public class GroupNode extends ManagedObject implements MutableTreeNode, Serializable {
  /**
   * Copied from the group at construction; getId returns this copy rather than asking the group.
   */
  protected Integer groupId;
  
  /**
   * One comparator instance is shared by every group node.
   */
  private static final Comparator comparator = new GroupComparator();

  private TimerTask nodeTask;

  public GroupNode(Group g) {
    super(g, g.getName(), ImportVisitor.class);
    groupId = g.getId();
    setAllowsChildren(true);
    // Among child groups, non-Active Directory groups sort before Active Directory ones, each by
    // collator name order, and groups precede all other nodes.
    setChildrenOrder(comparator);
  }

  public boolean isGroup() {
    return true;
  }

  public boolean hasProperties() {
    return true;
  }

  public Group getGroup() {
    return (Group) getUserObject();
  }

  public Integer getId() {
    return groupId;
  }

  @Override
  public String toString() {
    return getGroup().getName();
  }

  @Override
  public void accept(NodeVisitor visitor) {
    visitor.visit(this);
  }

  @Override
  public ActionList getActions() {
    ActionList list = new ActionList();

    // Each operation is inserted at index 0, so the final list is the reverse of these calls:
    // "ListReports" comes first and "AddGroupAction" last.
    list.getOperations().add(0, "AddGroupAction");
    list.getOperations().add(0, "EditAction");
    list.getOperations().add(0, "EditGroupSettings");
    list.getOperations().add(0, "DeleteGroupSettings");
    list.getOperations().add(0, "ImportHostToGroup");
    list.getOperations().add(0, "FindHostInGroup");
    list.getOperations().add(0, "AddSensorWizard");
    list.getOperations().add(0, "AutoRegisterSoftwareAction");
    list.getOperations().add(0, "AssignUsersToGroups");
    list.getOperations().add(0, "AdGroupPopulation");
    list.getOperations().add(0, "LaunchScan7");
    list.getOperations().add(0, "InstallAgent");
    list.getOperations().add(0, "UnInstallAgent");
    list.getOperations().add(0, "AddReport");
    list.getOperations().add(0, "ListReports");
    
    return list;
  }

  @Override
  public Role getOperativeRole() {
    return null;
  }

  @Override
  public void setName(String name) {
    // The superclass name and the group's name are both updated so the node and the entity agree.
    super.setName(name);
    getGroup().setName(name);

  }

  @Override
  public String getName() {
    return ((Group) getUserObject()).getName();
  }

  public TreePath getPathToRoot() {
    // return a Path object to myself
    return new TreePath(getPath());
  }

  public void setTimerTask(TimerTask task) {
    nodeTask = task;
  }

  public TimerTask getTimerTask() {
    return nodeTask;
  }

  public List getPropertySheetNavObjects(String factoryName, TabContext context) {

    // The one selected object, the group, is shared by every page built below.
    List selectedObjects = new ArrayList(1);
    selectedObjects.add(getUserObject());

    List propertySheetNavObjects = new ArrayList();

    // Details, permissions and command job pages always appear; membership rules and ticketing
    // rules are conditional, giving three to five pages.
    propertySheetNavObjects.add(new DetailsPropertySheetNavObject(factoryName, null,
        selectedObjects));

    // No group membership rules for Active Directory Groups
    if (!getGroup().isActiveDirGroup()) {
      propertySheetNavObjects.add(new GroupMembershipRulesPropertySheetNavObject(factoryName, null,
          selectedObjects, getGroup()));
    }
    
    propertySheetNavObjects
        .add(new PermissionsPropertySheetNavObject(factoryName, null, selectedObjects));
  
      propertySheetNavObjects.add(new CommandJobPropertySheetNavObject(factoryName, null,
          selectedObjects, new GroupCommandJobContext(this), null));
      
      // Ticketing rules are shown only to users holding the ticketing admin permission.
      if(context.isPermissionGranted(PermissionUtil.TICKETING_ADMIN)) {
        propertySheetNavObjects.add(new TicketingRulePropertySheetNavObject(factoryName, null, selectedObjects));
      }
      
    return propertySheetNavObjects;
  }

  public void addFlavor(MimeTypeTransferable transferable) {

    // The transferred memento carries the group and its site memento so a drop target can reject a
    // drop on another site.
    transferable.addDataFlavor(
    // Create the DataFlavor for this Java Object using the class name as the human presentable
        // name.
        SiteTreeTransferHandler.createTransferDataFlavor(GroupTransferMemento.class,
            "GroupTransferMemento"), new GroupTransferMemento(getGroup(), getSiteNode()
            .getSiteMemento()));
  }

  /**
   * Checks run in order site, self, parent, descendant, duplicate name; the first failing check
   * throws and skips the rest.
   */
  protected void checkGroupImportConditions(TabContext context, TreePath sourcePath,
      Group groupToImport) throws NotImportableException {
    // Without a source path in the tree, only the duplicate name check is possible.
    if (sourcePath != null) {
      checkDropOnDifferentSite(sourcePath);
      checkDropTheSamePath(sourcePath);
      checkDropMyParentNode(sourcePath);
      checkDropOnOneOfMyChildren(sourcePath);
      checkDuplicateName(groupToImport, context);
    } else {
      // no source path in the tree: only the name can be checked
      checkDuplicateName(groupToImport, context);
    }
  }

  /**
   * Used only for host drops: an Active Directory group is read-only and accepts no hosts.
   */
  private void checkActiveDirectoryGroup() throws NotImportableException {
    // dropping on an Active Directory Group
    if (getGroup().isActiveDirGroup()) {
      throw new NotImportableException(I18n.getInstance().getI18n(
          "GroupingTreeTransferHandler.Error.ActiveDirReadOnly"));
    }
  }

  private void checkDropOnDifferentSite(TreePath oldPath) throws NotImportableException {
    // The source's site is taken from the last node on its tree path.
    ManagedObject oldMo = (ManagedObject) oldPath.getLastPathComponent();
    SiteMemento oldSite = oldMo.getSiteNode().getSiteMemento();
    checkDropOnDifferentSite(oldSite);
  }

  public void checkDropOnDifferentSite(SiteMemento oldSite) throws NotImportableException {
    SiteNode dropSite = getSiteNode();
    // Site mementos are compared with equals, so the drop site must equal the source site.
    if (!oldSite.equals(dropSite.getSiteMemento())) {
      throw new NotImportableException(I18n.getInstance().getI18n(
          "GroupingTreeTransferHandler.Error.DroppedOnDifferntSite"));
    }
  }

  private void checkDropTheSamePath(TreePath oldPath) throws NotImportableException {
    // droppping on itself?
    boolean isSamePath = oldPath.equals(getPathToRoot());

    if (isSamePath) {
      throw new SuppressNotImportableException(I18n.getInstance().getI18n(
          "GroupingTreeTransferHandler.Error.GroupDroppedOnItself"));
    }
  }

  private void checkDropMyParentNode(TreePath oldPath) throws NotImportableException {
    // dropping on its parent
    if (oldPath.getParentPath().equals(getPathToRoot())) {
      throw new NotImportableException(I18n.getInstance().getI18n(
          "GroupingTreeTransferHandler.Error.GroupDroppedOnParent"));
    }
  }

  private void checkDropOnOneOfMyChildren(TreePath oldPath) throws NotImportableException {
    // dropping on one of its children
    if (oldPath.isDescendant(getPathToRoot())) {
      throw new NotImportableException(I18n.getInstance().getI18n(
          "GroupingTreeTransferHandler.Error.GroupDroppedOnChildren"));
    }
  }

  private void checkDuplicateName(Group importGroup, final TabContext context) throws NotImportableException {
    Group group = getGroup();
    SiteMemento memento = context.getCurrentSite();
    AppBusinessModelContext bizModel = context.getAppBusinessModel();
    try {
      // The business model checks whether the imported group's name already exists for this target
      // group on the current site.
      if (bizModel.isDuplicateName(memento, group, importGroup, importGroup.getName())) {
        throw new NotImportableException(I18n.getInstance().getI18n(
            "GroupingTreeTransferHandler.Error.DuplicateName"));
      }
    } catch (final ServiceException e) {
      // A service failure is shown later on the Swing event thread and the method returns
      // normally, so the import is not refused on that ground.
      SwingUtilities.invokeLater(new Runnable() {
      public void run() {
            context.showError(e);
          }

      });
    }
  }

  /**
   * Host drops need a non-Active Directory target on the same site, and a source group node must
   * differ from this group.
   */
  public void checkHostImportConditions(ManagedObject managedObject) throws NotImportableException {
    checkActiveDirectoryGroup();
    checkDropOnDifferentSite(managedObject.getSiteNode().getSiteMemento());
    if (managedObject instanceof GroupNode) {
      checkIsNotTheSameGroup(((GroupNode) managedObject).getGroup());
    }
  }

  private void checkIsNotTheSameGroup(Group sourceGroup) throws NotImportableException {
    if (getGroup().equals(sourceGroup)) {
        throw new NotImportableException(I18n.getInstance().getI18n(
            "GroupingTreeTransferHandler.Error.HostsDroppedOnSameGroup"));
    }
  }

  /*
   * (non-Javadoc)
   * 
   * @see net.talvomex.rssp.console.grouping.ManagedObject#canBeDragged()
   */
  public boolean canBeDragged() {
    // active directory group cannot be move
    return !getGroup().isActiveDirGroup();
  }

  /*
   * (non-Javadoc)
   * 
   * @see net.talvomex.rssp.console.grouping.ManagedObject#canBeCopied()
   */
  public boolean canBeCopied() {
    // active directory group cannot be copied
    return canBeDragged();
  }

  public boolean isGroupInPath(Object[] groupPath) {
    // Returns true when any entry equals this node's group; an empty array gives false, and each
    // entry must be a Group or the cast throws.
    for (int i = 0; i < groupPath.length; i++) {
      Group pathGroup = (Group) groupPath[i];
      if (getGroup().equals(pathGroup)) {
        return true;
      }
    }
    return false;
  }
}
