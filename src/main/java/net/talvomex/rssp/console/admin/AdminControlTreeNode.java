/*
 * Base for the leaf nodes shown under a site in the admin tree. Each subclass fills displayName
 * and displayIcon in initializeDisplay, which the constructor calls. Each subclass also builds,
 * through getAdminControlNavObject, the property-sheet navigation object that opens its page.
 */
package net.talvomex.rssp.console.admin;

import javax.swing.Icon;
import javax.swing.tree.TreePath;

import net.talvomex.rssp.console.TabContext;
import net.talvomex.rssp.console.grouping.ManagedObject;
import net.talvomex.rssp.console.grouping.SiteNode;
import net.talvomex.rssp.console.properties.PropertySheetNavObject;
import net.talvomex.rssp.entity.ActionList;
import net.talvomex.rssp.entity.Role;

public abstract class AdminControlTreeNode extends ManagedObject {

  ////########## Data members

  protected String displayName;
  protected Icon displayIcon;


  /**
   * @associates SiteNode to "container"
   */
  protected SiteNode siteNode;

  ////########## Constructors

  protected AdminControlTreeNode ( String nameKey ) {
    super (nameKey, nameKey);
    // Runs before any subclass field initializer, so implementations may use only static constants
    // and the fields declared here.
    initializeDisplay();
    // Control nodes are leaves, so no children can be added below them.
    setAllowsChildren(false);
  }

  ////########## Initialization

  protected abstract void initializeDisplay ();

  @Override
  public ActionList getActions () { return null; }

  public abstract PropertySheetNavObject getAdminControlNavObject ( String factoryName, TabContext context );

  ////########## Public Methods -

  @Override
  public TreePath getPathToRoot () { return new TreePath(getPath()); }
  @Override
  public Role getOperativeRole () { return null; }

  ////########## Displayables

  public String getDisplayName () { return displayName; }
  public Icon getDisplayIcon () { return displayIcon; }
  /**
   * The tree label is the localized displayName, not the key given to the superclass.
   */
  @Override
  public String getName() { return displayName; }

}
