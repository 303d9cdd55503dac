/*
 * Implements every NodeVisitor overload with an empty body. A visitor can extend it and override
 * only the node types it handles; visits to any other type do nothing.
 */
package net.talvomex.rssp.console.grouping;

import net.talvomex.rssp.console.document.AgentDeploymentNode;
import net.talvomex.rssp.console.document.GroupDeploymentNode;
import net.talvomex.rssp.console.document.PolicyDeploymentNode;
import net.talvomex.rssp.console.document.RepositoryNode;
import net.talvomex.rssp.console.document.UndeployablePolicyNode;

public class NodeVisitorAdapter implements NodeVisitor {

    /**
     * Called for nodes whose static type is only the base class, so overriding just the specific
     * overloads does not catch them.
     */
    public void visit( ManagedObject node ) {}

    public void visit( RootManagedObject node ) {}

    public void visit( SiteNode node ) {}

    public void visit( RepositoryNode node ) {}

    public void visit( UndeployablePolicyNode node ) {}

    public void visit( SiteRangeNode node ) {}

    public void visit( GroupNode node ) {}

    public void visit( GroupDeploymentNode node ) {}

    public void visit( AgentDeploymentNode node ) {}

    public void visit( PolicyDeploymentNode node ) {}

}
