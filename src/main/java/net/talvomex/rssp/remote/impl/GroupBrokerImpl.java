package net.talvomex.rssp.remote.impl;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Vector;

import javax.persistence.EntityManager;

import net.talvomex.jms.IssMessage;
import net.talvomex.rssp.config.ConfigBundle;
import net.talvomex.rssp.config.ConfigBundleException;
import net.talvomex.rssp.config.ConfigBundleFinder;
import net.talvomex.rssp.config.ConfigFinderFactory;
import net.talvomex.rssp.constants.PropertyBundleConstants;
import net.talvomex.rssp.db.DAOCommon;
import net.talvomex.rssp.db.DBSManager;
import net.talvomex.rssp.db.DBTransaction;
import net.talvomex.rssp.db.DataAccessException;
import net.talvomex.rssp.db.DeploymentJobDao;
import net.talvomex.rssp.db.GroupDao;
import net.talvomex.rssp.db.JpaSessionManager;
import net.talvomex.rssp.db.PolicyDeploymentDao;
import net.talvomex.rssp.db.ProtectionChecksDAO;
import net.talvomex.rssp.db.ResultSetProcessor;
import net.talvomex.rssp.entity.ADConfigSetting;
import net.talvomex.rssp.entity.ADManageHeartBeatSetting;
import net.talvomex.rssp.entity.Agent;
import net.talvomex.rssp.entity.AssetFunction;
import net.talvomex.rssp.entity.AssetOrSensorQueryResult;
import net.talvomex.rssp.entity.ByteArray;
import net.talvomex.rssp.entity.Group;
import net.talvomex.rssp.entity.GroupSummaryMemento;
import net.talvomex.rssp.entity.Host;
import net.talvomex.rssp.entity.HostQuery;
import net.talvomex.rssp.entity.HostRange;
import net.talvomex.rssp.entity.Policy;
import net.talvomex.rssp.entity.RemoteConsoleTreeChange;
import net.talvomex.rssp.entity.Role;
import net.talvomex.rssp.entity.Sensor;
import net.talvomex.rssp.entity.SiteRangeItem;
import net.talvomex.rssp.entity.SiteRangeSummaryInfo;
import net.talvomex.rssp.entity.Tree;
import net.talvomex.rssp.entity.dash.User;
import net.talvomex.rssp.entity.exceptions.DeletePolicyWithRepositoryException;
import net.talvomex.rssp.entity.exceptions.DeleteWithConstraintException;
import net.talvomex.rssp.entity.exceptions.DeleteWithConstraintException.ConstraintType;
import net.talvomex.rssp.entity.exceptions.HostNotFoundException;
import net.talvomex.rssp.entity.policy.PolicyDeployment;
import net.talvomex.rssp.entity.policy.PolicyVersion;
import net.talvomex.rssp.i18n.LocalizedMessage;
import net.talvomex.rssp.net.ADInterface;
import net.talvomex.rssp.net.ADInterfaceEngine;
import net.talvomex.rssp.net.ADInterfaceEngineJNIImpl;
import net.talvomex.rssp.remote.interfaces.GroupBroker;
import net.talvomex.rssp.remote.interfaces.OperationFailedException;
import net.talvomex.rssp.remote.interfaces.ServiceException;
import net.talvomex.rssp.security.IdentificationToken;
import net.talvomex.rssp.security.NoTokenForThreadException;
import net.talvomex.rssp.security.PermissionSecurityException;
import net.talvomex.rssp.security.PermissionUtil;
import net.talvomex.rssp.security.acl.AclPermission;
import net.talvomex.rssp.security.server.UserSecurityManager;
import net.talvomex.rssp.server.ServerSideRoleManager;
import net.talvomex.rssp.server.ServiceFacade;
import net.talvomex.rssp.server.database.DatabaseHandler;
import net.talvomex.rssp.server.database.GroupHandler;
import net.talvomex.rssp.server.database.HostHandler;
import net.talvomex.rssp.server.database.SiteRangeHandler;
import net.talvomex.rssp.utils.jms.JMSSender;
import net.talvomex.util.StringUtil;

