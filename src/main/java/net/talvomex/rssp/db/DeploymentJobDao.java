/*
 * Persists deployment jobs together with the Quartz job and trigger that schedule them, and
 * answers lookups of jobs by target, policy, policy version, repository, user and trigger state.
 * Saving and creating keep each policy version's scheduled count in step with the job's number of
 * targets, and then store the Quartz job with the deployment job's id as its command id. Later
 * queries pair the two records through that command id and the DeploymentJob class name. Private
 * QuickQuery builders are shared by matching find and count methods so list and existence checks
 * select the same rows. Cancellation and removal go through QuartzJobDao instances built on this
 * DAO's entity manager.
 */
package net.talvomex.rssp.db;

import java.beans.BeanInfo;
import java.beans.IntrospectionException;
import java.beans.Introspector;
import java.beans.PropertyDescriptor;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import javax.persistence.EntityManager;
import javax.persistence.Id;
import javax.persistence.Query;

import net.talvomex.rssp.entity.Agent;
import net.talvomex.rssp.entity.DocumentType;
import net.talvomex.rssp.entity.DocumentTypeMemento;
import net.talvomex.rssp.entity.Group;
import net.talvomex.rssp.entity.QuartzBaseCommand;
import net.talvomex.rssp.entity.SensorInfo;
import net.talvomex.rssp.entity.dash.User;
import net.talvomex.rssp.entity.policy.DeploymentJob;
import net.talvomex.rssp.entity.policy.DeploymentTarget;
import net.talvomex.rssp.entity.policy.Policy;
import net.talvomex.rssp.entity.policy.PolicyRepository;
import net.talvomex.rssp.entity.policy.PolicyVersion;
import net.talvomex.rssp.server.ServerSideRoleManager;
import net.talvomex.rssp.server.commands.QuartzJob;
import net.talvomex.rssp.server.commands.QuartzJobDao;
import net.talvomex.rssp.server.commands.QuartzJobStatus;
import net.talvomex.rssp.server.commands.QuartzTriggerDao;
import net.talvomex.rssp.server.commands.QuartzTriggerFiredRecord;

/**
 * DAO implementation for accessing {@link DeploymentJob} entities in the
 * database.
 * 
 */
public class DeploymentJobDao extends JpaDaoImpl<DeploymentJob> {

    /**
     * Binds the DAO to the caller's entity manager; every query here and every QuartzJobDao or
     * QuartzTriggerDao created later uses the same one.
     */
    public DeploymentJobDao(EntityManager entityManager) {
        super(DeploymentJob.class);
        setEntityManager(entityManager);
    }

    /**
     * Saves the job, updates the scheduled counts of its policy versions and
     * saves the associated quartz job and trigger.
     *
     * @see JpaDao#save(Object)
     */
    @Override
    public DeploymentJob save(DeploymentJob deploymentJob) {
        //If the entity is not managed, load the stored copy to compare the old versions and targets.
        Set<PolicyVersion> oldVersions = null;
        Set<DeploymentTarget> oldTargets = null;
        // A detached job is compared with its stored copy, read before the merge, to find which
        // versions and targets changed. For a managed job oldVersions stays null and no scheduled
        // counts are touched. A detached job needs a non-null id and an existing stored row, or
        // the find result is dereferenced as null.
        if(!entityManager.contains(deploymentJob)) {
            // find takes an int key, so the id is narrowed with intValue.
            DeploymentJob savedJob = this.find(deploymentJob.getId().intValue());
            // The stored collections go into new sets so the comparison baseline is fixed before
            // super.save changes the job's state.
            oldVersions = new HashSet<>(savedJob.getPolicyVersions());
            oldTargets = new HashSet<>(savedJob.getTargets());
        }

        deploymentJob = super.save(deploymentJob);
        if(oldVersions != null) {
            // Example: 3 old targets and 5 new targets give targetDiff 2; a version kept in the
            // job gets +2, a newly added version gets +5, and a version dropped from the job gets
            // -3 in the loop below.
            int targetDiff = deploymentJob.getTargets().size() - oldTargets.size();
            // Starts from all old versions; each one still present in the job is removed in the
            // loop, leaving only the versions that were dropped.
            Set<PolicyVersion> deletedVersions = new HashSet<>(oldVersions);
            for (PolicyVersion newVersion : deploymentJob.getPolicyVersions()) {
                if(oldVersions.contains(newVersion)) {
                    newVersion.incrementScheduled(targetDiff);
                    deletedVersions.remove(newVersion);
                }
                else {
                    newVersion.incrementScheduled(deploymentJob.getTargets().size());
                }
            }
            for (PolicyVersion deletedVersion : deletedVersions) {
                deletedVersion.incrementScheduled(-1 * oldTargets.size());
            }
        }
        // Writes the merged job and the count changes out before the Quartz job and trigger are
        // saved.
        entityManager.flush();
        try {
            QuartzJobDao quartzJobDao = new QuartzJobDao(entityManager);
            // Links the Quartz job to this deployment job; refresh and createQuickQueryWithCommand
            // find it again by this command id.
            deploymentJob.getJob().setCommandId(deploymentJob.getId());
            quartzJobDao.saveJobAndTrigger(deploymentJob.getJob());
            return deploymentJob;
        } catch (ParseException e) {
            // The checked ParseException from saving the job and trigger is rethrown unchecked, so
            // save keeps the overridden signature.
            throw new RuntimeException(e);
        }
    }

