/*
 * Persists, through JPA and OpenJPA, a request to deploy, undeploy or event-drive a set of policy
 * versions onto groups and agents, and wraps the QuartzJob whose trigger schedules it. The full
 * constructor builds the job and trigger first and only then applies action, targets and agent
 * version/mode, because those steps read the job. Targets live in two persistent sets, groups and
 * sensors, which getTargets and getCommandTargets merge on read. Each PolicyVersion's scheduled
 * count rises by the target count when a trigger fires and falls by the same amount on misfire or
 * cancel. When a StateManager is attached, field access goes through it by fixed field indexes,
 * and the replace, provide, copy and externalization code all use those same indexes.
 */
package net.talvomex.rssp.entity.policy;

import java.io.Externalizable;
import java.io.IOException;
import java.io.ObjectInput;
import java.io.ObjectOutput;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import javax.persistence.Basic;
import javax.persistence.CascadeType;
import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.FetchType;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.JoinColumn;
import javax.persistence.JoinTable;
import javax.persistence.ManyToMany;
import javax.persistence.ManyToOne;
import javax.persistence.Table;
import javax.persistence.Transient;

import net.talvomex.rssp.console.I18n;
import net.talvomex.rssp.console.commandjob.operators.BaseCommandOperator;
import net.talvomex.rssp.console.document.PolicyDeploymentCommandOperator;
import net.talvomex.rssp.constants.ActionJobConstants;
import net.talvomex.rssp.constants.CommandConstants;
import net.talvomex.rssp.db.JpaSessionManager;
import net.talvomex.rssp.db.PolicyDao;
import net.talvomex.rssp.entity.Agent;
import net.talvomex.rssp.entity.AgentVersionAndMode;
import net.talvomex.rssp.entity.BaseCommandTarget;
import net.talvomex.rssp.entity.Group;
import net.talvomex.rssp.entity.QuartzBaseCommand;
import net.talvomex.rssp.entity.RoleCache;
import net.talvomex.rssp.entity.Sensor;
import net.talvomex.rssp.entity.SensorInfo;
import net.talvomex.rssp.entity.dash.User;
import net.talvomex.rssp.remote.interfaces.OperationFailedException;
import net.talvomex.rssp.security.PermissionUtil;
import net.talvomex.rssp.security.acl.AclPermission;
import net.talvomex.rssp.server.CommandProcessor;
import net.talvomex.rssp.server.ServerSideRoleManager;
import net.talvomex.rssp.server.ServiceFacade;
import net.talvomex.rssp.server.commands.CommandExecution;
import net.talvomex.rssp.server.commands.DeploymentJobExecution;
import net.talvomex.rssp.server.commands.QuartzJob;
import net.talvomex.rssp.server.commands.QuartzJobStatus;
import net.talvomex.rssp.server.commands.QuartzTrigger;
import net.talvomex.rssp.server.commands.QuartzTriggerFiredRecord;

import org.apache.openjpa.enhance.FieldConsumer;
import org.apache.openjpa.enhance.FieldSupplier;
import org.apache.openjpa.enhance.PCRegistry;
import org.apache.openjpa.enhance.PersistenceCapable;
import org.apache.openjpa.enhance.RedefinitionHelper;
import org.apache.openjpa.enhance.StateManager;
import org.apache.openjpa.persistence.DataCache;
import org.apache.openjpa.util.IntId;
import org.apache.openjpa.util.InternalException;

/**
 * Entity representing a DeploymentJob, or the initial request to deploy a policy, or undeploy a policy, at a specific
 * time.
 *
 * @see net.talvomex.rssp.entity.QuartzBaseCommand
 * @see net.talvomex.rssp.server.commands.QuartzJob
 * @see net.talvomex.rssp.entity.policy.DeploymentTarget
 * @see net.talvomex.rssp.entity.policy.PolicyVersion
 * @see net.talvomex.rssp.server.commands.QuartzTrigger
 */
@Entity
@Table(name = "DeploymentJob")
@DataCache(enabled = false)
public class DeploymentJob implements Serializable, QuartzBaseCommand, PersistenceCapable, Externalizable {

    /**
     * Filled from the DeploymentJobID identity column and null on a new instance; pcIsDetached
     * treats a non-null id as proof the instance was stored before.
     */
    private Integer id;

    /**
     * Setting this also copies the user onto the QuartzJob, if one is present, through
     * pcsetScheduledBy.
     */
    private User scheduledBy;

    /**
     * Holds PolicyVersionImpl rows reached through the DeploymentJobPolicyVersions join table; its
     * size, times the target count, drives the scheduled counters.
     */
    private Set<PolicyVersion> policyVersions;

    private Set<Group> targetGroups;

    private Set<Agent> targetSensors;

    /**
     * Defaults to DEPLOY, so an instance made by the no-arg constructor or pcNewInstance without
     * clearing starts as a deploy job.
     */
    private Action action = Action.DEPLOY;

    /**
     * These three strings hold an AgentVersionAndMode in flattened form; getAgentVersionAndMode
     * rebuilds it by looking the namespace up in a RoleCache.
     */
    private String agentNamespace;
    private String agentVersion;
    private String agentModeKey;

    /**
     * Once set, it is never replaced by null, because pcsetJob ignores a null argument.
     */
    private QuartzJob job;

    /**
     * Only kept for event-driven jobs; updateActionAndTrigger sets it to null for every other
     * action.
     */
    private String responseName;

    /**
     * Not in pcFieldNames, so OpenJPA does not manage it, but writeExternal and readExternal carry
     * it through pcWriteUnmanaged and pcReadUnmanaged; getPolicyRepository fills it lazily.
     */
    private PolicyRepository policyRepository;

    /**
     * Starts as TRUE for new instances; pcClearFields sets it to null when a caller asks for
     * cleared fields.
     */
    private Boolean forceHeartbeat = Boolean.TRUE;

    /**
     * No-arg constructor.
     */
    public DeploymentJob() {
        // Leaves job null, so anything that reaches getJob(), such as getStartTime,
        // getCommandSchedule, setTargets or getStatus, needs a job set first.
        super();
    }

    /**
     * constructor.
     *
     * @param deploymentTarget Where it gets deployed.
     * @param policyVersion    What gets deployed.
     * @param versionAndMode   What Sensor & version and mode gets deployed.
     */
    public DeploymentJob(DeploymentTarget deploymentTarget, PolicyVersion policyVersion, AgentVersionAndMode versionAndMode) {
        // Wraps the single target and the single version each in a one-element HashSet and
        // delegates, which ends in the DEPLOY constructor.
        this(createSet(deploymentTarget), createSet(policyVersion), versionAndMode);

    }

    /**
     * Convenience constructor, uses {@link Action#DEPLOY}.
     *
     * @param deployTargets    Who gets this policy.
     * @param selectedPv       What gets deployed.
     * @param agentVersionAndMode   What Sensor & version and mode gets deployed.
     */
    public DeploymentJob(Set<DeploymentTarget> deployTargets, Set<PolicyVersion> selectedPv, AgentVersionAndMode agentVersionAndMode) {
        // Delegates to the full constructor with Action.DEPLOY.
        this(Action.DEPLOY, deployTargets, selectedPv, agentVersionAndMode);
    }