import org.apache.log4j.Logger;

/**
 * The group broker: group tree, hosts, site ranges, asset functions, risk indexes, Active
 * Directory settings and database options, handed on to the database handlers. Changes to the
 * group tree are published on topic/SPGroupTreeChange so that other consoles and the server's
 * cached tree follow them.
 */
public class GroupBrokerImpl extends AbstractBroker implements GroupBroker {

	private static final Logger log = Logger.getLogger(GroupBrokerImpl.class);

	/** Secure properties read by the Active Directory reconciler job for its database login. */
	private static final String ROL_LOGIN = "ROLLogin";
	private static final String ROL_PASSWORD = "ROLPswd";

	/** Delimiter of the tag lists handed to the protection checks procedures. */
	private static final String RISK_INDEX_DELIMITER = ",";

	private ServiceFacade facade;
	private GroupHandler groupHandler;
	private HostHandler hostHandler;
	private SiteRangeHandler siteRangeHandler;
	private DatabaseHandler databaseHandler;
	private ADInterfaceEngine adInterfaceEngine;

	public GroupBrokerImpl(ServiceFacade facade) throws ConfigBundleException {
		this.facade = facade;
		String user = getUsername();
		String passwd = getPassword();
		groupHandler = new GroupHandler(user, passwd, facade);
		hostHandler = new HostHandler(user, passwd);
		siteRangeHandler = new SiteRangeHandler(user, passwd);
		databaseHandler = new DatabaseHandler(user, passwd);
		adInterfaceEngine = new ADInterfaceEngineJNIImpl();
	}

	// ROLES

	public Map loadRoles() {
		return ServerSideRoleManager.getInstance().getSensorsById();
	}

	public Map getRolesByName() {
		return ServerSideRoleManager.getInstance().getSensorsByName();
	}

	// SITE RANGES

	public Map getSiteRanges() throws ServiceException {
		return siteRangeHandler.readAll();
	}

	public List writeSiteRanges(List siteRanges) throws ServiceException {
		PermissionUtil.checkPermission(PermissionUtil.MANAGE_UNGROUPED);
		List written = new ArrayList(siteRanges.size());
		for (Iterator it = siteRanges.iterator(); it.hasNext();) {
			SiteRangeItem item = (SiteRangeItem) it.next();
			siteRangeHandler.write(item);
			written.add(item);
			sendTreeChange(item, "treeChanged");
		}
		return written;
	}

	public void deleteSiteRanges(List siteRanges) throws ServiceException {
		PermissionUtil.checkPermission(PermissionUtil.MANAGE_UNGROUPED);
		for (Iterator it = siteRanges.iterator(); it.hasNext();) {
			SiteRangeItem item = (SiteRangeItem) it.next();
			siteRangeHandler.delete(item);
			sendTreeChange(item, "deleteGroup");
		}
	}

	public SiteRangeSummaryInfo getSiteRangeSummaryFor(SiteRangeItem siteRange) throws ServiceException {
		return siteRangeHandler.getSummaryFor(siteRange);
	}

	// HOSTS

	/**
	 * The list holds host ids; hosts that no longer exist are left out of the result.
	 */
	public List getHosts(List hostIds) throws ServiceException {
		List hosts = new ArrayList(hostIds.size());
		for (Iterator it = hostIds.iterator(); it.hasNext();) {
			Integer hostId = (Integer) it.next();
			try {
				hosts.add(hostHandler.read(hostId.intValue()));
			} catch (HostNotFoundException e) {
				log.debug("Host not found: " + hostId);
			}
		}
		return hosts;
	}

	public Host getHost(Integer hostId) throws ServiceException {
		return (Host) hostHandler.read(hostId.intValue());
	}

	public Host addHost(Host host) throws ServiceException {
		hostHandler.write(host);
		return host;
	}

	public Host addHostForNewAgent(Host host) throws ServiceException {
		hostHandler.writeHostForNewAgent(host);
		return host;
	}

	public void updateHost(Host host) throws ServiceException {
		checkHostPermission(PermissionUtil.WRITE_HOST, host);
		hostHandler.write(host);
	}

