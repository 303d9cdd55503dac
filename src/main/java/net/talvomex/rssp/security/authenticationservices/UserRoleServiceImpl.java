package net.talvomex.rssp.security.authenticationservices;

import java.sql.Connection;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

import net.talvomex.rssp.db.DBSException;
import net.talvomex.rssp.db.NTGroupDAO;
import net.talvomex.rssp.db.UserDAO;
import net.talvomex.rssp.db.UserGroupDAO;
import net.talvomex.rssp.entity.dash.User;
import net.talvomex.rssp.i18n.LocalizedMessage;
import net.talvomex.rssp.net.ADInterfaceException;
import net.talvomex.rssp.security.principal.DbPrincipal;
import net.talvomex.rssp.security.principal.NTGroup;
import net.talvomex.rssp.security.principal.UserGroup;
import net.talvomex.rssp.security.server.NTPrincipalModule;
import net.talvomex.rssp.security.server.SPLoginInterfaceException;
import net.talvomex.rssp.security.server.SiteProtectorUser;
import net.talvomex.rssp.security.server.UserLoginManager;
import net.talvomex.rssp.utils.StringUtil;

import org.apache.log4j.Logger;

/**
 * Service facade over the user, role and NT group DAOs. Every database or directory failure is
 * rethrown as DataNotFoundException with the "AuthenticationServices.noData.exception" message, so
 * callers see one checked exception type.
 */
public class UserRoleServiceImpl implements UserRoleService {

	Connection connection = null;
	/**
	 * Each service instance owns its own login manager. It is used only by the password overload
	 * of getUserInfo.
	 */
	private UserLoginManager userLoginManager = new UserLoginManager();
	private static Logger logger = Logger.getLogger(UserRoleServiceImpl.class);

	/**
	 * Get user information based on domain\login.
	 * 
	 * @param domainUserName
	 *            - domain\login name of the user: it is the responsibility of the caller to synchronize this
	 *            input with user login information from session.
	 * @return User - domain user associated with login credentials, or null if no name is given
	 * @throws DataNotFoundException
	 */
	public User getUserInfo(String domainUserName) throws DataNotFoundException {
		// A null or empty name returns null here rather than throwing. The password overload
		// throws in the same case instead.
		if (!StringUtil.isNullOrEmpty(domainUserName)) {
			// The name must contain a backslash. The last backslash splits domain from login, so
			// "A\B\c" gives domain "A\B" and login "c".
			int index = domainUserName.lastIndexOf("\\");
			String domain = domainUserName.substring(0, index);
			String userName = domainUserName.substring(index + 1);
			try {
				return UserDAO.findByDomainLogin(domain, userName);
			} catch (DBSException dbe) {
				// Generate data not found error and return nothing.
				Object[] args = new Object[1];
				// The message argument carries the full domain\login name, so the log shows
				// exactly what was looked up.
				args[0] = "Get user: " + domainUserName;
				throw new DataNotFoundException(new LocalizedMessage(
						"AuthenticationServices.noData.exception", args), dbe);
			}
		} else {
			return null;
		}
	}
	/**
	 * Get user information from the database based on user ID.
	 * 
	 * @param userID
	 *            - user ID
	 * @return User - domain user
	 * @throws DataNotFoundException
	 */
	public User getUserInfo(int userID) throws DataNotFoundException {
		try {
			// The message argument is the numeric ID prefixed with "Get user: ", for example "Get
			// user: 42".
			return UserDAO.get(userID);
		} catch (DBSException dbe) {
			// Generate data not found error and return nothing.
			Object[] args = new Object[1];
			args[0] = "Get user: " + userID;
			throw new DataNotFoundException(new LocalizedMessage("AuthenticationServices.noData.exception", args), dbe);
		}
	}

