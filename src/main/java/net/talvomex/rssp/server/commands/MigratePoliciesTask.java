/*
 * Applies a migration command's policy transformations to a set of groups and, optionally, to
 * their agents, then optionally adds a sensor update. getGroupsToMigrate collects the migration
 * group, its descendants and its ancestors that share the migration group's policy repository.
 * execute transforms each collected group under a class-wide lock, and transforms agents whose
 * policy group lies inside the migration group's subtree. On any exception the JPA transaction is
 * rolled back and the exception rethrown, and the session is closed in every case.
 */
package net.talvomex.rssp.server.commands;

import java.text.SimpleDateFormat;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import javax.xml.transform.TransformerException;

import net.talvomex.policy.CmlRepository;
import net.talvomex.rssp.db.ActionDetailsDAO;
import net.talvomex.rssp.db.JpaSessionManager;
import net.talvomex.rssp.document.transform.Transformation;
import net.talvomex.rssp.document.transform.TransformationContext;
import net.talvomex.rssp.entity.Group;
import net.talvomex.rssp.entity.MigratePoliciesCommand;
import net.talvomex.rssp.entity.RoleCache;
import net.talvomex.rssp.entity.SensorInfo;
import net.talvomex.rssp.entity.Tree;
import net.talvomex.rssp.entity.policy.DeploymentTarget;
import net.talvomex.rssp.entity.policy.PolicyRepository;
import net.talvomex.rssp.remote.interfaces.PolicyBroker;
import net.talvomex.rssp.remote.interfaces.ServiceException;
import net.talvomex.rssp.server.ServerSideRoleManager;
import net.talvomex.rssp.server.ServiceFacade;

import org.apache.log4j.Logger;
import org.jdom.Element;

/**
 * MigratePoliciesTask takes a Migration Command and transforms the Cml
 * 
 */
public class MigratePoliciesTask implements CommandExecution
{
    /**
     * Supplies the transformations, the migration group, the version strings, the agent and sensor
     * flags, and the formats used for the update.
     */
    MigratePoliciesCommand command;

    /**
     * Constructor
     * 
     * @param command
     */
    public MigratePoliciesTask(MigratePoliciesCommand command)
    {
        this.command = command;
    }