	public List<String> updateAssetOS(Host host) throws ServiceException {
		checkHostPermission(PermissionUtil.WRITE_HOST, host);
		return hostHandler.UpdateOSName(host);
	}

	public void addGroupHostRange(HostRange hostRange, Group parentGroup) throws ServiceException {
		PermissionUtil.checkPermission(PermissionUtil.WRITE_HOST, parentGroup.getId());
		groupHandler.writeGroupHostRange(hostRange, parentGroup);
	}

	public AssetOrSensorQueryResult getAllHostsFor(Group group, Boolean includeSubgroups, Integer maxRows,
			Integer vulnDays) throws ServiceException {
		return groupHandler.getAllHostsFor(group, User.getCurrentUser(), includeSubgroups.booleanValue(),
				maxRows.intValue(), vulnDays.intValue());
	}

	public AssetOrSensorQueryResult getAllHostsFor(HostQuery query) throws ServiceException {
		return hostHandler.readAllWithQuery(query);
	}

	public List getAllHostsFor(Group group, Boolean includeSubgroups, String ipPattern, String dnsPattern,
			String nbNamePattern, String nbDomainPattern, String osPattern) throws ServiceException {
		return groupHandler.getAllHostsFor(group, includeSubgroups.booleanValue(), ipPattern, dnsPattern,
				nbNamePattern, nbDomainPattern, osPattern);
	}

	public AssetOrSensorQueryResult getAllHostsForSystemComponents(Integer maxRows, Integer vulnDays)
			throws ServiceException {
		return groupHandler.getAllHostsForSystemComponents(maxRows.intValue(), vulnDays.intValue(),
				User.getCurrentUser());
	}

	public void addHostsToGroup(Group group, Collection hostsToAdd) throws ServiceException {
		PermissionUtil.checkPermission(PermissionUtil.WRITE_HOST, group.getId());
		groupHandler.addHostsToGroup(group, hostsToAdd);
	}

	/**
	 * Each host carries the ids of the groups it leaves; it is taken out of them and put into the
	 * given group, all in one transaction.
	 */
	public void moveHostsToGroup(Group group, List hostsToMove) throws ServiceException {
		PermissionUtil.checkPermission(PermissionUtil.WRITE_HOST, group.getId());
		checkGroupsOfHosts(PermissionUtil.WRITE_HOST, hostsToMove);
		DBTransaction transaction = new DBTransaction();
		try {
			for (Iterator it = hostsToMove.iterator(); it.hasNext();) {
				Host host = (Host) it.next();
				List groupIds = new ArrayList(host.getGroupIds());
				for (Iterator groups = groupIds.iterator(); groups.hasNext();) {
					groupHandler.deleteHostsFromGroup((Integer) groups.next(), host, transaction);
				}
				host.getGroupIds().clear();
				groupHandler.addHostToGroup(group, host, transaction);
			}
			transaction.commit();
		} finally {
			transaction.close();
		}
	}

	/**
	 * Each host carries the ids of the groups it is taken out of.
	 */
	public void deleteHostsFromGroup(Collection hostsToDelete) throws ServiceException {
		checkGroupsOfHosts(PermissionUtil.WRITE_HOST, hostsToDelete);
		DBTransaction transaction = new DBTransaction();
		try {
			for (Iterator it = hostsToDelete.iterator(); it.hasNext();) {
				Host host = (Host) it.next();
				for (Iterator groups = host.getGroupIds().iterator(); groups.hasNext();) {
					groupHandler.deleteHostsFromGroup((Integer) groups.next(), host, transaction);
				}
			}
			transaction.commit();
		} finally {
			transaction.close();
		}
	}

	public List getGroupsForHost(Host host) throws ServiceException {
		return groupHandler.getAllGroupsFor(host);
	}

	// GROUP TREE

	/**
	 * True reloads the tree from the database, false takes the cached one.
	 */
	public Tree getGroupTree(Boolean forceRefresh) throws ServiceException {
		return groupHandler.readGroupTree(forceRefresh != null && forceRefresh.booleanValue());
	}

