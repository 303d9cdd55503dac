package net.talvomex.rssp.remote.interfaces;

import java.rmi.Remote;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.Vector;

import net.talvomex.rssp.db.DBTransaction;
import net.talvomex.rssp.db.ResultSetProcessor;
import net.talvomex.rssp.entity.ADConfigSetting;
import net.talvomex.rssp.entity.ADManageHeartBeatSetting;
import net.talvomex.rssp.entity.AssetFunction;
import net.talvomex.rssp.entity.AssetOrSensorQueryResult;
import net.talvomex.rssp.entity.ByteArray;
import net.talvomex.rssp.entity.Group;
import net.talvomex.rssp.entity.GroupSummaryMemento;
import net.talvomex.rssp.entity.Host;
import net.talvomex.rssp.entity.HostQuery;
import net.talvomex.rssp.entity.HostRange;
import net.talvomex.rssp.entity.Policy;
import net.talvomex.rssp.entity.Sensor;
import net.talvomex.rssp.entity.SiteRangeItem;
import net.talvomex.rssp.entity.SiteRangeSummaryInfo;
import net.talvomex.rssp.entity.Tree;
import net.talvomex.rssp.entity.dash.User;
import net.talvomex.rssp.server.database.GroupHandler;
import net.talvomex.rssp.server.database.HostHandler;

/**
 * Remote service for the group tree, hosts, site ranges, asset functions, risk indexes and Active
 * Directory settings. It extends java.rmi.Remote, so every argument and return value crosses the
 * wire by serialization and the caller works on a copy of whatever it gets back.
 */
public interface GroupBroker extends Remote {

   /**
    * Map of Map of Roles. Key is Category of Roles; value is a Map of Role
    * objects keyed by role name.
    * @return
    */
   public Map loadRoles();

   /** A map of Role objects keyed by name. Lazy loading.
    *
    * @see net.talvomex.rssp.server.database.RoleHandler
    * @see net.talvomex.rssp.entity.security.Role
    *
    * @return A Map of Role objects. The key is role name.
    */
   public Map getRolesByName();

   /**
    * Returns a map of lists; the map is keyed by a SiteRange object that
    * represents the 'default' site range. The then contains lists of
    * SiteRangeItem objects representing the sites making up the site range.
    *
    * @return
    */
   public Map getSiteRanges() throws ServiceException;


   /**
    * Returns a List, so callers should keep what comes back rather than the list they passed in.
    */
   public List writeSiteRanges(List siteRanges) throws ServiceException;

   public void deleteSiteRanges(List siteRanges) throws ServiceException;

   /**
    * The argument is a list of hosts and the result is a separate list, so the result should be
    * read instead of relying on the argument being updated.
    */
   public List getHosts(List hosts) throws ServiceException;

   public Host addHost(Host host) throws ServiceException;

   public void addGroupHostRange(HostRange hostRange, Group parentGroup)
      throws ServiceException;


   public void updateHost(Host host) throws ServiceException;

   /**
    * @param group
    * @param includeSubgroups
    * @param startIndex
    * @param pageSize
    * @return
    */
   public AssetOrSensorQueryResult getAllHostsFor(Group group,
                                                  Boolean includeSubgroups, Integer startIndex, Integer pageSize)
      throws ServiceException;

   /**
    * Query-object form of getAllHostsFor, where the criteria travel in one HostQuery instead of
    * separate arguments.
    */
   public AssetOrSensorQueryResult getAllHostsFor(HostQuery query)
      throws ServiceException;

   /**
    * Get the "base" hosts for the group specified
    */
   public List getAllHostsFor(
      Group group,
      Boolean includeSubgroups,
      String sortOrder,
      String IPAddress,
      String operatingSystem,
      String description,
      String function
   )  throws ServiceException ;

   /**
    * The Boolean is a wrapper, so a caller can pass null as well as true or false.
    */
   public Tree getGroupTree(Boolean includeHostUniverse) throws
      ServiceException;

   public Tree getGroupTreeWithPermission(User user) throws ServiceException;