    /**
     * Constructor.
     *
     * @param action           Deploy, Undeploy or eventDriven, Action is converted in Trigger and Job.
     * @param deployTargets    Who gets this policy.
     * @param selectedPv       What gets deployed.
     * @param agentVersionAndMode   What Sensor & version and mode gets deployed.
     */
    public DeploymentJob(Action action, Set<DeploymentTarget> deployTargets,
            Set<PolicyVersion> selectedPv, AgentVersionAndMode agentVersionAndMode) {
        // The job has to exist before updateActionAndTrigger and setTargets run, since both
        // dereference getJob(); the QuartzJob receives this entity.
        setJob(new QuartzJob(this));
        // An event-driven action sets a flag on this trigger in the next step, so the trigger has
        // to be attached first.
        getJob().setTrigger(new QuartzTrigger());
        this.updateActionAndTrigger(action);
        // Splits the targets into groups and agents, then hands the job the resulting command
        // target list.
        setTargets(deployTargets);
        setPolicyVersions(selectedPv);
        // A null argument becomes AgentVersionAndMode.EMPTY_INST, so setAgentVersionAndMode never
        // dereferences null.
        setAgentVersionAndMode((agentVersionAndMode != null ? agentVersionAndMode
                : AgentVersionAndMode.EMPTY_INST));

    }

    @Id
    @GeneratedValue(strategy = GenerationType.IDENTITY)
    @Column(name = "DeploymentJobID")
    public Integer getId() {
        // Without a StateManager the field is read directly; otherwise accessingField with index 5
        // lets OpenJPA load the value before it is returned.
        if (pcStateManager == null) {
            return pcgetId();
        }
        pcStateManager.accessingField(pcInheritedFieldCount + 5);
        return pcgetId();
    }

    /**
     * setter.
     *
     * @param id Id.
     */
    public void setId(Integer id) {
        // Under management, settingObjectField receives the old and new id for index 5, so the
        // StateManager can record the change and store the value.
        if (pcStateManager == null) {
            pcsetId(id);
            return;
        }
        pcStateManager.settingObjectField(this, pcInheritedFieldCount + 5, pcgetId(), id, 0);
    }

    /**
     * getter.
     *
     * @return scheduling User.
     */
    @ManyToOne(fetch = FetchType.EAGER)
    @JoinColumn(name = "SchedulerPrincipalID")
    public User getScheduledBy() {
        // Index 9 is scheduledBy in the alphabetical order of pcFieldNames; the StateManager path
        // lets OpenJPA load the eager reference if it has not been loaded yet.
        if (pcStateManager == null) {
            return pcgetScheduledBy();
        }
        pcStateManager.accessingField(pcInheritedFieldCount + 9);
        return pcgetScheduledBy();
    }

    /**
     * setter.
     *
     * @param scheduledBy Scheduling User.
     */
    public void setScheduledBy(final User scheduledBy) {
        // Both paths end in pcsetScheduledBy, which also passes a non-null user on to the job.
        if (pcStateManager == null) {
            pcsetScheduledBy(scheduledBy);
            return;
        }
        pcStateManager.settingObjectField(this, pcInheritedFieldCount + 9, pcgetScheduledBy(), scheduledBy, 0);
    }

    /**
     * getter.
     * 
     * @return version.
     */
    @ManyToMany(targetEntity = PolicyVersionImpl.class)
    @JoinTable(name = "DeploymentJobPolicyVersions", joinColumns = @JoinColumn(name = "DeploymentJobID"), inverseJoinColumns = @JoinColumn(name = "PolicyRepositoryVersionID"))
    public Set<PolicyVersion> getPolicyVersions() {
        // Index 7 is policyVersions; under management the set returned may be an OpenJPA
        // collection that tracks changes.
        if (pcStateManager == null) {
            return pcgetPolicyVersions();
        }
        pcStateManager.accessingField(pcInheritedFieldCount + 7);
        return pcgetPolicyVersions();
    }

    /**
     * setter.
     *
     * @param versions Set of {@link PolicyVersion}.
     */
    public void setPolicyVersions(final Set<PolicyVersion> versions) {
        // The StateManager gets the old set and the new one for index 7, so replacing the whole
        // set is recorded as a change.
        if (pcStateManager == null) {
            pcsetPolicyVersions(versions);
            return;
        }
        pcStateManager.settingObjectField(this, pcInheritedFieldCount + 7, pcgetPolicyVersions(), versions, 0);
    }

    @Basic
    public Action getAction() {
        // Index 0 is action; the enum is stored as a basic column.
        if (pcStateManager == null) {
            return pcgetAction();
        }
        pcStateManager.accessingField(pcInheritedFieldCount + 0);
        return pcgetAction();
    }

    public void setAction(Action action) {
        // Goes through the StateManager at index 0 when managed; updateActionAndTrigger is the
        // path that also adjusts responseName and the trigger.
        if (pcStateManager == null) {
            pcsetAction(action);
            return;
        }
        pcStateManager.settingObjectField(this, pcInheritedFieldCount + 0, pcgetAction(), action, 0);
    }

    @ManyToMany
    @JoinTable(name = "DeploymentJobGroups", joinColumns = @JoinColumn(name = "DeploymentJobID"), inverseJoinColumns = @JoinColumn(name = "GroupID"))
    public Set<Group> getTargetGroups() {
        // Index 10 is targetGroups, joined through DeploymentJobGroups.
        if (pcStateManager == null) {
            return pcgetTargetGroups();
        }
        pcStateManager.accessingField(pcInheritedFieldCount + 10);
        return pcgetTargetGroups();
    }

    public void setTargetGroups(Set<Group> groups) {
        // Recorded at index 10; updateAgentAndGroups calls this even when it reuses the same set,
        // so the change is reported.
        if (pcStateManager == null) {
            pcsetTargetGroups(groups);
            return;
        }
        pcStateManager.settingObjectField(this, pcInheritedFieldCount + 10, pcgetTargetGroups(), groups, 0);
    }

    @ManyToMany(targetEntity = SensorInfo.class)
    @JoinTable(name = "DeploymentJobComponents", joinColumns = @JoinColumn(name = "DeploymentJobID"), inverseJoinColumns = @JoinColumn(name = "ComponentID"))
    protected Set<Agent> getTargetSensors() {
        // Index 11; elements are mapped as SensorInfo through DeploymentJobComponents but typed as
        // Agent here.
        if (pcStateManager == null) {
            return pcgetTargetSensors();
        }
        pcStateManager.accessingField(pcInheritedFieldCount + 11);
        return pcgetTargetSensors();
    }

    protected void setTargetSensors(Set<Agent> agents) {
        // Recorded at index 11, the last managed field.
        if (pcStateManager == null) {
            pcsetTargetSensors(agents);
            return;
        }
        pcStateManager.settingObjectField(this, pcInheritedFieldCount + 11, pcgetTargetSensors(), agents, 0);
    }

    @Transient
    public Set<DeploymentTarget> getTargets() {
        // Merges both sets into a new HashSet sized to their combined count and returns a
        // read-only view, so changes must go through setTargets or removeTarget; both sets must be
        // non-null.
        Set<DeploymentTarget> set = new HashSet<DeploymentTarget>((getTargetGroups().size() + getTargetSensors().size()));
        set.addAll(getTargetGroups());
        set.addAll(getTargetSensors());
        return Collections.unmodifiableSet(set);
    }

