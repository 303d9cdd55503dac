package net.talvomex.rssp.console.document;

import javax.swing.tree.DefaultTreeModel;

import net.talvomex.rssp.entity.Agent;

/**
 * A deployment tree node whose children are agent nodes (a site or a group), so an agent moved
 * elsewhere can be taken out of it.
 */
public interface AgentParentDeploymentNode {

    public void removeAgent(Agent agent);

    public void expand(DefaultTreeModel model);
}
