package net.talvomex.rssp.console.repository;

import java.rmi.RemoteException;
import net.talvomex.rssp.security.acl.api.Acl;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import net.talvomex.rssp.console.I18n;
import net.talvomex.rssp.console.TabContext;
import net.talvomex.rssp.entity.ApplyPolicyCommand;
import net.talvomex.rssp.entity.ApplyResponseCommand;
import net.talvomex.rssp.entity.CommandSchedule;
import net.talvomex.rssp.entity.GenericCommand;
import net.talvomex.rssp.entity.Group;
import net.talvomex.rssp.entity.Policy;
import net.talvomex.rssp.entity.RepositoryItem;
import net.talvomex.rssp.entity.Response;
import net.talvomex.rssp.entity.Role;
import net.talvomex.rssp.entity.ScanCommand;
import net.talvomex.rssp.entity.Sensor;
import net.talvomex.rssp.entity.SensorInfo;
import net.talvomex.rssp.i18n.LocalizedException;
import net.talvomex.rssp.remote.RemoteSiteException;
import net.talvomex.rssp.remote.interfaces.AclService;
import net.talvomex.rssp.remote.interfaces.CommandBroker;
import net.talvomex.rssp.remote.interfaces.GroupBroker;
import net.talvomex.rssp.remote.interfaces.ServiceException;
import net.talvomex.rssp.security.acl.ObjectAclBroker;
import net.talvomex.rssp.security.acl.RemoteAclBroker;

/**
 * Groups all functionality needed for policies and responses.
 */
public class RepositoryController {

  /** saved values key for saving last file directory */
  public static final String SAVED_LAST_DIR_KEY = "RepositoryController.lastfile.dir";

  /** tab context */
  private TabContext context;
  /** temporary items to check for uniqueness */
  private Set tempItems = new HashSet();

    /**
     * Creates a RepositoryController.
     * @param aContext tab context
     */
    public RepositoryController(TabContext aContext) {
        this.context = aContext;
    }

    /**
     * Gets all responses available for role.
     * @param role role to check
     * @return all responses available for role.
     * @throws RemoteException if a network problem occurred
     * @throws LocalizedException
     */
    public List loadResponsesForRole(Role role)
            throws RemoteException, LocalizedException {
        CommandBroker broker = (CommandBroker) context.getRemoteObject(
                CommandBroker.class);
        return broker.getResponsesForRole(role);
    }

    /**
     * Loads all responses.
     * @return all responses.
     * @throws RemoteException if a network problem occurred
     * @throws LocalizedException
     */
    public List loadAllResponses() throws RemoteException, LocalizedException {
        CommandBroker broker = (CommandBroker) context.getRemoteObject(
                CommandBroker.class);
        return broker.getAllResponses();
    }

    /**
     * Deletes the selected repository item.
     * @param item RepositoryItem to delete
     * @throws RemoteException if a network problem occurred
     * @throws LocalizedException
     */
    public void deleteRepositoryItem(RepositoryItem item)
            throws RemoteException, LocalizedException {
        CommandBroker broker = (CommandBroker) context.getRemoteObject(
                CommandBroker.class);
        broker.deleteRepositoryItem(item);
    }

    /**
     * Gets all the policies.
     * @return List of net.talvomex.rssp.entity.Policy objects.
     * @throws RemoteException if there is a problem communicating with the
     *    server.
     * @throws LocalizedException
     */
    public List loadAllPolicies() throws RemoteException, LocalizedException {
        CommandBroker broker = (CommandBroker) context.getRemoteObject(
                CommandBroker.class);
        return broker.getAllPolicies();
    }

    /**
     * Gets all policies available for role.
     * @param role to check
     * @return all policies available for role.
     * @throws RemoteException if a network error occurrs
     * @throws LocalizedException
     */
    public List loadPoliciesForRole(Role role)
            throws RemoteException, LocalizedException {
        CommandBroker broker = (CommandBroker) context.getRemoteObject(
                CommandBroker.class);
        return broker.getPoliciesForRole(role);
    }