   public Tree createTree(String hostName) throws ServiceException;


   /**
    * Retrieve a specific group along with its children (i.e. subgroups).
    */
   public Group getGroup(Integer groupId) throws ServiceException;

   /**
    * Add a new group for a node. This does not update site settings if any are
    * associated with the group.
    *
    * @see updateGroup(net.talvomex.rssp.entity.Group)
    **/
   public Group addGroup(Group group) throws ServiceException;

   /** Update an existing group. This does not update settings. */
   public Group updateGroup(Group group) throws ServiceException;

   /** Update the auto-group rules of an existing group. */
   public void updateAutoGroupRules(Group group) throws ServiceException;


   /**
    * Overload that takes a DBTransaction, so the rule update can share a transaction the caller
    * already holds.
    */
   public void updateAutoGroupRules(Group group, DBTransaction trans) throws ServiceException;



   /**
    * Settings cross the interface as raw bytes, and setGroupSettings takes a byte array in the
    * same form.
    */
   public byte[] getGroupSettings(Group group) throws ServiceException;


   public void setGroupSettings(
      Group group,
      byte[] data,
      Integer infoTypeId,
      String uid,
      String hostIpAddress)
      throws ServiceException;


   /**
    * Assign a new policy to a group.
    */
   public void updateGroupPolicy(Group group, Policy policy)
      throws ServiceException;

   /**
    * Only the group is passed, so the new position has to be carried inside the Group object
    * itself.
    */
   public void moveGroup(Group group) throws ServiceException;

   public void deleteGroup(Group group) throws ServiceException;

   /**
    * Overload of deleteGroup with a Boolean flag for the event plugin update; the one-argument
    * form carries no such flag.
    */
   public void deleteGroup(Group group, Boolean updateOnEventPlugin) throws ServiceException;

   public void addHostsToGroup(Group group, Collection hostsToAdd)
      throws ServiceException;

   public void moveHostsToGroup(Group group,
                                List hostsToMove) throws ServiceException;

   /**
    * Returns a Host, so callers should use the returned object instead of the one they sent.
    */
   public Host addHostForNewAgent(Host host) throws ServiceException;


   /**
    * Takes only the hosts and no group, unlike addHostsToGroup and moveHostsToGroup.
    */
   public void deleteHostsFromGroup(Collection hostsToDelete)
      throws ServiceException;

   /**
    * Gets the software installed on the assets in a group.
    */
   public AssetOrSensorQueryResult
   getAllSoftwareFor(Group group, Boolean includeSubgroups, Integer maxRows)
      throws ServiceException;

   /**
    * Unlike getAllSoftwareFor, this narrows the result by an agent role, a sort order and a search
    * string, with maxRows limiting the rows returned.
    */
   public AssetOrSensorQueryResult getAllSoftwareByPolicyGroup(Group group, Sensor agentRole,
                                                               String sortOrder, String searchCriteria,
                                                               Integer maxRows) throws ServiceException;
   
   
   /**
    * Gets the software installed on the assets in a site range.
    */
   public AssetOrSensorQueryResult getAllSoftwareFor(SiteRangeItem siteItem, Integer maxRows)
      throws ServiceException;

   public List getAllSystemComponents() throws ServiceException;

   /**
    * Returns hosts running system components.
    * @param startIndex
    * @param pageSize
    * @return
    */
   public AssetOrSensorQueryResult getAllHostsForSystemComponents(
      Integer startIndex, Integer pageSize)
      throws ServiceException;

   /**
    * Unlike getAnyParentPolicyFor, this takes no parent-lookup rule in its name.
    */
   public Map getAllPolicyFor(Group group) throws ServiceException;

   /**
    * Get the policy for this group or the nearest parent.
    *
    * @param group
    * @return Map. The keys are Integer ids of Sensor objects; The values are
    * Policy objects.
    * @throws ServiceException
    */
   public Map getAnyParentPolicyFor(Group group) throws ServiceException;

   public List getGroupsUsingPolicy(Policy policy) throws ServiceException;

