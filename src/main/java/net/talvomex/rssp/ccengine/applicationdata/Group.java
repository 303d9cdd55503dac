package net.talvomex.rssp.ccengine.applicationdata;

import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Types;
import java.util.Iterator;
import java.util.Vector;

import net.talvomex.rssp.db.DAOCommon;
import net.talvomex.rssp.db.DBSException;
import net.talvomex.rssp.db.DBSManager;
import net.talvomex.rssp.remote.interfaces.ServiceException;

/**
 * Contains a Group. A group can contain multiple components, a Group may have
 * multiple sub-groups and at most one parent Group
 *
 */
public class Group {

	private static final int ID_NOT_SET = -1;
	public static final int GROUP_ID = 1;
	public static final int GROUP_NAME = 2;
	public static final int GROUP_DESC = 3;
	public static final int PARENT_GROUP_ID = 4;

	/**
	 * The id counts as set only when positive, so both ID_NOT_SET (-1) and 0 read as unset.
	 */
	public boolean isGroupIDset() {
		return (iGroupID > 0);
	}

	/**
	 * Parent ids of 0 or below read as no parent; update() then sends SQL NULL and toString()
	 * prints "ParentID:null".
	 */
	public boolean isParentGroupIDSet() {
		return (iParentGroupID > 0);
	}

	private boolean bIsRoot = false;

	/**
	 * Returns whether if this group is a root group or not
	 *
	 * @return true if this group is a root group, otherwise it returns false
	 */
	public boolean isRoot() {
		return bIsRoot;
	}

	private void setIsRoot(boolean isRoot) {
		bIsRoot = isRoot;
	}

	private boolean bHasChild = false; // default
	private Vector vecChildren = null;

	private void setHasChild(boolean hasChild) {
		bHasChild = hasChild;
	}

	/**
	 * Returns whether this group has direct children or not
	 *
	 * @return true if has children, false otherwise
	 */
	public boolean hasChild() {
		// On a database failure the previous value of bHasChild is returned; the first such
		// failure therefore reports false.
		try {
			checkIfHasChild();
		}
		catch (DBSException dbe) {
		} // ignore exception
		return bHasChild;
	}

	private void checkIfHasChild() throws DBSException {
		// The child cache is reset before the query, so after a failed query getDirectChildren()
		// returns an empty Vector rather than null or stale children.
		vecChildren = new Vector();
		DBSException error = null;
		Connection conn = null;
		CallableStatement cstmt = null;
		ResultSet rs = null;
		try
		{
			conn = getConnection();
			cstmt = conn.prepareCall("{call iss_Group_ByParent_Get(?)}");
			cstmt.setInt(1, iGroupID);
			boolean hasResultSet = cstmt.execute();
			// Walks every result of the call: the loop ends only when there is no result set and
			// the update count is -1, so update counts before a result set do not cut the read
			// short.
			for (int upd_count = cstmt.getUpdateCount();
				hasResultSet || upd_count >= 0;
				hasResultSet = cstmt.getMoreResults(),
				upd_count = cstmt.getUpdateCount()) {

				if (hasResultSet) {
					rs = cstmt.getResultSet();
					while (rs.next()) {
						Group aGroup =
							new Group(rs.getInt(Group.GROUP_ID), rs.getString(Group.GROUP_NAME),
								rs.getString(Group.GROUP_DESC), ID_NOT_SET);

						// Children come back with ID_NOT_SET as parent from the constructor, so
						// the parent id is filled in from this group.
						aGroup.setParentGroupID(iGroupID);
						vecChildren.add(aGroup);
					}
				}
			}
			// Set only after all results are read; an exception before this line leaves bHasChild
			// unchanged.
			setHasChild(!vecChildren.isEmpty());
		}
		catch (SQLException sqle) {
			CCEngine.error(sqle.getMessage(), sqle);
		}
		catch (Exception e) {
			CCEngine.error(e.getMessage(), e);
		}
		finally {
			DAOCommon.close(rs, cstmt, conn);
			// error is never assigned here, so failures are logged and not thrown to the caller.
			if (error != null) {
				throw error;
			}
		}
	}

	private int iParentGroupID = ID_NOT_SET;
	private int iGroupTypeID = ID_NOT_SET;

	private String strGroupName = "";
	private String strDescription = "";
	private int iGroupID = ID_NOT_SET;
	private int iRoleID = ID_NOT_SET;
	private static final String PATH_DELIMITER =  "/";

	public int getRoleID() {
		return iRoleID;
	}

