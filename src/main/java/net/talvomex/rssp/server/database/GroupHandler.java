/*
 * Reads and writes device groups, their host membership, auto-group rules, per-group settings and
 * ACL inheritance, and gathers the hosts and sensor components that belong to a group, a site IP
 * range or the system. Most operations build a positional list of CallableStatementArgument
 * values, pass it to a named stored procedure through DBAccessManager or a DBTransaction, and turn
 * the returned DBResultSet rows into Host, SensorInfo, Policy or Group objects; a few use raw JDBC
 * connections opened with the handler's credentials. Group, host, policy and settings changes
 * record an AuditManager entry whose keys come from the server message bundle. All instances share
 * one static cached group Tree, which is loaded on demand and reused by delete and by
 * delivered-policy targets. Query results are enriched through the ServiceFacade brokers for asset
 * functions, ticket priorities and agent health states.
 */
package net.talvomex.rssp.server.database;

import java.math.BigDecimal;
import java.math.BigInteger;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Types;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.ResourceBundle;
import java.util.Set;
import java.util.TimeZone;

import net.talvomex.rssp.audit.AuditConstant;
import net.talvomex.rssp.constants.ComponentConstants;
import net.talvomex.rssp.db.AuditManager;
import net.talvomex.rssp.db.CallableStatementArgument;
import net.talvomex.rssp.db.CallableStatementOption;
import net.talvomex.rssp.db.DAOCommon;
import net.talvomex.rssp.db.DBAccessManager;
import net.talvomex.rssp.db.DBConnection;
import net.talvomex.rssp.db.DBResultSet;
import net.talvomex.rssp.db.DBSManager;
import net.talvomex.rssp.db.DBTransaction;
import net.talvomex.rssp.db.DataAccessException;
import net.talvomex.rssp.db.EntityNotFoundException;
import net.talvomex.rssp.db.JpaSessionManager;
import net.talvomex.rssp.db.PolicyVersionDao;
import net.talvomex.rssp.db.ResultSetProcessor;
import net.talvomex.rssp.entity.AssetFunction;
import net.talvomex.rssp.entity.AssetOrSensorQueryResult;
import net.talvomex.rssp.entity.AssetOwner;
import net.talvomex.rssp.entity.Group;
import net.talvomex.rssp.entity.GroupRules;
import net.talvomex.rssp.entity.GroupSummaryMemento;
import net.talvomex.rssp.entity.Host;
import net.talvomex.rssp.entity.HostRange;
import net.talvomex.rssp.entity.HostRolesAndVulnsContainer;
import net.talvomex.rssp.entity.Policy;
import net.talvomex.rssp.entity.ResourceManager;
import net.talvomex.rssp.entity.Role;
import net.talvomex.rssp.entity.Sensor;
import net.talvomex.rssp.entity.SensorInfo;
import net.talvomex.rssp.entity.SiteRangeItem;
import net.talvomex.rssp.entity.Tree;
import net.talvomex.rssp.entity.dash.User;
import net.talvomex.rssp.entity.exceptions.UnsupportedRoleException;
import net.talvomex.rssp.entity.policy.DeploymentTarget;
import net.talvomex.rssp.entity.policy.PolicyVersion;
import net.talvomex.rssp.i18n.LocalizedMessage;
import net.talvomex.rssp.remote.interfaces.ServiceException;
import net.talvomex.rssp.server.ServerSideRoleManager;
import net.talvomex.rssp.server.ServiceFacade;
import net.talvomex.rssp.ticketing.service.entity.TicketPriority;
import net.talvomex.rssp.utils.Pair;
import net.talvomex.rssp.web.WebException;
import net.talvomex.util.IpConversion;

import org.apache.log4j.Logger;

/**
 * Holds only the facade as its own state; the tree cache is static and shared by all instances.
 * Rows are read by position rather than by column name, so each column constant below must match
 * the order in which its procedure returns columns, and each argument list must follow the
 * procedure's parameter order.
 */
public class GroupHandler extends DatabaseObjectHandlerBase {

	/**
	 * Stored-procedure names passed to CallableStatementOption. They are called with positional
	 * argument lists, so changing a procedure's parameters means changing every list built for
	 * that name.
	 */
	private static final String SP_ADD_GROUP = "iss_AddGroup";

	private static final String SP_UPDATE_GROUP = "iss_UpdateGroup";

	private static final String SP_UPDATE_GROUP_POLICY = "iss_UpdateGroupPolicyByRole";

	private static final String SP_DELETE_GROUP_HOST_LINK = "iss_DeleteGroupHostLink";

	private static final String SP_ADD_GROUP_HOST_LINK = "iss_AddGroupHostLinks";

	private static final String SP_ADD_HOSTS_IP_RANGE = "iss_AddHostsIPRange";

	private static final String SP_GET_TREE = "iss_getGroupTree";

	private static final String SP_GET_ALL_SOFTWARE_FOR_SITE_RANGE = "iss_Component_Ungrouped_ByIPRange_Get";

	private static final String SP_GET_COMPONENT_BY_GROUP = "iss_Component_ByGroup_Get";

	private static final String SP_GET_COMPONENT_BY_POLICYGROUP = "iss_Component_ByPolicyGroup_Get";

	private static final String SP_GET_ALL_SYSTEM_COMPONENTS = "iss_Component_SystemComponent_GetAll";

	private static final String SP_GET_HOST_PROTECTION_STATUS_FOR_GROUP = "iss_GetHostProtectionStatus";

	private static final String SP_GET_HOST_PROTECTION_STATUS_FOR_SYSTEM_COMPONENTS = "iss_Asset_SystemAsset_ProtectionStatus_Get";

	private static final String SP_GET_ALL_POLICY_FOR = "iss_getAllGroupPolicy";

	private static final String SP_GET_GROUPS_USING_POLICY = "iss_getGroupsUsingPolicy";

	private static final String SP_GET_GROUP_SUMMARY_FOR = "iss_GroupSummary_Get";

	private static final String SP_GET_WEB_PORTAL_GROUP_SUMMARY_FOR = "iss_GetGroupSummary";

	private static final String SP_ADD_GROUP_RULE = "iss_AddGroupRule";

	private static final String SP_UPDATE_GROUP_RULE = "iss_UpdateGroupRule";

	private static final String SP_DELETE_GROUP_RULE = "iss_DeleteGroupRule";

	private static final String SP_GET_ALL_GROUPS_FOR_HOST = "iss_GetGroupLinksForHost";

	/**
	 * One-based parameter positions for the add-group call; insertGroup builds its list in this
	 * order (name, description, view, role, parent, then the output group id), followed by further
	 * arguments that these constants do not name.
	 */
	public static final int ADD_GROUP_NAME = 1;
	public static final int ADD_GROUP_DESC = 2;
	public static final int ADD_GROUP_VIEWID = 3;
	public static final int ADD_ROLEID = 4;
	public static final int ADD_PARENT_GROUPID = 5;
	public static final int ADD_OUT_GROUPID = 6;

	/**
	 * One-based positions for the update call; updateGroup appends its arguments in exactly this
	 * order and sends NULL for the role and site positions.
	 */
	public static final int UPD_GROUP_NAME = 1;
	public static final int UPD_GROUP_DESC = 2;
	public static final int UPD_GROUP_VIEWID = 3;
	public static final int UPD_ROLEID = 4;
	public static final int UPD_PARENT_GROUPID = 5;
	public static final int UPD_GROUPID = 6;
	public static final int UPD_SITEID = 7;

	/**
	 * GROUP_ID_INDEX is the first parameter bound in the seven-argument getAllHostsFor call.
	 */
	public final static int GROUP_ID_INDEX = 1;
	public final static int TREE_ID_INDEX = 2;

	/**
	 * Column layout of a group-tree row as read by createGroupFromResultSet, which adds column 13
	 * (ISGROUPHASRULE) further down. Column 7 is null for a group without a rule, and it is
	 * checked before columns 8 and 9 are read. getGroupsUsingPolicy parses its rows with this same
	 * layout.
	 */
	public static final int GROUP_ID_COLUMN = 1;
	public static final int GROUP_NAME_COLUMN = 2;
	public static final int GROUP_PARENT_ID_COLUMN = 3;
	public static final int GROUP_TREE_ID_COLUMN = 4;
	public static final int GROUP_DESC_COLUMN = 5;
	public static final int HOST_COUNT_COLUMN = 6;
	public static final int GROUP_RULES_ID = 7;
	public static final int GROUP_RULES_TYPE = 8;
	public static final int GROUP_RULES_VALUE = 9;
	private static final int GROUP_TYPE_COLUMN = 10;
	private static final int ACLID_COLUMN = 11;
	private static final int INHERITED_ACLID_COLUMN = 12;

	/**
	 * Columns of the first result set of iss_Asset_Asset_ByGroup_Get, read by the four-argument
	 * getAllHostsFor. Rows may repeat an interface, and the host id column holds the network
	 * interface id that keys the host map.
	 */
	public static final int GAHF_HOST_ID_COLUMN = 1;
	public static final int GAHF_HOST_DNS_COLUMN = 2;
	public static final int GAHF_HOST_IP_NBR = 3;
	public static final int GAHF_HOST_NB_NAME = 4;
	public static final int GAHF_HOST_NB_DOMAIN = 5;
	public static final int GAHF_HOST_OS_NAME = 6;
	private static final int ASSET_ID_COLUMN = 7;
	private static final int CRITICALITY_COLUMN = 8;
	private static final int INVENTORY_COLUMN = 9;
	private static final int IPV6_COLUMN = 10;
	private static final int ASSET_OWNER_ID_COLUMN = 11;
	private static final int ASSET_OWNER_NAME_COLUMN = 12;
	private static final int HIGEST_PRIORITY_TICKET_ID_COLUMN = 13;
	private static final int HOST_OS_VERSION_COLUMN = 14;
	private static final int MAC_ADDRESS = 15;
	private static final int IPv6_HIGH = 16;
	private static final int IPv6_LOW = 17;
	private static final int SCAN_DATE = 18;
	private static final int VM_HOST_ADRESS = 19;
	private static final int VM_LATEST_EVENT = 20;

	/**
	 * Columns of a protection-status row. A host may appear on several rows, one per role, and
	 * both protection-status readers merge those rows into a single container per host id.
	 */
	public static final int GHPSFG_HOST_ID = 1;
	public static final int GHPSFG_ROLE_ID = 2;
	public static final int GHPSFG_HIGHEST_VULN_SEVERITY = 3;
	public static final int GHPSFG_RISK_SCORE = 4;

	/**
	 * Columns of iss_FindHost rows, each row pairing a group id with a host.
	 */
	public final static int FIND_HOST_GROUP_ID_COLUMN = 1;
	public final static int FIND_HOST_HOST_ID_COLUMN = 2;
	public final static int FIND_HOST_HOST_DNS_COLUMN = 3;
	public final static int FIND_HOST_HOST_IP_NBR = 4;
	public final static int FIND_HOST_HOST_NB_NAME = 5;
	public final static int FIND_HOST_HOST_NB_DOMAIN = 6;
	public final static int FIND_HOST_HOST_OS_NAME = 7;

	/**
	 * Columns of a component row from iss_Component_ByGroup_Get and the policy-group variant, read
	 * by processGetSoftwareResultSet and getAllSoftwareByHostIdFor. The IPv6 halves at 30 and 31
	 * decide whether column 19 is used as the address.
	 */
	public final static int GASF_HOST_ID_COLUMN = 1;
	public final static int GASF_ROLE_ID_COLUMN = 2;
	public final static int GASF_NAME_COLUMN = 3;
	public final static int GASF_COMPONENT_ID_COLUMN = 4;
	public final static int GASF_POLICY_COLUMN = 5;
	public final static int GASF_VERSION_COLUMN = 6;
	public final static int GASF_AVAILABLE_XPU_COLUMN = 7;
	public final static int GASF_LAST_INSTALLED_XPU_COLUMN = 8;
	public final static int GASF_RESPONSE_COLUMN = 9;
	public final static int GASF_LAST_HEARTBEAT_COLUMN = 10;
	public final static int GASF_POLICY_GROUP_COLUMN = 11;
	public final static int GASF_STATUS_COLUMN = 12;
	public final static int GASF_STATE_DESCRIPTION_COLUMN = 13;
	public final static int GASF_EC_COMPONENTID_COLUMN = 14;
	public final static int GASF_LAST_PUSHED_POLICY_ID = 15;
	public final static int GASF_LAST_PUSHED_RESPONSE_ID = 16;
	public final static int GASF_EC_STATUS_COLUMN = 17;
	public final static int GASF_OPTION_FLAGS_COLUMN = 18;
	public final static int GASF_HOST_IP_COLUMN = 19;
	public final static int GASF_HOST_DNS_COLUMN = 20;
	public final static int GASF_HOST_NETBIOS_COLUMN = 21;
	public final static int GASF_HOST_GROUP_COLUMN = 22;
	public final static int GASF_MODEL_DESCRIPTION = 23;
	public final static int GASF_XPU_STATUS = 24;
	public final static int GASF_XPU_STATE_DESCRIPTION = 25;
	public final static int GASF_HIGHEST_PRIORITY_TICKET = 26;
	public final static int GASF_GUID_COLUMN = 27;
	public final static int GASF_SANDBOX_COLUMN = 28;
	public final static int GASF_ONDEMAND_STATUS_COLUMN = 29;
	public static final int GASF_HOST_IPV6_HIGH_COLUMN = 30;
	public static final int GASF_HOST_IPV6_LOW_COLUMN = 31;
	public final static int GASF_LAST_INSTALLED_XPU_DATE_COLUMN = 32;
	// END GASF

	public static final int GASF_HOSTID_GROUP_COLUMN = 2;

	//GASC
	public static final int GASC_MODEL_DESCRIPTION_COLUMN = 22;
	/**
	 * Layout for system-component and site-range component rows, which carry the model description
	 * at 22 and the GUID and IPv6 halves at 27 to 29. The earlier columns of those rows are read
	 * by literal number in getAllSystemComponents and in the site-range getAllSoftwareFor.
	 */
	public static final int GASC_XPU_STATUS = 23;
	public static final int GASC_XPU_STATE_DESCRIPTION = 24;
	public static final int GASC_HIGHEST_PRIORITY_TICKET = 25;
	public static final int GASC_ONDEMAND_STATUS_COLUMN = 26;
	private static final int GASC_GUID_COLUMN = 27;
	private static final int GASC_HOST_IPV6_HIGH_COLUMN = 28;
	private static final int GASC_HOST_IPV6_LOW_COLUMN = 29;

	//GAPF
	public final static int GAPF_POLICY_ID_COLUMN = 1;
	/**
	 * Columns of iss_getAllGroupPolicy rows read by getAllPolicyFor. Column 9 holding 1 marks a
	 * template policy, which is recorded as canned; any other value is not canned.
	 */
	public final static int GAPF_ROLE_ID_COLUMN = 2;
	public final static int GAPF_POLICY_NAME_COLUMN = 3;
	public final static int GAPF_IS_TEMPLATE_COLUMN = 9;

	// GGSF summary information
	public static final int GGSF_GROUP_ID = 1;
	public static final int GGSF_GROUP_NAME = 2;
	public static final int GGSF_GROUP_DESCRIPTION = 3;
	public static final int GGSF_HOST_COUNT = 4;

	public static final int GGSF_ACTIVE_SENSORS = 5;
	public static final int GGSF_INACTIVE_SENSORS = 6;