    public void setTargets(Set<DeploymentTarget> deployTargets) {
        // Rebuilds the group and sensor sets first, because getCommandTargets reads them to
        // produce the list the job is initialised with.
        this.updateAgentAndGroups(deployTargets);
        getJob().setTargetsAndInitJob(this.getCommandTargets());
    }

    /**
     * getter.
     * 
     * @return the force heartbeat flag.
     */
    public Boolean getForceHeartbeat() {
        // Index 4 is forceHeartbeat.
        if (pcStateManager == null) {
            return pcgetForceHeartbeat();
        }
        pcStateManager.accessingField(pcInheritedFieldCount + 4);
        return pcgetForceHeartbeat();
    }

    /**
     * setter.
     * 
     * @param forceHeartbeat
     *            the force heartbeat flag.
     */
    public void setForceHeartbeat(Boolean forceHeartbeat) {
        // Recorded at index 4; a null value is allowed and also comes from pcClearFields.
        if (pcStateManager == null) {
            pcsetForceHeartbeat(forceHeartbeat);
            return;
        }
        pcStateManager.settingObjectField(this, pcInheritedFieldCount + 4, pcgetForceHeartbeat(), forceHeartbeat, 0);
    }

    /* (non-Javadoc)
      * @see net.talvomex.rssp.entity.QuartzBaseCommand#getStartTime()
      */
    @Transient
    public Date getStartTime() {
        // Returns null when the job has no trigger; the job itself must be non-null.
        if (getJob().getTrigger() != null) {
            return getCommandSchedule().getStartTime();
        }
        return null;
    }

    @Transient
    public List<PolicyDeployment> getExistingDeployments() throws OperationFailedException {
        // Builds a new list on each call, which runs a dependent-policy query per target and
        // version.
        return this.createDeployments();
    }

    /**
     * Helper method to convert deployment job to a list of deployments.
     *
     * @return List of PolicyDeployments.
     * @throws OperationFailedException Loading the dependent policies failed.
     */
    public List<PolicyDeployment> createDeployments() throws OperationFailedException {
        // Visits every target crossed with every version. For example, 2 targets, 3 versions and
        // one dependent policy each give 2 × 3 × (1 + 1) = 12 deployments.
        List<PolicyDeployment> retVal = new ArrayList<PolicyDeployment>();
        Set<DeploymentTarget> targets = this.getTargets();
        for (DeploymentTarget target : targets) {
            for (PolicyVersion pv : getPolicyVersions()) {
                retVal.addAll(createDependantDeployments(pv, target));
            }
        }

        return retVal;
    }

    /**
     * @return list holding a single DeploymentJobExecution.
     */
    @Transient
    public List<? extends CommandExecution> getExecution() {
        // Each call returns a new one-element immutable list wrapping a fresh
        // DeploymentJobExecution.
        return Collections.singletonList(new DeploymentJobExecution(this));
    }

    /**
     * @return PolicyDeploymentCommandOperator made from this object.
     */
    @Transient
    public BaseCommandOperator getCommandOperator() {
        // Builds the operator from the action's help topic key (i18n key plus ".helpTopic"), its
        // panel title and the action itself.
        return new PolicyDeploymentCommandOperator(getAction().getHelpTopic(), getAction().getI18nTitle(), getAction());
    }

    /**
     * @return true if this can be changed.
     */
    @Transient
    public boolean isEditable() {
        // A job can be edited while its trigger is still scheduled, or at any time when it is
        // event-driven.
        return this.getCommandSchedule().isScheduled() || this.isEventDriven();
    }

    /**
     * @return true if this is an event trigger thing.
     */
    @Transient
    public boolean isEventDriven() {
        // Reference comparison is enough because enum constants are singletons.
        return this.getAction() == Action.EVENT_DRIVEN;
    }

    /**
     * Do nothing!
     *
     * @param serviceFacade Passed in but never used.
     * @return Null.
     */
    @Transient
    public CommandProcessor getCommandProcessor(ServiceFacade serviceFacade) {
        // Always returns null and ignores the facade.
        return null;
    }

    /**
     * @return {@link PermissionUtil#DEPLOY_POLICY}.
     */
    @Transient
    public AclPermission getPermission() {
        // Every deployment job requires the same ACL permission, whatever its action.
        return PermissionUtil.DEPLOY_POLICY;
    }

    /* (non-Javadoc)
      * @see net.talvomex.rssp.entity.QuartzBaseCommand#getCommandTargets()
      */
    @Transient
    public List<BaseCommandTarget> getCommandTargets() {
        // Groups are added first and then sensors, each as a BaseCommandTarget holding the id and
        // either Group.class or Agent.class; the capacity given is only a starting size.
        List<BaseCommandTarget> retVal = new ArrayList<BaseCommandTarget>((this.getTargetSensors().size() | this.getTargetGroups().size()));
        Iterator setIter = this.getTargetGroups().iterator();
        while (setIter.hasNext()) {
            // The cast fails with ClassCastException if the group set holds anything that is not a
            // Group.
            DeploymentTarget target = (Group) setIter.next();
            retVal.add(new BaseCommandTarget(target.getId(), Group.class));
        }
        setIter = this.getTargetSensors().iterator();
        while (setIter.hasNext()) {
            DeploymentTarget target = (Agent) setIter.next();
            retVal.add(new BaseCommandTarget(target.getId(), Agent.class));
        }
        return retVal;
    }

    /**
     * Index 2; the three agent getters and setters are protected and are reached through
     * getAgentVersionAndMode and setAgentVersionAndMode.
     */
    protected String getAgentNamespace() {
        if (pcStateManager == null) {
            return pcgetAgentNamespace();
        }
        pcStateManager.accessingField(pcInheritedFieldCount + 2);
        return pcgetAgentNamespace();
    }

    /**
     * Strings use settingStringField rather than settingObjectField, still with old and new values
     * for dirty tracking.
     */
    protected void setAgentNamespace(String agentNamespace) {
        if (pcStateManager == null) {
            pcsetAgentNamespace(agentNamespace);
            return;
        }
        pcStateManager.settingStringField(this, pcInheritedFieldCount + 2, pcgetAgentNamespace(), agentNamespace, 0);
    }

    /**
     * Index 3 is agentVersion.
     */
    protected String getAgentVersion() {
        if (pcStateManager == null) {
            return pcgetAgentVersion();
        }
        pcStateManager.accessingField(pcInheritedFieldCount + 3);
        return pcgetAgentVersion();
    }

    protected void setAgentVersion(String agentVersion) {
        if (pcStateManager == null) {
            pcsetAgentVersion(agentVersion);
            return;
        }
        pcStateManager.settingStringField(this, pcInheritedFieldCount + 3, pcgetAgentVersion(), agentVersion, 0);
    }

    /**
     * Index 1 is agentModeKey.
     */
    protected String getAgentModeKey() {
        if (pcStateManager == null) {
            return pcgetAgentModeKey();
        }
        pcStateManager.accessingField(pcInheritedFieldCount + 1);
        return pcgetAgentModeKey();
    }

    protected void setAgentModeKey(String agentModeKey) {
        if (pcStateManager == null) {
            pcsetAgentModeKey(agentModeKey);
            return;
        }
        pcStateManager.settingStringField(this, pcInheritedFieldCount + 1, pcgetAgentModeKey(), agentModeKey, 0);
    }