	/**
	 * Sets the role that has access to this group
	 *
	 * @param roleID role that has access
	 */
	public void setRoleID(int roleID) {
		iRoleID = roleID;
	}

	/**
	 * Returns the id of this group
	 *
	 * @return group id
	 */
	public int getGroupID() {
		return iGroupID;
	}

	private void setGroupID(int groupID) {
		iGroupID = groupID;
	}

	/**
	 * Returns the id of the parent group
	 *
	 * @return the id of the parent group
	 */
	public int getParentGroupID() {
		return iParentGroupID;
	}

	/**
	 * Sets the id of the parent group
	 *
	 * @param parentID the id of the parent group
	 */
	public void setParentGroupID(int parentID) {
		iParentGroupID = parentID;
	}

	/**
	 * Returns the group type id
	 *
	 * @return group type id
	 */
	public int getGroupTypeID() {
		return iGroupTypeID;
	}

	public void setGroupTypeID(int typeID) {
		iGroupTypeID = typeID;
	}

	/**
	 * Returns the name of this group
	 *
	 * @return group name
	 */
	public String getGroupName() {
		return strGroupName;
	}

	/**
	 * Sets the name of this group
	 *
	 * @param groupName name of group
	 */
	public void setGroupName(String groupName) {
		strGroupName = groupName;
	}

	/**
	 * Returns a description of this group
	 *
	 * @return description of group
	 */
	public String getGroupDescription() {
		return strDescription;
	}

	/**
	 * Sets the description of this group
	 *
	 * @param description description of group
	 */
	public void setGroupDescription(String description) {
		strDescription = description;
	}

	/**
	 * Constructor
	 *
	 * @param groupID the id of the group
	 */
	public Group(int groupID) throws DBSException {
		DBSException error = null;
		Connection conn = null;
		CallableStatement cstmt = null;
		ResultSet rs = null;
		try
		{
			conn = getConnection();
			cstmt = conn.prepareCall("{call iss_Group_Get(?)}");
			cstmt.setInt(1, groupID);
			boolean hasResultSet = cstmt.execute();
			for (int upd_count = cstmt.getUpdateCount();
				hasResultSet || upd_count >= 0;
				hasResultSet = cstmt.getMoreResults(),
				upd_count = cstmt.getUpdateCount()) {

				if (hasResultSet) {
					rs = cstmt.getResultSet();
					// Only the first row of each result set is used.
					if (rs.next()) {
						Group aGroup =
							new Group(rs.getInt(Group.GROUP_ID), rs.getString(Group.GROUP_NAME),
								rs.getString(Group.GROUP_DESC), ID_NOT_SET);

						// The parent id is read into a temporary Group, not into this object, so
						// this group's own parent id stays ID_NOT_SET; only the root flag is
						// derived from it.
						aGroup.setParentGroupID(rs.getInt(Group.PARENT_GROUP_ID));
						// The id is set only once a row is found, so isGroupIDset() tells whether
						// the group exists.
						setGroupID(groupID);
						// if not parent, then this is root
						if (aGroup.getParentGroupID() <= 0) {
							setIsRoot(true);
						}

					}
				}

			}
		}
		catch (SQLException sqle) {
			CCEngine.error(sqle.getMessage(), sqle);
			error = DAOCommon.handleSQLException(sqle);
		}
		catch (Exception e) {
			CCEngine.error(e.getMessage(), e);
			error = DAOCommon.handleUnknownException(e);
		}
		finally {
			DAOCommon.close(rs, cstmt, conn);
			if (error != null) {
				throw error;
			}
		}
	}

	/**
	 * Returns all the component ids available to this group
	 *
	 * @param strUserName the UserName of the person making the getAllComponentIDs call
	 * @return the component ids
	 */
	public Vector getAllComponentIDs(String strUserName) throws DBSException {
		// Delegates with role id 4.
		return getAllComponentIDs(4,strUserName);
	}