	public static final int GGSF_DESKTOP_AGENT_POLICY = 7;
	public static final int GGSF_DESKTOP_AGENT_POLICY_SUBGROUP_FLAG = 8;
	public static final int GGSF_NETOWRK_SENSOR_POLICY = 9;
	public static final int GGSF_NETOWRK_SENSOR_POLICY_SUBGROUP_FLAG = 10;
	public static final int GGSF_SERVER_SENSOR_POLICY = 11;
	public static final int GGSF_SERVER_SENSOR_POLICY_SUBGROUP_FLAG = 12;
	public static final int GGSF_SERVER_PROTECTION_POLICY = 13;
	public static final int GGSF_SERVER_PROTECTION_POLICY_SUBGROUP_FLAG = 14;
	// End of summary information

	public static final int GSFSR_HOST_ID = 1;
	public static final int GSFSR_HOST_IP_NBR = 2;
	public static final int GSFSR_HOST_DNS_NAME = 3;
	public static final int GSFSR_HOST_NET_BIOS_NAME = 4;

	public static final int GSFSR_ROLE_ID = 5;
	public static final int GSFSR_SENSOR_NAME = 6;
	public static final int GSFSR_COMPONENT_ID = 7;
	public static final int GSFSR_SENSOR_POLICY = 8;
	public static final int GSFSR_SENSOR_VERSION = 9;

	public static final int GSFSR_AVAILABLE_XPU = 10;
	public static final int GSFSR_LAST_INSTALLED_XPU = 11;

	public static final int GSFSR_RESPONSE = 12;
	public static final int GSFSR_LAST_HEART_BEAT = 13;
	public static final int GSFSR_POLICY_GROUP_ID = 14;
	public static final int GSFSR_SENSOR_STATUS = 15;
	public static final int GSFSR_STATE_DESCRIPTION = 16;
	public static final int GSFSR_EVENT_COLLECTOR_ID = 17;
	public static final int GSFSR_LAST_PUSHED_POLICY_ID = 18;
	public static final int GSFSR_LAST_PUSHED_RESPONSE_ID = 19;
	public static final int GSFSR_EC_STATUS_COLUMN = 20;
	public static final int GSFSR_OPTION_FLAGS_COLUMN = 21;
	public static final int GSFSR_MODEL_DESCRIPTION = 22;
	public final static int GSFSR_XPU_STATUS = 23;
	public final static int GSFSR_XPU_STATE_DESCRIPTION = 24;
	public final static int GSFSR_HIGHEST_PRIORITY_TICKET = 25;
	public final static int GSFSR_TICKET_LATENCY = 26;
	public final static int GSFSR_ONDEMAND_STATUS_COLUMN = 27;
	public static final int GSFSR_HOST_IPV6_HIGH_NBR = 28;
	public static final int GSFSR_HOST_IPV6_LOW_NBR = 29;
	public static final int GSFSR_LAST_INSATLLED_XPU_DATE = 30;
	// END, GSFSR

	// GAHFSC
	private static final int GAHFSC_HOST_ID_COLUMN = 1;
	private static final int GAHFSC_HOST_DNS_COLUMN = 2;
	private static final int GAHFSC_HOST_IP_NBR = 3;
	private static final int GAHFSC_HOST_NB_NAME = 4;
	private static final int GAHFSC_HOST_NB_DOMAIN = 5;
	private static final int GAHFSC_HOST_OS_NAME = 6;
	private static final int GAHFSC_ASSET_ID_COLUMN = 7;
	private static final int GAHFSC_CRITICALITY_COLUMN = 8;
	private static final int GAHFSC_INVENTORY_COLUMN = 9;
	private static final int GAHFSC_IPV6_COLUMN = 10;
	private static final int GAHFSC_ASSET_OWNER_ID_COLUMN = 11;
	private static final int GAHFSC_ASSET_OWNER_NAME_COLUMN = 12;
	private static final int GAHFSC_HIGHEST_PRIORITY_TICKET = 13;
	private static final int GAHFSC_OS_VERSION = 14;
	private static final int GAHFSC_MAC_ADDRESS = 15;
	private static final int GAHFSC_IPV6_HIGH = 16;
	private static final int GAHFSC_IPV6_LOW = 17;
	private static final int GAHFSC_VM_HOST_ADDRESS = 18;
	private static final int GAHFSC_VM_LATEST_EVENT = 19;
	// END GAHFSC

	private static final int ISGROUPHASRULE = 13;

	/**
	 * Boxed recursion flags. The component procedures take 1 or 0 as an integer, while the group
	 * protection-status procedure takes Y or N as a CHAR.
	 */
	private static final Integer falseInteger = new Integer(0);
	private static final Integer trueInteger = new Integer(1);
	private static final Character falseChar = new Character('N');
	private static final Character trueChar = new Character('Y');

	/**
	 * Gateway to other brokers: the group broker resolves asset functions, the ticketing broker
	 * resolves ticket priorities, and the agent broker adds health states to sensor maps.
	 */
	private ServiceFacade facade;

	/**
	 * Process-wide group tree, shared by every GroupHandler because it is static; volatile makes a
	 * tree stored by one thread visible to the others. It stays null until readGroupTree(boolean)
	 * first loads it and is replaced only on a forced refresh. Nothing in this class updates it
	 * when groups are written.
	 */
	private volatile static Tree cachedTree;

	/** Gets group settings */
	protected static final String GET_GROUP_SETTINGS = "{ call iss_GetGroupSettings (?)}";
	/** Clears group settings */
	protected static final String SET_GROUP_SETTINGS_NULL = "{ call iss_SetGroupSettings (?,?,?,?,?,?)}";
	/** Sets group settings */
	protected static final String SET_GROUP_SETTINGS = "{ call iss_SetGroupSettings (?,?,?,?,?,?)}";
	/**
	 * One mebibyte (1024 * 1024 = 1,048,576 bytes), passed to setMaxFieldSize when settings are
	 * read. Under JDBC, bytes of a binary column beyond that limit are dropped from the returned
	 * value and no error is raised.
	 */
	protected static final int MAX_GROUP_SETTINGS = 1024 * 1024;

	/**
	 * The credentials go to the base class. The methods here that open raw JDBC connections pass
	 * its inherited user and passwd fields to DBSManager, while the DBAccessManager calls take no
	 * credentials from this object.
	 */
	public GroupHandler(String username, String password, ServiceFacade facade) {
		super(Logger.getLogger(GroupHandler.class.getName()), username, password);
		this.facade = facade;
	}

	private static final String GET_GROUP_INHERITED_ACL = "iss_Permission_GroupInheritedACL_Get";
	private static final String UPDATE_GROUP_INHERITED_ACL = "iss_Permission_GroupInheritedACL_Update   ";

	/**
	 * Same as writeGroup, with the returned group dropped. The caller's instance is still changed
	 * in place, so a newly inserted group carries its new id after this call returns.
	 */
	public void write(Group groupToWrite) throws EntityNotFoundException, DataAccessException, SQLException {

		writeGroup(groupToWrite);

	}

	/**
	 * An unassigned group is inserted with the current user as owner, which fills in its id, view
	 * and ACL id; an assigned group is updated. Both paths then write the auto-group rule in a
	 * separate transaction, and neither path touches the tree cache.
	 */
	public Group writeGroup(Group groupToWrite) throws EntityNotFoundException, DataAccessException {
		if (!groupToWrite.isAssigned()) {
			User currentUser = User.getCurrentUser();
			insertGroup(groupToWrite, currentUser);
		} else {
			updateGroup(groupToWrite);
		}
		return groupToWrite;
	}

	/**
	 * Package-level access to the shared tree without loading it. It returns null until something
	 * has called readGroupTree(boolean).
	 */
	static Tree getCachedTree() {
		return cachedTree;
	}

	/**
	 * Loads the unfiltered tree on the first call or when forceRefresh is true, and otherwise
	 * returns the cached tree. readGroupTree(null) selects the User overload because null cannot
	 * be a boolean, so the cache always holds the tree without a user filter.
	 */
	public Tree readGroupTree(boolean forceRefresh) throws EntityNotFoundException, DataAccessException {
		if (cachedTree == null || forceRefresh) {
			cachedTree = readGroupTree(null);
		}
		return cachedTree;
	}

	/**
	 * Converts both checked exceptions to WebException, keeping the message and the cause, for
	 * callers in the web layer.
	 */
	public Tree readGroupTreeWeb(boolean forceRefresh) throws WebException {
		try {
			return readGroupTree(forceRefresh);
		} catch (EntityNotFoundException e) {
			throw new WebException(e.getMessage(), e);
		} catch (DataAccessException e) {
			throw new WebException(e.getMessage(), e);
		}
	}

	/**
	 * Always queries the database and never reads or fills the cache, so a user-filtered tree is
	 * never shared with other callers.
	 */
	public Tree readGroupTree(User user) throws EntityNotFoundException, DataAccessException {
		return readGroupTree0(user);
	}

	/**
	 * Fetches tree 1 with an optional user-groups filter, sent as NULL when user is null, and
	 * builds a Tree from the rows. An empty result throws EntityNotFoundException naming tree id
	 * 1, so an empty view is reported as missing rather than returned as an empty tree.
	 */
	private static Tree readGroupTree0(User user) throws EntityNotFoundException, DataAccessException {
		ArrayList args = new ArrayList();
		Integer treeId = new Integer(1);
		args.add(new CallableStatementArgument(Types.INTEGER, treeId));
		args.add(new CallableStatementArgument(Types.VARCHAR, user == null ? null : user.getGroupsString()));

		DBResultSet dbrs = null;
		CallableStatementOption csoGetTree = new CallableStatementOption(GroupHandler.SP_GET_TREE);
		csoGetTree.setArgs(args);
		dbrs = DBAccessManager.executeQuery(csoGetTree);

		if (dbrs.numRows() < 1) {
			Object[] bmsgArgs = { treeId };
			LocalizedMessage bmsg = new LocalizedMessage("GroupHandler.TreeNotFound", bmsgArgs);
			throw new EntityNotFoundException(bmsg);
		}

		Tree tree = new Tree();
		Integer id;
		// Each row is read at its current position and next() runs in the loop's update step, as
		// in the other numRows loops here. Column 1 is the group id, and a repeated id keeps the
		// group built from its first row.
		for (int i = 0; i < dbrs.numRows(); i++, dbrs.next()) {
			id = (Integer) dbrs.getObject(1);
			handleGroupTreeRow(tree, id, dbrs);
		}
		return tree;
	}

	/**
	 * No rules means nothing is written. A rule without an id has never been stored and is
	 * inserted; any other rule is updated. Each branch commits in its own DBTransaction.
	 */
	public void updateAutoGroupRules(Group groupToWrite) throws EntityNotFoundException, DataAccessException {

		if (groupToWrite.getRules() != null) {
			if (groupToWrite.getRules().getId() == null) {
				insertGroupRules(groupToWrite);
			} else {
				updateGroupRules(groupToWrite);
			}
		}
	}

	/**
	 * Makes the same choice, but the statements join the caller's transaction and take effect only
	 * when the caller commits it. A rule whose value is null is still deleted at once by
	 * updateGroupRules.
	 */
	public void updateAutoGroupRules(Group groupToWrite, DBTransaction transaction) throws EntityNotFoundException,
			DataAccessException {

		if (groupToWrite.getRules() != null) {
			if (groupToWrite.getRules().getId() == null) {
				insertGroupRules(groupToWrite, transaction);
			} else {
				updateGroupRules(groupToWrite, transaction);
			}
		}
	}

	/**
	 * Sends the update with NULL for role and site, records an audit entry with both the old and
	 * the new group path, then writes the auto-group rule. The rule write uses its own transaction
	 * after the group update has already executed, so a failure there leaves the renamed or moved
	 * group in place.
	 */
	private void updateGroup(Group groupToWrite) throws EntityNotFoundException, DataAccessException {

		ResourceBundle bundle = ResourceManager.getInstance().getServerMessage();
		// The old path must be read before the update; after it, the lookup would return the new
		// name or parent.
		String groupPathOld = net.talvomex.rssp.ccengine.applicationdata.Group.getGroupPathX(groupToWrite.getId());

		ArrayList args = new ArrayList();
		args.add(new CallableStatementArgument(Types.VARCHAR, groupToWrite.getName()));
		args.add(new CallableStatementArgument(Types.VARCHAR, groupToWrite.getDescription()));
		args.add(new CallableStatementArgument(Types.INTEGER, groupToWrite.getViewId()));
		args.add(new CallableStatementArgument(Types.INTEGER, null));
		args.add(new CallableStatementArgument(Types.INTEGER, groupToWrite.getParentId()));
		args.add(new CallableStatementArgument(Types.INTEGER, groupToWrite.getId()));
		args.add(new CallableStatementArgument(Types.INTEGER, null));

		CallableStatementOption csoUpdate = new CallableStatementOption(GroupHandler.SP_UPDATE_GROUP);
		csoUpdate.setArgs(args);

		DBAccessManager.execute(csoUpdate);

		Map auditValues = new HashMap();
		String groupPath = net.talvomex.rssp.ccengine.applicationdata.Group.getGroupPathX(groupToWrite.getId());
		auditValues.put(bundle.getString("auditEntityGroupPath"), groupPath);
		auditValues.put(bundle.getString("auditEntityGroupOldPath"), groupPathOld);

		AuditManager.addAuditEntry(AuditConstant.GROUP_UPDATE, auditValues);
		updateAutoGroupRules(groupToWrite);
	}

	/**
	 * Builds an audit value map. The group path is added only when it is non-null, and the extra
	 * pair only when both name and value are non-null; insertGroup, for example, passes null for
	 * both and gets a map holding just the path.
	 */
	private HashMap createAuditMap(String groupPath, String name, String value) {
		ResourceBundle bundle = ResourceManager.getInstance().getServerMessage();
		HashMap auditMap = new HashMap();
		if (groupPath != null) {
			auditMap.put(bundle.getString("auditEntityGroupPath"), groupPath);
		}

		if (name != null && value != null) {
			auditMap.put(name, value);
		}
		return auditMap;
	}

	/**
	 * Assigns a policy for one role to a group. The role is cast to Sensor, so a policy whose role
	 * is any other type fails with ClassCastException before any call is made. A policy id of -1
	 * is sent as NULL, and the audit entry records the group path and the policy name.
	 */
	public void updateGroupPolicy(Group group, Policy policy) throws EntityNotFoundException, DataAccessException {

		ArrayList args = new ArrayList();
		args.add(new CallableStatementArgument(Types.INTEGER, group.getId()));
		args.add(new CallableStatementArgument(Types.INTEGER, new Integer(((Sensor) policy.getRole()).getRoleId())));
		Integer policyId = policy.getPolicyId() == -1 ? null : new Integer(policy.getPolicyId());
		args.add(new CallableStatementArgument(Types.INTEGER, policyId));
		CallableStatementOption csoUpdatePolicy = new CallableStatementOption(GroupHandler.SP_UPDATE_GROUP_POLICY);
		csoUpdatePolicy.setArgs(args);
		DBAccessManager.executeUpdate(csoUpdatePolicy);

		AuditManager.addAuditEntry(AuditConstant.GROUP_POLICY_UPDATE, createAuditMap(
				net.talvomex.rssp.ccengine.applicationdata.Group.getGroupPathX(group.getId().intValue()),
				new LocalizedMessage("auditEntityPolicy").renderMessage(), policy.getName()));

	}