    @Transient
    public AgentVersionAndMode getAgentVersionAndMode(RoleCache roleCache) {
        // Null only when no version and mode was ever applied. setAgentVersionAndMode stores an
        // empty string, not null, when the agent type is absent, so the RoleCache lookup then runs
        // with an empty namespace.
        if (getAgentNamespace() == null) {
            return null;
        }
        // The role cache turns the stored namespace back into a Sensor type, so the result depends
        // on the cache contents at call time.
        Sensor agentType = roleCache.getRole(getAgentNamespace());
        return new AgentVersionAndMode(agentType, getAgentVersion(), getAgentModeKey());
    }

    public void setAgentVersionAndMode(AgentVersionAndMode agentVersionAndMode) {
        // A missing agent type is stored as an empty namespace string; version and mode key are
        // copied as they are, nulls included.
        setAgentNamespace((agentVersionAndMode.getAgentType() == null ? ""
                : agentVersionAndMode.getAgentType().getNamespace()));
        setAgentVersion((agentVersionAndMode.getVersion()));
        setAgentModeKey((agentVersionAndMode.getModeKey()));
    }

    @Transient
    public Object getUniqueIdentifier() {
        // The id, so it is null until the entity has been stored.
        return getId();
    }

    @Transient
    public String getCategory() {
        // A fixed category key shared by all deployment jobs.
        return "commandjob.policy";
    }

    @Transient
    public QuartzTrigger getCommandSchedule() {
        // The schedule is the job's trigger, so getJob() must not be null.
        return this.getJob().getTrigger();
    }

    /**
     * @param trigger QuartzTrigger.
     */
    public void setCommandSchedule(QuartzTrigger trigger) {
        // Replaces the trigger on the job itself; this entity keeps no separate trigger field.
        this.getJob().setTrigger(trigger);
    }

    /**
     * Only merge and refresh cascade to the job, so persisting or removing this entity does not
     * persist or remove the QuartzJob. Index 6.
     */
    @ManyToOne(cascade = {CascadeType.MERGE, CascadeType.REFRESH})
    @JoinColumn(name = "ScheduledJobID")
    public QuartzJob getJob() {
        if (pcStateManager == null) {
            return pcgetJob();
        }
        pcStateManager.accessingField(pcInheritedFieldCount + 6);
        return pcgetJob();
    }

    public void setJob(QuartzJob job) {
        // Recorded at index 6; pcsetJob ignores null, so setJob(null) keeps the existing job when
        // unmanaged.
        if (pcStateManager == null) {
            pcsetJob(job);
            return;
        }
        pcStateManager.settingObjectField(this, pcInheritedFieldCount + 6, pcgetJob(), job, 0);
    }

    /**
     * Calling size() makes the group collection load while a persistence context is still open, so
     * it can be read later; a null set is skipped.
     */
    public void loadTargetGroups() {
        Set<Group> groups = this.getTargetGroups();
        if (groups != null) {
            groups.size();
        }
    }

    @Basic
    public String getResponseName() {
        // Index 8 is responseName.
        if (pcStateManager == null) {
            return pcgetResponseName();
        }
        pcStateManager.accessingField(pcInheritedFieldCount + 8);
        return pcgetResponseName();
    }

    public void setResponseName(String responseName) {
        // Recorded at index 8; updateActionAndTrigger writes null here for every action except
        // EVENT_DRIVEN.
        if (pcStateManager == null) {
            pcsetResponseName(responseName);
            return;
        }
        pcStateManager.settingStringField(this, pcInheritedFieldCount + 8, pcgetResponseName(), responseName, 0);
    }

    /**
     * Get Policy Repository. Guess it based on the first PolicyVersion if not set.
     *
     * @return repo.
     */
    @Transient
    public PolicyRepository getPolicyRepository() {
        // Fills the cache only when it is still null and there is at least one version. The set's
        // iteration order decides which version's policy supplies the repository, and once stored
        // it is not recomputed when the versions change.
        if (this.policyRepository == null && this.getPolicyVersions() != null && this.getPolicyVersions().size() > 0) {
            policyRepository = this.getPolicyVersions().iterator().next().getPolicy().getPolicyRepository();
        }
        return policyRepository;
    }

    /**
     * Overrides the lazily derived value; because the field is not managed, this change does not
     * make the entity dirty.
     */
    public void setPolicyRepository(PolicyRepository policyRepository) {
        this.policyRepository = policyRepository;
    }

    /**
     * {@inheritDoc}
     */
    public void removeTarget(DeploymentTarget deploymentTarget) {
        // Groups and Agents are removed from their own set; any other target type, such as
        // GroupDeploymentTarget, is ignored, and the job's command targets are left as they were.
        if (deploymentTarget instanceof Group) {
            getTargetGroups().remove(deploymentTarget);
        } else if (deploymentTarget instanceof Agent) {
            getTargetSensors().remove(deploymentTarget);
        }
    }

    /**
     * Increases the scheduled count in the related PolicyVersions.
     */
    public void triggerFired() {
        // Counts only a fire record whose status is SCHEDULED. With 3 targets and 2 versions, each
        // version's scheduled count rises by 3.
        QuartzTriggerFiredRecord record = getJob().getTrigger().getNextFireRecord();
        if (record != null && record.getStatus().equals(QuartzJobStatus.SCHEDULED)) {
            int scheduledIncrement = getTargets().size();
            for (PolicyVersion version : getPolicyVersions()) {
                version.incrementScheduled(scheduledIncrement);
            }
        }
    }

    /**
     * Decreases the scheduled count for the related PolicyVersions.
     */
    public void triggerMisfired() {
        // Reverses the increment triggerFired would have made for this fire.
        decrementAllScheduled();
    }

    /**
     * Decreases the scheduled count for the related PolicyVersions.
     */
    public void cancel() {
        // Uses the same reversal as a misfire, one decrement per target for each version.
        decrementAllScheduled();
    }

    /**
     * Decreases the scheduled count for the related PolicyVersions.
     */
    public void decrementAllScheduled() {
        // The counterpart of triggerFired: each version gets one decrementScheduled call per
        // target, so 3 targets mean 3 calls per version.
        int targetSize = getTargets().size();
        Set<PolicyVersion> versions = getPolicyVersions();
        Iterator<PolicyVersion> version = versions.iterator();
        while (version.hasNext()) {
            PolicyVersion policyVersion = version.next();
            for (int j = 0; j < targetSize; j++) {
                policyVersion.decrementScheduled();
            }
        }
    }

    @Transient
    public int getStatus() {
        // The trigger state must be non-null; the comparisons ignore case, and a state matching
        // none of them gives STATUS_UNKNOWN.
        String state = getCommandSchedule().getTriggerState();
        if (state.equalsIgnoreCase("error")) {
            return ActionJobConstants.STATUS_FAILED;
        } else if (state.equalsIgnoreCase("waiting") || state.equalsIgnoreCase("eventdriven")) {
            // Both waiting and event-driven triggers count as pending.
            return ActionJobConstants.STATUS_PENDING;
        } else if (state.equalsIgnoreCase("complete")) {
            return ActionJobConstants.STATUS_COMPLETED;
        } else if (state.equalsIgnoreCase("cancelled")) {
            return ActionJobConstants.STATUS_CANCELLED;
        } else {
            return ActionJobConstants.STATUS_UNKNOWN;
        }
    }

    /**
     * @return 35, the deploy policy command id.
     */
    @Transient
    public int getCommandId() {

        // The same constant for every action, so deploy, undeploy and event-driven jobs share one
        // command id.
        return CommandConstants.POLICY_DEPLOYMENT_JOB;
    }