    public void execute(CommandJobContext context) throws Exception
    {
        try
        {
            Logger logger = context.getCommandJobLogger();

            // One tree serves both to collect the groups to migrate and to look up each agent's
            // policy group.
            Tree tree = context.getServiceFacade().getGroupBroker().getGroupTree(
                    true);
            LinkedList<Group> visit = getGroupsToMigrate(tree, context);

            List<Transformation> transformations = command.getTransformations();
            ServiceFacade facade = context.getServiceFacade();
            CmlRepository repository = context.getCmlRepository();
            PolicyBroker policyBroker = facade.getPolicyBroker();
            RoleCache roleCache = ServerSideRoleManager.getInstance()
                    .getRoleCache();

            // Iterate thru Groups and transform
            int max = getMaximumProgressValue(visit, transformations.size());

            // For example, 3 groups with 2 transformations and a sensor update give 3 × 2 + 1 = 7.
            context.setMaximum(max);
            int i = 1;
            // Locks on the class object, so within this JVM only one migration at a time runs its
            // transformations, whatever the instance.
            synchronized (MigratePoliciesTask.class)
            {
                for (Group g : visit)
                {
                    logger.info("Transforming group " + g.getName());

                    transformPoliciesForTarget(transformations, policyBroker, g,
                            repository, roleCache);

                    if (command.isTransformAgents())
                    {
                        // get agents in this group
                        Collection sensorInfos = facade.getGroupBroker()
                                .getAllSoftwareFor(g, Boolean.FALSE,
                                        Integer.valueOf(2147483646)).getCollectionResult();
                        // Walks every agent reported for group g; the command's own filter runs
                        // first, then the subtree check.
                        for (Iterator sensorIt = sensorInfos.iterator(); sensorIt
                                .hasNext();)
                        {
                            SensorInfo sensorInfo = (SensorInfo) sensorIt
                                    .next();
                            if (command.shouldMigrate(sensorInfo))
                            {
                            	// Looks up the group the agent takes its policy from by id in the
                            	// tree fetched above.
                            	Group policySubscriptionGroup = tree.get(sensorInfo.getPolicyGroupId());
                            	
                            	// Only agents subscribed to a group inside the migration group's
                            	// subtree are transformed, even when they are listed under g.
                            	if(tree.inSubTree(command.getMigrationGroup(), policySubscriptionGroup))
                            	{
	                                logger.info("Transforming Agent "
	                                        + sensorInfo.getHost()
	                                                .getBestHostName());
	                                transformPoliciesForTarget(transformations,
	                                        policyBroker, sensorInfo, repository,
	                                        roleCache);
                            	}
                            }
                        }
                    }

                    // Progress is set to i after each group is processed.
                    context.setProgress(i);
                }
                logger.info("Committing tranforms.");
            }
            // Update sensors if needed
            if (command.shouldUpdateSensors())
            {
                logger.info("Adding signal to update Agent from "
                        + command.getFromVersion() + " to "
                        + command.getToVersion() + " for group "
                        + command.getMigrationGroup());
                // The sensor update targets only the migration group, not each collected group.
                updateSensors(policyBroker, repository, command
                        .getMigrationGroup(), roleCache);
            }
            // Forces progress to the maximum whatever value was reached during the loop.
            context.setProgress(max);
            context.broadcastStatusUpdate();
        }
        catch (Exception e)
        {
            // Rolls back before rethrowing the original exception, so the caller sees the real
            // failure.
            JpaSessionManager.rollbackTransaction();
            throw e;
        }
        finally
        {
            // ensure that the session stuff gets closed.
            JpaSessionManager.closeSession();
        }
    }

    private void transformPoliciesForTarget(
            List<Transformation> transformations, PolicyBroker policyBroker,
            DeploymentTarget target, CmlRepository repository,
            RoleCache roleCache) throws TransformerException
    {
        // The same map instance, holding the command's forceAgentRefresh value, is passed to every
        // context created in this call.
        Map<String, Object> tempMap = new HashMap<String, Object>();
        tempMap.put("forceAgentRefresh", command.isForceRefresh());
        for (Transformation transformation : transformations)
        {
            // Each transformation gets a new context for the same target, with the command's
            // comment for new versions.
            TransformationContext xformContext = new TransformationContext(
                    repository, policyBroker, target, tempMap, false, roleCache, 
                    command.getNewVersionComment());
            transformation.transform(xformContext);
        }
    }

    /**
     * The caller passes the number of transformations as numVersionsTransformed; one extra step is
     * added for the sensor update.
     */
    private int getMaximumProgressValue(List groupList,
            int numVersionsTransformed)
    {
        int maxValue = groupList.size() * numVersionsTransformed;
        if (command.shouldUpdateSensors())
            maxValue++;
        return maxValue;
    }

    public void updateActionDetail(ActionDetailsDAO actionDetail)
    {

        actionDetail.setRoleID(command.getSensorType().getRoleId());
        actionDetail.setActionType(command.getCommandId());
        actionDetail.setComponentGroupID(command.getMigrationGroup().getId());
        // Arguments are recorded as "from,to" from the command's two version strings.
        actionDetail.setArguments(command.getFromVersion() + ","
                + command.getToVersion());
    }

    public String getCommandExecutionMessages()
    {
        return "";
    }

