/*
 * Describes a repository holding a set of Policy objects, linked to a group, an agent and an
 * owning deployment target, with site and agent level flags and a Swing icon.
 */
package net.talvomex.rssp.entity.policy;

import java.util.Set;

import javax.swing.Icon;

import net.talvomex.rssp.entity.Agent;
import net.talvomex.rssp.entity.Group;
import net.talvomex.rssp.entity.UsageScopedObject;
import net.talvomex.rssp.utils.CachableProperty;

public interface PolicyRepository extends UsageScopedObject {

    Integer getId();

    void setId(Integer id);

    @CachableProperty
    Set<Policy> getPolicies();

    void setPolicies(Set<Policy> policies);

    Group getGroup();

    void setGroup(Group group);

    boolean isSiteLevel();

    DeploymentTarget getOwner();

    boolean isAgentLevel();

    @CachableProperty
    Agent getAgent();

    void setAgent(Agent agent);

    Icon getIcon();
}