	public Tree getGroupTreeWithPermission(User user) throws ServiceException {
		return groupHandler.readGroupTree(user);
	}

	/**
	 * Creates the group view, named after the host, when there is none yet, and reads the tree.
	 */
	public Tree createTree(String hostName) throws ServiceException {
		groupHandler.createGroupView(hostName);
		return groupHandler.readGroupTree(true);
	}

	/**
	 * Taken from the cached tree; null when the group is not in it.
	 */
	public Group getGroup(Integer groupId) throws ServiceException {
		return groupHandler.readGroupTree(false).get(groupId);
	}

	public Group addGroup(Group group) throws ServiceException {
		if (group.getParentId() != null) {
			PermissionUtil.checkPermission(PermissionUtil.WRITE_GROUP, group.getParentId());
		}
		Group written = groupHandler.writeGroup(group);
		sendTreeChange(written, "newGroup");
		return written;
	}

	public Group updateGroup(Group group) throws ServiceException {
		PermissionUtil.checkPermission(PermissionUtil.WRITE_GROUP, group.getId());
		Group written = groupHandler.writeGroup(group);
		sendTreeChange(written, "changeGroup");
		return written;
	}

	public void moveGroup(Group group) throws ServiceException {
		PermissionUtil.checkPermission(PermissionUtil.WRITE_GROUP, group.getId());
		if (group.getParentId() != null) {
			PermissionUtil.checkPermission(PermissionUtil.WRITE_GROUP, group.getParentId());
		}
		groupHandler.writeGroup(group);
		sendTreeChange(group, "moveGroup");
	}

	public void updateAutoGroupRules(Group group) throws ServiceException {
		PermissionUtil.checkPermission(PermissionUtil.WRITE_GROUP, group.getId());
		groupHandler.updateAutoGroupRules(group);
	}

	public void updateAutoGroupRules(Group group, DBTransaction trans) throws ServiceException {
		PermissionUtil.checkPermission(PermissionUtil.WRITE_GROUP, group.getId());
		groupHandler.updateAutoGroupRules(group, trans);
	}

	public void deleteGroup(Group group) throws ServiceException {
		deleteGroup(group, Boolean.FALSE);
	}

	/**
	 * A subtree that holds a policy repository is not deleted. Policies deployed or scheduled on
	 * the subtree stop the delete unless deleteDeployments is true; then the deployments and the
	 * subtree's targets of deployment jobs are removed first.
	 */
	public void deleteGroup(Group group, Boolean deleteDeployments) throws ServiceException {
		new PermissionUtil().isPermissionGrantedRecursive(PermissionUtil.WRITE_GROUP, group.getId().intValue(),
				User.getCurrentUser());

		EntityManager entityManager = JpaSessionManager.getEntityManager();
		GroupDao groupDao = new GroupDao(entityManager);
		Group attached = groupDao.find(group.getId().intValue());
		if (attached != null) {
			if (groupDao.hasPolicyRepository(attached)) {
				throw new DeletePolicyWithRepositoryException();
			}
			List<PolicyVersion> deployed = groupDao.findDeployedOrScheduled(attached);
			if (!deployed.isEmpty()) {
				if (deleteDeployments == null || !deleteDeployments.booleanValue()) {
					throw new DeleteWithConstraintException(deployed, ConstraintType.DEPLOYMENT);
				}
				JpaSessionManager.manageTransaction();
				List<Group> subGroups = groupDao.getAllSubGroups(attached);
				new DeploymentJobDao(entityManager).removeTargetsFromAllJobs(subGroups);
				PolicyDeploymentDao deploymentDao = new PolicyDeploymentDao(entityManager);
				for (PolicyDeployment deployment : deploymentDao.getDeployedPolicies(subGroups,
						Collections.<Agent> emptyList())) {
					deploymentDao.remove(deployment);
				}
				JpaSessionManager.commitTransaction();
			}
		}

		groupHandler.delete(group);
		sendTreeChange(group, "deleteGroup");
	}

