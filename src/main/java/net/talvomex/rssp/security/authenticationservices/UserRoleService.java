package net.talvomex.rssp.security.authenticationservices;

import java.util.Collection;
import java.util.List;

import net.talvomex.rssp.entity.dash.User;
import net.talvomex.rssp.security.principal.DbPrincipal;
import net.talvomex.rssp.security.principal.NTGroup;
import net.talvomex.rssp.security.principal.UserGroup;

/**
 * Lookup of users, roles (UserGroup) and NT groups. Every method reports absence or failure
 * through DataNotFoundException, and the request handler renders that as "no-data-found". Lists
 * returned by getRoles(User) are appended to by the handler, so they must be mutable.
 */
public interface UserRoleService {

	/**
	 * Given an user name return user info
	 * 
	 * @param userName
	 * @return
	 * @throws DataNotFoundException
	 */
	public User getUserInfo(String userName) throws DataNotFoundException;

	/**
	 * Given an user's id return user info
	 * 
	 * @param userId
	 * @return
	 * @throws DataNotFoundException
	 */
	public User getUserInfo(int userId) throws DataNotFoundException;

	/**
	 * Given an user name and password authenticate user
	 * 
	 * @param userName
	 * @param password
	 * @return
	 * @throws DataNotFoundException
	 */
	public User getUserInfo(String userName, String password) throws DataNotFoundException;

	/**
	 * Given a user return all roles to which user belongs
	 * 
	 * @param user
	 * @return
	 * @throws DataNotFoundException
	 */
	public List<UserGroup> getRoles(User user) throws DataNotFoundException;

	/**
	 * Given an list of group return all roles to which group belongs
	 * 
	 * @param groups
	 * @return
	 * @throws DataNotFoundException
	 */
	public List<UserGroup> getRoles(List<NTGroup> groups) throws DataNotFoundException;

	/**
	 * Given a user returns all groups to which user belongs
	 * 
	 * @param user
	 * @return
	 * @throws DataNotFoundException
	 */
	public List<NTGroup> getGroups(User user) throws DataNotFoundException;

	/**
	 * Returns all users
	 * 
	 * @return
	 * @throws DataNotFoundException
	 */
	public List<User> getAllUsers() throws DataNotFoundException;

	/**
	 * Returns all roles
	 * 
	 * @return
	 * @throws DataNotFoundException
	 */
	public List<UserGroup> getAllRoles() throws DataNotFoundException;

	/**
	 * Return single role for the given role Id.
	 * 
	 * @param roleId
	 * @return
	 * @throws DataNotFoundException
	 */
	public UserGroup getRole(String roleId) throws DataNotFoundException;

	/**
	 * Given an Id returns all the members
	 * 
	 * @param id
	 * @return
	 * @throws DataNotFoundException
	 */
	public Collection<DbPrincipal> getMembers(String id) throws DataNotFoundException;

	/**
	 * Returns all users by filter(s)
	 * 
	 * @param filterString
	 * @param filterFunction
	 * @return
	 * @throws DataNotFoundException
	 */
	public List<User> findUsersByFilter(String filterString, String filterFunction) throws DataNotFoundException;

	/**
	 * Returns all roles by filer(s).
	 * 
	 * @param filterString
	 * @param filterFunction
	 * @return
	 * @throws DataNotFoundException
	 */
	public List<UserGroup> findRolesByFilter(String filterString, String filterFunction) throws DataNotFoundException;

	/**
	 * Returns all groups using filter(s)
	 * 
	 * @param filterString
	 * @param filterFunction
	 * @return
	 * @throws DataNotFoundException
	 */
	public List<NTGroup> findGroupsByFilter(String filterString, String filterFunction) throws DataNotFoundException;

	/**
	 * Gets group by Id
	 * 
	 * @param groupId
	 * @return
	 * @throws DataNotFoundException
	 */
	public NTGroup getGroup(String groupId) throws DataNotFoundException;

	/**
	 * Gets All groups
	 * 
	 * @return
	 * @throws DataNotFoundException
	 */
	public List<NTGroup> getAllGroups() throws DataNotFoundException;
}