	/**
	 * Collects the hosts of a group, optionally with its subgroups, limited to
	 * clientSetMaxReturnRows. The procedure returns three result sets in a fixed order: host rows,
	 * asset functions, then group links. Protection status is fetched first by a separate call and
	 * merged in by network interface id, and the result flags whether the limit was exceeded.
	 */
	public AssetOrSensorQueryResult getAllHostsFor(Group group, User currentUser, boolean includeSubgroups,
			int clientSetMaxReturnRows, int vulnDays) throws ServiceException, DataAccessException {

		// Protection status is requested with the same limit and vulnDays, and its map is keyed by
		// the same interface id that keys the hosts below.
		Map hostProtectionStatusMap = getHostProtectionStatusForGroup(group, currentUser, new Boolean(includeSubgroups),
				clientSetMaxReturnRows, vulnDays);

		ArrayList params = new ArrayList();
		params.add(new CallableStatementArgument(group.getId()));
		params.add(new CallableStatementArgument(Types.BOOLEAN, includeSubgroups ? Boolean.TRUE : Boolean.FALSE));
		if (currentUser != null) {
			params.add(new CallableStatementArgument(currentUser.getGroupsString()));
		} else {
			params.add(new CallableStatementArgument(Types.VARCHAR, null));
		}
		// Asking for one row more than the client wants lets an overflow be detected: with a limit
		// of 100, the procedure may return 101 rows.
		params.add(new CallableStatementArgument(new Integer(clientSetMaxReturnRows + 1)));

		CallableStatementOption cso = new CallableStatementOption("iss_Asset_Asset_ByGroup_Get");
		cso.setArgs(params);

		// A hint to fetch 3000 rows per round trip for this potentially large result.
		cso.setFetchSize(3000);
		List dbResults = DBAccessManager.execute(cso);

		Integer networkInterfaceId = null;
		HashMap assetMap = new HashMap();
		DBResultSet resultSet = (DBResultSet) dbResults.get(0);
		// Several rows may describe one interface; only the first one builds the Host and later
		// ones are skipped. networkInterfaceId keeps the id from the last row read, and the
		// overflow check below relies on it.
		while (resultSet.hasNext()) {

			Integer assetId = (Integer) resultSet.getObject(ASSET_ID_COLUMN);
			networkInterfaceId = (Integer) resultSet.getObject(GAHF_HOST_ID_COLUMN);

			if (!assetMap.containsKey(networkInterfaceId)) {

				String dnsName = resultSet.getString(GAHF_HOST_DNS_COLUMN);
				BigDecimal ipAddress = (BigDecimal) resultSet.getObject(GAHF_HOST_IP_NBR);
				String nbName = resultSet.getString(GAHF_HOST_NB_NAME);
				String nbDomain = resultSet.getString(GAHF_HOST_NB_DOMAIN);
				String osName = resultSet.getString(GAHF_HOST_OS_NAME);
				Integer criticality = (Integer) resultSet.getObject(CRITICALITY_COLUMN);
				String inventoryTag = resultSet.getString(INVENTORY_COLUMN);
				Integer assetOwnerID = (Integer) resultSet.getObject(ASSET_OWNER_ID_COLUMN);
				String assetOwnerName = resultSet.getString(ASSET_OWNER_NAME_COLUMN);
				Integer ticketPriorityId = (Integer) resultSet.getObject(HIGEST_PRIORITY_TICKET_ID_COLUMN);
				String hostOsVersion = resultSet.getString(HOST_OS_VERSION_COLUMN);
				String macAddress = resultSet.getString(MAC_ADDRESS);
				Long ipv6High = (Long) resultSet.getObject(IPv6_HIGH);
				Long ipv6Low = (Long) resultSet.getObject(IPv6_LOW);
				Date scanDate = (Date) resultSet.getObject(SCAN_DATE);
				String vmHostAddress = resultSet.getString(VM_HOST_ADRESS);
				String vmLatestEvent = resultSet.getString(VM_LATEST_EVENT);

				Host host = new Host(networkInterfaceId.intValue());
				host.setHostIpNbr(ipAddress);
				host.setDnsName(dnsName);
				host.setNetBiosName(nbName);
				host.setNetBiosDomain(nbDomain);
				host.setHostOs(osName);
				host.setHostOsVersion(hostOsVersion);
				host.setId(assetId);
				host.setCriticality(criticality);
				host.setInventoryTag(inventoryTag);
				host.setScanDate(scanDate);
				host.setVMHostAddress(vmHostAddress);
				// Latest-event codes are translated through the ComponentConstants table; a code
				// the table lacks is stored unchanged.
				Map vmAssetMap = ComponentConstants.getLatestEvents();
				if (vmAssetMap.get(vmLatestEvent) != null) {
					host.setLatestEvent(vmAssetMap.get(vmLatestEvent).toString());
				} else {
					host.setLatestEvent(vmLatestEvent);
				}
				// The IPv6 address is rebuilt from two 64-bit halves. If conversion fails with
				// UnknownHostException, the host simply has no IPv6 address.
				try {
					host.setIpV6(IpConversion.toInetAddress(ipv6High, ipv6Low));
				} catch (UnknownHostException e) {
					host.setIpV6((InetAddress) null);
				}
				host.setMacAddress(macAddress);
				// Each ticket priority costs one ticketing-broker call per host, and the call is
				// skipped when the row has no priority id.
				if (ticketPriorityId != null) {
					host.setHighestPriorityTicket(getTicketPriority(ticketPriorityId));
				}
				if (assetOwnerID != null) {
					host.setOwner(new AssetOwner(assetOwnerID, assetOwnerName));
				}
				HostRolesAndVulnsContainer hostProtectionInfo = (HostRolesAndVulnsContainer) hostProtectionStatusMap
						.get(networkInterfaceId);

				if (hostProtectionInfo != null) {
					host.setProtection(hostProtectionInfo.getRoles());
					host.setVulnerabilities(hostProtectionInfo.getHighestVulnSeverity());
					host.setRiskScore(hostProtectionInfo.getRiskScore());
				}
				assetMap.put(host.getNicId(), host);
			}

			resultSet.next();

		}

		// The second and third result sets must be consumed in this order. Both helpers ignore
		// rows for interfaces that are not in the map.
		resultSet = (DBResultSet) dbResults.get(1);
		addAssetFunctionToHosts(resultSet, assetMap);

		resultSet = (DBResultSet) dbResults.get(2);
		addGroupIdsToHosts(resultSet, assetMap);

		// With a limit of 100, if 101 distinct interfaces were collected, the flag is set and the
		// interface from the last row read is removed, leaving 100 hosts.
		boolean exceededMaxRow = false;

		if (assetMap.size() > clientSetMaxReturnRows) {
			exceededMaxRow = true;
			assetMap.remove(networkInterfaceId);
		}

		return new AssetOrSensorQueryResult(assetMap, exceededMaxRow);
	}

	/**
	 * Attaches asset functions. Column 2 is the interface id matched against the map keys, and
	 * column 3 is the function id, resolved through the group broker one row at a time. Rows for
	 * hosts not in the map, and ids the broker cannot resolve, add nothing.
	 */
	private void addAssetFunctionToHosts(DBResultSet resultSet, Map assetMap) throws ServiceException {

		while (resultSet.hasNext()) {
			Integer assetId = (Integer) resultSet.getObject(1);
			Integer networkInterfaceId = (Integer) resultSet.getObject(2);
			Integer functionId = (Integer) resultSet.getObject(3);
			if (assetMap.containsKey(networkInterfaceId)) {
				Host host = (Host) assetMap.get(networkInterfaceId);
				AssetFunction function = facade.getGroupBroker().getAssetFunction(functionId);
				if (function != null) {
					host.addFunction(function);
				}
			}
			resultSet.next();
		}
	}

	/**
	 * Adds the group id in column 2 to the host whose interface id is in column 1; one host can
	 * collect several groups this way.
	 */
	private void addGroupIdsToHosts(DBResultSet resultSet, Map assetMap) {

		while (resultSet.hasNext()) {

			Integer networkInterfaceId = (Integer) resultSet.getObject(1);
			Integer groupId = (Integer) resultSet.getObject(2);
			if (assetMap.containsKey(networkInterfaceId)) {
				Host host = (Host) assetMap.get(networkInterfaceId);
				host.addGroupId(groupId);
			}
			resultSet.next();
		}

	}

	/**
	 * Collects system assets for the user's visible groups, merging protection status, functions
	 * and group links as getAllHostsFor does. No row limit is sent to the procedure; the limit is
	 * applied only by the size check at the end.
	 */
	public AssetOrSensorQueryResult getAllHostsForSystemComponents(int clientSetMaxReturnRows, int vulnDays,
			User currentUser) throws ServiceException, DataAccessException {

		Map hostProtectionStatusMap;

		hostProtectionStatusMap = getHostProtectionStatusForSystemComponents(clientSetMaxReturnRows, vulnDays);

		Map hostMap = new HashMap();
		int maxRows = clientSetMaxReturnRows + 1;
		Integer hostId = null;

		ArrayList args = new ArrayList();
		if (currentUser != null) {
			args.add(new CallableStatementArgument(Types.VARCHAR, currentUser.getGroupsString()));
		} else {
			args.add(new CallableStatementArgument(Types.VARCHAR, null));
		}

		CallableStatementOption cso = new CallableStatementOption("iss_Asset_SystemAsset_GetAll");
		cso.setArgs(args);
		cso.setFetchSize(3000);
		List dbResults = DBAccessManager.execute(cso);

		DBResultSet dbrs = (DBResultSet) dbResults.get(0);
		while (dbrs.hasNext()) {
			hostId = (Integer) dbrs.getObject(1);
			if (!hostMap.containsKey(hostId)) {
				String dnsName = dbrs.getString(2);
				BigInteger ipAddress = null;
				// The IPv4 number arrives as BigDecimal and is converted to BigInteger; a null
				// column leaves the address null.
				if (dbrs.getObject(3) != null) {
					ipAddress = ((BigDecimal) dbrs.getObject(3)).toBigInteger();
				}
				String nbName = dbrs.getString(4);
				String nbDomain = dbrs.getString(5);
				String osName = dbrs.getString(6);
				Integer assetId = (Integer) dbrs.getObject(7);
				Integer criticality = (Integer) dbrs.getObject(8);
				String inventoryTag = dbrs.getString(9);
				dbrs.getString(10);
				Integer assetOwnerID = (Integer) dbrs.getObject(11);
				String assetOwnerName = dbrs.getString(12);
				Integer highestPriority = (Integer) dbrs.getObject(13);
				String osVersion = dbrs.getString(14);
				String macAddres = dbrs.getString(15);
				Long ipv6High = (Long) dbrs.getObject(16);
				Long ipv6Low = (Long) dbrs.getObject(17);
				String vmHostAddress = dbrs.getString(18);
				String vmLatestEvent = dbrs.getString(19);

				Host host = new Host(hostId.intValue());
				host.setHostIpNbr(ipAddress);
				host.setDnsName(dnsName);
				host.setNetBiosName(nbName);
				host.setNetBiosDomain(nbDomain);
				host.setHostOs(osName);
				host.setId(assetId);
				host.setCriticality(criticality);
				host.setInventoryTag(inventoryTag);
				host.setVMHostAddress(vmHostAddress);

				Map vmAssetMap = ComponentConstants.getLatestEvents();
				if (vmAssetMap.get(vmLatestEvent) != null) {
					host.setLatestEvent(vmAssetMap.get(vmLatestEvent).toString());
				} else {
					host.setLatestEvent(vmLatestEvent);
				}

				try {
					host.setIpV6(IpConversion.toInetAddress(ipv6High, ipv6Low));
				} catch (UnknownHostException e) {
					host.setIpV6((InetAddress) null);
				}

				// getTicketPriority returns null for a null id, so no guard is needed here.
				host.setHighestPriorityTicket(getTicketPriority(highestPriority));
				host.setHostOsVersion(osVersion);
				host.setMacAddress(macAddres);
				if (assetOwnerID != null) {
					host.setOwner(new AssetOwner(assetOwnerID, assetOwnerName));
				}
				HostRolesAndVulnsContainer hostProtectionInfo = (HostRolesAndVulnsContainer) hostProtectionStatusMap
						.get(hostId);
				if (hostProtectionInfo != null) {
					host.setProtection(hostProtectionInfo.getRoles());
					host.setVulnerabilities(hostProtectionInfo.getHighestVulnSeverity());
					host.setRiskScore(hostProtectionInfo.getRiskScore());
				}

				hostMap.put(host.getNicId(), host);
			}

			dbrs.next();
		}

		DBResultSet functionResultSet = (DBResultSet) dbResults.get(1);
		addAssetFunctionToHosts(functionResultSet, hostMap);

		DBResultSet groupIdResultSet = (DBResultSet) dbResults.get(2);
		addGroupIdsToHosts(groupIdResultSet, hostMap);

		boolean exceededMaxRow = false;
		// Example: with a limit of 100, maxRows is 101. Only when exactly 101 hosts were collected
		// is the flag set and the host from the last row read removed.
		if (hostMap.size() == maxRows) {
			exceededMaxRow = true;
			hostMap.remove(hostId);
		}
		return new AssetOrSensorQueryResult(hostMap, exceededMaxRow);
	}

	/**
	 * Builds a map from host id to HostRolesAndVulnsContainer for system components, reading
	 * timestamps in GMT. A vulnDays of -1 leaves the argument out, so the procedure is called with
	 * no arguments at all; any other value is sent as its only argument.
	 */
	private Map getHostProtectionStatusForSystemComponents(int clientMaximum, int vulnDays)
			throws EntityNotFoundException, DataAccessException {
		logCategory.debug("GroupHandler.getHostProtectionStatusForSystemComponents started ");
		long timeStart = System.currentTimeMillis();
		ArrayList args = new ArrayList();
		int maxRowsToDB = clientMaximum + 1;
		if (vulnDays != -1) {
			args.add(new CallableStatementArgument(Types.INTEGER, new Integer(vulnDays)));
		}

		logCategory.debug("exec " + SP_GET_HOST_PROTECTION_STATUS_FOR_SYSTEM_COMPONENTS + maxRowsToDB + " " + vulnDays);

		DBResultSet dbrs = null;

		CallableStatementOption csoGetAllSoftwareFor = new CallableStatementOption(
				GroupHandler.SP_GET_HOST_PROTECTION_STATUS_FOR_SYSTEM_COMPONENTS);
		csoGetAllSoftwareFor.setArgs(args);

		dbrs = DBAccessManager.executeQuery(csoGetAllSoftwareFor, TimeZone.getTimeZone("GMT"));
		HashMap hostProtectionMap = new HashMap();
		// One host can span several rows. Each non-null role adds a sensor to the host's
		// container, while a non-null severity or risk score overwrites the earlier one, so the
		// last non-null value read wins.
		for (int i = 0; i < dbrs.numRows(); i++, dbrs.next()) {
			Integer roleid = (Integer) dbrs.getObject(GHPSFG_ROLE_ID);
			Integer vulnSeverity = (Integer) dbrs.getObject(GHPSFG_HIGHEST_VULN_SEVERITY);
			Integer hostid = (Integer) dbrs.getObject(GHPSFG_HOST_ID);
			Double riskScore = dbrs.getObject(GHPSFG_RISK_SCORE) == null ? null : Double.valueOf(((BigDecimal) dbrs
					.getObject(GHPSFG_RISK_SCORE)).doubleValue());
			HostRolesAndVulnsContainer hostInfo = (HostRolesAndVulnsContainer) hostProtectionMap.get(hostid);
			if (hostInfo == null) {
				hostInfo = new HostRolesAndVulnsContainer();
				hostProtectionMap.put(hostid, hostInfo);
			}
			if (roleid != null) {
				hostInfo.addRole(ServerSideRoleManager.getInstance().getSensor(roleid.intValue()));
			}
			if (vulnSeverity != null) {
				hostInfo.setHighestVulnSeverity(String.valueOf(vulnSeverity));
			}
			if (riskScore != null) {
				hostInfo.setRiskScore(riskScore);
			}
		}

		long timeEnd = System.currentTimeMillis();
		// Whole seconds, truncated: 1,999 ms is logged as 1.
		long time = (timeEnd - timeStart) / 1000;
		logCategory.debug("GroupHandler.getHostProtectionStatusForSystemComponents ended, time in seconds : " + time);
		return hostProtectionMap;
	}