	/**
	 * Get user information based on domain\login and password. The logged in user is made sure to exist in
	 * the databases.
	 * 
	 * @param domainUserName
	 *            - domain\login name of the user
	 * @param password
	 *            - user password
	 * @return User - domain user associated with login credentials
	 * @throws DataNotFoundException
	 */
	public User getUserInfo(String domainUserName, String password) throws DataNotFoundException {
		// An empty or null name skips the login call entirely and reports no data, not invalid
		// credentials.
		if (!StringUtil.isNullOrEmpty(domainUserName)) {
			try {
				// The password is passed both as a char array and as its length. The length is the
				// String length, which equals the array length.
				SiteProtectorUser user = userLoginManager.userLogin(domainUserName, password.toCharArray(), password.length());
				
				// A null user means the login was rejected. This is reported with the same message
				// as an SPLoginInterfaceException, so callers cannot tell the two cases apart.
				if (user == null) {
					throw new DataNotFoundException(
							new LocalizedMessage("AuthenticationServices.invalidCredentials.exception"));
				}

				// Ensures the authenticated user exists in the databases before returning it. A
				// DBSException from this step becomes a no-data error, not a credentials error.
				return userLoginManager.makeSureUserInDatabases(user);
			} catch (DBSException dbe) {
				// Generate data not found error and return nothing.
				Object[] args = new Object[1];
				args[0] = domainUserName;
				throw new DataNotFoundException(new LocalizedMessage(
						"AuthenticationServices.noData.exception", args), dbe);
			} catch (SPLoginInterfaceException spEx) {
				// Login failures are reported as invalid credentials
				logger.error(spEx.getMessage(), spEx);
				// The login exception is logged before wrapping, because the localized message
				// alone does not carry its detail.
				throw new DataNotFoundException(new LocalizedMessage(
						"AuthenticationServices.invalidCredentials.exception"), spEx);
			}
		} else {
			Object[] args = new Object[1];
			args[0] = domainUserName;
			throw new DataNotFoundException(new LocalizedMessage("AuthenticationServices.noData.exception", args));
		}
	}

	/**
	 * Gets one or more roles associated with a user.
	 * 
	 * @param user
	 *            - user associated with roles
	 * @return List<UserGroup> - list of roles associated with user
	 * @throws DataNotFoundException
	 */
	public List<UserGroup> getRoles(User user) throws DataNotFoundException {
		// The roles are copied into a new list, so changes made by the caller do not reach the
		// user's own group collection.
		List<UserGroup> ret = new LinkedList<UserGroup>();

		ret.addAll(user.getUserGroups());
		return ret;
	}

	/**
	 * Finds all roles from a list of NT groups.
	 * 
	 * @param groups
	 *            - the list of groups to use to find roles applicable
	 * @return List<UserGroup> - list of roles having any of the groups as member, without duplicates
	 * @throws DataNotFoundException
	 */
	public List<UserGroup> getRoles(List<NTGroup> groups) throws DataNotFoundException {
		List<UserGroup> returnRoles = new ArrayList<UserGroup>();

		try {
			// Loads every role and tests each one's member set. Cost grows with roles × groups ×
			// members per role.
			List<UserGroup> roles = UserGroupDAO.getAll();
			for (UserGroup role : roles) {
				for (NTGroup group : groups) {
					// Relies on NTGroup equality to match the caller's groups against role
					// members.
					if (role.getMembers().contains(group)) {
						// A role that matches several of the given groups is added only once.
						// Result order follows the order returned by getAll. An empty groups list
						// gives an empty result.
						if (!(returnRoles.contains(role))) {
							returnRoles.add(role);
						}
					}
				}
			}
		} catch (DBSException dbe) {
			// Generate data not found error and return nothing.
			Object[] args = new Object[1];
			args[0] = "Roles for NT Groups";
			throw new DataNotFoundException(new LocalizedMessage("AuthenticationServices.noData.exception", args), dbe);
		}
		return returnRoles;
	}

	/**
	 * Gets one or more NT groups associated with a user.
	 * 
	 * @param user
	 *            - domain user to find corresponding NT groups
	 * @return List<NTGroup> - list of NT groups associated with user
	 * @throws DataNotFoundException
	 */
	public List<NTGroup> getGroups(User user) throws DataNotFoundException {
		// Delegates to the SID-based lookup, so the special internal SID also yields an empty list
		// here.
		return getGroups(user.getSID());
	}