	public GroupSummaryMemento getGroupSummaryFor(Group group, Boolean includeSubGroups) throws ServiceException {
		User user = User.getCurrentUser();
		return groupHandler.getGroupSummaryFor(group, includeSubGroups.booleanValue(),
				user == null ? null : user.getGroupsString());
	}

	public boolean isInheritedACL(Integer groupId) throws ServiceException {
		return groupHandler.getInheritedAcl(groupId).booleanValue();
	}

	/**
	 * The cached group follows the new flag, since the permission checks read it from there.
	 */
	public void setInheritedACL(Integer groupId, Boolean inherited) throws ServiceException {
		groupHandler.setInheritedAcl(groupId, inherited);
		Group group = getGroup(groupId);
		if (group != null) {
			group.setInheritedACL(inherited);
			sendTreeChange(group, "changeGroup");
		}
	}

	// GROUP SETTINGS AND POLICY

	public byte[] getGroupSettings(Group group) throws ServiceException {
		return groupHandler.getGroupSettings(group);
	}

	public void setGroupSettings(Group group, byte[] data, Integer checksum, String namespace, String schemaVersion)
			throws ServiceException {
		PermissionUtil.checkPermission(PermissionUtil.WRITE_GROUP, group.getId());
		groupHandler.setGroupSettings(group, data, checksum, namespace, schemaVersion);
	}

	public void updateGroupPolicy(Group group, Policy policy) throws ServiceException {
		PermissionUtil.checkPermission(PermissionUtil.WRITE_GROUP, group.getId());
		groupHandler.updateGroupPolicy(group, policy);
	}

	public Map getAllPolicyFor(Group group) throws ServiceException {
		return groupHandler.getAllPolicyFor(group);
	}

	/**
	 * Walks from the group up to the root; for each role the policy of the nearest group that has
	 * one is kept.
	 */
	public Map getAnyParentPolicyFor(Group group) throws ServiceException {
		Map policies = new HashMap();
		Tree tree = groupHandler.readGroupTree(false);
		Group current = group;
		while (current != null) {
			Map groupPolicies = groupHandler.getAllPolicyFor(current);
			for (Iterator it = groupPolicies.entrySet().iterator(); it.hasNext();) {
				Map.Entry entry = (Map.Entry) it.next();
				Integer roleId = new Integer(((Role) entry.getKey()).getId());
				if (!policies.containsKey(roleId)) {
					policies.put(roleId, entry.getValue());
				}
			}
			current = current.getParentId() == null ? null : tree.get(current.getParentId());
		}
		return policies;
	}

	public List getGroupsUsingPolicy(Policy policy) throws ServiceException {
		return groupHandler.getGroupsUsingPolicy(policy);
	}

	// SOFTWARE

	public AssetOrSensorQueryResult getAllSoftwareFor(Group group, Boolean includeSubgroups, Integer maxRows)
			throws ServiceException {
		return groupHandler.getAllSoftwareFor(group, User.getCurrentUser(), includeSubgroups, maxRows.intValue());
	}

	public AssetOrSensorQueryResult getAllSoftwareByPolicyGroup(Group group, Sensor agentRole, String agentVersion,
			String modelDescription, Integer maxRows) throws ServiceException {
		return groupHandler.getAllSoftwareByPolicyGroup(group, agentRole, agentVersion, modelDescription,
				User.getCurrentUser(), maxRows.intValue(), false);
	}

	public AssetOrSensorQueryResult getAllSoftware(Sensor role, String agentVersion, String modelDescription,
			Integer maxRows) throws ServiceException {
		return groupHandler.getAllSoftwareByPolicyGroup(null, role, agentVersion, modelDescription,
				User.getCurrentUser(), maxRows.intValue(), true);
	}

	public AssetOrSensorQueryResult getAllSoftwareFor(SiteRangeItem siteItem, Integer maxRows)
			throws ServiceException {
		return groupHandler.getAllSoftwareFor(siteItem, maxRows.intValue());
	}

	public void getAllSoftwareFor(Group group, User user, ResultSetProcessor processor) throws ServiceException {
		groupHandler.getAllSoftwareFor(group, user, processor);
	}

	public List getAllSystemComponents() throws ServiceException {
		return groupHandler.getAllSystemComponents(User.getCurrentUser());
	}