	/**
	 * Performs the same merge as the system-component variant, scoped to a group. The arguments,
	 * in order, are the group id, the user's groups string or NULL, Y or N for subgroup traversal,
	 * the limit plus one, and vulnDays only when it is not -1.
	 */
	private Map getHostProtectionStatusForGroup(Group group, User currentUser, Boolean recursiveTraversal,
			int clientMaximum, int vulnDays) throws EntityNotFoundException, DataAccessException {
        logCategory.debug("GroupHandler.getHostProtectionStatusForGroup started ");
		long timeStart = System.currentTimeMillis();
		
        ArrayList args = new ArrayList();
        int maxRowsToDB = clientMaximum + 1;
        args.add(new CallableStatementArgument(Types.INTEGER, group.getId()));
        if (currentUser != null) {
            args.add(new CallableStatementArgument(Types.VARCHAR, currentUser.getGroupsString()));
        } else {
            args.add(new CallableStatementArgument(Types.VARCHAR, null));
        }
        // This procedure takes the recursion flag as a CHAR Y or N, unlike the component
        // procedures, which take 1 or 0.
        if (recursiveTraversal.booleanValue()) {
                args.add(new CallableStatementArgument(Types.CHAR, trueChar));
        } else {
            args.add(new CallableStatementArgument(Types.CHAR, falseChar));
        }
            args.add(new CallableStatementArgument(Types.INTEGER, new Integer(maxRowsToDB)));
        if (vulnDays != -1) {
            args.add(new CallableStatementArgument(Types.INTEGER, new Integer(vulnDays)));
        }
        logCategory.debug("exec " + SP_GET_HOST_PROTECTION_STATUS_FOR_GROUP + " " + group.getId() + " "
                + recursiveTraversal + " " + maxRowsToDB + " " + vulnDays);

        DBResultSet dbrs = null;

        CallableStatementOption csoGetAllSoftwareFor = new CallableStatementOption(
                GroupHandler.SP_GET_HOST_PROTECTION_STATUS_FOR_GROUP);
        csoGetAllSoftwareFor.setArgs(args);
            
            dbrs = DBAccessManager.executeQuery(csoGetAllSoftwareFor, TimeZone.getTimeZone("GMT"));
            HashMap hostProtectionMap = new HashMap();
            for (int i = 0; i < dbrs.numRows(); i++, dbrs.next()) {
                Integer roleid = (Integer) dbrs.getObject(GHPSFG_ROLE_ID);
            Integer vulnSeverity = (Integer) dbrs.getObject(GHPSFG_HIGHEST_VULN_SEVERITY);
            Integer hostid = (Integer) dbrs.getObject(GHPSFG_HOST_ID);
            Double riskScore = dbrs.getObject(GHPSFG_RISK_SCORE) == null ? null : Double.valueOf(((BigDecimal) dbrs
					.getObject(GHPSFG_RISK_SCORE)).doubleValue());
                HostRolesAndVulnsContainer hostInfo = (HostRolesAndVulnsContainer) hostProtectionMap.get(hostid);
                if (hostInfo == null) {
                    hostInfo = new HostRolesAndVulnsContainer();
                    hostProtectionMap.put(hostid, hostInfo);
                }
            if (roleid != null) {
                hostInfo.addRole(ServerSideRoleManager.getInstance().getSensor(roleid.intValue()));
            }
            if (vulnSeverity != null) {
                hostInfo.setHighestVulnSeverity(String.valueOf(vulnSeverity));
            }

            if (riskScore != null) {
				hostInfo.setRiskScore(riskScore);
            }
            }
            
		long timeEnd = System.currentTimeMillis();
		long time = (timeEnd - timeStart) / 1000;
		logCategory.debug("GroupHandler.getHostProtectionStatusForGroup ended, time in seconds : " + time);
        return hostProtectionMap;
	}

	/**
	 * Searches a group for hosts matching the given patterns over a raw JDBC connection. Rows are
	 * folded into one Host per host id, which collects every matching group id, and the returned
	 * order follows the HashMap rather than the database. Statement, result set and connection are
	 * closed in finally, and SQLException is wrapped in DataAccessException.
	 */
	public List getAllHostsFor(Group group, boolean includeSubgroups, String ipPattern, String dnsPattern,
			String nbNamePattern, String nbDomainPattern, String osPattern) throws EntityNotFoundException,
			DataAccessException {
		Connection conn = null;
		CallableStatement callable = null;
		ResultSet rs = null;

		try {
			conn = DBSManager.getConnection(user, passwd);

			// Need to find the hosts.
			callable = conn.prepareCall("{call iss_FindHost(?,?,?,?,?,?,?)}");
			callable.setInt(GROUP_ID_INDEX, group.getId().intValue());
			callable.setBoolean(2, includeSubgroups);
			callable.setString(3, ipPattern);
			callable.setString(4, dnsPattern);
			callable.setString(5, nbNamePattern);
			callable.setString(6, nbDomainPattern);
			callable.setString(7, osPattern);
			callable.setFetchSize(3000);
			rs = callable.executeQuery();

			// Example: a host found in groups 3 and 7 arrives on two rows and ends up as one Host
			// with group ids 3 and 7.
			Map hostMap = new HashMap(); // used to eliminate duplicates.
			Host host;
			while (rs.next()) {
				Integer groupId = (Integer) rs.getObject(FIND_HOST_GROUP_ID_COLUMN);
				Integer hostId = (Integer) rs.getObject(FIND_HOST_HOST_ID_COLUMN);

				if (!hostMap.containsKey(hostId)) {
					String dnsName = rs.getString(4);
					String ipAddress = rs.getString(3);
					String nbName = rs.getString(FIND_HOST_HOST_NB_NAME);
					String nbDomain = rs.getString(FIND_HOST_HOST_NB_DOMAIN);
					String osName = rs.getString(FIND_HOST_HOST_OS_NAME);

					host = new Host(hostId.intValue());
					host.setIpAddress(ipAddress);
					host.setDnsName(dnsName);
					host.setNetBiosName(nbName);
					host.setNetBiosDomain(nbDomain);
					host.setHostOs(osName);
					host.addGroupId(groupId);
					hostMap.put(host.getNicId(), host);
				} else {
					host = (Host) hostMap.get(hostId);
					host.addGroupId(groupId);
				}
			}

			List hostList = new ArrayList();
			Iterator iterator = hostMap.values().iterator();
			while (iterator.hasNext()) {
				hostList.add(iterator.next());
			}
			return hostList;
		} catch (SQLException sqle) {
			throw new DataAccessException(sqle);
		} finally {
			DAOCommon.close(rs, callable, conn);
		}
	}

	/**
	 * Inserts a group through eleven positional arguments, of which positions 6, 7 and 11 are
	 * outputs. The new group id, tree id and ACL id are then written into the caller's Group, and
	 * inherited ACL is set to true. The audit entry, built from the returned id, is written before
	 * the rule is inserted.
	 */
	private void insertGroup(Group groupToWrite, User ownerPrincipal) throws EntityNotFoundException,
			DataAccessException {
		ArrayList args = new ArrayList();
		args.add(new CallableStatementArgument(Types.VARCHAR, groupToWrite.getName()));
		args.add(new CallableStatementArgument(Types.VARCHAR, groupToWrite.getDescription()));
		args.add(new CallableStatementArgument(Types.INTEGER, groupToWrite.getViewId()));
		args.add(new CallableStatementArgument(Types.INTEGER, null));
		args.add(new CallableStatementArgument(Types.INTEGER, groupToWrite.getParentId()));
		args.add(new CallableStatementArgument(Types.INTEGER, null, true));
		args.add(new CallableStatementArgument(Types.INTEGER, null, true));
		args.add(new CallableStatementArgument(Types.INTEGER, null));
		args.add(new CallableStatementArgument(Types.INTEGER, null));
		if (ownerPrincipal != null) {
			args.add(new CallableStatementArgument(Types.INTEGER, ownerPrincipal.getId()));
		} else {
			args.add(new CallableStatementArgument(Types.INTEGER, null));
		}
		args.add(new CallableStatementArgument(Types.INTEGER, null, true));

		CallableStatementOption csoAdd = new CallableStatementOption(GroupHandler.SP_ADD_GROUP);
		csoAdd.setArgs(args);

		DBAccessManager.executeUpdate(csoAdd);

		// The three outputs are read by position in the order they were declared: group id, tree
		// id, then ACL id.
		List outputArgs = csoAdd.getOutputValues();
		Integer id = (Integer) outputArgs.get(0);
		Integer treeId = (Integer) outputArgs.get(1);
		groupToWrite.setViewId(treeId);
		groupToWrite.setId(id.intValue());
		int aclId = ((Integer) outputArgs.get(2)).intValue();
		groupToWrite.setAclId(aclId);
		groupToWrite.setInheritedACL(true);

		AuditManager.addAuditEntry(AuditConstant.GROUP_ADD, createAuditMap(
				net.talvomex.rssp.ccengine.applicationdata.Group.getGroupPathX(groupToWrite.getId().intValue()), null,
				null));
		insertGroupRules(groupToWrite);
	}

	/**
	 * Only builds the delete-link statement for a group id and a host interface id; nothing runs
	 * until a transaction executes it.
	 */
	private CallableStatementOption createRemoveHostFromGroup(Integer groupID, Host host) {

		ArrayList args = new ArrayList();
		CallableStatementArgument groupIdArg = new CallableStatementArgument(Types.INTEGER, groupID);
		CallableStatementArgument hostIdArg = new CallableStatementArgument(Types.INTEGER, host.getNicId());
		args.add(groupIdArg);
		args.add(hostIdArg);

		CallableStatementOption csoDeleteHostLink = new CallableStatementOption(
				GroupHandler.SP_DELETE_GROUP_HOST_LINK);
		csoDeleteHostLink.setArgs(args);
		return csoDeleteHostLink;
	}

	/**
	 * Queues the link removal in the caller's transaction but writes the HOST_DELETE audit entry
	 * at once, before that transaction commits.
	 */
	public void deleteHostsFromGroup(Integer groupId, Host host, DBTransaction transaction)
			throws EntityNotFoundException, DataAccessException {
		transaction.add(createRemoveHostFromGroup(groupId, host));
		ResourceBundle bundle = ResourceManager.getInstance().getServerMessage();
		AuditManager.addAuditEntry(AuditConstant.HOST_DELETE, createAuditMap(
				net.talvomex.rssp.ccengine.applicationdata.Group.getGroupPathX(groupId.intValue()),
				bundle.getString("auditEntityHost"), host.getBestHostName()));
	}

	/**
	 * Removes one host in its own transaction; close runs whether or not commit was reached.
	 */
	public void deleteHostsFromGroup(Integer groupId, Host host) throws EntityNotFoundException, DataAccessException {

		DBTransaction transaction = new DBTransaction();

		try {
			deleteHostsFromGroup(groupId, host, transaction);
			transaction.commit();
		} finally {
			transaction.close();
		}
	}

	/**
	 * Queues a link for every host in the collection in one transaction, which is committed after
	 * the loop, so the links are committed together. Audit entries are written per host as each
	 * link is queued.
	 */
	public void addHostsToGroup(Group group, Collection hostCollection) throws EntityNotFoundException,
			DataAccessException {

		DBTransaction transaction = new DBTransaction();

		try {
			Iterator i = hostCollection.iterator();
			Host host;
			while (i.hasNext()) {
				host = (Host) i.next();
				addHostToGroup(group, host, transaction);
			}
			transaction.commit();
		} finally {
			transaction.close();
		}
	}

	/**
	 * Skips a host whose group id list already holds this group, so the check depends on the Host
	 * object having its memberships loaded; a skipped host is only logged at info level.
	 */
	public void addHostToGroup(Group group, Host current, DBTransaction transaction) throws EntityNotFoundException,
			DataAccessException {

		if (!current.getGroupIds().contains(group.getId())) {
			ArrayList args = new ArrayList();
			CallableStatementArgument groupIdArgument = new CallableStatementArgument(Types.INTEGER, group.getId());
			CallableStatementArgument hostArgument = new CallableStatementArgument(Types.INTEGER, current.getNicId());

			// Host id goes first and group id second, matching the procedure's parameter order
			// even though the arguments were created the other way round.
			args.add(hostArgument);
			args.add(groupIdArgument);
			// the procedure's other arguments take their defaults
			args.add(new CallableStatementArgument(Types.INTEGER, null));
			args.add(new CallableStatementArgument(Types.INTEGER, null));
			args.add(new CallableStatementArgument(Types.INTEGER, null));

			CallableStatementOption csoAddHostLinks = new CallableStatementOption(
					GroupHandler.SP_ADD_GROUP_HOST_LINK);
			csoAddHostLinks.setArgs(args);
			transaction.add(csoAddHostLinks);

			ResourceBundle bundle = ResourceManager.getInstance().getServerMessage();
			AuditManager
					.addAuditEntry(AuditConstant.HOST_ADD, createAuditMap(
							net.talvomex.rssp.ccengine.applicationdata.Group.getGroupPathX(group.getId().intValue()),
							bundle.getString("auditEntityHost"), current.getBestHostName()));
		} else {
			if (logCategory.isInfoEnabled()) {
				logCategory.info("Host " + current.getIpAddress() + " already exists in group " + group.getName());
			}
		}
	}

	/**
	 * Adds every address in an IP range to a group in one procedure call, sending start and end as
	 * NUMERIC BigDecimal values, and then audits the range's text form.
	 */
	public void writeGroupHostRange(HostRange range, Group group) throws EntityNotFoundException, DataAccessException {

		ArrayList args = new ArrayList();
		CallableStatementArgument startIP = new CallableStatementArgument(Types.NUMERIC, new BigDecimal(range
				.getStartIP()));
		args.add(startIP);
		CallableStatementArgument endIP = new CallableStatementArgument(Types.NUMERIC, new BigDecimal(range.getEndIP()));
		args.add(endIP);
		CallableStatementArgument groupIdArgument = new CallableStatementArgument(Types.INTEGER, group.getId());
		args.add(groupIdArgument);
		// A DNS name is sent only for a single-host range. A range of one address with a name
		// passes the name, while a range of 256 addresses passes NULL even when a name is set.
		if (range.getDnsName() != null && range.getHostCount() == 1) {
			CallableStatementArgument dnsName = new CallableStatementArgument(Types.VARCHAR, range.getDnsName());
			args.add(dnsName);
		} else {
			args.add(new CallableStatementArgument(Types.VARCHAR, null));
		}

		CallableStatementOption csoAddHostsIPRange = new CallableStatementOption(GroupHandler.SP_ADD_HOSTS_IP_RANGE);
		csoAddHostsIPRange.setArgs(args);
		DBAccessManager.executeUpdate(csoAddHostsIPRange);

		ResourceBundle bundle = ResourceManager.getInstance().getServerMessage();
		AuditManager.addAuditEntry(AuditConstant.HOST_ADD, createAuditMap(
				net.talvomex.rssp.ccengine.applicationdata.Group.getGroupPathX(group.getId().intValue()),
				bundle.getString("auditEntityHost"), range.toString()));
	}