   public GroupSummaryMemento getGroupSummaryFor(
      Group group, Boolean includeSubGroups)
      throws ServiceException;


   public SiteRangeSummaryInfo getSiteRangeSummaryFor(SiteRangeItem siteRange)
      throws ServiceException;

   // DATABASE

   public byte[] getDBOptions() throws ServiceException;

   /**
    * Writes the options as a ByteArray wrapper, while getDBOptions returns them as a plain byte[].
    */
   public void setDBOptions(ByteArray data) throws ServiceException;

   /**
    * Returns an untyped Object[], so callers must know the layout of its elements.
    */
   public Object[] purgeDatabaseNow() throws ServiceException;


   /**
    * The password is a char[] rather than a String, so the caller can clear the array after the
    * call.
    */
   public List getLastUserLoginOnHost(String domController, char[] password, Host host) throws ServiceException;

   public void setADInterfaceConfigSettings(net.talvomex.rssp.entity.ADConfigSetting data) throws ServiceException;

   public ADConfigSetting getADInterfaceConfigSettings(String domController, char[] password)throws ServiceException;

   public String testCredentials(ADConfigSetting config) throws ServiceException;


   public Vector getDomainControllers(ADConfigSetting data) throws ServiceException;


   /**
    * Instead of returning rows, this streams them into the caller's ResultSetProcessor.
    */
   public void getAllSoftwareFor(Group group, User user, ResultSetProcessor processor) throws ServiceException ;


   /**
    * Gets the groups that are given software from this host.
    */
   public List getGroupsForHost(Host host) throws ServiceException ;

   public boolean isRootDomain(String domainName, ADConfigSetting data) throws ServiceException;

   public boolean adDBLoginExist() throws ServiceException;

   public void createAdDBLogin(String user, String pwd) throws ServiceException;

   /**
    * Uses Vector and Character, the legacy types, as do the other risk index methods.
    */
   public Vector getRiskIndex(Character reg) throws ServiceException;

   public void addRiskIndex(String name, Character riskIndex) throws ServiceException;

   public void updateRiskIndex(String name, Character riskIndex) throws ServiceException;

   public Vector getAvailableRiskIndex() throws ServiceException;

   public List getAllFunctions() throws ServiceException ;

   /**
    *
    * @param functionIds - optional : can be null
    * @return
    * @throws ServiceException
    */
   public List getAllFunctions(List functionIds) throws ServiceException ;


   /**
    * Is the ACL inherited or set for groups that are newly created?
    * @param groupId
    * @return
    * @throws ServiceException
    */
   public boolean isInheritedACL(Integer groupId) throws ServiceException ;

   /**
    * The Boolean is a wrapper, so a caller can pass null as well as true or false.
    */
   public void setInheritedACL(Integer groupId, Boolean bool) throws ServiceException ;


   /**
    * Has no public modifier, but interface members are implicitly public.
    */
   Host getHost(Integer hostId) throws ServiceException;


   /**
    * Add an asset function.
    * @param assetFunction
    * @throws ServiceException
    */
   public AssetFunction addAssetFunction(AssetFunction assetFunction) throws ServiceException ;

   /**
    * Returns a list of strings from the delete.
    */
   public List<String> deleteAssetFunction(AssetFunction assetFunction) throws ServiceException ;

   public AssetFunction getAssetFunction(Integer functionId) throws ServiceException;

   /**
    * Hands out a server-side database handler from a Remote interface; a remote caller receives it
    * by serialization.
    */
   HostHandler getHostHandler();

   GroupHandler getGroupHandler();

   public AssetOrSensorQueryResult getAllSoftware(Sensor role, String sortOrder, String searchCriteria, Integer maxRows)
      throws ServiceException ;

   public void setPolicyToBeApplied(ADManageHeartBeatSetting heartBeatSetting) throws ServiceException;

   /**
    * Returns a list of strings from the operating system update.
    */
   public List<String> updateAssetOS(Host host) throws ServiceException;




}