	// DATABASE

	public byte[] getDBOptions() throws ServiceException {
		PermissionUtil.checkPermission(PermissionUtil.DATABASE_MAINTENANCE);
		return databaseHandler.getDBOptions();
	}

	public void setDBOptions(ByteArray data) throws ServiceException {
		PermissionUtil.checkPermission(PermissionUtil.DATABASE_MAINTENANCE);
		databaseHandler.setDBOptions(data.getContents());
	}

	public Object[] purgeDatabaseNow() throws ServiceException {
		PermissionUtil.checkPermission(PermissionUtil.DATABASE_MAINTENANCE);
		return databaseHandler.purgeDatabaseNow();
	}

	// ACTIVE DIRECTORY

	public List getLastUserLoginOnHost(String userName, char[] password, Host host) throws ServiceException {
		PermissionUtil.checkPermission(PermissionUtil.ACTIVE_DIR);
		return adInterfaceEngine.getLastUserLosingOnHost(userName, password, host);
	}

	public void setADInterfaceConfigSettings(ADConfigSetting data) throws ServiceException {
		PermissionUtil.checkPermission(PermissionUtil.ACTIVE_DIR);
		try {
			adInterfaceEngine.setADInterfaceConfigSettings(data);
		} catch (ConfigBundleException e) {
			throw new OperationFailedException(e);
		}
	}

	public ADConfigSetting getADInterfaceConfigSettings(String userName, char[] password) throws ServiceException {
		PermissionUtil.checkPermission(PermissionUtil.ACTIVE_DIR);
		try {
			return adInterfaceEngine.getADConfigSetting(userName, password);
		} catch (ConfigBundleException e) {
			throw new OperationFailedException(e);
		}
	}

	public String testCredentials(ADConfigSetting config) throws ServiceException {
		PermissionUtil.checkPermission(PermissionUtil.ACTIVE_DIR);
		return adInterfaceEngine.testConnection(config);
	}

	public Vector getDomainControllers(ADConfigSetting config) throws ServiceException {
		PermissionUtil.checkPermission(PermissionUtil.ACTIVE_DIR);
		return ADInterface.getInstance().getDomainControllers(config);
	}

	public boolean isRootDomain(String domainName, ADConfigSetting config) throws ServiceException {
		PermissionUtil.checkPermission(PermissionUtil.ACTIVE_DIR);
		return ADInterface.getInstance().isRootDomain(domainName, config);
	}

	public boolean adDBLoginExist() throws ServiceException {
		try {
			String login = findSecureBundle().getConfigProperty(ROL_LOGIN);
			return !StringUtil.isNullOrEmpty(login);
		} catch (ConfigBundleException e) {
			throw new OperationFailedException(e);
		}
	}

	/**
	 * The login is tried against the database first, then kept in the secure properties for the
	 * Active Directory reconciler.
	 */
	public void createAdDBLogin(String user, String pwd) throws ServiceException {
		PermissionUtil.checkPermission(PermissionUtil.ACTIVE_DIR);
		Connection conn = null;
		try {
			conn = DBSManager.getConnectionWithSpecificUser(user, pwd);
			ConfigBundle secureBundle = findSecureBundle();
			secureBundle.setConfigProperty(ROL_LOGIN, user);
			secureBundle.setConfigProperty(ROL_PASSWORD, pwd);
			ConfigFinderFactory.getConfigFinder().save(PropertyBundleConstants.getSecurePropertiesFileName(),
					secureBundle);
		} catch (SQLException e) {
			throw new DataAccessException(e);
		} catch (ConfigBundleException e) {
			throw new OperationFailedException(e);
		} finally {
			DAOCommon.close(conn);
		}
	}

	public void setPolicyToBeApplied(ADManageHeartBeatSetting heartBeatSetting) throws ServiceException {
		PermissionUtil.checkPermission(PermissionUtil.ACTIVE_DIR);
		siteRangeHandler.UpdateManageHeartBeatPolicy(heartBeatSetting);
	}

	// RISK INDEX