    /**
     * Retrieves a Response object corresponding to the specified ID.
     * @param id The response ID
     * @return net.talvomex.rssp.entity.Response object
     * @throws RemoteException if a network error occurred
     * @throws LocalizedException
     */
    public Response getResonseFromID(int id)
        throws RemoteException, LocalizedException {
        CommandBroker broker = (CommandBroker) context.getRemoteObject(
                CommandBroker.class);
        return broker.getResponseFromID(new Integer(id));
    }

    /**
     * Applies the command.
     * @param command the GenericCommand to issue
     * @throws ServiceException if problem issuing command
     */
    public void applyCommand(GenericCommand command) throws ServiceException {
        CommandBroker commandBroker = (CommandBroker)
            context.getRemoteObject(CommandBroker.class);
        commandBroker.issueCommand(command);
    }

    /**
     * Replaces the item being used with a new item.
     * @param obj new repository item
     * @param usages list of items that are using the current item
     * @return success or failure
     * @throws ServiceException if there is a problem
     */
    public boolean replaceUsage(RepositoryItem obj, List usages)
        throws ServiceException {

        // Create list to hold all the sensors this command involves, if any

        List sensors = new ArrayList();

        // Any ServiceException from an earlier usage stops the loop, so usages already reissued
        // stay changed while later ones keep the old item; the caller only sees false.
        try {
            Iterator it = usages.iterator();

            while (it.hasNext()) {
                Object usage = it.next();

                // Determine the type of usage (command, sensor, asset, etc)

                if (usage instanceof ApplyPolicyCommand) {
                    ((ApplyPolicyCommand) usage).setPolicy((Policy) obj);
                    // not need to add sensors later
                    applyCommand((ApplyPolicyCommand) usage);

                } else if (usage instanceof ApplyResponseCommand) {
                    ((ApplyResponseCommand) usage).setResponse((Response) obj);
                    // not need to add sensors later
                    applyCommand((ApplyResponseCommand) usage);

                } else if (usage instanceof ScanCommand) {
                    ((ScanCommand) usage).setPolicy((Policy) obj);
                    // not need to add sensors later
                    applyCommand((ScanCommand) usage);

                } else if (usage instanceof Group) {
                    // The cast assumes obj is a Policy whenever a Group is among the usages; a
                    // Response here would throw ClassCastException, which the catch below does not
                    // handle.
                    updateGroupPolicy((Group) usage, (Policy) obj);
                } else if (usage instanceof SensorInfo) {
                    // add sensors to list
                    sensors.add(usage);
                }
            }

            // Transfer usage takes place here.

            if (sensors.isEmpty() == false) {
                // Sensors are collected first and sent as one command, so each SensorInfo usage
                // does not cost a separate remote call.
                if (obj instanceof Policy) {
                    // The command is stamped with the current time in the console's time zone, so
                    // it is scheduled to run at once.
                    applyCommand(new ApplyPolicyCommand(
                        sensors,
                        (Policy) obj,
                        getImmediateCommandSchedule()));
                } else if (obj instanceof Response) {
                    applyCommand(new ApplyResponseCommand(
                        sensors,
                        (Response) obj,
                        getImmediateCommandSchedule()));
                }
            }

            // True means every usage was reissued; an empty usages list also returns true without
            // any remote call.
            return true;
        } catch (ServiceException se) {
            // The localized message must contain a {0} placeholder, which MessageFormat fills with
            // the service error text.
            String userFriendlyMessage = I18n.getInstance().getI18n(
                "RepositoryDialog.TransferUsageErrorDialog.Message");
            userFriendlyMessage =
                MessageFormat.format(userFriendlyMessage, new Object[]{se.getMessage()});
            context.showError(
                userFriendlyMessage,
                I18n.getInstance().getI18n("RepositoryDialog.TransferUsageErrorDialog.Title"),
                se);
            return false;
        }
    }