	/**
	 * Returns all the component ids available to this group
	 * @param iRoleID     Role id to filter the component ids on
	 * @param strUserName the UserName of the person making the getAllComponentIDs call
	 * @return Vector of Components
	 */
	public Vector getAllComponentIDs(int iRoleID,String strUserName) throws DBSException {
		Vector vecComponents = new Vector();
		// Also clears the cached direct children, so a later getDirectChildren() returns empty
		// until hasChild() or getAllGroups() is called again.
		vecChildren = new Vector();
		DBSException error = null;
		Connection conn = null;
		CallableStatement cstmt = null;
		ResultSet rs = null;
		try
		{
			conn = getConnection();
			cstmt = conn.prepareCall("{call iss_Component_ManagedComponent_ByRole_Get(?,?,?)}");
			cstmt.setInt(1, iRoleID);
			cstmt.setString(2,strUserName);
			cstmt.setInt(3, getGroupID());
			boolean hasResultSet = cstmt.execute();
			for (int upd_count = cstmt.getUpdateCount();
				hasResultSet || upd_count >= 0;
				hasResultSet = cstmt.getMoreResults(),
				upd_count = cstmt.getUpdateCount()) {

				if (hasResultSet) {
					rs = cstmt.getResultSet();
					while (rs.next()) {
						// Only the first column of each row is taken as the component id.
						Integer ID = new Integer(rs.getInt(1));
						vecComponents.add(ID);
					}
				}
			}
		}
		catch (SQLException sqle) {
			CCEngine.error(sqle.getMessage(), sqle);
			error = DAOCommon.handleSQLException(sqle);
		}
		catch (Exception e) {
			CCEngine.error(e.getMessage(), e);
			error = DAOCommon.handleUnknownException(e);
		}
		finally {
			DAOCommon.close(rs, cstmt, conn);
			if (error != null) {
				throw error;
			}
		}

		return vecComponents;

	}
	/**
	* returns all Components regardless of access
	* @return     All Components
	*/
	public Vector getAllComponentIDs() throws DBSException {
		Vector vecComponents = new Vector();
		// Clears the cached direct children as a side effect, like the role-filtered overload.
		vecChildren = new Vector();
		DBSException error = null;
		Connection conn = null;
		CallableStatement cstmt = null;
		ResultSet rs = null;
		try
		{
			conn = getConnection();
			// Not filtered by this group, role or user; the result is the same for every Group
			// instance.
			cstmt = conn.prepareCall("{call iss_Component_ManagedComponent_GetAll()}");
			boolean hasResultSet = cstmt.execute();
			for (int upd_count = cstmt.getUpdateCount();
				hasResultSet || upd_count >= 0;
				hasResultSet = cstmt.getMoreResults(),
				upd_count = cstmt.getUpdateCount()) {

				if (hasResultSet) {
					rs = cstmt.getResultSet();
					while (rs.next()) {
						Integer ID = new Integer(rs.getInt(1));
						vecComponents.add(ID);
					}
				}
			}
		}
		catch (SQLException sqle) {
			CCEngine.error(sqle.getMessage(), sqle);
			error = DAOCommon.handleSQLException(sqle);
		}
		catch (Exception e) {
			CCEngine.error(e.getMessage(), e);
			error = DAOCommon.handleUnknownException(e);
		}
		finally {
			DAOCommon.close(rs, cstmt, conn);
			if (error != null) {
				throw error;
			}
		}
		return vecComponents;
	}

	/**
	 * Returns a all the HostIDs associated with this group
	 *
	 * @param strUserName the UserName of the person making the getAllhostIPs call
	 * @return the host ip addresses
	 */
	public Vector getAllHostIPAddresses(String strUserName) throws DBSException {

		Vector vecHosts = new Vector();
		Connection conn = null;
		CallableStatement cstmt = null;
		ResultSet rs = null;
		String strHostIP = null;
		DBSException error = null;
		try
		{
			conn = getConnection();
			cstmt = conn.prepareCall("{call iss_Hosts_GroupedHosts_ByPrincipal_Get(?,?)}");
			cstmt.setString(1,strUserName);
			cstmt.setInt(2, getGroupID());
			boolean hasResultSet = cstmt.execute();
			for (int upd_count = cstmt.getUpdateCount();
				hasResultSet || upd_count >= 0;
				hasResultSet = cstmt.getMoreResults(),
				upd_count = cstmt.getUpdateCount()) {

				if (hasResultSet) {
					rs = cstmt.getResultSet();
					while (rs.next()) {
						strHostIP = rs.getString(1);
						vecHosts.add(strHostIP);
					}
				}

			}

		}
		catch (SQLException sqle) {
			CCEngine.error(sqle.getMessage(), sqle);
			error = DAOCommon.handleSQLException(sqle);
		}
		catch (Exception e) {
			CCEngine.error(e.getMessage(), e);
			error = DAOCommon.handleUnknownException(e);
		}
		finally {
			DAOCommon.close(rs, cstmt, conn);
			if (error != null) {
				throw error;
			}
		}
		return vecHosts;
	}

	@Override
	public boolean equals(Object object) {
		if (object == null) {
			return false;
		}
		if (!(object instanceof Group)) {
			return false;
		}

		// Equality uses the group id only, so two unloaded groups both holding ID_NOT_SET are
		// equal. hashCode is not overridden to match.
		return (this.iGroupID == ((Group) object).getGroupID());

	}