    /**
     * The repository is taken from the migration group, and groups qualify by using that same
     * repository. The resulting order is the migration group, then matching descendants
     * depth-first, then matching ancestors from nearest upward.
     */
    private LinkedList<Group> getGroupsToMigrate(Tree tree,
            CommandJobContext context) throws ServiceException
    {
        Logger logger = context.getCommandJobLogger();
        PolicyBroker policyBroker = context.getServiceFacade()
                .getPolicyBroker();

        LinkedList<Group> groupsToMigrate = new LinkedList<Group>();

        Group migrationGroup = command.getMigrationGroup();

        PolicyRepository migrationRepository = policyBroker
                .getPolicyRepositoryUsedBy(migrationGroup, false);

        addGroupAndChildren(logger, tree, migrationGroup, migrationRepository,
                groupsToMigrate, policyBroker);
        addParentGroups(logger, tree, migrationGroup, migrationRepository, groupsToMigrate, policyBroker);
        return groupsToMigrate;
    }

    private void addGroupAndChildren(Logger logger, Tree tree, Group group,
            PolicyRepository migrationRepository,
            LinkedList<Group> groupsToMigrate, PolicyBroker policyBroker)
            throws ServiceException
    {
        addAndLog(groupsToMigrate, group, logger);

        // add groups that are children and reference the repository to migrate
        List<Group> childGroups = tree.getChildrenFor(group);

        for (Group childGroup : childGroups)
        {
            // A child that uses a different repository is skipped along with its whole subtree,
            // even if deeper groups use the migration repository.
            if (migrationRepository.equals(policyBroker
                    .getPolicyRepositoryUsedBy(childGroup, false)))
            {
                addGroupAndChildren(logger, tree, childGroup,
                        migrationRepository, groupsToMigrate, policyBroker);
            }
        }
    }
    
    /**
     * Get all parent groups for the specified group that use
     * the repository whose version we wish to migrate.
     * @param logger
     * @param tree
     * @param group
     * @param migrationRepository
     * @param groupsToMigrate
     * @param policyBroker
     * @throws ServiceException
     */
    private void addParentGroups(Logger logger, Tree tree, Group group,
            PolicyRepository migrationRepository,
            LinkedList<Group> groupsToMigrate, PolicyBroker policyBroker)
            throws ServiceException
    {
        // The walk stops at the root or at the first ancestor that uses a different repository, so
        // ancestors beyond that break are never added.
        Group parent = tree.getParent(group);
        if(parent != null)
        {
            if(migrationRepository.equals(policyBroker
                    .getPolicyRepositoryUsedBy(parent, false)))
            {
                addAndLog(groupsToMigrate, parent, logger);
                addParentGroups(logger, tree, parent, migrationRepository, groupsToMigrate, policyBroker);
            }
        }
    }

    /**
     * Add the group to the list of visitedGroups and log it.
     * @param visitedGroups
     * @param group
     * @param logger
     */
    private void addAndLog(LinkedList<Group> visitedGroups, Group group, Logger logger)
    {
        logger.info("Adding " + group.getName() + " to transform list.");
        visitedGroups.add(group);
    }

    private void updateSensors(PolicyBroker policyBroker,
            CmlRepository cmlRepository, Group group, RoleCache roleCache) throws TransformerException
    {
        
        // Without a device element for the version, no update is applied and no error is raised.
        Element deviceElement = command.getDeviceElementForVersion();
        if(deviceElement != null)
        {
	        Transformation transformation = new Transformation(deviceElement);
	        Map<String, Object> temp = new HashMap<String, Object>();
	        SimpleDateFormat datefmt = new SimpleDateFormat(command
	                .getDateFormat());
	        SimpleDateFormat timeFmt = new SimpleDateFormat(command
	                .getTimeFormat());
	        // Date and time are both formatted from the same update date, using the command's
	        // separate patterns.
	        temp.put("updateDate", datefmt.format(command.getUpdateDate()));
	        temp.put("updateTime", timeFmt.format(command.getUpdateDate()));
	        temp.put("updateVersion", command.getToVersion());
	        // The update transformation targets the given group with its own value map, separate
	        // from the map used by the policy transforms.
	        transformation.transform(new TransformationContext(cmlRepository,
	                policyBroker, group, temp, false, roleCache, 
	                command.getNewVersionComment()));
        }
    }

}