    /**
     * Updates a group's policy.
     * @param group the group to update
     * @param newPolicy the policy to add to the group
     * @throws ServiceException
     */
    public void updateGroupPolicy(Group group, Policy newPolicy)
        throws ServiceException {
        // clear the group's current policy before handing it to the broker
        group.setGroupPolicy(null);
        GroupBroker broker = (GroupBroker) context.getRemoteObject(
                GroupBroker.class);
        broker.updateGroupPolicy(group, newPolicy);
    }

    /**
     * Constructs the immediate command schedule.
     * @return CommandSchedule for immediate execution
     */
    public CommandSchedule getImmediateCommandSchedule() {
        // Get the current time zone
        String timeZoneId = context.getCurrentTimeZone().getID();
        CommandSchedule immediate = new CommandSchedule(new Date(), timeZoneId);
        return immediate;
    }

    /**
     * Gets all the relevant sensors for a given repository item.
     * @param item RepositoryItem to get relevant sensors for
     * @return List of all the relevant sensors for a repository item
     * @throws ServiceException
     */
    public List getRelevantSensors(RepositoryItem item)
            throws ServiceException {
        // Returns an empty list when the item's role has policy transfer usages turned off; this
        // also applies to responses, and the cast assumes the role is a Sensor.
        if (((Sensor) item.getRole()).doPolicyTransferUsages() == false) {
            return new ArrayList(0);
        }

        // Get a list of sensors that meet the policy/response id criteria

        Integer roleId = new Integer(item.getRole().getId());
        Collection sensorsForRole = context.getSensorInfoForRole(roleId);

        // Presized to the number of sensors for the role, since at most that many can match.
        List relevantSensors = new ArrayList(sensorsForRole.size());

        Iterator i = sensorsForRole.iterator();
        while (i.hasNext()) {
            SensorInfo sensorInfo = (SensorInfo) i.next();
            // Each sensor is filtered by the last pushed policy or response id it reports.
            addRelevantSensors(relevantSensors, item, sensorInfo);
        }

        return relevantSensors;
    }

    /**
     * Gets relevant repository item users (as in sensors, groups and commands).
     * @param item item to get users for
     * @return List of users
     * @throws ServiceException
     * @throws RemoteException
     */
    public List getRelevantRepositoryItemUsers(RepositoryItem item)
        throws ServiceException, RemoteException {

        List relevantItems = new ArrayList();

        // The result mixes SensorInfo, Group and command objects; replaceUsage tells them apart by
        // type.
        relevantItems.addAll(getRelevantSensors(item));

        // groups are relevant only if item is a policy
        if (item instanceof Policy) {
            GroupBroker groupBroker = (GroupBroker)
                context.getRemoteObject(GroupBroker.class);
            relevantItems.addAll(
                groupBroker.getGroupsUsingPolicy((Policy) item));
        }

        // commands
        CommandBroker commandBroker =
            (CommandBroker) context.getRemoteObject(
            CommandBroker.class);
      relevantItems.addAll(commandBroker.getRepositoryItemCommands(item));

      return relevantItems;
    }

    /**
     * Adds the entity item if it meets the criteria for relevancy.
     * Helper for {@link #getRelevantSensors(RepositoryItem item)}.
     * @param relevantSensors list to add item to
     * @param item item to check for criteria
     * @param sensorInfo SensorInfo object to check if criteria is met
     */
    protected void addRelevantSensors(
            List relevantSensors, RepositoryItem item,
            SensorInfo sensorInfo) {

        if (item instanceof Policy) {

            // Check if the id of last pushed policy matches the RepositoryItem
            Policy policy = (Policy) item;
            // Unboxing throws NullPointerException if the sensor reports no last pushed policy id;
            // the same holds for the response id below.
            if (sensorInfo.getLastPushedPolicyId().intValue() ==
                    policy.getPolicyId() &&
                    ((Sensor) policy.getRole()).doPolicyTransferUsages()) {
                relevantSensors.add(sensorInfo);
            }
        } else if (item instanceof Response) {

            // Check if the id of last response matches the RepositoryItem
            Response response = (Response) item;
            if (sensorInfo.getLastResponseId().intValue() ==
                response.getResponseId()) {
                relevantSensors.add(sensorInfo);
            }
        }
    }