    /**
     * @return unmodifiable copy of the targets Set.
     */
    @Transient
    public Object getCommandObject() {
        // The same read-only merged target set that getTargets returns.
        return this.getTargets();
    }

    /**
     * Kind of deployment, with its i18n key and panel title.
     */
    public enum Action {
        /**
         * Each constant pairs an i18n key with the name of the summary panel used for it.
         */
        DEPLOY("iss.document.policy.deployment.action.deploy", "DeploymentSummaryPanel") , UNDEPLOY("iss.document.policy.deployment.action.undeploy", "RemoveDeploymentSummaryPanel") , EVENT_DRIVEN(
                "iss.document.policy.deployment.action.eventdriven", "EventDrivenPanel");

        private final String key;
        private final String i18nTitle;

        private Action(String key, String i18nTitle) {
            this.key = key;
            this.i18nTitle = i18nTitle;
        }

        public String toString() {
            // Shows the localized text for the key, so the displayed name depends on the I18n
            // bundle in use.
            return I18n.getInstance().getI18n(key);
        }

        public String getI18nTitle() {
            return i18nTitle;
        }

        public String getHelpTopic() {
            // The help topic is the key with ".helpTopic" appended, for example
            // "iss.document.policy.deployment.action.deploy.helpTopic".
            return key + ".helpTopic";
        }

    }

    /**
     * returns java.util.HashSet with single element that was passed in.
     *
     * @param <T> Tyype!
     * @param t   entry to add to new set.
     * @return the set.
     */
    private static <T> Set<T> createSet(final T t) {
        // Returns a mutable HashSet with the single element, which later setters may store
        // directly.
        Set<T> retValue = new HashSet<T>();
        retValue.add(t);
        return retValue;
    }

    /**
     * @param clazz class of Target.
     * @return a Set of targets, matching the class type.
     */
    private Set<? extends DeploymentTarget> getTargetsByClass(Class<? extends DeploymentTarget> clazz) {
        // Uses isAssignableFrom, so asking for a supertype also returns the subclasses; the result
        // is a new mutable set.
        if (this.getTargets() == null) {
            return null;
        }
        Set<DeploymentTarget> ret = new HashSet<DeploymentTarget>();
        for (DeploymentTarget o : this.getTargets()) {
            if (clazz.isAssignableFrom(o.getClass())) {
                ret.add(o);
            }
        }
        return ret;
    }

    /**
     * Update members for Agents and Groups.
     *
     * @param deployTargets New superset of targets.
     */
    private void updateAgentAndGroups(final Set<DeploymentTarget> deployTargets) {
        // Existing sets are cleared and refilled in place rather than replaced, so any holder of
        // those set objects sees the new contents; new sets are created only when a field is null.
        Set<Group> groups = getTargetGroups();
        Set<Agent> agents = getTargetSensors();
        if (groups != null) {
            groups.clear();
        } else {
            groups = new HashSet<Group>();
        }
        if (agents != null) {
            agents.clear();
        } else {
            agents = new HashSet<Agent>();
        }
        // Agent is checked before Group; a GroupDeploymentTarget is unwrapped to its Group, and
        // any other target type is dropped without notice.
        for (DeploymentTarget target : deployTargets) {
            if (target instanceof Agent) {
                agents.add((Agent) target);
            } else if (target instanceof Group) {
                groups.add((Group) target);
            } else if (target instanceof GroupDeploymentTarget) {
                groups.add(((GroupDeploymentTarget) target).getGroup());
            }
        }
        // Both setters run even when the sets were reused, so a managed instance reports the
        // change to its StateManager.
        setTargetGroups(groups);
        setTargetSensors(agents);
    }

    /**
     * Update trigger as necessary.
     *
     * @param action New and improved Action for this!
     */
    private void updateActionAndTrigger(Action action) {
        // Any action other than EVENT_DRIVEN clears the response name; EVENT_DRIVEN marks the
        // job's trigger as event-driven, which needs the trigger to be non-null.
        if (!action.equals(Action.EVENT_DRIVEN)) {
            this.setResponseName(null);
        } else {
            if (this.getJob() != null) {
                this.getJob().getTrigger().setEventDrivenTrigger(true);
            }
        }
        // The action is stored last, after its side effects on responseName and the trigger.
        this.setAction(action);
    }

    private List<PolicyDeployment> createDependantDeployments(PolicyVersion policyVersion, DeploymentTarget target)
            throws OperationFailedException {

        // The list starts with the version itself on the target, in a mutable copy so dependent
        // deployments can be appended.
        List<PolicyDeployment> deployments = new ArrayList<PolicyDeployment>(Collections.singletonList((PolicyDeployment) new PolicyDeploymentImpl(
                policyVersion, target)));
        // Each call creates a new PolicyDao on the current entity manager and uses the server role
        // cache to find dependent policies.
        PolicyDao policyDao = new PolicyDao(JpaSessionManager.getEntityManager());
        List<Policy> dependentPolicies = policyDao.loadDependentPolicies(policyVersion.getPolicy(), ServerSideRoleManager.getInstance()
                .getRoleCache());
        for (Policy dependentPolicy : dependentPolicies) {
            // A dependent policy always deploys its latest version, whatever version the job
            // selected.
            deployments.add(new PolicyDeploymentImpl(dependentPolicy.getLatestVersion(), target));
        }
        return deployments;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }

        // The instanceof check also rejects null, so the separate null test changes nothing.
        if (o == null || !(o instanceof DeploymentJob)) {
            return false;
        }

        final DeploymentJob that = (DeploymentJob) o;