	/**
	 * Returns a vector of all the direct children
	 *
	 * @return vector of children
	 */
	public Vector getDirectChildren() {
		// Returns null until hasChild(), getAllGroups() or a getAllComponentIDs call has filled
		// the cache. The live Vector is returned, so callers can modify the cache.
		return vecChildren;
	}

	/**
	 * Returns a list of all the Groups underneath this Group
	 *
	 * @return Vector of all the groups underneath this group
	 */
	public Vector getAllGroups() {
		// Depth-first pre-order: this group comes first, then each child's whole subtree in query
		// order. Each level re-queries the database through hasChild().
		Vector allGroups = new Vector();
		allGroups.add(this);

		if (hasChild()) {

			Iterator children = getDirectChildren().iterator();
			Iterator groupInChild;
			while (children.hasNext()) {

				groupInChild = ((Group) children.next()).getAllGroups().iterator();
				while (groupInChild.hasNext()) {
					allGroups.add(((Group) groupInChild.next()));
				}
			}
		}
		return allGroups;
	}

	/**
	 * Returns a list of all the Groups underneath this Group
	 * that are accessible to the user with UserName strUserName
	 *
	 * @param strUserName UserName of the person making the getAllGroups call
	 * @return Vector of all the groups underneath this group
	 */
	public Vector getAllGroups(String strUserName) {
		// Keeps, in the order of getAllGroups(), the groups that the user sees; on a database
		// failure none are kept.
		Vector allGroups = getAllGroups();
		Vector vecVisible = new Vector();
		Connection conn = null;
		CallableStatement cstmt = null;
		ResultSet rs = null;
		try
		{
			conn = getConnection();
			cstmt = conn.prepareCall("{call iss_Group_VisibleGroups_ByPrincipal_Get(?,?)}");
			cstmt.setString(1,strUserName);
			cstmt.setInt(2, getGroupID());
			rs = cstmt.executeQuery();
			while (rs.next()) {
				// Group equality is by id, so these stand for the visible groups in retainAll.
				vecVisible.add(new Group(rs.getInt(1), null, null, ID_NOT_SET));
			}
		}
		catch (SQLException sqle) {
			CCEngine.error(sqle.getMessage(), sqle);
		}
		catch (Exception e) {
			CCEngine.error(e.getMessage(), e);
		}
		finally {
			DAOCommon.close(rs, cstmt, conn);
		}
		allGroups.retainAll(vecVisible);
		return allGroups;
	}

	/**
	 * Constructor
	 *
	 * @param groupID the id of the group
	 */
	public Group(
		int groupID,
		String groupName,
		String groupDesc,
		int roleID) {

		iGroupID = groupID;
		strGroupName = groupName;
		strDescription = groupDesc;
		iRoleID = roleID;
		// Callers must call setParentGroupID to record a parent; the constructor never takes one.
		iParentGroupID = ID_NOT_SET;

	}

	/**
	 * Returns null when the procedure yields no row. Unlike the instance methods, SQL errors are
	 * thrown as ServiceException.
	 */
	public static String getGroupPath(int groupID) throws ServiceException {

		Connection conn = null;
		CallableStatement cstmt = null;
		ResultSet rs = null;
		String path = null;
		try {

			String strStoredProcedure = "{call iss_GetGroupPath (?,?)}";

			conn = DBSManager.getConnection();
			cstmt = conn.prepareCall(strStoredProcedure);
			cstmt.setInt(1, groupID);
			cstmt.setString(2, PATH_DELIMITER);
			rs = cstmt.executeQuery();

			if (rs.next()) {

				path = rs.getString(1);

			}


		}
		catch (SQLException e) {
			throw new ServiceException(e);
		}
		finally {
			DAOCommon.close(rs, cstmt, conn);
		}

		return path;

	}

   /*- Returns a Path for a Group e.g. System/All Groups/Korea.
	*/

	public static  String getGroupPathX(int groupID) {

		try {

			return getGroupPath(groupID);

		}
		catch (ServiceException e) {

		}
		// On failure the numeric id is returned in place of a path, so callers always get a
		// non-null string unless the procedure itself returns null.
		return Integer.toString(groupID);
	}