	/**
	 * Adds a group to the tree only if its id is not already present, so the first row for an id
	 * wins.
	 */
	private static void handleGroupTreeRow(Tree currentTree, Integer id, DBResultSet dbrs) {

		Group currentGroup = null;
		currentGroup = currentTree.get(id);

		if (currentGroup == null) {
			currentGroup = createGroupFromResultSet(dbrs);
			currentTree.add(currentGroup);
		}
	}

	/**
	 * Maps one tree-layout row to a Group. A null ACL column becomes -1, a null inherited flag
	 * becomes false, and GroupRules is created only when the rule id column is non-null.
	 */
	private static Group createGroupFromResultSet(DBResultSet dbrs) {
		Group group = new Group("");
		group.setId(dbrs.getInt(GROUP_ID_COLUMN));
		group.setName(dbrs.getString(GROUP_NAME_COLUMN));
		group.setDescription(dbrs.getString(GROUP_DESC_COLUMN));
		group.setParentId((Integer) dbrs.getObject(GROUP_PARENT_ID_COLUMN));
		group.setViewId(dbrs.getInt(GROUP_TREE_ID_COLUMN));
		group.setHostCount(dbrs.getInt(HOST_COUNT_COLUMN));
		group.setGroupType(dbrs.getInt(GROUP_TYPE_COLUMN));
		group.setRuleAdded(dbrs.getInt(ISGROUPHASRULE));
		if (dbrs.getObject(ACLID_COLUMN) != null) {
			group.setAclId(new Integer(dbrs.getInt(ACLID_COLUMN)));
		} else {
			group.setAclId(new Integer(-1));
		}
		if (dbrs.getObject(INHERITED_ACLID_COLUMN) != null) {
			group.setInheritedACL(dbrs.getBoolean(INHERITED_ACLID_COLUMN));
		} else {
			group.setInheritedACL(false);
		}

		if (dbrs.getObject(GROUP_RULES_ID) != null) {
			GroupRules gr = new GroupRules();
			gr.setId(new Integer(dbrs.getInt(GROUP_RULES_ID)));
			gr.setRuleType(new Integer(dbrs.getInt(GROUP_RULES_TYPE)));
			gr.setValue(dbrs.getString(GROUP_RULES_VALUE));
			group.setRules(gr);
		}
		return group;
	}

	/**
	 * Queues a rule insert in the caller's transaction. A group without a rule, or a rule without
	 * a value, writes nothing. Position 5 is declared as the output for the new rule id, which is
	 * then stored on the group's GroupRules.
	 */
	private void insertGroupRules(Group groupToWrite, DBTransaction transaction) throws EntityNotFoundException,
			DataAccessException {
		GroupRules gr = groupToWrite.getRules();
		if (gr == null || gr.getValue() == null) {
			return;
		}

		ArrayList args = new ArrayList();
		args.add(new CallableStatementArgument(Types.INTEGER, groupToWrite.getId()));
		args.add(new CallableStatementArgument(Types.INTEGER, gr.getRuleType()));
		args.add(new CallableStatementArgument(Types.VARCHAR, gr.getDescription()));
		args.add(new CallableStatementArgument(Types.VARCHAR, gr.getValue()));
		args.add(new CallableStatementArgument(Types.INTEGER, null, true));
		CallableStatementOption csoAddGroupRule = new CallableStatementOption(GroupHandler.SP_ADD_GROUP_RULE);
		csoAddGroupRule.setArgs(args);
		transaction.add(csoAddGroupRule);
		List outputArgs = csoAddGroupRule.getOutputValues();
		Integer ruleID = (Integer) outputArgs.get(0);
		groupToWrite.getRules().setId(ruleID);
	}

	/**
	 * Queues a rule update in the caller's transaction. A rule whose value is null is instead
	 * deleted at once through deleteGroupRules, outside that transaction, and the group's rules
	 * become null.
	 */
	private void updateGroupRules(Group groupToWrite, DBTransaction transaction) throws EntityNotFoundException,
			DataAccessException {
		GroupRules gr = groupToWrite.getRules();

		if (gr == null) {
			return;
		} else if (gr.getValue() == null) {
			deleteGroupRules(groupToWrite);
			return;
		}

		ArrayList args = new ArrayList();
		args.add(new CallableStatementArgument(Types.INTEGER, gr.getId()));
		args.add(new CallableStatementArgument(Types.INTEGER, gr.getRuleType()));
		args.add(new CallableStatementArgument(Types.VARCHAR, gr.getDescription()));
		args.add(new CallableStatementArgument(Types.VARCHAR, gr.getValue()));
		CallableStatementOption csoUpdateGroupRule = new CallableStatementOption(GroupHandler.SP_UPDATE_GROUP_RULE);
		csoUpdateGroupRule.setArgs(args);
		transaction.add(csoUpdateGroupRule);
	}

	/**
	 * Inserts the rule in a transaction of its own; close runs even if commit throws.
	 */
	private void insertGroupRules(Group groupToWrite) throws EntityNotFoundException, DataAccessException {

		DBTransaction transaction = new DBTransaction();

		try {
			insertGroupRules(groupToWrite, transaction);
			transaction.commit();
		} finally {
			transaction.close();
		}
	}

	/**
	 * Updates the rule in a transaction of its own; close runs even if commit throws.
	 */
	private void updateGroupRules(Group groupToWrite) throws EntityNotFoundException, DataAccessException {

		DBTransaction transaction = new DBTransaction();

		try {
			updateGroupRules(groupToWrite, transaction);
			transaction.commit();
		} finally {
			transaction.close();
		}
	}

	/**
	 * Deletes the stored rule by id immediately and clears it from the group, so a later
	 * updateAutoGroupRules call finds no rule and does nothing.
	 */
	private void deleteGroupRules(Group groupToWrite) throws EntityNotFoundException, DataAccessException {

		GroupRules gr = groupToWrite.getRules();
		ArrayList args = new ArrayList();
		args.add(new CallableStatementArgument(Types.INTEGER, gr.getId()));
		CallableStatementOption csoDeleteGroupRule = new CallableStatementOption(GroupHandler.SP_DELETE_GROUP_RULE);
		csoDeleteGroupRule.setArgs(args);
		DBAccessManager.execute(csoDeleteGroupRule);
		groupToWrite.setRules(null);
	}

	/**
	 * Reads the stored settings blob from column 3 of the first row, or returns null when the
	 * group has no row. Any exception, not only SQLException, is wrapped in DataAccessException.
	 */
	public byte[] getGroupSettings(Group group) throws DataAccessException {
		Connection conn = null;
		CallableStatement stmt = null;
		ResultSet rs = null;

		try {
			conn = DBSManager.getConnection(user, passwd);

			stmt = conn.prepareCall(GET_GROUP_SETTINGS);
			stmt.setInt(1, group.getId().intValue());
			// Must be set before executeQuery; a larger blob comes back cut to MAX_GROUP_SETTINGS
			// bytes.
			stmt.setMaxFieldSize(MAX_GROUP_SETTINGS);
			rs = stmt.executeQuery();

			if (!rs.next()) {
				return null;
			}

			byte[] data = rs.getBytes(3);

			return data;

		} catch (Exception e) {
			throw new DataAccessException(e);
		} finally {
			DAOCommon.close(rs, stmt, conn);
		}
	}

	/**
	 * Null settings clears the stored settings through the call with NULL for all but the group. Otherwise checksum
	 * must not be null, because it is unboxed.
	 */
	public void setGroupSettings(Group group, byte[] settings, Integer checksum, String namespace, String schemaVersion)
			throws DataAccessException {
		// The audit entry is written only after the statement succeeds, because any failure is
		// rethrown from the catch block. It records namespace and schema version even when they
		// are null.
		Connection conn = null;
		CallableStatement stmt = null;
		ResultSet rs = null;

		try {
			conn = DBSManager.getConnection(user, passwd);
			// With settings present, all six parameters are bound and parameter 2 is always the
			// fixed value 21; without settings, only the group id is bound and the rest are set to
			// NULL.
			if (settings != null) {
				stmt = conn.prepareCall(SET_GROUP_SETTINGS);
				stmt.setInt(1, group.getId().intValue());
				stmt.setInt(2, 21);
				stmt.setBytes(3, settings);
				stmt.setInt(4, checksum.intValue());
				stmt.setString(5, namespace);
				stmt.setString(6, schemaVersion);
			} else {
				stmt = conn.prepareCall(SET_GROUP_SETTINGS_NULL);
				stmt.setInt(1, group.getId().intValue());
				// the procedure's other arguments take their defaults
				stmt.setNull(2, Types.INTEGER);
				stmt.setNull(3, Types.BLOB);
				stmt.setNull(4, Types.INTEGER);
				stmt.setNull(5, Types.VARCHAR);
				stmt.setNull(6, Types.VARCHAR);
			}
			stmt.executeUpdate();

		} catch (Exception e) {
			throw new DataAccessException(e);
		} finally {
			DAOCommon.close(rs, stmt, conn);
		}

		ResourceBundle bundle = ResourceManager.getInstance().getServerMessage();

		Map auditValues = new HashMap();
		String groupPath = net.talvomex.rssp.ccengine.applicationdata.Group.getGroupPathX(group.getId());
		auditValues.put(bundle.getString("auditEntityGroupPath"), groupPath);
		auditValues.put(bundle.getString("auditEntityNamespace"), namespace);
		auditValues.put(bundle.getString("auditEntitySchemaVersion"), schemaVersion);

		AuditManager.addAuditEntry(AuditConstant.GROUP_POLICY_UPDATE, auditValues);
	}

	/**
	 * Deletes a group and all of its descendants on one connection with auto-commit off. The audit
	 * entry is written first, so it exists even if the delete then fails. In finally, rollback
	 * discards anything not committed, auto-commit is restored and the connection is closed.
	 * SQLException and every other exception are each converted by the inherited handlers.
	 */
	public void delete(Group group) throws DataAccessException, EntityNotFoundException {
		// Need to get all the id's for the subgroups of this guy and
		// then use those id's to do the delete.
		Connection conn = null;
		try {
			try {
				//Adding Audit entry for the group which is going to be deleted.
				if (group.isActiveDirGroup()) {
					AuditManager.addAuditEntry(AuditConstant.GROUP_DELETE_ACTIVE_DIRECTORY, createAuditMap(
							net.talvomex.rssp.ccengine.applicationdata.Group.getGroupPathX(group.getId().intValue()),
							null, null));
				} else {
					AuditManager.addAuditEntry(AuditConstant.GROUP_DELETE, createAuditMap(
							net.talvomex.rssp.ccengine.applicationdata.Group.getGroupPathX(group.getId().intValue()),
							null, null));
				}

				conn = DBSManager.getConnection(user, passwd);
				conn.setAutoCommit(false);
				// Descendants are taken from the shared cached tree, which is loaded here only if
				// nothing is cached yet.
				deleteTree(conn, group, readGroupTree(false));
				conn.commit();
			} finally {
				if (conn != null) {
					conn.rollback();
					conn.setAutoCommit(true);
					conn.close();
				}
			}
		} catch (SQLException sqle) {
			throw handleSQLException(sqle);
		} catch (Exception e) {
			throw handleUnknownException(e);
		}
	}

	/**
	 * Collects the start group and its descendants breadth first, then deletes them leaf-first.
	 * removeList grows while index walks it, and each pass scans the whole tree for children of
	 * the current entry. The number of passes is capped at the group count plus two, so a parent
	 * cycle that keeps the list growing ends in TreeIntegrityError instead of looping forever.
	 */
	protected void deleteTree(Connection conn, Group startGroup, Tree tree) throws DataAccessException, SQLException {

		List removeList = new ArrayList(1);
		removeList.add(startGroup.getId());
		int maxSize = tree.getGroupCount();
		int index = 0;
		int currentParent = 0;
		Group nextGroup = null;

		// Trace with groups A, B under A, and C under B: the list starts as [A]. Pass 0 adds B,
		// pass 1 adds C, and pass 2 adds nothing. Index 3 then equals the list size and the loop
		// breaks well before the cap.
		do {
			if (removeList.size() == index)
				break;
			currentParent = ((Integer) removeList.get(index)).intValue();
			Iterator it = tree.iterator();
			while (it.hasNext()) {
				nextGroup = (Group) it.next();
				if (nextGroup.getParentId() == null)
					continue;
				else if (nextGroup.getParentId().intValue() == currentParent) {
					removeList.add(nextGroup.getId());
				}
			}
			index++;

		} while (index <= maxSize + 1);
		
		// Only leaving through the while condition makes index exceed maxSize + 1; the break path
		// always stops with index at or below that value.
		if (index > maxSize + 1) {
			Object[] args = { startGroup.getId(), startGroup.getViewId() };
			LocalizedMessage bmsg = new LocalizedMessage("GroupHandler.TreeIntegrityError", args);
			throw new DataAccessException(bmsg);
		}

		CallableStatement callable = null;
		try {
			int id = 0;
			// Walking the list backwards deletes children before their parents, and each group's
			// pending actions are removed before the group itself.
			for (int idx = removeList.size() - 1; idx >= 0; idx--) {
				id = ((Integer) removeList.get(idx)).intValue();
				callable = conn.prepareCall("{call iss_DeletePendingGroupActions(?)}");
				callable.setInt(1, id);
				callable.executeUpdate();
				callable.close();
				callable = null;
				callable = conn.prepareCall("{call iss_DeleteGroup(?)}");
				callable.setInt(1, id);
				callable.executeUpdate();
				callable.close();
				callable = null;
			}
		} finally {
			if (callable != null) {
				callable.close();
			}
		}
	}