    /**
     * Loads the Acl with the given id from the service tier.
     *
     * @param aclId int identifying the Acl to load
     * @exception ServiceException if there was some kind of problem in the service layer
     * @exception RemoteException if there was a network error in retrieving the acl
     * @return ObjectAclBroker wrapping the loaded Acl
     */
    public ObjectAclBroker getAcl(int aclId)
        throws ServiceException, RemoteException {

        ObjectAclBroker broker =
            context.getAppBusinessModel().getSite(
                context.getCurrentSite()).getObjectAclBroker();
        // The broker comes from the current site and is filled with the given ACL before it is
        // returned, so the caller gets it already loaded.
        broker.load(aclId);
        return broker;
    }

    /**
     * Retrieves the global ACL.
     *
     * @exception ServiceException if there was some kind of problem in the service layer
     * @exception RemoteException if there was a network-based exception in retrieving
     *     the global acl
     * @return the RemoteAclBroker containing the global acl
     */
    public RemoteAclBroker getGlobalAcl()
    	throws ServiceException, RemoteException {

        RemoteAclBroker broker = context.
            getAppBusinessModel().getSite(context.getCurrentSite())
                .getAclBroker();
        // The broker is loaded with the global ACL before it is returned.
        broker.loadGlobal();
        return broker;
    }

    /**
     * Saves the given acl using the AclService.
     *
     * @param acl the Acl to save
     * @param aclBroker the ObjectAclBroker used to check in the acl
     * @exception ServiceException if there was some kind of abstraction problem making
     *     the remote method call
     * @exception RemoteException if there was a network-based problem
     */
	public void saveAcl(Acl acl, ObjectAclBroker aclBroker)
		 throws ServiceException, RemoteException {
		 	
		AclService broker = (AclService)
			 context.getRemoteObject(AclService.class); 
		// The AclService is passed in so the broker can check the ACL in through the remote
		// service.
		aclBroker.checkin(broker, acl);
   }

    /**
     * Verifies that the specified item is unique.
     * @param item item to check
     * @return true if unique and false if not
     * @throws LocalizedException
     */
    public boolean isUniqueItem(RepositoryItem item) throws LocalizedException {
        // The lookup uses the matching item from the remote repository, so uniqueness is judged by
        // what the server reports as matching, not by the local object.
        RepositoryItem matchingItem = getMatchingItem(item);

        // An item counts as taken if it exists on the server or was already claimed in this
        // session but not yet saved.
        if (matchingItem.exists() || tempItems.contains(matchingItem)) {
            return false;
        } else {
            // A successful check reserves the item until removeTempItem releases it; without that
            // call, later checks for the same item fail.
            tempItems.add(matchingItem);
            return true;
        }
    }

    /**
     * Retrieves the matching item.
     *
     * @param targetRepositoryItem item to search for in the database
     * @return the item in the remote repository that matches the target item
     * @exception RemoteSiteException if the remote site could not be reached
     * @exception LocalizedException if there was some kind of problem in the
     *     service layer
     */
    private RepositoryItem getMatchingItem(RepositoryItem targetRepositoryItem)
        throws RemoteSiteException,
            LocalizedException {
        CommandBroker commandBroker = (CommandBroker)
            context.getRemoteObject(CommandBroker.class);
        return commandBroker.getMatchingItem(targetRepositoryItem);
    }

    /**
     * Removes an item from the temp items we check for uniqueness.
     * @param item item to remove
     */
    public void removeTempItem(RepositoryItem item) {
        // Releases a reservation made by isUniqueItem so that the same item can be checked again.
        tempItems.remove(item);
    }

}
