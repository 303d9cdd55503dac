/*
 * Describes one deployment record of a policy: who deployed it and when, which policy version was
 * deployed, and where it went, as an agent, a group or a deployment target. Each field has a
 * setter paired with its getter, except getDocumentType and isUserDeployable, which have none.
 */
package net.talvomex.rssp.entity.policy;

import java.util.Date;

import net.talvomex.rssp.entity.Agent;
import net.talvomex.rssp.entity.DocumentType;
import net.talvomex.rssp.entity.Group;
import net.talvomex.rssp.entity.dash.User;
import net.talvomex.rssp.utils.CachableProperty;
import net.talvomex.rssp.utils.ObjectCacheId;

public interface PolicyDeployment extends MayBeAbsent {

    @ObjectCacheId
    Integer getId();

    void setId(Integer id);

    User getUser();

    void setUser(User user);

    Date getDeployTime();

    void setDeployTime(Date deployTime);

    @CachableProperty
    PolicyVersion getPolicyVersion();

    void setPolicyVersion(PolicyVersion policyVersion);

    @CachableProperty
    Agent getTargetSensor();

    void setTargetSensor(Agent agent);

    Group getTargetGroup();

    void setTargetGroup(Group group);

    DeploymentTarget getDeploymentTarget();

    void setDeploymentTarget(DeploymentTarget deploymentTarget);

    DocumentType getDocumentType();

    String getPolicyName();

    Integer getVersionNumber();

    void setPolicyName(String name);

    void setVersionNumber(Integer versionNumber);

    boolean isUserDeployable();
}