	/**
	 * Turns component rows into SensorInfo objects grouped by host id. Each row gets its own Host,
	 * carrying either IPv4 or IPv6, and a group id only when it matches policyGroup. Rows are
	 * keyed by component id, so a repeated component keeps its last row. After the agent broker
	 * adds health states, the returned map is regrouped into one list per host.
	 */
	private Map<Integer, List<SensorInfo>> processGetSoftwareResultSet(DBResultSet dbrs, Group policyGroup)
			throws ServiceException {

		Map<Integer, List<SensorInfo>> sensorsMap = new HashMap<Integer, List<SensorInfo>>();
		Map<Integer, SensorInfo> sensorInfosMap = new HashMap<Integer, SensorInfo>();
		while (dbrs.hasNext()) {
			int roleid = ((Integer) dbrs.getObject(GASF_ROLE_ID_COLUMN)).intValue();
			String name = (String) dbrs.getObject(GASF_NAME_COLUMN);
			int hostid = ((Integer) dbrs.getObject(GASF_HOST_ID_COLUMN)).intValue();
			SensorInfo newSensor = new SensorInfo(ServerSideRoleManager.getInstance().getSensor(roleid), name, -1);

			Integer componentId = ((Integer) dbrs.getObject(GASF_COMPONENT_ID_COLUMN));
			newSensor.setComponentId(componentId.intValue());
			newSensor.setSandbox(dbrs.getBoolean(GASF_SANDBOX_COLUMN));

			newSensor.setPolicy((String) dbrs.getObject(GASF_POLICY_COLUMN));
			newSensor.setVersion((String) dbrs.getObject(GASF_VERSION_COLUMN));
			newSensor.setAvailableXpu((String) dbrs.getObject(GASF_AVAILABLE_XPU_COLUMN));
			newSensor.setInstalledXpu((String) dbrs.getObject(GASF_LAST_INSTALLED_XPU_COLUMN));
			newSensor.setResponse((String) dbrs.getObject(GASF_RESPONSE_COLUMN));
			newSensor.setLastHeartbeat(dbrs.getTimestamp(GASF_LAST_HEARTBEAT_COLUMN));
			newSensor.setPolicyGroupId((Integer) dbrs.getObject(GASF_POLICY_GROUP_COLUMN));
			newSensor.setStatus(((BigDecimal) dbrs.getObject(GASF_STATUS_COLUMN)).intValue());
			newSensor.setStateDescription((String) dbrs.getObject(GASF_STATE_DESCRIPTION_COLUMN));
			newSensor.setEventCollectorComponentId((Integer) dbrs.getObject(GASF_EC_COMPONENTID_COLUMN));
			newSensor.setLastPushedPolicyId(dbrs.getIntSafe(GASF_LAST_PUSHED_POLICY_ID));
			newSensor.setLastResponseId(dbrs.getIntSafe(GASF_LAST_PUSHED_RESPONSE_ID));
			newSensor.setEventCollectorStatus(dbrs.getIntSafe(GASF_EC_STATUS_COLUMN));
			newSensor.setOptionFlag(dbrs.getIntSafe(GASF_OPTION_FLAGS_COLUMN));
			newSensor.setXpuStatus(dbrs.getIntSafe(GASF_XPU_STATUS));
			newSensor.setXpuStateDescription((String) dbrs.getObject(GASF_XPU_STATE_DESCRIPTION));
			Integer ticketPriorityId = (Integer) dbrs.getObject(GASF_HIGHEST_PRIORITY_TICKET);
			// Costs one ticketing-broker call for each row that has a priority id.
			newSensor.setHighestPriorityTicket(getTicketPriority(ticketPriorityId));
			newSensor.setSensorGuid(dbrs.getString(GASF_GUID_COLUMN));
			newSensor.setSandbox(dbrs.getBoolean(GASF_SANDBOX_COLUMN));
			newSensor.setOnDemandStatus(dbrs.getIntSafe(GASF_ONDEMAND_STATUS_COLUMN));

			newSensor.setLastInstalledXPUDate(dbrs.getTimestamp(GASF_LAST_INSTALLED_XPU_DATE_COLUMN));

			Host host = new Host(hostid);
			try {
				// The IPv4 number is used only when both IPv6 halves are null; otherwise the
				// address is rebuilt from the two halves.
				if (dbrs.getObject(GASF_HOST_IPV6_HIGH_COLUMN) == null && dbrs.getObject(GASF_HOST_IPV6_LOW_COLUMN) == null) {
					Object object = dbrs.getObject(GASF_HOST_IP_COLUMN);
					host.setHostIpNbr((BigDecimal) object);
				} else {
					host.setIpV6(IpConversion.toInetAddress((Long) dbrs.getObject(GASF_HOST_IPV6_HIGH_COLUMN),
							(Long) dbrs.getObject(GASF_HOST_IPV6_LOW_COLUMN)));
				}
			} catch (UnknownHostException e) {
				host.setIpV6((InetAddress) null);
			}

			host.setDnsName(dbrs.getString(GASF_HOST_DNS_COLUMN));
			host.setNetBiosName(dbrs.getString(GASF_HOST_NETBIOS_COLUMN));

			// The row's group is recorded on the host only when it is the group being queried; a
			// null policyGroup records none.
			Integer hostGroup = new Integer(dbrs.getIntSafe(GASF_HOST_GROUP_COLUMN));

			if (policyGroup != null && hostGroup.intValue() == policyGroup.getId().intValue()) {
				host.addGroupId(hostGroup);
			}

			newSensor.setHost(host);
			newSensor.setModelDescription(dbrs.getString(GASF_MODEL_DESCRIPTION));

			sensorInfosMap.put(componentId, newSensor);
			dbrs.next();
		}

		// The broker's returned map replaces the one just built, and the grouping below works on
		// the returned entries.
		sensorInfosMap = facade.getAgentBroker().getHealthStatusStates(sensorInfosMap);

		Set<Integer> keys = sensorInfosMap.keySet();
		for (Integer key : keys) {
			SensorInfo sensor = sensorInfosMap.get(key);
			Integer hostId = sensor.getHostId();
			if (sensorsMap.containsKey(hostId)) {
				ArrayList<SensorInfo> sensorInfos = (ArrayList) sensorsMap.get(hostId);
				sensorInfos.add(sensor);
			} else {
				ArrayList<SensorInfo> sensorss = new ArrayList<SensorInfo>();
				sensorss.add(sensor);
				sensorsMap.put(hostId, sensorss);
			}

		}
		return sensorsMap;
	}

	/**
	 * Lists the sensors in a group, optionally recursing, limited to clientMaximum. The procedure
	 * returns component rows, host-group links and delivered policies, in that order. Each
	 * sensor's host gains every group id linked to it, delivered policies are attached next, and
	 * the per-host lists are then flattened.
	 */
	public AssetOrSensorQueryResult getAllSoftwareFor(Group group, User currentUser, Boolean recursiveTraversal,
			int clientMaximum) throws EntityNotFoundException, DataAccessException, UnsupportedRoleException,
			ServiceException {
		logCategory.debug("GroupHandler.getAllSoftwareFor started ");
		long timeStart = System.currentTimeMillis();
		ArrayList args = new ArrayList();
		int maxRowsToDB = clientMaximum + 1;
		args.add(new CallableStatementArgument(Types.INTEGER, group.getId()));
		if (recursiveTraversal.booleanValue()) {
			args.add(new CallableStatementArgument(Types.INTEGER, trueInteger));
		} else {
			args.add(new CallableStatementArgument(Types.INTEGER, falseInteger));
		}
		if (currentUser != null) {
			args.add(new CallableStatementArgument(Types.VARCHAR, currentUser.getGroupsString()));
		} else {
			args.add(new CallableStatementArgument(Types.VARCHAR, null));
		}
		args.add(new CallableStatementArgument(Types.INTEGER, new Integer(maxRowsToDB)));
		logCategory.debug("exec " + SP_GET_COMPONENT_BY_GROUP + " " + group.getId() + " " + recursiveTraversal + " "
				+ maxRowsToDB);
		CallableStatementOption csoGetAllSoftwareFor = new CallableStatementOption(GroupHandler.SP_GET_COMPONENT_BY_GROUP);
		csoGetAllSoftwareFor.setArgs(args);
		List results = DBAccessManager.execute(csoGetAllSoftwareFor);
		DBResultSet dbrs = (DBResultSet) results.get(0);
		ArrayList sensors = new ArrayList();
		int rows = dbrs.numRows();
		// The flag is based on the raw row count before grouping: with clientMaximum 50 and 51
		// rows returned, it is set, and the last element of the flattened list is dropped at the
		// end.
		boolean exceededmax = rows > clientMaximum;

		Map<Integer, List<SensorInfo>> sensorsMap = processGetSoftwareResultSet(dbrs, group);

		// Every SensorInfo has its own Host, so the group id is added to each sensor on that host
		// separately.
		DBResultSet nextdbrs = (DBResultSet) results.get(1);
		while (nextdbrs.hasNext()) {
			Integer hostId = (Integer) nextdbrs.getObject(1);
			Integer groupId = (Integer) nextdbrs.getObject(2);
			if (sensorsMap.containsKey(hostId)) {
				Iterator<SensorInfo> iter = (sensorsMap.get(hostId)).iterator();

				while (iter.hasNext()) {
					SensorInfo info = iter.next();
					info.getHost().addGroupId(groupId);
				}
			}
			nextdbrs.next();
		}

		processDeliveredPolicies((DBResultSet) results.get(2), sensorsMap);

		Collection<List<SensorInfo>> sensorInfoList = sensorsMap.values();

		Iterator iter = sensorInfoList.iterator();
		while (iter.hasNext()) {
			sensors.addAll((ArrayList) iter.next());
		}

		// The dropped sensor is whichever one ends up last after the HashMap values are flattened,
		// not necessarily the last database row.
		if (exceededmax) {
			sensors.remove(sensors.size() - 1);
		}
		long timeEnd = System.currentTimeMillis();
		long time = (timeEnd - timeStart) / 1000;
		logCategory.debug("GroupHandler.getAllSoftwareFor ended, time in seconds : " + time);
		return new AssetOrSensorQueryResult(sensors, exceededmax);
	}

	/**
	 * For each delivered-policy row, finds the sensor on that host with the same component id and
	 * attaches the policy version together with its deployment target. A version is added only
	 * when it is found and has a document type, and the search for that row then stops.
	 */
	private void processDeliveredPolicies(DBResultSet deliverdPolicyRS, Map<Integer, List<SensorInfo>> sensorsMap)
			throws EntityNotFoundException, DataAccessException {
		PolicyVersionDao dao = new PolicyVersionDao(JpaSessionManager.getEntityManager());

		while (deliverdPolicyRS.hasNext()) {
			Integer componentId = (Integer) deliverdPolicyRS.getObject(1);
			Integer hostId = (Integer) deliverdPolicyRS.getObject(2);
			Integer policyVersionId = (Integer) deliverdPolicyRS.getObject(3);
			Integer groupId = (Integer) deliverdPolicyRS.getObject(4);

			List<SensorInfo> sensorsOnHost = sensorsMap.get(hostId);

			for (SensorInfo sensorInfo : sensorsOnHost) {
				if (!sensorInfo.getComponentId().equals(componentId)) {
					// Not our sensor, try next.....
					continue;
				}

				// The target is resolved before the policy lookup, so it is computed even for rows
				// whose policy is then skipped.
				DeploymentTarget target = getDeploymentTarget(sensorInfo, groupId);

				PolicyVersion deliveredPolicy = policyVersionId == null ? null : dao.find(policyVersionId.intValue());

				// Add the policy with DocumentType to the list if found.
				if (deliveredPolicy != null && deliveredPolicy.getDocumentType() != null) {
					sensorInfo.addDeliveredPolicy(new Pair<PolicyVersion, DeploymentTarget>(deliveredPolicy, target));
					break;
				}
			}
			deliverdPolicyRS.next();
		}
	}

	/**
	 * A null group id means the policy went directly to the sensor, which serves as its own
	 * target. Otherwise the target is that group in the cached tree, or null when the tree does
	 * not contain it.
	 */
	private DeploymentTarget getDeploymentTarget(SensorInfo sensorInfo, Integer groupId)
			throws EntityNotFoundException, DataAccessException {
		if (groupId == null) {
			return sensorInfo;
		}

		return readGroupTree(false).get(groupId);
	}

	/**
	 * Resolves a priority id through the ticketing broker, passing it as a string; a null id gives
	 * null without a broker call.
	 */
	private TicketPriority getTicketPriority(Integer id) throws ServiceException {
		if (id != null) {
			return facade.getTicketingBroker().getTicketPriority(id.toString());
		}
		return null;
	}

	/**
	 * Works like the group getAllSoftwareFor but returns a map from host id to that host's
	 * sensors. It reads a single result set in GMT and has no group links or delivered policies.
	 * The group argument must not be null, since its id is compared with each row's host group.
	 */
	public Map getAllSoftwareByHostIdFor(Group group, User currentUser, Boolean recursiveTraversal,
			int clientMaximum) throws EntityNotFoundException, DataAccessException, UnsupportedRoleException,
			ServiceException {
 		logCategory.debug("GroupHandler.getAllSoftwareByHostIdFor started ");
		long timeStart = System.currentTimeMillis();
		ArrayList args = new ArrayList();
		int maxRowsToDB = clientMaximum + 1;
		args.add(new CallableStatementArgument(Types.INTEGER, group.getId()));
		if (recursiveTraversal.booleanValue()) {
			args.add(new CallableStatementArgument(Types.INTEGER, trueInteger));
		} else {
			args.add(new CallableStatementArgument(Types.INTEGER, falseInteger));
		}
		if (currentUser != null) {
			args.add(new CallableStatementArgument(Types.VARCHAR, currentUser.getGroupsString()));
		} else {
			args.add(new CallableStatementArgument(Types.VARCHAR, null));
		}
		args.add(new CallableStatementArgument(Types.INTEGER, new Integer(maxRowsToDB)));
		logCategory.debug("exec " + SP_GET_COMPONENT_BY_GROUP + " " + group.getId() + " " + recursiveTraversal + " "
				+ maxRowsToDB);
		DBResultSet dbrs = null;

		CallableStatementOption csoGetAllSoftwareFor = new CallableStatementOption(GroupHandler.SP_GET_COMPONENT_BY_GROUP);
		csoGetAllSoftwareFor.setArgs(args);
		
		dbrs = DBAccessManager.executeQuery(csoGetAllSoftwareFor, TimeZone.getTimeZone("GMT"));
		HashMap<Integer, List> sensors = new HashMap<Integer, List>();
		Map<Integer, SensorInfo> sensorInfosMap = new HashMap<Integer, SensorInfo>();
		int rows = dbrs.numRows();
		boolean exceededmax = rows > clientMaximum;
		Integer hostIdInteger = null;

		for (int i = 0; i < dbrs.numRows(); i++, dbrs.next()) {
			int roleid = ((Integer) dbrs.getObject(GASF_ROLE_ID_COLUMN)).intValue();
			String name = (String) dbrs.getObject(GASF_NAME_COLUMN);
			int hostid = ((Integer) dbrs.getObject(GASF_HOST_ID_COLUMN)).intValue();
			SensorInfo newSensor = new SensorInfo(ServerSideRoleManager.getInstance().getSensor(roleid), name, -1);
			newSensor.setSensorName(name);
			newSensor.setComponentId(((Integer) dbrs.getObject(GASF_COMPONENT_ID_COLUMN)).intValue());
			newSensor.setPolicy((String) dbrs.getObject(GASF_POLICY_COLUMN));
			newSensor.setVersion((String) dbrs.getObject(GASF_VERSION_COLUMN));
			newSensor.setAvailableXpu((String) dbrs.getObject(GASF_AVAILABLE_XPU_COLUMN));
			newSensor.setInstalledXpu((String) dbrs.getObject(GASF_LAST_INSTALLED_XPU_COLUMN));
			newSensor.setResponse((String) dbrs.getObject(GASF_RESPONSE_COLUMN));
			newSensor.setLastHeartbeat(dbrs.getTimestamp(GASF_LAST_HEARTBEAT_COLUMN));
			newSensor.setPolicyGroupId((Integer) dbrs.getObject(GASF_POLICY_GROUP_COLUMN));
			newSensor.setStatus(((BigDecimal) dbrs.getObject(GASF_STATUS_COLUMN)).intValue());
			newSensor.setStateDescription((String) dbrs.getObject(GASF_STATE_DESCRIPTION_COLUMN));
			newSensor.setEventCollectorComponentId((Integer) dbrs.getObject(GASF_EC_COMPONENTID_COLUMN));
			newSensor.setLastPushedPolicyId(dbrs.getIntSafe(GASF_LAST_PUSHED_POLICY_ID));
			newSensor.setLastResponseId(dbrs.getIntSafe(GASF_LAST_PUSHED_RESPONSE_ID));
			newSensor.setEventCollectorStatus(dbrs.getIntSafe(GASF_EC_STATUS_COLUMN));
			newSensor.setOptionFlag(dbrs.getIntSafe(GASF_OPTION_FLAGS_COLUMN));
			newSensor.setXpuStatus(dbrs.getIntSafe(GASF_XPU_STATUS));
			newSensor.setXpuStateDescription((String) dbrs.getObject(GASF_XPU_STATE_DESCRIPTION));

			Host host = new Host(hostid);
			try {
				if (dbrs.getObject(GASF_HOST_IPV6_HIGH_COLUMN) == null && dbrs.getObject(GASF_HOST_IPV6_LOW_COLUMN) == null) {
					Object object = dbrs.getObject(GASF_HOST_IP_COLUMN);
					host.setHostIpNbr((BigDecimal) object);
				} else {
					host.setIpV6(IpConversion.toInetAddress((Long) dbrs.getObject(GASF_HOST_IPV6_HIGH_COLUMN),
							(Long) dbrs.getObject(GASF_HOST_IPV6_LOW_COLUMN)));
				}
			} catch (UnknownHostException e) {
				host.setIpV6((InetAddress) null);
			}

			host.setDnsName(dbrs.getString(GASF_HOST_DNS_COLUMN));
			host.setNetBiosName(dbrs.getString(GASF_HOST_NETBIOS_COLUMN));

			Integer hostGroup = new Integer(dbrs.getIntSafe(GASF_HOST_GROUP_COLUMN));

			if (hostGroup.intValue() == group.getId().intValue()) {
				host.addGroupId(hostGroup);
			}

			newSensor.setHost(host);
			newSensor.setModelDescription(dbrs.getString(GASF_MODEL_DESCRIPTION));
			newSensor.setSensorGuid(dbrs.getString(GASF_GUID_COLUMN));
			newSensor.setSandbox(dbrs.getBoolean(GASF_SANDBOX_COLUMN));
			newSensor.setOnDemandStatus(dbrs.getIntSafe(GASF_ONDEMAND_STATUS_COLUMN));

			newSensor.setLastInstalledXPUDate(dbrs.getTimestamp(GASF_LAST_INSTALLED_XPU_DATE_COLUMN));

			sensorInfosMap.put(newSensor.getComponentId(), newSensor);
		}

		sensorInfosMap = facade.getAgentBroker().getHealthStatusStates(sensorInfosMap);

		Set<Integer> keys = sensorInfosMap.keySet();
		for (Integer key : keys) {
			SensorInfo sensor = sensorInfosMap.get(key);
			Integer hostId = sensor.getHostId();
			List hostSensorList = sensors.get(hostId);
			if (hostSensorList == null) {
				hostSensorList = new ArrayList<SensorInfo>();
				sensors.put(hostId, hostSensorList);
			}
			hostSensorList.add(sensor);
			if (exceededmax) {
				sensors.remove(hostId);
			}

		}
		long timeEnd = System.currentTimeMillis();
		long time = (timeEnd - timeStart) / 1000;
		logCategory.debug("GroupHandler.getAllSoftwareByHostIdFor ended, time in seconds : " + time);
		return sensors;
	}

