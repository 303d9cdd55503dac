/*
 * Swing tree model for the admin view: a root managed object with a SiteNode per site, each
 * holding a set of control leaves. Sites come in through updateSite and addSite with a varargs
 * treeData array. A non-null treeData[1] asks for control nodes, and treeData[2] may hold the
 * site's ServerConfig.
 */
package net.talvomex.rssp.console.admin;

import java.util.Enumeration;

import net.talvomex.rssp.console.DefaultSPTreeModel;
import net.talvomex.rssp.console.grouping.ManagedObject;
import net.talvomex.rssp.console.grouping.RootManagedObject;
import net.talvomex.rssp.console.grouping.SiteMemento;
import net.talvomex.rssp.console.grouping.SiteNode;
import net.talvomex.rssp.console.grouping.SiteTreeDataSink;
import net.talvomex.rssp.entity.ImageManager;
import net.talvomex.rssp.entity.ServerConfig;

public class SiteAdminTreeModel extends DefaultSPTreeModel implements SiteTreeDataSink {

  ////////////// Constructors

  public SiteAdminTreeModel ( String superRoot ) {
    super ( new RootManagedObject(superRoot, ImageManager.ICON_ADMIN), true);
  }

  public void updateSite ( SiteMemento siteMemento, Object...treeData ) {
    SiteNode siteNode = getSiteNode(siteMemento);
    if (siteNode != null) {
      // An existing site always has its control nodes rebuilt, whatever treeData[1] holds.
      removeChildren(siteNode);
      addControlNodes ( siteNode, getServerConfig(treeData) );
    } else {
      addSite(siteMemento, treeData);
    }
  }

  protected ServerConfig getServerConfig ( Object...treeData ) {
    ServerConfig serverConfig = null;
    // treeData needs at least three entries or this throws ArrayIndexOutOfBoundsException; any
    // value that is not a ServerConfig counts as none.
    if ( treeData[2] != null && treeData[2] instanceof ServerConfig ) {
      serverConfig = (ServerConfig)treeData[2];
    }
    return serverConfig;
  }

  public void addSite(SiteNode siteNode, Object...treeData) {
    ServerConfig serverConfig = getServerConfig ( treeData );
    // Control nodes are added only when treeData[1] is set, in place of any the node already has.
    if ( treeData[1] != null ) { // control nodes only when treeData[1] is set
      removeChildren(siteNode);
      addControlNodes(siteNode, serverConfig);
    }
    // Keeps a site from being added twice when addSite runs again for a node already in the model.
    if ( !getAllSiteNodes().contains(siteNode) )
      super.addSite(siteNode);
  }

  private void addControlNodes(SiteNode siteNode, ServerConfig serverConfig) {
    // With an appliance config the order is database maintenance 0, permissions 1, appliance admin
    // 2, mail 3; without one, mail takes index 2.
    int i = 0;
    insertNodeInto ( new DbPurgeAdminControlTreeNode(), siteNode, i++);
    insertNodeInto ( new PermissionsControlTreeNode(), siteNode, i++);
    if ( serverConfig != null && serverConfig.isAppliance() )
      insertNodeInto ( new ApplianceAdminControlTreeNode(), siteNode, i++);
    insertNodeInto( new MailServerConfigurationTreeNode(), siteNode, i++);
  }

  public ManagedObject getFirstNodeOfType( Class classType ) {
    ManagedObject root = (ManagedObject)super.getRoot();
    ManagedObject current;
    Enumeration e = root.depthFirstEnumeration();
    while ( e.hasMoreElements() ) {
      current = (ManagedObject)e.nextElement();
      // Matches on the class name ignoring case, so subclasses of the requested type are not
      // found; the first match in depth-first order wins.
      if ( current.getClass().getName().equalsIgnoreCase(classType.getName()) )
        return current;
    }
    return null;
  }


  public void addSite(SiteMemento siteMemento, Object...treeData) {
    addSite(new SiteNode(siteMemento), treeData);
  }

  public SiteNode addSiteNodeToModel(SiteMemento siteMemento) {
     return addSiteNode(siteMemento);
  }

  public SiteNode getSiteNodeFromModel(SiteMemento siteMemento) {
    return getSiteNode(siteMemento);
  }
}
