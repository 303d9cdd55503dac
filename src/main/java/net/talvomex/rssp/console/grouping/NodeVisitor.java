/*
 * Visitor callbacks with one visit overload for each of ten site-tree node types. Java picks the
 * overload from the argument's static type at compile time, so a node that passes itself from its
 * own class reaches its specific overload. A node typed only as ManagedObject reaches the
 * ManagedObject overload.
 */
package net.talvomex.rssp.console.grouping;

import net.talvomex.rssp.console.document.AgentDeploymentNode;
import net.talvomex.rssp.console.document.GroupDeploymentNode;
import net.talvomex.rssp.console.document.PolicyDeploymentNode;
import net.talvomex.rssp.console.document.RepositoryNode;
import net.talvomex.rssp.console.document.UndeployablePolicyNode;

/**
 * Callback interface for a visitor pattern used to traverse a tree of site tree nodes.
 */
public interface NodeVisitor {
    void visit( ManagedObject node );

    void visit( RootManagedObject node );

    void visit( SiteNode node );

    void visit( RepositoryNode node );

    void visit( UndeployablePolicyNode node );

    void visit( SiteRangeNode node );

    void visit( GroupNode node );

    void visit( GroupDeploymentNode node );

    void visit( AgentDeploymentNode node );

    void visit( PolicyDeploymentNode node );
}