	/**
	 * Maps each role to the group's Policy for that role. Entries are keyed by the Role object, so
	 * a second row for an equal role replaces the first.
	 */
	public Map getAllPolicyFor(Group group) throws EntityNotFoundException, DataAccessException {

		ArrayList args = new ArrayList();
		args.add(new CallableStatementArgument(Types.INTEGER, group.getId()));

		DBResultSet dbrs = null;

		CallableStatementOption csoGetAllPolicyFor = new CallableStatementOption(GroupHandler.SP_GET_ALL_POLICY_FOR);
		csoGetAllPolicyFor.setArgs(args);
		dbrs = DBAccessManager.executeQuery(csoGetAllPolicyFor);
		Map mapPolicy = new HashMap();

		for (int i = 0; i < dbrs.numRows(); i++, dbrs.next()) {
			Integer policyid = (Integer) dbrs.getObject(GAPF_POLICY_ID_COLUMN);
			Integer roleid = (Integer) dbrs.getObject(GAPF_ROLE_ID_COLUMN);
			String policyName = dbrs.getString(GAPF_POLICY_NAME_COLUMN);

			int canned = dbrs.getInt(GAPF_IS_TEMPLATE_COLUMN);
			boolean isCannedPolicy = canned == 1;

			Role role = ServerSideRoleManager.getInstance().getSensor(roleid.intValue());
			Policy policy = new Policy(ServerSideRoleManager.getInstance().getSensor(roleid.intValue()),
					policyid.intValue(), isCannedPolicy);
			policy.setName(policyName);
			mapPolicy.put(role, policy);
		}
		return mapPolicy;
	}

	/**
	 * Returns the groups that use a policy; the first argument is the fixed value 1 and the second
	 * is the policy id. Rows must follow the tree layout, including column 13, because
	 * createGroupFromResultSet parses them.
	 */
	public List getGroupsUsingPolicy(Policy policy) throws EntityNotFoundException, DataAccessException {

		ArrayList args = new ArrayList();
		args.add(new CallableStatementArgument(Types.INTEGER, new Integer(1)));
		args.add(new CallableStatementArgument(Types.INTEGER, new Integer(policy.getPolicyId())));

		DBResultSet dbrs = null;

		CallableStatementOption csoGetGroupsUsingPolicy = new CallableStatementOption(
				GroupHandler.SP_GET_GROUPS_USING_POLICY);
		csoGetGroupsUsingPolicy.setArgs(args);
		dbrs = DBAccessManager.executeQuery(csoGetGroupsUsingPolicy);

		ArrayList retList = new ArrayList();
		for (int i = 0; i < dbrs.numRows(); i++, dbrs.next()) {
			retList.add(createGroupFromResultSet(dbrs));
		}
		return retList;
	}

	/**
	 * Builds a summary of one group, optionally including its subtree, as seen by userIDList.
	 * Columns 2 to 6 of the group row give the name, the description and three counts. Each policy
	 * row becomes a list of role, policy name and subgroup flag, keyed by role. An empty group
	 * result gives a placeholder whose description is the localized not-found text wrapped in
	 * HTML-escaped angle brackets, with all counts 0.
	 */
	public GroupSummaryMemento getGroupSummaryFor(Group group, boolean showSubTree, String userIDList)
			throws EntityNotFoundException, DataAccessException {
		
		ArrayList args = new ArrayList();
		args.add(new CallableStatementArgument(Types.INTEGER, group.getId()));
		args.add(new CallableStatementArgument(Types.VARCHAR, userIDList));

		if (showSubTree) {
			args.add(new CallableStatementArgument(Types.VARCHAR, "Y"));
		} else {
			args.add(new CallableStatementArgument(Types.VARCHAR, "N"));
		}

		List results = null;
		
		CallableStatementOption csoGetGroupSummarFor = new CallableStatementOption(GroupHandler.SP_GET_GROUP_SUMMARY_FOR);
		csoGetGroupSummarFor.setArgs(args);
		results = DBAccessManager.execute(csoGetGroupSummarFor);

		DBResultSet rsGroup = (DBResultSet) results.get(0);
		Map mapGroupPolicies = new HashMap();

		// The policy result set is read only when the group row exists.
		if (rsGroup != null && rsGroup.hasNext()) {
			DBResultSet rsPolicyGroups = (DBResultSet) results.get(1);

			for (int i = 0; i < rsPolicyGroups.numRows(); i++, rsPolicyGroups.next()) {
				Role role = ServerSideRoleManager.getInstance().getSensor(rsPolicyGroups.getInt(1));
				String policy = rsPolicyGroups.getString(2);
				int subGroupFlag = rsPolicyGroups.getIntSafe(3);
				List list = new ArrayList();
				list.add(role);
				list.add(policy);
				list.add(new Integer(subGroupFlag));
				mapGroupPolicies.put(role, list);
			}
			return new GroupSummaryMemento(rsGroup.getString(2), rsGroup.getString(3), rsGroup.getInt(4), rsGroup
					.getInt(5), rsGroup.getInt(6), mapGroupPolicies);
		} else {
			LocalizedMessage bmsg = new LocalizedMessage("GroupHandler.GroupNotFound");
			return new GroupSummaryMemento("", "&lt;" + bmsg.toString() + "&gt;", 0, 0, 0, mapGroupPolicies);
		}
	}

	/**
	 * Does the same as getGroupSummaryFor but calls the web-portal summary procedure, whose
	 * results must have the same column order.
	 */
	public GroupSummaryMemento getWebPortalGroupSummaryFor(Group group, boolean showSubTree, String userIDList)
			throws EntityNotFoundException, DataAccessException {
		
		ArrayList args = new ArrayList();
		args.add(new CallableStatementArgument(Types.INTEGER, group.getId()));
		args.add(new CallableStatementArgument(Types.VARCHAR, userIDList));

		if (showSubTree) {
			args.add(new CallableStatementArgument(Types.VARCHAR, "Y"));
		} else {
			args.add(new CallableStatementArgument(Types.VARCHAR, "N"));
		}

		List results = null;
		
		CallableStatementOption csoGetGroupSummarFor = new CallableStatementOption(GroupHandler.SP_GET_WEB_PORTAL_GROUP_SUMMARY_FOR);
		csoGetGroupSummarFor.setArgs(args);
		results = DBAccessManager.execute(csoGetGroupSummarFor);

		DBResultSet rsGroup = (DBResultSet) results.get(0);
		Map mapGroupPolicies = new HashMap();

		if (rsGroup != null && rsGroup.hasNext()) {
			DBResultSet rsPolicyGroups = (DBResultSet) results.get(1);

			for (int i = 0; i < rsPolicyGroups.numRows(); i++, rsPolicyGroups.next()) {
				Role role = ServerSideRoleManager.getInstance().getSensor(rsPolicyGroups.getInt(1));
				String policy = rsPolicyGroups.getString(2);
				int subGroupFlag = rsPolicyGroups.getIntSafe(3);
				List list = new ArrayList();
				list.add(role);
				list.add(policy);
				list.add(new Integer(subGroupFlag));
				mapGroupPolicies.put(role, list);
			}
			return new GroupSummaryMemento(rsGroup.getString(2), rsGroup.getString(3), rsGroup.getInt(4), rsGroup
					.getInt(5), rsGroup.getInt(6), mapGroupPolicies);
		} else {
			LocalizedMessage bmsg = new LocalizedMessage("GroupHandler.GroupNotFound");
			return new GroupSummaryMemento("", "&lt;" + bmsg.toString() + "&gt;", 0, 0, 0, mapGroupPolicies);
		}
	}

	/**
	 * Lists the sensors on hosts whose addresses fall between the site range's start and end
	 * numbers, limited to maxRowsfromClient. Unlike the group queries, sensors on the same host
	 * share one Host object from hostMap. Health states come from the agent broker, and the result
	 * flags overflow.
	 */
	public AssetOrSensorQueryResult getAllSoftwareFor(SiteRangeItem siteRange, int maxRowsfromClient)
			throws ServiceException, DataAccessException, UnsupportedRoleException {

		ArrayList args = new ArrayList();
		Integer maxRows = new Integer(maxRowsfromClient + 1);
		args.add(new CallableStatementArgument(Types.NUMERIC, siteRange.getStartIpNbr()));
		args.add(new CallableStatementArgument(Types.NUMERIC, siteRange.getEndIpNbr()));
		args.add(new CallableStatementArgument(Types.INTEGER, maxRows));

		DBResultSet dbrs = null;
		
		CallableStatementOption csoGetAllSoftwareForSiteRange = new CallableStatementOption(
				GroupHandler.SP_GET_ALL_SOFTWARE_FOR_SITE_RANGE);
		csoGetAllSoftwareForSiteRange.setArgs(args);

		dbrs = DBAccessManager.executeQuery(csoGetAllSoftwareForSiteRange, TimeZone.getTimeZone("GMT"));
		HashMap hostMap = new HashMap();
		ArrayList<SensorInfo> sensors = new ArrayList<SensorInfo>();
		Map<Integer, SensorInfo> sensorInfosMap = new HashMap<Integer, SensorInfo>();
		Host host;

		int returnRows = dbrs.numRows();
		// Overflow means an exact match with the requested row count: a limit of 200 asks for 201
		// rows, and getting 201 rows sets the flag and drops the last sensor in the map's order.
		boolean exceededMax = returnRows == maxRows.intValue();
		try {
			for (int i = 0; i < returnRows; i++, dbrs.next()) {
				Integer hostId = (Integer) dbrs.getObject(1);
				int roleId = dbrs.getInt(5);
				String name = dbrs.getString(6);

				if (!hostMap.containsKey(hostId)) {
					host = new Host(hostId.intValue());
					try {
						if (dbrs.getObject(GASC_HOST_IPV6_HIGH_COLUMN) == null
								&& dbrs.getObject(GASC_HOST_IPV6_LOW_COLUMN) == null) {
							host.setHostIpNbr((BigDecimal) dbrs.getObject(2));
						} else {
							host.setIpV6(IpConversion.toInetAddress((Long) dbrs.getObject(GASC_HOST_IPV6_HIGH_COLUMN),
									(Long) dbrs.getObject(GASC_HOST_IPV6_LOW_COLUMN)));
						}
					} catch (UnknownHostException e) {
						host.setIpV6((InetAddress) null);
					}
					host.setDnsName(dbrs.getString(3));
					host.setNetBiosName(dbrs.getString(4));

					hostMap.put(host.getNicId(), host);
				}

				SensorInfo sensorInfo = new SensorInfo(ServerSideRoleManager.getInstance().getSensor(roleId), name, -1);
				sensorInfo.setComponentId(dbrs.getInt(7));
				sensorInfo.setPolicy(dbrs.getString(8));
				sensorInfo.setVersion(dbrs.getString(9));
				sensorInfo.setAvailableXpu(dbrs.getString(10));
				sensorInfo.setInstalledXpu(dbrs.getString(11));
				sensorInfo.setResponse(dbrs.getString(12));
				sensorInfo.setLastHeartbeat(dbrs.getTimestamp(13));
				sensorInfo.setPolicyGroupId((Integer) dbrs.getObject(14));
				sensorInfo.setStatus(((BigDecimal) dbrs.getObject(15)).intValue());
				sensorInfo.setStateDescription(dbrs.getString(16));
				sensorInfo.setEventCollectorComponentId((Integer) dbrs.getObject(17));
				sensorInfo.setLastPushedPolicyId(dbrs.getIntSafe(18));
				sensorInfo.setLastResponseId(dbrs.getIntSafe(19));
				sensorInfo.setEventCollectorStatus(dbrs.getIntSafe(20));
				sensorInfo.setOptionFlag(dbrs.getIntSafe(21));
				sensorInfo.setModelDescription(dbrs.getString(22));
				sensorInfo.setXpuStatus(dbrs.getIntSafe(GASC_XPU_STATUS));
				sensorInfo.setXpuStateDescription((String) dbrs.getObject(GASC_XPU_STATE_DESCRIPTION));

				Integer ticketPriorityId = (Integer) dbrs.getObject(GASC_HIGHEST_PRIORITY_TICKET);
				sensorInfo.setHighestPriorityTicket(getTicketPriority(ticketPriorityId));
				sensorInfo.setOnDemandStatus(dbrs.getIntSafe(GSFSR_ONDEMAND_STATUS_COLUMN));
				sensorInfo.setHost((Host) hostMap.get(hostId));
				sensorInfosMap.put(sensorInfo.getComponentId(), sensorInfo);
			}
			sensorInfosMap = facade.getAgentBroker().getHealthStatusStates(sensorInfosMap);
			Set<Integer> keys = sensorInfosMap.keySet();
			for (Integer key : keys) {
				SensorInfo sensor = sensorInfosMap.get(key);
				sensors.add(sensor);
			}

			if (exceededMax) {
				sensors.remove(sensors.size() - 1);
			}

			return new AssetOrSensorQueryResult(sensors, exceededMax);
		} finally {
			// helps the gc
			hostMap.clear();
			hostMap = null;
		}
	}