	/**
	 * Writes this object's fields to the row with id iGroupID. SQL errors are logged and thrown
	 * as DBSException.
	 */
	public void update() throws DBSException {
		DBSException error = null;
		Connection conn = null;
		CallableStatement cstmt = null;
		try
		{
			conn = getConnection();
			cstmt = conn.prepareCall("{call Iss_UpdateGroupUI(?,?,?,?,?,?)}");
			cstmt.setString(1, strGroupName);
			cstmt.setString(2, strDescription);
			cstmt.setInt(3, iGroupTypeID);
			cstmt.setInt(4, iRoleID);
			if (isParentGroupIDSet()) {
				cstmt.setInt(5, iParentGroupID);
			}
			else {
				cstmt.setNull(5,Types.INTEGER);
			}
			cstmt.setInt(6, iGroupID);
			cstmt.execute();
			// Fetches further results only while the last update count is positive; a result set
			// or a zero count stops the loop.
			for (int upd_count = cstmt.getUpdateCount();
				upd_count > 0;
				upd_count = cstmt.getUpdateCount()) {
				cstmt.getMoreResults();
			}
		}

		catch (SQLException sqle) {
			CCEngine.error(sqle.getMessage(), sqle);
			error = DAOCommon.handleSQLException(sqle);
		}
		catch (Exception e) {
			CCEngine.error(e.getMessage(), e);
			error = DAOCommon.handleUnknownException(e);
		}
		finally {
			DAOCommon.close(cstmt, conn);
			if (error != null) {
				throw error;
			}
		}

	}

	@Override
	public String toString() {
		StringBuffer outString = new StringBuffer("GroupID:" + iGroupID);
		outString.append(",GroupName:" + strGroupName);
		if (isParentGroupIDSet()) {
			outString.append(",ParentID:" + iParentGroupID);
		}
		else {
			outString.append(",ParentID:null");
		}
		return outString.toString();
	}

	private static Connection getConnection() throws SQLException {

		return DBSManager.getConnection();
	}

	/**
	 * deleteChildGroupPolicy. Deletes the entry in the group policy table for the
	 * subgroup/role id pair.
	 *
	 *
	 * @param int groupId    The group id from which the policy id is deleted.
	 * @param int roleId     The role id for which the policy is deleted.
	 * @param String strUserName The user name of the person making the deleteChildGroupPolicy call
	 */
	public static void deleteChildGroupPolicy(int groupId, int roleId,String strUserName) {
		Connection conn = null;
		CallableStatement cstmt = null;

		try {
			conn = getConnection();
			cstmt = conn.prepareCall("{call iss_GroupPolicy_ByRole_Delete(?,?,?)}");
			cstmt.setInt(1, groupId);
			cstmt.setInt(2, roleId);
			cstmt.setString(3,strUserName);
			cstmt.execute();

			for (int upd_count = cstmt.getUpdateCount();
				upd_count > 0;
				upd_count = cstmt.getUpdateCount()) {
				cstmt.getMoreResults();
			}

		}

		catch (SQLException sqle) {
			CCEngine.error("SQLException while deleting child groups in GroupPolicy." + sqle.getMessage(), sqle);
			sqle.printStackTrace();
			throw new RuntimeException(sqle);
		}
		catch (Throwable e) {
			CCEngine.error("Exception while deleting child groups GroupPolicy." + e.getMessage(), e);
			e.printStackTrace();
			throw new RuntimeException(e);
		}
		finally {
			DAOCommon.close(cstmt, conn);
		}

	}

	/**
	 * updateGroupPolicy: Upadates the policy for a given group/role pair
	 *
	 * @param int groupID   The group ID of the group that has the policy you wish to change
	 * @param int role ID   The role linked to your policy
	 * @param int policy ID The ID of the group policy to use with this group / role combo.
	 */

	public static void updateGroupPolicy(int groupID, int roleID, int policyID) {
		Connection conn = null;
		CallableStatement cstmt = null;
		try
		{
			conn = getConnection();
			cstmt = conn.prepareCall("{call Iss_UpdateGroupPolicy(?,?,?)}");
			cstmt.setInt(1, groupID);
			cstmt.setInt(2, roleID);
			cstmt.setInt(3, policyID);
			cstmt.execute();
			for (int upd_count = cstmt.getUpdateCount();
				upd_count > 0;
				upd_count = cstmt.getUpdateCount()) {
				cstmt.getMoreResults();
			}
		}
		catch (SQLException sqle) {
			CCEngine.error("SQLException while updating GroupPolicy." + sqle.getMessage(), sqle);
			sqle.printStackTrace();
		}
		catch (Throwable e) {
			CCEngine.error("Exception while updating GroupPolicy." + e.getMessage(), e);
			e.printStackTrace();
		}

		finally {
			DAOCommon.close(cstmt, conn);
		}

	}

}
