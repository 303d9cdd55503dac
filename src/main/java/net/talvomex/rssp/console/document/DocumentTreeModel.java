/*
 * Builds the console's site tree with deployment-aware nodes. Every group and site node is created
 * with the per-site policy session taken from one shared PolicySession. Populating a site clears
 * that node's cached data. For an authenticated site it also fetches and caches the default policy
 * repository, then inserts a sandbox node. Removing a site node disposes its session data before
 * the node leaves the tree. getNodeForLocation maps a deployment location back to its tree object.
 */
package net.talvomex.rssp.console.document;

import java.util.Map;

import javax.swing.tree.MutableTreeNode;

import net.talvomex.rssp.console.TabContext;
import net.talvomex.rssp.console.grouping.GroupNode;
import net.talvomex.rssp.console.grouping.ManagedObject;
import net.talvomex.rssp.console.grouping.SiteMemento;
import net.talvomex.rssp.console.grouping.SiteNode;
import net.talvomex.rssp.console.grouping.SiteTreeModel;
import net.talvomex.rssp.entity.Group;
import net.talvomex.rssp.entity.Tree;
import net.talvomex.rssp.entity.policy.PolicyRepository;
import net.talvomex.rssp.remote.interfaces.PolicyBroker;
import net.talvomex.rssp.remote.interfaces.ServiceException;

/**
 * A DocumentTreeModel is a site tree whose site and group nodes carry
 * document deployment data, with a sandbox node under each authenticated site.
 */
public class DocumentTreeModel extends SiteTreeModel {

  protected PolicySession policySession;
  protected TabContext context;

  public DocumentTreeModel(TabContext context, String rootName, String ungroupedName,
      PolicySession docSession) {
    super(rootName, ungroupedName, false);
    this.context = context;
    this.policySession = docSession;
  }

  protected GroupNode createGroupNode(Group group, SiteMemento site) {
    // The group node receives the session for its own site, so nodes of one site share the same
    // SitePolicySession.
    return new GroupDeploymentNode(group, policySession.getSitePolicySession(site), context);
  }

  protected SiteNode createSiteNode(SiteMemento siteMemento) {
    return new SiteDeploymentNode(siteMemento, policySession.getSitePolicySession(siteMemento), context);
  }

  /**
   * Override removeNodeFromParent to dispose of the site's policy session
   * data when a site node is removed.
   */
  public void removeNodeFromParent(MutableTreeNode node) {
    // Only site deployment nodes trigger disposal; any other node goes straight to the superclass
    // removal.
    if (node instanceof SiteDeploymentNode) {
      SiteDeploymentNode siteNode = (SiteDeploymentNode) node;
      // Session data is disposed first, and the node is removed from the tree afterwards.
      siteNode.getPolicySession().dispose(siteNode.getSiteMemento());
    }
    super.removeNodeFromParent(node);
  }

  public ManagedObject getNodeForLocation(DeploymentLocation document) {
    // The site node is found by the location's memento, and the managed object is then searched
    // for only beneath that site.
    SiteMemento site = document.getSiteMemento();
    SiteNode siteNode = getSiteNode(site);
    return this.getManagedObjectFor(document.getUserObject(), siteNode);
  }

  protected int populateSite(SiteNode siteNode, Tree aTree, Map siteRanges) {
    // The index returned by the superclass becomes the sandbox node's insert position and is
    // returned unchanged.
    int siteIndex = super.populateSite(siteNode, aTree, siteRanges);

    // Make sure that any cached data is refreshed.
    siteNode.clearCachedData();

    //insert sandbox node only if the site is authenticated
    if (context.isAuthenticated(siteNode.getSiteMemento())) {
      SitePolicySession sitePolicySession = this.policySession.getSitePolicySession(
          siteNode.getSiteMemento());
      // If the broker or repository lookup throws ServiceException, the error is shown and no
      // repository is cached, but the sandbox node is still inserted.
      try {
        PolicyBroker broker = sitePolicySession.getPolicyBroker(this.context);
        PolicyRepository repository = broker.getDefaultPolicyRepository();
        sitePolicySession.setCachedDefaultPolicyRepository(repository);
      }
      catch (ServiceException ex) {
        this.context.showError(ex);
      }
      SandboxNode sandboxNode = new SandboxNode(context, siteNode.getSiteMemento(),
          policySession, this);
      insertNodeInto(sandboxNode, siteNode, siteIndex);
    }
    return siteIndex;
  }
}