        // Equality uses action, job, policy versions, groups and sensors; id, scheduledBy,
        // responseName, agent fields and forceHeartbeat are left out, so two jobs with the same
        // content are equal even with different ids.
        return getAction() == that.getAction() && !(getJob() != null ? !getJob().equals(that.getJob()) : that.getJob() != null)
                && !(getPolicyVersions() != null ? !getPolicyVersions().equals(that.getPolicyVersions()) : that.getPolicyVersions() != null)
                && !(getTargetGroups() != null ? !getTargetGroups().equals(that.getTargetGroups()) : that.getTargetGroups() != null)
                && !(getTargetSensors() != null ? !getTargetSensors().equals(that.getTargetSensors()) : that.getTargetSensors() != null);

    }

    @Override
    public int hashCode() {
        // Uses the same fields as equals, so the two stay consistent. Because the hash includes
        // mutable sets, changing targets or versions changes the hash of a job already stored in a
        // hash-based collection.
        int result = (getPolicyVersions() != null ? getPolicyVersions().hashCode() : 0);
        result = 31 * result + (getTargetGroups() != null ? getTargetGroups().hashCode() : 0);
        result = 31 * result + (getTargetSensors() != null ? getTargetSensors().hashCode() : 0);
        result = 31 * result + (getAction() != null ? getAction().hashCode() : 0);
        result = 31 * result + (getJob() != null ? getJob().hashCode() : 0);
        return result;
    }

    // openjpa enhanced variables
    private static int pcInheritedFieldCount = 0;
    /**
     * The alphabetical position of each name is its field index, used by every accessor, switch,
     * and read and write sequence in this class.
     */
    private static String[] pcFieldNames = new String[] {"action", "agentModeKey", "agentNamespace", "agentVersion", "forceHeartbeat", "id", "job",
            "policyVersions", "responseName", "scheduledBy", "targetGroups", "targetSensors"
    };
    /**
     * One class per field, in the same order as the names, each resolved once through loadClass
     * and cached in the static fields below.
     */
    private static Class[] pcFieldTypes = new Class[] {(DeploymentJob.actionClass != null ? DeploymentJob.actionClass
            : (DeploymentJob.actionClass = DeploymentJob.loadClass("net.talvomex.rssp.entity.policy.DeploymentJob$Action"))), (DeploymentJob.stringClass != null ? DeploymentJob.stringClass
            : (DeploymentJob.stringClass = DeploymentJob.loadClass("java.lang.String"))),
            (DeploymentJob.stringClass != null ? DeploymentJob.stringClass : (DeploymentJob.stringClass = DeploymentJob.loadClass("java.lang.String"))),
            (DeploymentJob.stringClass != null ? DeploymentJob.stringClass : (DeploymentJob.stringClass = DeploymentJob.loadClass("java.lang.String"))),
            (DeploymentJob.booleanClass != null ? DeploymentJob.booleanClass : (DeploymentJob.booleanClass = DeploymentJob.loadClass("java.lang.Boolean"))),
            (DeploymentJob.integerClass != null ? DeploymentJob.integerClass : (DeploymentJob.integerClass = DeploymentJob.loadClass("java.lang.Integer"))),
            (DeploymentJob.quartzJobClass != null ? DeploymentJob.quartzJobClass : (DeploymentJob.quartzJobClass = DeploymentJob.loadClass("net.talvomex.rssp.server.commands.QuartzJob"))),
            (DeploymentJob.setClass != null ? DeploymentJob.setClass : (DeploymentJob.setClass = DeploymentJob.loadClass("java.util.Set"))),
            (DeploymentJob.stringClass != null ? DeploymentJob.stringClass : (DeploymentJob.stringClass = DeploymentJob.loadClass("java.lang.String"))),
            (DeploymentJob.userClass != null ? DeploymentJob.userClass : (DeploymentJob.userClass = DeploymentJob.loadClass("net.talvomex.rssp.entity.dash.User"))),
            (DeploymentJob.setClass != null ? DeploymentJob.setClass : (DeploymentJob.setClass = DeploymentJob.loadClass("java.util.Set"))),
            (DeploymentJob.setClass != null ? DeploymentJob.setClass : (DeploymentJob.setClass = DeploymentJob.loadClass("java.util.Set")))
    };
    /**
     * One flag byte per field, in the same order as pcFieldNames, passed to PCRegistry with the
     * names and types.
     */
    private static byte[] pcFieldFlags = new byte[] {26, 26, 26, 26, 26, 26, 26, 5, 26, 26, 5, 5
    };

    /**
     * No persistable superclass, which is also why pcInheritedFieldCount is 0 and absolute indexes
     * equal local ones.
     */
    private static Class pcPCSuperclass = null;
    static Class actionClass;
    static Class stringClass;
    static Class booleanClass;
    static Class integerClass;
    static Class quartzJobClass;
    static Class setClass;
    static Class userClass;
    static Class deploymentJobClass;
    static {
        // Runs when the class is initialised and registers the field metadata with a prototype
        // built by the no-arg constructor, which pcNewInstance calls on.
        PCRegistry.register((deploymentJobClass != null ? deploymentJobClass : (deploymentJobClass =
                DeploymentJob.loadClass("net.talvomex.rssp.entity.policy.DeploymentJob"))), pcFieldNames, pcFieldTypes, pcFieldFlags, pcPCSuperclass,
                "DeploymentJob", new DeploymentJob());
    }

    /**
     * Null while the instance is not managed; every accessor then works on the plain field.
     */
    protected transient StateManager pcStateManager;
    /**
     * Holds what pcSetDetachedState stores; pcIsDetached compares it with the DESERIALIZED marker.
     */
    private transient Object pcDetachedState;

    public int pcGetEnhancementContractVersion() {

        // Always returns 2.
        return 2;
    }

    /**
     * A missing class becomes NoClassDefFoundError, an Error, so it also escapes static
     * initialisation.
     */
    static Class loadClass(String s) {
        try {
            return Class.forName(s);
        } catch (ClassNotFoundException e) {
            throw new NoClassDefFoundError(e.getMessage());
        }
    }

    /**
     * Sets each managed field to null, but pcsetJob ignores null, so the job survives, and
     * clearing scheduledBy does not touch the job's user.
     */
    protected void pcClearFields() {
        this.pcsetAction(null);
        this.pcsetAgentModeKey(null);
        this.pcsetAgentNamespace(null);
        this.pcsetAgentVersion(null);
        this.pcsetForceHeartbeat(null);
        this.pcsetId(null);
        this.pcsetJob(null);
        this.pcsetPolicyVersions(null);
        this.pcsetResponseName(null);
        this.pcsetScheduledBy(null);
        this.pcsetTargetGroups(null);
        this.pcsetTargetSensors(null);
    }

    public PersistenceCapable pcNewInstance(StateManager stateManager, Object obj, boolean flag) {
        // Without clearing, the new instance keeps the defaults DEPLOY and TRUE; its id comes from
        // the IntId passed in.
        DeploymentJob deploymentjob = new DeploymentJob();
        if (flag) {
            deploymentjob.pcClearFields();
        }
        deploymentjob.pcStateManager = stateManager;
        deploymentjob.pcCopyKeyFieldsFromObjectId(obj);
        return deploymentjob;
    }

    public PersistenceCapable pcNewInstance(StateManager stateManager, boolean flag) {
        // The same as the other overload, except that no id is copied in.
        DeploymentJob deploymentjob = new DeploymentJob();
        if (flag) {
            deploymentjob.pcClearFields();
        }
        deploymentjob.pcStateManager = stateManager;
        return deploymentjob;
    }

    protected static int pcGetManagedFieldCount() {

        // Twelve managed fields, matching the length of pcFieldNames.
        return 12;
    }

    public void pcReplaceField(int i) {
        // Turns the absolute index into a local one; a negative result, or one past 11, throws
        // IllegalArgumentException.
        int j = i - pcInheritedFieldCount;
        if (j < 0) {
            throw new IllegalArgumentException();
        }
        switch (j) {
            case 0:
                // The StateManager supplies the new value, which is stored directly, skipping the
                // public setters and their tracking.
                pcsetAction((Action) pcStateManager.replaceObjectField(this, i));
                return;

            case 1:
                pcsetAgentModeKey(pcStateManager.replaceStringField(this, i));
                return;

            case 2:
                pcsetAgentNamespace(pcStateManager.replaceStringField(this, i));
                return;

            case 3:
                pcsetAgentVersion(pcStateManager.replaceStringField(this, i));
                return;

            case 4:
                pcsetForceHeartbeat((Boolean) pcStateManager.replaceObjectField(this, i));
                return;

            case 5:
                pcsetId((Integer) pcStateManager.replaceObjectField(this, i));
                return;

            case 6:
                pcsetJob((QuartzJob) pcStateManager.replaceObjectField(this, i));
                return;

            case 7:
                pcsetPolicyVersions((Set) pcStateManager.replaceObjectField(this, i));
                return;

            case 8:
                pcsetResponseName(pcStateManager.replaceStringField(this, i));
                return;

            case 9:
                pcsetScheduledBy((User) pcStateManager.replaceObjectField(this, i));
                return;

            case 10:
                pcsetTargetGroups((Set) pcStateManager.replaceObjectField(this, i));
                return;

            case 11:
                pcsetTargetSensors((Set) pcStateManager.replaceObjectField(this, i));
                return;
        }
        throw new IllegalArgumentException();
    }

    /**
     * Replaces each listed field in the order given.
     */
    public void pcReplaceFields(int ai[]) {

        for (int i = 0; i < ai.length; i++) {
            pcReplaceField(ai[i]);
        }
    }

    public void pcProvideField(int i) {
        // The reverse of pcReplaceField: the current raw field value is handed to the
        // StateManager.
        int j = i - pcInheritedFieldCount;
        if (j < 0) {
            throw new IllegalArgumentException();
        }
        switch (j) {
            case 0:
                pcStateManager.providedObjectField(this, i, pcgetAction());
                return;

            case 1:
                pcStateManager.providedStringField(this, i, pcgetAgentModeKey());
                return;

            case 2:
                pcStateManager.providedStringField(this, i, pcgetAgentNamespace());
                return;

            case 3:
                pcStateManager.providedStringField(this, i, pcgetAgentVersion());
                return;

            case 4:
                pcStateManager.providedObjectField(this, i, pcgetForceHeartbeat());
                return;

            case 5:
                pcStateManager.providedObjectField(this, i, pcgetId());
                return;

            case 6:
                pcStateManager.providedObjectField(this, i, pcgetJob());
                return;

            case 7:
                pcStateManager.providedObjectField(this, i, pcgetPolicyVersions());
                return;

            case 8:
                pcStateManager.providedStringField(this, i, pcgetResponseName());
                return;

            case 9:
                pcStateManager.providedObjectField(this, i, pcgetScheduledBy());
                return;

            case 10:
                pcStateManager.providedObjectField(this, i, pcgetTargetGroups());
                return;

            case 11:
                pcStateManager.providedObjectField(this, i, pcgetTargetSensors());
                return;
        }
        throw new IllegalArgumentException();
    }

    /**
     * Provides each listed field in the order given.
     */
    public void pcProvideFields(int ai[]) {

        for (int i = 0; i < ai.length; i++) {
            pcProvideField(ai[i]);
        }
    }

    protected void pcCopyField(DeploymentJob deploymentjob, int i) {
        // Copies the raw field value from another instance; setters with side effects still apply,
        // so a null job is not copied over and a non-null user reaches this job.
        int j = i - pcInheritedFieldCount;
        if (j < 0) {
            throw new IllegalArgumentException();
        }
        switch (j) {
            case 0:
                pcsetAction(deploymentjob.pcgetAction());
                return;

            case 1:
                pcsetAgentModeKey(deploymentjob.pcgetAgentModeKey());
                return;

            case 2:
                pcsetAgentNamespace(deploymentjob.pcgetAgentNamespace());
                return;

            case 3:
                pcsetAgentVersion(deploymentjob.pcgetAgentVersion());
                return;

            case 4:
                pcsetForceHeartbeat(deploymentjob.pcgetForceHeartbeat());
                return;

            case 5:
                pcsetId(deploymentjob.pcgetId());
                return;

            case 6:
                pcsetJob(deploymentjob.pcgetJob());
                return;

            case 7:
                pcsetPolicyVersions(deploymentjob.pcgetPolicyVersions());
                return;

            case 8:
                pcsetResponseName(deploymentjob.pcgetResponseName());
                return;

            case 9:
                pcsetScheduledBy(deploymentjob.pcgetScheduledBy());
                return;

            case 10:
                pcsetTargetGroups(deploymentjob.pcgetTargetGroups());
                return;

            case 11:
                pcsetTargetSensors(deploymentjob.pcgetTargetSensors());
                return;
        }
        throw new IllegalArgumentException();
    }

    public void pcCopyFields(Object obj, int ai[]) {
        DeploymentJob deploymentjob = (DeploymentJob) obj;
        // Both instances must share the same StateManager, and it must not be null.
        if (deploymentjob.pcStateManager != pcStateManager) {
            throw new IllegalArgumentException();
        }
        if (pcStateManager == null) {
            throw new IllegalStateException();
        }
        for (int i = 0; i < ai.length; i++) {
            pcCopyField(deploymentjob, ai[i]);
        }
    }

    public Object pcGetGenericContext() {
        if (pcStateManager == null) {
            return null;
        } else {
            return pcStateManager.getGenericContext();
        }
    }

    public Object pcFetchObjectId() {
        if (pcStateManager == null) {
            return null;
        } else {
            return pcStateManager.fetchObjectId();
        }
    }

    public boolean pcIsDeleted() {
        if (pcStateManager == null) {
            return false;
        } else {
            return pcStateManager.isDeleted();
        }
    }

    /**
     * Runs a dirty check first so changes made without the setters are noticed before isDirty
     * answers.
     */
    public boolean pcIsDirty() {
        if (pcStateManager == null) {
            return false;
        }
        StateManager statemanager = pcStateManager;
        RedefinitionHelper.dirtyCheck(statemanager);
        return statemanager.isDirty();
    }

    public boolean pcIsNew() {
        if (pcStateManager == null) {
            return false;
        } else {
            return pcStateManager.isNew();
        }
    }

    public boolean pcIsPersistent() {
        if (pcStateManager == null) {
            return false;
        } else {
            return pcStateManager.isPersistent();
        }
    }

    public boolean pcIsTransactional() {
        if (pcStateManager == null) {
            return false;
        } else {
            return pcStateManager.isTransactional();
        }
    }

    public boolean pcSerializing() {
        if (pcStateManager == null) {
            return false;
        } else {
            return pcStateManager.serializing();
        }
    }

    public void pcDirty(String s) {
        if (pcStateManager == null) {
            return;
        } else {
            pcStateManager.dirty(s);
            return;
        }
    }

    public StateManager pcGetStateManager() {
        return pcStateManager;
    }

    public Object pcGetVersion() {
        if (pcStateManager == null) {
            return null;
        } else {
            return pcStateManager.getVersion();
        }
    }

    /**
     * The existing manager decides what replaces it; only an unmanaged instance takes the new one
     * directly.
     */
    public synchronized void pcReplaceStateManager(StateManager statemanager)
            throws SecurityException {
        if (pcStateManager != null) {
            pcStateManager = pcStateManager.replaceStateManager(statemanager);
        } else {
            pcStateManager = statemanager;
        }
    }

    public void pcCopyKeyFieldsToObjectId(FieldSupplier fieldsupplier, Object obj) {
        // Copying key fields out into an object id always throws InternalException here.
        throw new InternalException();
    }

    public void pcCopyKeyFieldsToObjectId(Object obj) {
        throw new InternalException();
    }

    public void pcCopyKeyFieldsFromObjectId(FieldConsumer fieldconsumer, Object obj) {
        // The id must be an IntId, or the cast throws; its int value is stored as field 5, the id.
        IntId intid = (IntId) obj;
        fieldconsumer.storeObjectField(5 + pcInheritedFieldCount, new Integer(intid.getId()));
    }

    public void pcCopyKeyFieldsFromObjectId(Object obj) {
        IntId intid = (IntId) obj;
        // Sets the id directly from the IntId value, without going through the StateManager.
        pcsetId(new Integer(intid.getId()));
    }

    public Object pcNewObjectIdInstance(Object obj) {
        // Builds an IntId for this class from the given string form.
        return new IntId((deploymentJobClass != null ? deploymentJobClass
                : (deploymentJobClass = DeploymentJob.loadClass("net.talvomex.rssp.entity.policy.DeploymentJob"))), (String) obj);
    }

    public Object pcNewObjectIdInstance() {
        // Builds an IntId from the current id value.
        return new IntId((deploymentJobClass != null ? deploymentJobClass
                : (deploymentJobClass = DeploymentJob.loadClass("net.talvomex.rssp.entity.policy.DeploymentJob"))), this.pcgetId());
    }

    protected Action pcgetAction() {
        return action;
    }

    protected void pcsetAction(Action action1) {
        action = action1;
    }

    protected String pcgetAgentModeKey() {
        return agentModeKey;
    }

    protected void pcsetAgentModeKey(String s) {
        agentModeKey = s;
    }

    protected String pcgetAgentNamespace() {
        return agentNamespace;
    }

    protected void pcsetAgentNamespace(String s) {
        agentNamespace = s;
    }

    protected String pcgetAgentVersion() {
        return agentVersion;
    }

    protected void pcsetAgentVersion(String s) {
        agentVersion = s;
    }

    protected Boolean pcgetForceHeartbeat() {
        return forceHeartbeat;
    }

    protected void pcsetForceHeartbeat(Boolean flag) {
        forceHeartbeat = flag;
    }

    protected Integer pcgetId() {
        return id;
    }

    protected void pcsetId(Integer integer) {
        id = integer;
    }

    protected QuartzJob pcgetJob() {
        return job;
    }

    protected void pcsetJob(QuartzJob quartzjob) {
        // A null job is ignored, so once set the job can only be replaced, never removed.
        if (quartzjob != null) {
            job = quartzjob;
        }
    }

    protected Set pcgetPolicyVersions() {
        return policyVersions;
    }

    protected void pcsetPolicyVersions(Set set) {
        policyVersions = set;
    }

    protected String pcgetResponseName() {
        return responseName;
    }

    protected void pcsetResponseName(String s) {
        responseName = s;
    }

    protected User pcgetScheduledBy() {
        return scheduledBy;
    }

    protected void pcsetScheduledBy(User user) {
        // Passes the user on to the job when both are non-null, so the job and this entity name
        // the same scheduler.
        scheduledBy = user;
        if (user != null && getJob() != null) {
            getJob().setScheduledBy(user);
        }
    }

    protected Set pcgetTargetGroups() {
        return targetGroups;
    }

    protected void pcsetTargetGroups(Set set) {
        targetGroups = set;
    }

    protected Set pcgetTargetSensors() {
        return targetSensors;
    }

    protected void pcsetTargetSensors(Set set) {
        targetSensors = set;
    }

    public Boolean pcIsDetached() {
        // Decides in order: the StateManager's answer; then a stored detached state that is not
        // the DESERIALIZED marker; then a non-null id. Otherwise the result is null, meaning
        // undetermined.
        if (pcStateManager != null) {
            if (pcStateManager.isDetached()) {
                return Boolean.TRUE;
            } else {
                return Boolean.FALSE;
            }
        }
        if (pcGetDetachedState() != null && pcGetDetachedState() != PersistenceCapable.DESERIALIZED) {
            return Boolean.TRUE;
        }
        if (pcgetId() != null) {
            return Boolean.TRUE;
        }
        if (!pcisDetachedStateDefinitive()) {
            return null;
        } else {
            return Boolean.FALSE;
        }
    }

    private boolean pcisDetachedStateDefinitive() {
        // Always false, so an instance with no other evidence is reported as undetermined rather
        // than not detached.
        return false;
    }

    public Object pcGetDetachedState() {
        return pcDetachedState;
    }

    public void pcSetDetachedState(Object obj) {
        pcDetachedState = obj;
    }

    public void readExternal(ObjectInput objectinput)
            throws IOException, ClassNotFoundException {
        // Reads must follow the exact order writeExternal uses: the unmanaged repository, detached
        // state, StateManager, then the fields in alphabetical index order.
        pcReadUnmanaged(objectinput);
        pcSetDetachedState(objectinput.readObject());
        pcReplaceStateManager((StateManager) objectinput.readObject());
        pcsetAction((Action) objectinput.readObject());
        if (pcStateManager != null) {
            // Proxies are set up after action, policy versions, target groups and target sensors
            // are read, at indexes 0, 7, 10 and 11.
            pcStateManager.proxyDetachedDeserialized(0);
        }
        pcsetAgentModeKey((String) objectinput.readObject());
        pcsetAgentNamespace((String) objectinput.readObject());
        pcsetAgentVersion((String) objectinput.readObject());
        pcsetForceHeartbeat((Boolean) objectinput.readObject());
        pcsetId((Integer) objectinput.readObject());
        pcsetJob((QuartzJob) objectinput.readObject());
        pcsetPolicyVersions((Set) objectinput.readObject());
        if (pcStateManager != null) {
            pcStateManager.proxyDetachedDeserialized(7);
        }
        pcsetResponseName((String) objectinput.readObject());
        pcsetScheduledBy((User) objectinput.readObject());
        pcsetTargetGroups((Set) objectinput.readObject());
        if (pcStateManager != null) {
            pcStateManager.proxyDetachedDeserialized(10);
        }
        pcsetTargetSensors((Set) objectinput.readObject());
        if (pcStateManager != null) {
            pcStateManager.proxyDetachedDeserialized(11);
        }
    }

    protected void pcReadUnmanaged(ObjectInput objectinput)
            throws IOException, ClassNotFoundException {

        // The only unmanaged value, read first to match pcWriteUnmanaged.
        policyRepository = (PolicyRepository) objectinput.readObject();
    }

    public void writeExternal(ObjectOutput objectoutput)
            throws IOException {

        // The unmanaged repository is always written first; if writeDetached reports that the
        // StateManager wrote the rest, nothing more is written here.
        pcWriteUnmanaged(objectoutput);
        if (pcStateManager != null) {
            if (pcStateManager.writeDetached(objectoutput)) {
                return;
            }
        } else {
            // Without a StateManager, the detached state and a null StateManager slot are written,
            // so readExternal can read both back.
            objectoutput.writeObject(pcGetDetachedState());
            objectoutput.writeObject(null);
        }
        // Fields are written in index order, 0 through 11, to match readExternal.
        objectoutput.writeObject(pcgetAction());
        objectoutput.writeObject(pcgetAgentModeKey());
        objectoutput.writeObject(pcgetAgentNamespace());
        objectoutput.writeObject(pcgetAgentVersion());
        objectoutput.writeObject(pcgetForceHeartbeat());
        objectoutput.writeObject(pcgetId());
        objectoutput.writeObject(pcgetJob());
        objectoutput.writeObject(pcgetPolicyVersions());
        objectoutput.writeObject(pcgetResponseName());
        objectoutput.writeObject(pcgetScheduledBy());
        objectoutput.writeObject(pcgetTargetGroups());
        objectoutput.writeObject(pcgetTargetSensors());
    }

    protected void pcWriteUnmanaged(ObjectOutput objectoutput)
            throws IOException {


        // Written before any managed data, matching the first read in pcReadUnmanaged.
        objectoutput.writeObject(policyRepository);

    }


}
