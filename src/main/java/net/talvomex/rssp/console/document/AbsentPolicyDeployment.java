/*
 * Placeholder PolicyDeployment for a deployment whose policy or target is no longer a group
 * member, holding only a document type and a deployment target. The id, user, deploy time,
 * version, sensor, group, policy name and version number getters return null, and their setters do
 * nothing. isUserDeployable is false and isAbsent is true. equals and hashCode depend only on the
 * document type and the target, so two absent deployments of the same type to the same target are
 * equal.
 */
package net.talvomex.rssp.console.document;

import java.util.Date;

import net.talvomex.rssp.entity.Agent;
import net.talvomex.rssp.entity.DocumentType;
import net.talvomex.rssp.entity.Group;
import net.talvomex.rssp.entity.dash.User;
import net.talvomex.rssp.entity.policy.DeploymentTarget;
import net.talvomex.rssp.entity.policy.PolicyDeployment;
import net.talvomex.rssp.entity.policy.PolicyVersion;

/**
 * Represents a deployment who's policy is no longer a member of the group or deployment to an agent
 * that is no longer a member of the group.
 */
public class AbsentPolicyDeployment implements PolicyDeployment {

    private DocumentType documentType;
    /**
     * The only field that can be changed after construction, through setDeploymentTarget; changing
     * it alters equals and hashCode.
     */
    private DeploymentTarget deploymentTarget;

    public AbsentPolicyDeployment(DocumentType documentType, DeploymentTarget deploymentTarget) {
        this.documentType = documentType;
        this.deploymentTarget = deploymentTarget;
    }

    /**
     * {@inheritDoc}
     */
    public Integer getId() {
        // No identity: this is never a stored deployment, so the id stays null and setId has no
        // effect.
        return null;
    }

    /**
     * {@inheritDoc}
     */
    public void setId(Integer id) {

    }

    /**
     * {@inheritDoc}
     */
    public User getUser() {
        return null;
    }

    /**
     * {@inheritDoc}
     */
    public void setUser(User user) {

    }

    /**
     * {@inheritDoc}
     */
    public Date getDeployTime() {
        return null;
    }

    /**
     * {@inheritDoc}
     */
    public void setDeployTime(Date deployTime) {

    }

    /**
     * {@inheritDoc}
     */
    public PolicyVersion getPolicyVersion() {
        return null;
    }

    /**
     * {@inheritDoc}
     */
    public void setPolicyVersion(PolicyVersion policyVersion) {

    }

    /**
     * {@inheritDoc}
     */
    public Agent getTargetSensor() {
        // Target sensor and group stay null even when a deployment target is set; the target is
        // only available through getDeploymentTarget.
        return null;
    }

    /**
     * {@inheritDoc}
     */
    public void setTargetSensor(Agent agent) {

    }

    /**
     * {@inheritDoc}
     */
    public Group getTargetGroup() {
        return null;
    }

    /**
     * {@inheritDoc}
     */
    public void setTargetGroup(Group group) {

    }

    /**
     * {@inheritDoc}
     */
    public DeploymentTarget getDeploymentTarget() {
        return deploymentTarget;
    }

    /**
     * {@inheritDoc}
     */
    public void setDeploymentTarget(DeploymentTarget deploymentTarget) {
        this.deploymentTarget = deploymentTarget;
    }

    /**
     * {@inheritDoc}
     */
    public DocumentType getDocumentType() {
        return documentType;
    }

    /**
     * {@inheritDoc}
     */
    public String getPolicyName() {
        return null;
    }

    /**
     * {@inheritDoc}
     */
    public Integer getVersionNumber() {
        return null;
    }

    /**
     * {@inheritDoc}
     */
    public void setPolicyName(String policyName) {

    }

    /**
     * {@inheritDoc}
     */
    public void setVersionNumber(Integer versionNumber) {

    }

    /**
     * {@inheritDoc}
     */
    public boolean isUserDeployable() {
        // Absent deployments are never offered for user deployment.
        return false;
    }

    /**
     * {@inheritDoc}
     */
    public Boolean isAbsent() {
        return true;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || getClass() != o.getClass()) {
            return false;
        }

        AbsentPolicyDeployment that = (AbsentPolicyDeployment) o;

        // Compares the target first, then the document type; a null field equals only a null
        // field.
        if (deploymentTarget != null ? !deploymentTarget.equals(that.deploymentTarget) : that.deploymentTarget != null) {
            return false;
        }
        if (documentType != null ? !documentType.equals(that.documentType) : that.documentType != null) {
            return false;
        }

        return true;
    }

    @Override
    public int hashCode() {
        // Uses the same two fields as equals, combined with the multiplier 31 and null as 0.
        int result = documentType != null ? documentType.hashCode() : 0;
        result = 31 * result + (deploymentTarget != null ? deploymentTarget.hashCode() : 0);
        return result;
    }
}