    /**
     * Saves the Quartz job and trigger first, records the current user as scheduler, and swaps
     * target groups and policy versions for managed instances before persisting. After a flush,
     * the new job's id is written to the Quartz job with updateCommand. Each version's scheduled
     * count then rises by the target count; for example, a job with 4 targets adds 4 to every
     * chosen version.
     */
    @Override
    public DeploymentJob create(DeploymentJob job) {
        try {
            QuartzJobDao qjd = new QuartzJobDao(entityManager);
            qjd.saveJobAndTrigger(job.getJob());
            job.setScheduledBy(User.getCurrentUser());
            updateReferencesForAll(job.getTargetGroups());
            @SuppressWarnings("unchecked")
            Collection<PolicyVersion> mergedVersions = JpaUtil.mergeAll(job.getPolicyVersions(), entityManager );
            job.getPolicyVersions().clear();
            job.getPolicyVersions().addAll( mergedVersions );
            job = super.create(job);
            entityManager.flush();
            qjd.updateCommand(job.getJob(), job.getId());
            for (PolicyVersion version : job.getPolicyVersions()) {
                version.incrementScheduled( job.getTargets().size() );
            }
            return job;
        } catch (ParseException e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * Replaces each group with an entity manager reference of the same id, so the job points at
     * managed groups without each one being loaded. The caller's set is reused; an empty set stays
     * empty.
     */
    private void updateReferencesForAll(Set<Group> groups) {
        List<Group> groupsToAdd = new ArrayList<>(groups.size());
        for (Group g : groups) {
            groupsToAdd.add(entityManager.getReference(Group.class, g.getId()));
        }
        groups.clear();
        groups.addAll(groupsToAdd);
    }

    /**
     * Finds jobs that include the given target and a policy version whose policy namespace and
     * schema version match the document type; the policy versions are fetched with the jobs.
     */
    public List<DeploymentJob> getDeploymentJobs(
            DeploymentTarget target,
            DocumentType docType
    ) {
        return this.find(
                createQuickQuery().join("deploymentJob.policyVersions version",
                        getTargetSql(target)).include("deploymentJob.policyVersions")
                        .where("version.policy.namespace.namespace = ? and version.policy.schemaVersion = ? and target.id = ?",
                                docType.getTypeMemento().getNamespace(), docType.getTypeMemento().getSchemaVersion(),
                                target.getId())
        );
    }

    /**
     * Groups join through targetGroups and any other target kind through targetSensors; both paths
     * use the alias "target" that the where clauses refer to.
     */
    private String getTargetSql(DeploymentTarget target) {
        return target instanceof Group ? "deploymentJob.targetGroups target" : "deploymentJob.targetSensors target";
    }

    /**
     * Matches by target id only, so jobs are returned whatever their trigger state.
     */
    public List<DeploymentJob> getDeploymentJobs(DeploymentTarget target) {
        return find(createQuickQuery().join(getTargetSql(target)).where("target.id = ?", target.getId()));
    }

    /**
     * Matches jobs that include the version, compared by id.
     */
    public List<DeploymentJob> getDeploymentJobs(PolicyVersion policyVersion) {
        return find(createDeploymentJobsByVersionQuery(policyVersion));
    }

    public List<DeploymentJob> getDeploymentJobs(Policy policy) {
        return find(createDeploymentJobsByPolicyQuery(policy));
    }

    /**
     * Uses count, so no jobs are loaded; true when at least one job includes the version.
     */
    public boolean hasDeploymentJob(PolicyVersion policyVersion) {
        return count(createDeploymentJobsByVersionQuery(policyVersion)) > 0;
    }

    public boolean hasDeploymentJob(Policy policy) {
        return count(createDeploymentJobsByPolicyQuery(policy)) > 0;
    }

    /**
     * Shared by getDeploymentJobs(PolicyVersion) and hasDeploymentJob(PolicyVersion), so both
     * select the same rows.
     */
    private QuickQuery createDeploymentJobsByVersionQuery(PolicyVersion policyVersion) {
        return createQuickQuery().join("deploymentJob.policyVersions pv").where("pv.id = ?", policyVersion.getId());
    }

    /**
     * Goes from each job's versions to their policy and compares the policy entity itself.
     */
    private QuickQuery createDeploymentJobsByPolicyQuery(Policy policy) {
        return createQuickQuery().join("deploymentJob.policyVersions pv").join("pv.policy p").where("p = ?", policy);
    }

    /**
     * Only jobs whose trigger state is "waiting" are returned; with a null target the filter is on
     * the policy version alone, across all targets.
     */
    public List<DeploymentJob> getScheduledDeployments(PolicyVersion policyVersion, DeploymentTarget target) {
        if (target != null) {
            return find(
                    createQuickQuery().join(getTargetSql(target), "deploymentJob.policyVersions pv",
                            "deploymentJob.job.trigger trigger")
                            .where("target.id=? and pv.id=? and trigger.triggerState=?", target.getId(),
                                    policyVersion.getId(), "waiting")
            );
        } else {
            return find(createQuickQuery().join("deploymentJob.policyVersions pv",
                    "deploymentJob.job.trigger trigger").where("pv.id=? and trigger.triggerState=?",
                    policyVersion.getId(), "waiting")
            );
        }
    }

    /**
     * Returns fired-trigger records for deployment jobs aimed at the given group ids, limited to
     * records fired after fromDate or still waiting for events, newest first, with each record's
     * job given its deployment job as command.
     */
    public List<QuartzTriggerFiredRecord> findCommandsByGroup(List<Integer> idList,
                                                              Date fromDate,
                                                              DocumentTypeMemento memento) {
        return convertToCommandHistory(
                findHistoryAndCommandForTarget(idList, Group.class.getName(), fromDate,
                        DeploymentJob.class, memento)
        );
    }

    /**
     * Same as findCommandsByGroup, except the target type is the Agent class name, so the
     * command's sensor targets are matched against the ids.
     */
    public List<QuartzTriggerFiredRecord> findCommandsByAgent(List<Integer> idList,
                                                              Date fromDate,
                                                              DocumentTypeMemento memento) {
        return convertToCommandHistory(
                findHistoryAndCommandForTarget(idList, Agent.class.getName(), fromDate,
                        DeploymentJob.class, memento)
        );
    }

    /**
     * Each row holds the fired record at index 0 and the command at index 1; attaching the command
     * to the record's Quartz job lets callers read both from the record.
     */
    private List<QuartzTriggerFiredRecord> convertToCommandHistory(List<Object[]> dbResult) {
        List<QuartzTriggerFiredRecord> history = new ArrayList<>(dbResult.size());
        for (Object[] runAndCommand : dbResult) {
            QuartzTriggerFiredRecord runRecord = (QuartzTriggerFiredRecord)runAndCommand[0];
            QuartzBaseCommand command = (QuartzBaseCommand)runAndCommand[1];
            runRecord.getJob().setCommand(command);
            history.add(runRecord);
        }
        return history;
    }

    @SuppressWarnings({"unchecked"})
    private List<Object[]> findHistoryAndCommandForTarget(List<Integer> idList,
                                                          String targetType,
                                                          Date fromDate,
                                                          Class commandClass,
                                                          DocumentTypeMemento memento) {
        // Whether commandClass is given decides if the command entity is added, joined to its
        // versions and targets, and filtered by class name and document type.
        boolean useCommand = commandClass != null;
        StringBuilder queryString = new StringBuilder("SELECT record, command ");
        queryString.append("FROM QuartzTriggerFiredRecord AS record ");
        queryString.append("INNER JOIN record.job AS job ");
        // These are the Quartz job's own target rows, matched later on targetId and type; the
        // command joins below add the deployment job's group or sensor targets.
        queryString.append("INNER JOIN job.targets AS target ");

        if (useCommand) {
            // The command class becomes a second root in the FROM clause; it is tied to the Quartz
            // job only by the commandId condition in the WHERE clause.
            queryString.append(", " + commandClass.getName() + " command ");
            queryString.append("INNER JOIN command.policyVersions as version ");
            // The Group class name selects the targetGroups join; any other type name selects
            // targetSensors.
            if (targetType.equals(Group.class.getName())) {
                queryString.append("INNER JOIN command.targetGroups as tGroup ");
            } else {
                queryString.append("INNER JOIN command.targetSensors as agent ");
            }
            // Fetch joins load the command's versions, groups and sensors in the same query, so
            // the returned commands carry those collections.
            queryString.append("left join fetch command.policyVersions ");
            queryString.append("left join fetch command.targetGroups ");
            queryString.append("left join fetch command.targetSensors ");
        }

        // The same ids list is bound once and used twice: for the Quartz job targets here and for
        // the command's groups or agents below.
        queryString.append(" WHERE target.targetId in ( :ids ) ");
        // The command's id property name comes from getId by reflection instead of being written
        // into the query.
        queryString.append("AND job.commandId=command." + getId(commandClass) + " ");
        queryString.append("AND target.type = :type ");
        // Records fired after fromDate pass, and so does any record whose status is
        // WAITING_FOR_EVENTS, however old it is.
        queryString.append("AND ( record.fireTime > :fromDate OR record.status = :eventDrivenStatus )");

        if (useCommand) {
            queryString.append("AND job.commandClassname = :commandClass ");
            if (targetType.equals(Group.class.getName())) {
                queryString.append("AND tGroup.id in ( :ids ) ");
            } else {
                queryString.append("AND agent.id in ( :ids ) ");
            }
            // The memento's namespace and schema version keep only commands with a policy version
            // of the matching document type.
            queryString.append("AND version.policy.namespace.namespace = :namespace and version.policy.schemaVersion = :schemaVersion");
        }

        queryString.append(" ORDER BY record.fireTime DESC");
        Query query = entityManager.createQuery(queryString.toString());

        query.setParameter("ids", idList);
        query.setParameter("type", targetType);
        query.setParameter("fromDate", fromDate);
        query.setParameter("eventDrivenStatus", QuartzJobStatus.WAITING_FOR_EVENTS);

        if (useCommand) {
            query.setParameter("commandClass", commandClass.getName());
            query.setParameter("namespace", memento.getNamespace());
            query.setParameter("schemaVersion", memento.getSchemaVersion());
        }

        // Applies the "permissions" fetch group to the query before it runs.
        JpaUtil.addFetchGroups(query, "permissions");
        List dbResult = query.getResultList();
        return (List<Object[]>)dbResult;
    }

    /**
     * Returns the name of the property annotated with {@link Id}, or "id" if none is found.
     */
    private String getId(Class commandClass) {
        // Each bean property's getter is checked for @Id first, then a public field of the same
        // name; getField sees only public fields, so a non-public annotated field is not found.
        // Example: with no annotated getter or public field the result is "id". An introspection
        // failure is rethrown unchecked.
        try {
            BeanInfo info = Introspector.getBeanInfo(commandClass);
            for (PropertyDescriptor descriptor : info.getPropertyDescriptors()) {
                Method method = descriptor.getReadMethod();
                if (method != null && method.getAnnotation(Id.class) != null) {
                    return descriptor.getName();
                }
                try {
                    Field field = commandClass.getField(descriptor.getName());
                    if (field.getAnnotation(Id.class) != null) {
                        return descriptor.getName();
                    }
                } catch (NoSuchFieldException ignore) {
                }
            }
            return "id";
        } catch (IntrospectionException ex) {
            throw new RuntimeException(ex.getMessage(), ex);
        }
    }


    /**
     * Returns one record per input record, in the same order: the next fire record of that
     * record's deployment job trigger after the Quartz job has been cancelled.
     */
    public List<QuartzTriggerFiredRecord> cancelDeploymentJobsByRecord( List<QuartzTriggerFiredRecord> firedRecords) {
        @SuppressWarnings("deprecation")
        QuartzJobDao jobDao = new QuartzJobDao(entityManager);
        List<QuartzTriggerFiredRecord> cancelledRecords = new ArrayList<>(firedRecords.size());
        for (QuartzTriggerFiredRecord firedRecord : firedRecords) {
            // refresh runs first so the job carries its Quartz job and trigger, which cancel and
            // the lines below read through getJob().
            DeploymentJob cancelledJob = cancel(refresh((DeploymentJob) firedRecord.getJob().getCommand()), jobDao);
            // The reloaded deployment job is set as the command of its own Quartz job, so the
            // returned record leads back to it.
            cancelledJob.getJob().setCommand(cancelledJob);
            cancelledRecords.add(cancelledJob.getJob().getTrigger().getNextFireRecord());
        }
        return cancelledRecords;
    }

    /**
     * Cancels each job's Quartz job and returns the same list it was given; an empty list does
     * nothing.
     */
    public List<DeploymentJob> cancelDeploymentJobs(List<DeploymentJob> jobs) {
        @SuppressWarnings("deprecation")
        QuartzJobDao jobDao = new QuartzJobDao(entityManager);
        for (DeploymentJob job : jobs) {
            cancel(job, jobDao);
        }
        return jobs;
    }

    /**
     * Delegates to jobDao.cancel with the job's Quartz job; the deployment job itself is returned
     * as passed in.
     */
    public DeploymentJob cancel(DeploymentJob deploymentJob, @SuppressWarnings("deprecation") QuartzJobDao jobDao) {
        jobDao.cancel( deploymentJob.getJob() );
        return deploymentJob;
    }

    /**
     * getAgentVersionAndMode is called on the passed job with the role cache, and its result is
     * not kept. The job is then reloaded by id with versions, groups, sensors and the
     * "permissions" fetch group, and its Quartz job with trigger is found by command class name
     * and id and attached. The returned object is the reloaded job, not the argument.
     */
    public DeploymentJob refresh(DeploymentJob job) {
        job.getAgentVersionAndMode(ServerSideRoleManager.getInstance().getRoleCache());
        job = findSingle(createQuickQuery().addFetchGroup("permissions")
                .include("deploymentJob.policyVersions")
                .include("deploymentJob.targetGroups")
                .include("deploymentJob.targetSensors")
                .where("deploymentJob.id = ?", job.getId()  )
        );
        QuartzJobDao dao = new QuartzJobDao(entityManager);
        QuartzJob qjob = dao.findSingle(dao.createQuickQuery()
                .include("quartzJob.trigger")
                .where("quartzJob.commandClassname = ? and quartzJob.commandId = ?",
                        job.getClass().getName(), job.getId()));
        job.setJob(qjob);
        return job;
    }

    /**
     * Returns jobs that use the version and whose trigger is "waiting" or "eventdriven", with
     * targets, trigger and next fire record loaded.
     */
    public List<DeploymentJob> findScheduledUsages(PolicyVersion version) {
        QuickQuery quickQuery = createQuickQueryWithCommand()
                .join("deploymentJob.policyVersions AS version")
                .whereIn("quartzJob.trigger.triggerState", Arrays.asList("waiting", "eventdriven"))
                .where("version.id = ?", version.getId())
                .include("deploymentJob.targetGroups")
                .include("deploymentJob.targetSensors")
                .include("quartzJob.trigger")
                .include("quartzJob.trigger.nextFireRecord");
        // Each row is [deploymentJob, quartzJob] because createQuickQueryWithCommand adds
        // QuartzJob as a second target class.
        List<Object[]> results = quickQuery.toQuery(entityManager).getResultList();
        List<DeploymentJob> deploymentJobs = convertJobAndCommand(results);

        return deploymentJobs;
    }

    /**
     * Lists waiting or event-driven jobs whose scheduledBy equals the user; create sets that field
     * to the current user.
     */
    public List<DeploymentJob> findScheduledDeploymentsByUser(User user) {
        QuickQuery quickQuery = createQuickQueryWithCommand()
                .whereIn("quartzJob.trigger.triggerState", Arrays.asList("waiting", "eventdriven"))
                .where("deploymentjob.scheduledBy = ?", user)
                .include("deploymentJob.targetGroups")
                .include("deploymentJob.targetSensors");
        List<Object[]> results = quickQuery.toQuery(entityManager).getResultList();
        List<DeploymentJob> deploymentJobs = convertJobAndCommand(results);

        return deploymentJobs;
    }

    /**
     * Pairs every deployment job with the Quartz job whose class name is DeploymentJob and whose
     * commandId equals the job id, the same link that save and create write.
     */
    private QuickQuery createQuickQueryWithCommand() {
        return createQuickQuery().alias("deploymentJob")
                .addTargetClass(QuartzJob.class, "quartzJob")
                .where("quartzJob.commandClassname = ?",
                        DeploymentJob.class.getName())
                .where("quartzJob.commandId = deploymentJob.id");
    }

    /**
     * Sets each row's Quartz job on its deployment job; it depends on the row order
     * [deploymentJob, quartzJob].
     */
    private List<DeploymentJob> convertJobAndCommand(List<Object[]> results) {
        List<DeploymentJob> deploymentJobs = new ArrayList<>(results.size());
        for (Object[] result : results){
            DeploymentJob job = (DeploymentJob)result[0];
            job.setJob((QuartzJob)result[1]);
            deploymentJobs.add(job);
        }
        return deploymentJobs;
    }

    public List<DeploymentJob> findEventDrivenDeployments() {
        return findByAction(DeploymentJob.Action.EVENT_DRIVEN);
    }

    /**
     * Keeps only jobs with the given action whose trigger is in "eventdriven" state; distinct
     * drops the duplicates that the collection fetches can produce.
     */
    public List<DeploymentJob> findByAction(DeploymentJob.Action action) {
        return find(createQuickQuery().distinct().include("deploymentJob.policyVersions", "deploymentJob.targetGroups", "deploymentJob.targetSensors")
                .addFetchGroup("permissions")
                .where("deploymentJob.action = ? and deploymentJob.job.trigger.triggerState = ?",
                        action, "eventdriven"));
    }

    public List<DeploymentJob> findScheduledJobsForTarget(DeploymentTarget target) {
        return find(createScheduledForTargetQuery(target));
    }

    public boolean hasScheduledJobs(DeploymentTarget target) {
        return count(createScheduledForTargetQuery(target)) > 0;
    }

    /**
     * Selects waiting jobs that include the target; shared by findScheduledJobsForTarget and
     * hasScheduledJobs.
     */
    private QuickQuery createScheduledForTargetQuery(DeploymentTarget target) {
        return createQuickQuery().join(getTargetSql(target)).where("deploymentJob.job.trigger.triggerState = ?", "waiting").where("target = ?", target);
    }

    /**
     * The group results come first and the agent results follow; the two queries run separately
     * and nothing removes duplicates, so a job aimed at a listed group and a listed agent appears
     * twice.
     */
    public List<DeploymentJob> findActiveJobsForTargets(List<Group> groups, List<Agent> agents) {
        List<DeploymentJob> jobs = new ArrayList<>();
        jobs.addAll(findActiveJobsForTargets(groups, "targetGroups", Group.class));
        jobs.addAll(findActiveJobsForTargets(agents, "targetSensors", SensorInfo.class));
        return jobs;
    }

    /**
     * A null or empty target list returns an empty list without any query. Otherwise the ids are
     * collected by casting each element to DeploymentTarget, and jobs whose trigger is "waiting"
     * or "eventdriven" and that aim at any of those ids are found.
     */
    private List<DeploymentJob> findActiveJobsForTargets(@SuppressWarnings("rawtypes") List targets, String targetName, Class clazz) {
        if (targets == null || targets.size() == 0) {
            return Collections.emptyList();
        }
        List<Integer> targetIds = new ArrayList<Integer>(targets.size());
        for (Object target : targets) {
            targetIds.add(((DeploymentTarget)target).getId());
        }
        return find(createQuickQuery().join("deploymentJob.policyVersions version", "deploymentJob.job.trigger trigger", "deploymentJob." + targetName + " jobTarget")
                .include("deploymentJob.policyVersions", "version.policy").whereIn("jobTarget.id", targetIds)
                .where("trigger.triggerState = ? OR trigger.triggerState = ?", "waiting", "eventdriven"));
    }

    /**
     * Records a firing with the current time for the job's trigger, then marks the trigger
     * complete.
     */
    public void setJobComplete(DeploymentJob job) {
        QuartzTriggerDao quartzTriggerDao = new QuartzTriggerDao(entityManager);
        quartzTriggerDao.triggerFired(job.getJob(),job.getJob().getTrigger(),new Date(),null);
        quartzTriggerDao.setComplete(job.getJob().getTrigger());
    }

    /**
     * Removes the deployment job first and then its Quartz job, read from the same entity through
     * getJob().
     */
    @Override
    public void remove(DeploymentJob deploymentJob) {
        QuartzJobDao quartzJobDao = new QuartzJobDao(entityManager);
        super.remove(deploymentJob);
        quartzJobDao.remove(deploymentJob.getJob());
    }

    /**
     * Jobs left with no targets are merged and removed together with their Quartz job; jobs that
     * still have targets are not merged here.
     */
    public void removeTargetFromAllJobs(DeploymentTarget deploymentTarget) {
        List<DeploymentJob> deploymentJobs = getDeploymentJobs(deploymentTarget);
        for (DeploymentJob deploymentJob : deploymentJobs) {
            deploymentJob.removeTarget(deploymentTarget);
            if(deploymentJob.getTargets().size() == 0) {
                entityManager.merge(deploymentJob);
                remove(deploymentJob);
            }
        }
    }

    /**
     * Performs the same steps as removeTargetFromAllJobs for the given target.
     */
    public void removeRepositoryFromAllJobs(DeploymentTarget deploymentTarget) {
        List<DeploymentJob> deploymentJobs = getDeploymentJobs(deploymentTarget);
        for (DeploymentJob deploymentJob : deploymentJobs) {
            deploymentJob.removeTarget(deploymentTarget);
            if(deploymentJob.getTargets().size() == 0) {
                entityManager.merge(deploymentJob);
                remove(deploymentJob);
            }
        }
    }

    /**
     * Jobs using any version from the repository are loaded once each, and those versions are
     * taken out of each job with the iterator's remove, which avoids a
     * ConcurrentModificationException. Jobs left without versions are merged and removed;
     * scheduled counts are not adjusted here.
     */
    public void removeRepositoryFromAllJobs(PolicyRepository policyRepository) {
        List<DeploymentJob> deploymentJobs = find(createQuickQuery()
                .include("deploymentJob.policyVersions")
                .join("deploymentJob.policyVersions AS version")
                .where("version.policy.policyRepository = ?", policyRepository).distinct());
        for (DeploymentJob deploymentJob : deploymentJobs) {
            Iterator<PolicyVersion> it = deploymentJob.getPolicyVersions().iterator();
            while(it.hasNext()) {
                if(it.next().getPolicyRepository().equals(policyRepository))
                    it.remove();
            }
            if(deploymentJob.getPolicyVersions().size() == 0) {
                entityManager.merge(deploymentJob);
                remove(deploymentJob);
            }
        }
    }

    /**
     * True when at least one waiting job includes a version of a policy from the repository.
     */
    public boolean hasScheduledDeployments(PolicyRepository policyRepository) {
        return count(createQuickQuery().join("deploymentJob.policyVersions pv")
                .where("deploymentJob.job.trigger.triggerState = ?", "waiting")
                .where("pv.policy.policyRepository = ?", policyRepository)) > 0;
    }

    /**
     * Runs removeTargetFromAllJobs for each group in turn; an empty list does nothing.
     */
    public void removeTargetsFromAllJobs(List<Group> allSubGroups) {
        for (Group group : allSubGroups) {
            removeTargetFromAllJobs(group);
        }
    }
}