	/**
	 * Get a particular role using the role id specified.
	 * 
	 * @param roleID
	 *            - the role id to use in search
	 * @return UserGroup - the role found
	 * @throws DataNotFoundException
	 */
	public UserGroup getRole(String roleID) throws DataNotFoundException {
		try {
			// roleID must parse as an int. A non-numeric value throws NumberFormatException, which
			// is not converted to DataNotFoundException.
			return UserGroupDAO.get(Integer.parseInt(roleID));
		} catch (DBSException dbe) {
			// Generate data not found error and return nothing.
			Object[] args = new Object[1];
			args[0] = roleID;
			throw new DataNotFoundException(new LocalizedMessage("AuthenticationServices.noData.exception", args), dbe);
		}
	}

	/**
	 * Get a particular NT group using the NT group id specified.
	 * 
	 * @param ntGroupID
	 *            - the ntGroup id to use in search
	 * @return NTGroup - the NT group found
	 * @throws DataNotFoundException
	 */
	public NTGroup getGroup(String ntGroupID) throws DataNotFoundException {
		try {
			// Same parsing rule as getRole: a non-numeric ID escapes as NumberFormatException.
			return NTGroupDAO.get(Integer.parseInt(ntGroupID));
		} catch (DBSException dbe) {
			// Generate data not found error and return nothing.
			Object[] args = new Object[1];
			args[0] = ntGroupID;
			throw new DataNotFoundException(new LocalizedMessage("AuthenticationServices.noData.exception", args), dbe);
		}
	}

	/**
	 * Get all NT Groups.
	 * 
	 * @return List<NTGroup> - list of NT groups
	 * @throws DataNotFoundException
	 */
	public List<NTGroup> getAllGroups() throws DataNotFoundException {
		try {
			return NTGroupDAO.getAll();
		} catch (DBSException dbe) {
			// Generate data not found error and return nothing.
			Object[] args = new Object[1];
			args[0] = "All groups";
			throw new DataNotFoundException(new LocalizedMessage("AuthenticationServices.noData.exception", args), dbe);
		}

	}

	/**
	 * Gets all members (Dash/NT groups) for a particular role.
	 * 
	 * @param roleID
	 *            - the role id to use to find members
	 * @return Collection<DbPrincipal> - collection of members
	 * @throws DataNotFoundException
	 */
	public Collection<DbPrincipal> getMembers(String roleID) throws DataNotFoundException {
		try {
			// Resolves the role first. If that lookup fails, the DataNotFoundException from
			// getRole propagates directly, without this method's wrapper.
			return UserGroupDAO.getMembers(getRole(roleID), true);
		} catch (DBSException dbe) {
			// Generate data not found error and return nothing.
			Object[] args = new Object[1];
			args[0] = roleID;
			throw new DataNotFoundException(new LocalizedMessage("AuthenticationServices.noData.exception", args), dbe);
		}
	}

	/**
	 * Gets matching users from the database based on a filter string and a filter function.
	 * 
	 * @param filterString
	 *            - the string to use to search for matching users
	 * @param filterFunction
	 *            - search criteria: - startswith, endswith, anywhere.
	 * @return List<User> - matching users
	 * @throws DataNotFoundException
	 */
	public List<User> findUsersByFilter(String filterString, String filterFunction) throws DataNotFoundException {
		try {
			// filterFunction is passed to the DAO as given. The FUNCTION_NAME_* constants define
			// the expected values.
			return UserDAO.findBySearchString(filterString, filterFunction);
		} catch (DBSException dbe) {
			// Generate data not found error and return nothing.
			Object[] args = new Object[1];
			args[0] = "All users by filter criteria: " + filterString + " and " + filterFunction;
			throw new DataNotFoundException(new LocalizedMessage("AuthenticationServices.noData.exception", args), dbe);
		}
	}

	/**
	 * Gets matching roles from the database based on a filter string and a filter function.
	 * 
	 * @param filterString
	 *            - the string to use to search for matching roles
	 * @param filterFunction
	 *            - search criteria
	 * @return List<UserGroup> - matching roles
	 * @throws DataNotFoundException
	 */
	public List<UserGroup> findRolesByFilter(String filterString, String filterFunction) throws DataNotFoundException {
		try {
			return UserGroupDAO.findBySearchString(filterString, filterFunction);
		} catch (DBSException dbe) {
			// Generate data not found error and return nothing.
			Object[] args = new Object[1];
			args[0] = "All roles by filter criteria: " + filterString + " and " + filterFunction;
			throw new DataNotFoundException(new LocalizedMessage("AuthenticationServices.noData.exception", args), dbe);
		}
	}