	/**
	 * Passes every component row of a group, including subgroups, to processor while the result
	 * set is still open. The processor must read what it needs inside processRecord, because the
	 * result set and connection are closed right afterwards. currentUser must not be null, since
	 * its groups string is read without a check; the fourth argument is sent as 0.
	 */
	public void getAllSoftwareFor(Group group, User currentUser, ResultSetProcessor processor) throws ServiceException {

		Connection conn = null;
		CallableStatement callable = null;
		ResultSet rs = null;

		try {
			conn = DBSManager.getConnection(user, passwd);
			callable = conn.prepareCall("{call iss_Component_ByGroup_Get(?,?,?,?)}");
			callable.setInt(1, group.getId().intValue());
			callable.setInt(2, trueInteger.intValue());
			callable.setString(3, currentUser.getGroupsString());
			callable.setInt(4, 0);
			callable.setFetchSize(3000);
			rs = callable.executeQuery();

			while (rs.next()) {
				processor.processRecord(rs);
			}
		} catch (SQLException e) {
			throw new DataAccessException(e);
		} finally {
			DAOCommon.close(rs, callable, conn);
		}
	}

	/**
	 * Delegates to getAllSoftwareFor with the same arguments.
	 */
	public AssetOrSensorQueryResult getAllSoftwareWithSensorInfoFor(Group group, User currentUser,
			Boolean recursiveTraversal, int clientSetMaxRows) throws ServiceException, DataAccessException,
			UnsupportedRoleException {

		return getAllSoftwareFor(group, currentUser, recursiveTraversal, clientSetMaxRows);

	}

	/**
	 * Filters that are not given are sent as NULL; a null policyGroup sends NULL.
	 */
	public AssetOrSensorQueryResult getAllSoftwareByPolicyGroup(Group policyGroup, Sensor agentType,
			String agentVersion, String modelDesc, User currentUser, int clientSetMaxRows, boolean recurse)
			throws ServiceException, UnsupportedRoleException {
 		// Lists the sensors under a policy group, filtered by agent role, version and model
 		// description, limited to clientSetMaxRows; the recursion flag is sent as TINYINT 1 or 0.
 		// Rows pass through processGetSoftwareResultSet, but unlike the group query there are no
 		// group-link or delivered-policy result sets. On overflow, the last flattened sensor is
 		// dropped.
 		logCategory.debug("GroupHandler.getAllSoftwareByPolicyGroup started ");
		long timeStart = System.currentTimeMillis();
		
        ArrayList args = new ArrayList();
        int maxRowsToDB = clientSetMaxRows + 1;
        args.add(new CallableStatementArgument(Types.INTEGER, policyGroup == null ? null : policyGroup.getId()));
        args.add(new CallableStatementArgument(Types.TINYINT, recurse ? trueInteger : falseInteger));
        if (currentUser != null) {
            args.add(new CallableStatementArgument(Types.VARCHAR, currentUser.getGroupsString()));
        } else {
            args.add(new CallableStatementArgument(Types.VARCHAR, null));
        }
		
            args.add(new CallableStatementArgument(Types.INTEGER, new Integer(maxRowsToDB)));
        args.add(new CallableStatementArgument(Types.INTEGER, agentType == null ? null : Integer.valueOf(agentType.getRoleId())));
        args.add(new CallableStatementArgument(Types.VARCHAR, agentVersion));
        args.add(new CallableStatementArgument(Types.VARCHAR, modelDesc));

		Integer policyGroupID = null;
		if (policyGroup != null)
			policyGroupID = policyGroup.getId();
		logCategory.debug(new StringBuilder().append("exec ").append(SP_GET_COMPONENT_BY_POLICYGROUP).append(" ").append(
				policyGroupID).append(" ").append(agentType).append(" ").append(agentVersion).append(" ").append(
				modelDesc).append(" ").append(" ").append(maxRowsToDB).toString());

		CallableStatementOption csoGetAllSoftwareFor = new CallableStatementOption(
				GroupHandler.SP_GET_COMPONENT_BY_POLICYGROUP);
		csoGetAllSoftwareFor.setArgs(args);
        
        DBResultSet dbrs = DBAccessManager.executeQuery(csoGetAllSoftwareFor);
        int rows = dbrs.numRows();
        boolean exceededmax = rows > clientSetMaxRows;

		Map<Integer, List<SensorInfo>> sensorsMap = processGetSoftwareResultSet(dbrs, policyGroup);

		ArrayList sensors = new ArrayList();

		Collection<List<SensorInfo>> sensorInfoList = sensorsMap.values();

		Iterator iter = sensorInfoList.iterator();
		while (iter.hasNext()) {
			sensors.addAll((ArrayList) iter.next());
		}

        if ( exceededmax ) {
            sensors.remove( sensors.size() - 1 );
        }

        long timeEnd = System.currentTimeMillis();
        long time = (timeEnd - timeStart) / 1000;
        logCategory.debug("GroupHandler.getAllSoftwareByPolicyGroup ended, time in seconds : " + time);
        return new AssetOrSensorQueryResult( sensors, exceededmax );
}

	/**
	 * Returns the ids of all groups linked to a host's network interface, as Integers taken from
	 * column 1.
	 */
	public ArrayList getAllGroupsFor(Host host) throws EntityNotFoundException, DataAccessException {

		ArrayList args = new ArrayList();
		args.add(new CallableStatementArgument(Types.INTEGER, host.getNicId()));

		DBResultSet dbrs = null;
		
		CallableStatementOption csoGetAllGroupsForHost = new CallableStatementOption(
				GroupHandler.SP_GET_ALL_GROUPS_FOR_HOST);
		csoGetAllGroupsForHost.setArgs(args);
		dbrs = DBAccessManager.executeQuery(csoGetAllGroupsForHost);
		ArrayList retList = new ArrayList();

		for (int i = 0; i < dbrs.numRows(); i++, dbrs.next()) {
			retList.add(new Integer(dbrs.getInt(1)));
		}
		return retList;
	}

	/**
	 * Lists all system sensors visible to currentUser, with host group links and delivered
	 * policies, from three result sets in that order; no row limit applies. It returns null only
	 * if DBAccessManager.execute returns null.
	 */
	public List getAllSystemComponents(User currentUser) throws ServiceException, DataAccessException,
			UnsupportedRoleException {
		logCategory.debug("GroupHandler.getAllSystemComponents called");
		ArrayList args = new ArrayList();
		CallableStatementOption csoGetAllSoftwareFor = new CallableStatementOption(
				GroupHandler.SP_GET_ALL_SYSTEM_COMPONENTS);

		if (currentUser != null) {
			args.add(new CallableStatementArgument(Types.VARCHAR, currentUser.getGroupsString()));
		} else {
			args.add(new CallableStatementArgument(Types.VARCHAR, null));
		}

		csoGetAllSoftwareFor.setArgs(args);
		List results = DBAccessManager.execute(csoGetAllSoftwareFor);

		if (results != null) {

			DBResultSet dbrs = (DBResultSet) results.get(0);
			ArrayList<SensorInfo> sensors = new ArrayList<SensorInfo>();
			Map<Integer, List<SensorInfo>> sensorsMap = new HashMap<Integer, List<SensorInfo>>();
			Map<Integer, SensorInfo> sensorInfosMap = new HashMap<Integer, SensorInfo>();
			// Column numbers follow the system-component layout: 19 to 21 hold IPv4, DNS and
			// NetBIOS, 22 the model, 23 to 27 the XPU status, XPU state, ticket, on-demand status
			// and GUID, and 28 and 29 the IPv6 halves.
			for (int i = 0; i < dbrs.numRows(); i++, dbrs.next()) {
				int roleid = ((Integer) dbrs.getObject(2)).intValue();
				String name = (String) dbrs.getObject(3);
				int hostid = ((Integer) dbrs.getObject(1)).intValue();
				SensorInfo newSensor = new SensorInfo(ServerSideRoleManager.getInstance().getSensor(roleid), name, -1);
				newSensor.setComponentId(((Integer) dbrs.getObject(4)).intValue());
				newSensor.setPolicy((String) dbrs.getObject(5));
				newSensor.setVersion((String) dbrs.getObject(6));
				newSensor.setAvailableXpu((String) dbrs.getObject(7));
				newSensor.setInstalledXpu((String) dbrs.getObject(8));
				newSensor.setResponse((String) dbrs.getObject(9));
				newSensor.setLastHeartbeat(dbrs.getTimestamp(10));
				newSensor.setPolicyGroupId((Integer) dbrs.getObject(11));
				newSensor.setStatus(((BigDecimal) dbrs.getObject(12)).intValue());
				newSensor.setStateDescription((String) dbrs.getObject(13));
				newSensor.setEventCollectorComponentId((Integer) dbrs.getObject(14));
				newSensor.setLastPushedPolicyId(dbrs.getIntSafe(15));
				newSensor.setLastResponseId(dbrs.getIntSafe(16));
				newSensor.setEventCollectorStatus(dbrs.getIntSafe(17));
				newSensor.setOptionFlag(dbrs.getIntSafe(18));
				newSensor.setXpuStatus(dbrs.getIntSafe(23));
				newSensor.setXpuStateDescription((String) dbrs.getObject(24));
				Integer ticketPriorityId = (Integer) dbrs.getObject(25);
				newSensor.setHighestPriorityTicket(getTicketPriority(ticketPriorityId));
				newSensor.setOnDemandStatus(dbrs.getIntSafe(26));
				newSensor.setSensorGuid(dbrs.getString(27));

				Host host = new Host(hostid);
				try {
					if (dbrs.getObject(GASC_HOST_IPV6_HIGH_COLUMN) == null
							&& dbrs.getObject(GASC_HOST_IPV6_LOW_COLUMN) == null) {
						Object object = dbrs.getObject(19);
						host.setHostIpNbr((BigDecimal) object);
					} else {
						host.setIpV6(IpConversion.toInetAddress((Long) dbrs.getObject(GASC_HOST_IPV6_HIGH_COLUMN),
								(Long) dbrs.getObject(GASC_HOST_IPV6_LOW_COLUMN)));
					}
				} catch (UnknownHostException e) {
					host.setIpV6((InetAddress) null);
				}
				host.setDnsName(dbrs.getString(20));
				host.setNetBiosName(dbrs.getString(21));

				newSensor.setHost(host);
				newSensor.setModelDescription(dbrs.getString(GASC_MODEL_DESCRIPTION_COLUMN));

				sensorInfosMap.put(newSensor.getComponentId(), newSensor);

			}

			sensorInfosMap = facade.getAgentBroker().getHealthStatusStates(sensorInfosMap);
			Set<Integer> keys = sensorInfosMap.keySet();
			for (Integer key : keys) {
				SensorInfo sensor = sensorInfosMap.get(key);
				Integer hostId = sensor.getHostId();
				if (sensorsMap.containsKey(hostId)) {
					ArrayList<SensorInfo> sensorInfos = (ArrayList) sensorsMap.get(hostId);
					sensorInfos.add(sensor);
				} else {
					ArrayList<SensorInfo> sensorss = new ArrayList<SensorInfo>();
					sensorss.add(sensor);
					sensorsMap.put(hostId, sensorss);
				}

			}

			// Group links are applied after the regrouping, to every sensor on each linked host.
			DBResultSet nextdbrs = (DBResultSet) results.get(1);
			while (nextdbrs.hasNext()) {
				Integer hostId = (Integer) nextdbrs.getObject(1);
				Integer groupId = (Integer) nextdbrs.getObject(2);
				if (sensorsMap.containsKey(hostId)) {
					Iterator<SensorInfo> iter = (sensorsMap.get(hostId)).iterator();

					while (iter.hasNext()) {
						SensorInfo info = iter.next();
						info.getHost().addGroupId(groupId);
					}
				}
				nextdbrs.next();
			}

			processDeliveredPolicies((DBResultSet) results.get(2), sensorsMap);

			Collection<List<SensorInfo>> sensorInfoList = sensorsMap.values();

			Iterator iter = sensorInfoList.iterator();
			while (iter.hasNext()) {
				sensors.addAll((ArrayList) iter.next());
			}

			return sensors;
		}
		return null;
	}

	/**
	 * Reads whether a group inherits its ACL. No row and a null value both give false; any other
	 * value is cast to Boolean, so the procedure must return a boolean in column 1.
	 */
	public Boolean getInheritedAcl(Integer groupId) throws DataAccessException, EntityNotFoundException {
		ArrayList args = new ArrayList();
		
		args.add(new CallableStatementArgument(Types.INTEGER, groupId));
		CallableStatementOption cso = new CallableStatementOption(GET_GROUP_INHERITED_ACL);
		cso.setArgs(args);
		DBResultSet dbrs = DBAccessManager.executeQuery(cso);
		if (dbrs.numRows() < 1) {
			return Boolean.FALSE;
		} else {
			Object inheritedACL = dbrs.getObject(1);
			if (inheritedACL == null) {
				return Boolean.FALSE;
			} else {
				return (Boolean) inheritedACL;
			}
		}
	}

	/**
	 * Sets the inherited-ACL flag through DBConnection's procedure helper and wraps any
	 * SQLException in DataAccessException.
	 */
	public void setInheritedAcl(Integer GroupID, Boolean InheritedACL) throws DataAccessException {

		try {
			DBConnection connection = DBConnection.getInstance();
			connection.executeProcedure(UPDATE_GROUP_INHERITED_ACL, GroupID, InheritedACL);
			connection.close();
		} catch (java.sql.SQLException e) {
			throw new DataAccessException(e);
		}

	}

	/**
	 * Returns the existing group view id and creates a view with the given name only when the
	 * table has none. After the insert, the id is read back with the same query.
	 */
	public Integer createGroupView(String name) throws EntityNotFoundException, DataAccessException {

		Integer viewId = getGroupViewId();

		if (viewId == null) {
			// quotes are doubled so the name stays a literal inside the statement
			String escapedName = name == null ? null : name.replace("'", "''");
			// Example: a'b is inserted as 'a''b'. A null name is concatenated as the text null, so
			// the view is named null rather than being given SQL NULL.
			DBAccessManager.executeUpdate("insert into GroupView ( GroupViewName ) " + "values ( '" + escapedName + "' )");
			return getGroupViewId();
		}

		return viewId;
	}

	/**
	 * Returns the id from the first row of GroupView, or null when the table is empty; when there
	 * are several views, which one comes first is up to the database.
	 */
	public Integer getGroupViewId() throws EntityNotFoundException, DataAccessException {
		DBResultSet rs = DBAccessManager.executeQuery("select GroupViewID from GroupView");
		if (rs.numRows() > 0) {
			Integer viewId = (Integer) rs.getObject(1);
			return viewId;
		} else {
			return null;
		}
	}

	/**
	 * Reports a user's lock status after a login attempt. sID and the login outcome go in, and
	 * output parameter 3 says whether the account is locked. This method uses DBSManager's default
	 * connection rather than the handler's credentials, and SQLException goes through
	 * handleSQLException.
	 */
	public boolean getUserLockStatus(String sID, boolean isLoginSuccessful) throws DataAccessException {
		boolean userLocked = false;
		Connection conn = null;
		CallableStatement cstmt = null;

		try {
			conn = DBSManager.getConnection();
			cstmt = conn.prepareCall("{call iss_UserLockStatus(?,?,?)}");
			cstmt.setString(1, sID);
			cstmt.setBoolean(2, isLoginSuccessful);
			cstmt.registerOutParameter(3, java.sql.Types.BOOLEAN);
			cstmt.execute();
			userLocked = cstmt.getBoolean(3);
		} catch (SQLException e) {
			throw handleSQLException(e);
		}
		return userLocked;
	}

}