	public Vector getRiskIndex(Character type) throws ServiceException {
		try {
			return ProtectionChecksDAO.getRiskIndex(type);
		} catch (SQLException e) {
			throw new DataAccessException(e);
		}
	}

	public void addRiskIndex(String name, Character type) throws ServiceException {
		try {
			ProtectionChecksDAO.addProtectionChecks(name, RISK_INDEX_DELIMITER, type.charValue());
		} catch (SQLException e) {
			throw new DataAccessException(e);
		}
	}

	public void updateRiskIndex(String name, Character type) throws ServiceException {
		try {
			ProtectionChecksDAO.saveNewProtectionChecks(name, RISK_INDEX_DELIMITER, type.charValue());
		} catch (SQLException e) {
			throw new DataAccessException(e);
		}
	}

	public Vector getAvailableRiskIndex() throws ServiceException {
		try {
			return new Vector(ProtectionChecksDAO.getAvailableSecurityChecks());
		} catch (SQLException e) {
			throw new DataAccessException(e);
		}
	}

	// ASSET FUNCTIONS

	public List getAllFunctions() throws ServiceException {
		return hostHandler.getAllFucntions();
	}

	public List getAllFunctions(List functionIds) throws ServiceException {
		List functions = getAllFunctions();
		if (functionIds == null) {
			return functions;
		}
		List selected = new ArrayList(functionIds.size());
		for (Iterator it = functions.iterator(); it.hasNext();) {
			AssetFunction function = (AssetFunction) it.next();
			if (functionIds.contains(function.getId())) {
				selected.add(function);
			}
		}
		return selected;
	}

	public AssetFunction addAssetFunction(AssetFunction assetFunction) throws ServiceException {
		hostHandler.addFunction(assetFunction);
		return assetFunction;
	}

	public List<String> deleteAssetFunction(AssetFunction assetFunction) throws ServiceException {
		return hostHandler.deleteFunction(assetFunction);
	}

	public AssetFunction getAssetFunction(Integer functionId) throws ServiceException {
		return hostHandler.getAssetFunction(functionId);
	}

	// HANDLERS

	public HostHandler getHostHandler() {
		return hostHandler;
	}

	public GroupHandler getGroupHandler() {
		return groupHandler;
	}

	// HELPERS

	private ConfigBundle findSecureBundle() throws ConfigBundleException {
		ConfigBundleFinder finder = ConfigFinderFactory.getConfigFinder();
		return finder.find(PropertyBundleConstants.getSecurePropertiesFileName());
	}

	private void checkHostPermission(AclPermission permission, Host host) throws ServiceException {
		if (!PermissionUtil.checkPermission(permission, host)) {
			throw new PermissionSecurityException(new LocalizedMessage("PermissionDenied.message", permission),
					permission);
		}
	}

	/**
	 * Checks the permission on every group that the hosts name.
	 */
	private void checkGroupsOfHosts(AclPermission permission, Collection hosts) throws ServiceException {
		HashSet groupIds = new HashSet();
		for (Iterator it = hosts.iterator(); it.hasNext();) {
			groupIds.addAll(((Host) it.next()).getGroupIds());
		}
		for (Iterator it = groupIds.iterator(); it.hasNext();) {
			PermissionUtil.checkPermission(permission, (Integer) it.next());
		}
	}

	/**
	 * Tells the consoles and the server's cached tree about a change; the token lets the console
	 * that made the change ignore its own message. A failed send is only logged.
	 */
	private void sendTreeChange(Object changedEntity, String type) {
		JMSSender jmsSender = facade.getJMSSender();
		if (jmsSender == null) {
			return;
		}
		IdentificationToken token = null;
		try {
			token = UserSecurityManager.getTokenId();
		} catch (NoTokenForThreadException e) {
			log.debug("No user on this thread for the tree change message");
		}
		try {
			jmsSender.sendObjectMessage(IssMessage.TOPIC_CONSOLE_TREE_CHANGE, new RemoteConsoleTreeChange(changedEntity, type, token));
		} catch (Exception e) {
			log.error("Could not send the group tree change via JMS", e);
		}
	}
}