	/**
	 * Gets matching NT groups from the database based on a filter string and a filter function.
	 * 
	 * @param filterString
	 *            - the string to use to search for matching groups
	 * @param filterFunction
	 *            - search criteria
	 * @return List<NTGroup> - matching NT groups
	 * @throws DataNotFoundException
	 */
	public List<NTGroup> findGroupsByFilter(String filterString, String filterFunction) throws DataNotFoundException {
		try {
			return NTGroupDAO.findBySearchString(filterString, filterFunction);
		} catch (DBSException dbe) {
			// Generate data not found error and return nothing.
			Object[] args = new Object[1];
			args[0] = "All groups by filter criteria: " + filterString + " and " + filterFunction;
			throw new DataNotFoundException(new LocalizedMessage("AuthenticationServices.noData.exception", args), dbe);
		}
	}

	/**
	 * Get ALL roles from the database
	 * 
	 * @return List<UserGroup> - found roles
	 */
	public List<UserGroup> getAllRoles() throws DataNotFoundException {
		try {
			return UserGroupDAO.getAll();
		} catch (DBSException dbe) {
			// Generate data not found error and return nothing.
			Object[] args = new Object[1];
			args[0] = "All roles";
			throw new DataNotFoundException(new LocalizedMessage("AuthenticationServices.noData.exception", args), dbe);
		}
	}

	/**
	 * Get ALL users from the database
	 * 
	 * @return List<User> - found users
	 */
	public List<User> getAllUsers() throws DataNotFoundException {
		try {
			return UserDAO.getAll();
		} catch (DBSException dbe) {
			// Generate data not found error and return nothing.
			Object[] args = new Object[1];
			args[0] = "All users";
			throw new DataNotFoundException(new LocalizedMessage("AuthenticationServices.noData.exception", args), dbe);
		}
	}
	
	/**
	 * Gets one or more NT groups associated with a SID.
	 * 
	 * @param userSID
	 *            - user SID to find corresponding NT groups
	 * @return List<NTGroup> - list of NT groups associated with user
	 * @throws DataNotFoundException
	 */
	private List<NTGroup> getGroups(String userSID) throws DataNotFoundException {
		// This exact SID string marks an internal account. It returns an empty immutable list
		// without querying the directory.
		if ((userSID != null) && userSID.equals("Internal system use only")) {
			return Collections.emptyList();
		}
		try {
			String[] groupString = NTPrincipalModule.getUserGroupMembership(userSID);

			// A user with no group memberships is treated as a lookup failure, not as an empty
			// result.
			if ((groupString == null) || (groupString.length == 0)) {
				Object[] args = new Object[1];
				args[0] = userSID;
				throw new DataNotFoundException(new LocalizedMessage("AuthenticationServices.noData.exception", args));
			}
			// Arrays.asList gives a fixed-size view backed by the directory result. The array is
			// not copied.
			List<String> groupSIDs = Arrays.asList(groupString);
			List<NTGroup> userGroups = NTGroupDAO.resolveSIDs(groupSIDs);
			return userGroups;
		} catch (ADInterfaceException e) {
			Object[] args = new Object[1];
			args[0] = userSID;
			throw new DataNotFoundException(new LocalizedMessage("AuthenticationServices.noData.exception", args), e);
		} catch (DBSException e) {
			Object[] args = new Object[1];
			args[0] = userSID;
			throw new DataNotFoundException(new LocalizedMessage("AuthenticationServices.noData.exception", args), e);
		}
	}

	/**
	 * Gets one or more NT groups associated with a user ID.
	 * 
	 * @param userID
	 *            - user ID to find corresponding NT groups
	 * @return List<NTGroup> - list of NT groups associated with user
	 * @throws DataNotFoundException
	 */
	private List<NTGroup> getGroups(int userID) throws DataNotFoundException {
		// A DataNotFoundException from the user lookup propagates unchanged.
		User user = getUserInfo(userID);
		return getGroups(user.getSID());
	}
}
