/*
 * Static handlers that each take one request element, read its attributes, query the
 * UserRoleService from CustomAuthenticationAccessor, and build a reply tree in the request's
 * namespace. getUserElement, getRolesElement and getGroupsElement are the shared builders, so
 * replies about the same kind of entity have the same shape. A DataNotFoundException from the
 * service, and a user-id that does not parse as an int, become a <no-data-found> element carrying
 * the error details instead of propagating. Each returned element is new and has no parent, so the
 * caller can attach it.
 */
package net.talvomex.rssp.security.authenticationservices;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;

import net.talvomex.rssp.entity.dash.User;
import net.talvomex.rssp.security.principal.DbPrincipal;
import net.talvomex.rssp.security.principal.NTGroup;
import net.talvomex.rssp.security.principal.UserGroup;
import net.talvomex.util.StringUtil;
import net.talvomex.util.XmlUtil;

import org.apache.log4j.Logger;
import org.jdom.Element;
import org.jdom.Namespace;

public class AuthenticationServiceRequestHandler {

	private static final Logger logger = Logger.getLogger(AuthenticationServiceRequestHandler.class);

	/**
	 * Method used to authenticate users login and passwords with complete processing of the parameters, authentication
	 * and response.
	 * 
	 * Also gets All NT Groups as well as Roles to which the user belongs and returns as Result.
	 * 
	 * @param userAuthenticationRequestElement
	 * @return
	 */
	public static Element processUserAuthenticationRequest(Element userAuthenticationRequestElement) {

		// Note: Either null or isNullOrEmpty condition may occur
		String userName = userAuthenticationRequestElement.getAttributeValue("user");
		// The user name and password are passed on as read. getAttributeValue gives null for a
		// missing attribute.
		String password = userAuthenticationRequestElement.getAttributeValue("password");
		Namespace namespace = userAuthenticationRequestElement.getNamespace();
		User user = null;
		// Both lists start empty, so a user with no principals still gets empty <roles/> and
		// <groups/> children.
		List<NTGroup> userNTGroups = new ArrayList<NTGroup>();
		List<UserGroup> userRoles = new ArrayList<UserGroup>();
		try {
			// The name and password check happens inside the service. A DataNotFoundException
			// there skips straight to the no-data-found reply.
			user = CustomAuthenticationAccessor.getInstance().getUserRoleServiceImpl().getUserInfo(userName, password);
			logger.info(" before getGroups processUserAuthenticationRequest()");
			// The user's direct principals are expanded one level by getGroups, so roles reached
			// through a group are included too.
			Collection<? extends DbPrincipal> groups = getGroups(user.getGroups());

			// The type checks are independent, so each principal is sorted by its type. A
			// principal that is neither an NTGroup nor a UserGroup is dropped.
			Iterator iter = groups.iterator();
			while (iter.hasNext()) {
				DbPrincipal principal = (DbPrincipal) iter.next();
				if (principal instanceof NTGroup) {
					userNTGroups.add((NTGroup) principal);
				}
				if (principal instanceof UserGroup) {
					userRoles.add((UserGroup) principal);
				}
			}
		} catch (DataNotFoundException dnfe) {
			return getNoDataFoundElement(namespace, dnfe.getDetails());
		}
		// A single-entry list lets getUserElement attach these groups and roles under that one
		// user-info.
		List<User> userList = new ArrayList<User>();
		userList.add(user);
		return getUserElement(namespace, userList, userNTGroups, userRoles);
	}

	/**
	 * Returns each principal followed by that principal's own getGroups(), one level deep, and
	 * keeps duplicates. For example, a user in groups A and B, where A belongs to role R, gives
	 * [A, R, B]. An empty input gives an empty list.
	 */
	public static Collection<? extends DbPrincipal> getGroups(Collection<? extends DbPrincipal> groups) {
		Collection<DbPrincipal> groupsAndRoles = new ArrayList<DbPrincipal>();
		for (DbPrincipal principal : groups) {
			groupsAndRoles.add(principal);
			groupsAndRoles.addAll(principal.getGroups());
		}
		return groupsAndRoles;
	}

	/**
	 * This method gets all roles.
	 * 
	 * @param getAllRolesRequest
	 * @return
	 */
	public static Element processGetAllRolesRequest(Element getAllRolesRequest) {
		logger.info("processGetAllRolesRequest()");
		Namespace namespace = getAllRolesRequest.getNamespace();
		List<UserGroup> roles = null;
		try {
			roles = CustomAuthenticationAccessor.getInstance().getUserRoleServiceImpl().getAllRoles();
		} catch (DataNotFoundException dnfe) {
			return getNoDataFoundElement(namespace, dnfe.getDetails());
		}

		return getRolesElement(namespace, roles);
	}

	public static Element processGetAllUsersRequest(Element getAllUsersRequest) {
		logger.info("processGetAllUsersRequest()");
		Namespace namespace = getAllUsersRequest.getNamespace();
		List<User> users = null;
		try {
			users = CustomAuthenticationAccessor.getInstance().getUserRoleServiceImpl().getAllUsers();
		} catch (DataNotFoundException dnfe) {
			return getNoDataFoundElement(namespace, dnfe.getDetails());
		}

		// Null groups and roles make every user-info carry empty <roles/> and <groups/> elements.
		return getUserElement(namespace, users, null, null);
	}

	/**
	 * Method to return Single Role by passing role-id
	 * 
	 * @param getSingleRoleRequest
	 * @return
	 */
	public static Element processGetSingleRoleRequest(Element getSingleRoleRequest) {
		logger.info("processGetSingleRoleRequest()");
		Namespace namespace = getSingleRoleRequest.getNamespace();
		// role-id is passed to the service as a string and not parsed here, unlike user-id.
		String roleId = getSingleRoleRequest.getAttributeValue("role-id");
		UserGroup singleRole = null;
		try {
			singleRole = CustomAuthenticationAccessor.getInstance().getUserRoleServiceImpl().getRole(roleId);
		} catch (DataNotFoundException dnfe) {
			return getNoDataFoundElement(namespace, dnfe.getDetails());
		}
		ArrayList<UserGroup> roles = new ArrayList<UserGroup>();
		// The single role is put in a list so the reply has the same <roles> shape as
		// get-all-roles.
		roles.add(singleRole);

		return getRolesElement(namespace, roles);
	}

	/**
	 * Method to get a single NT Group given Group Id
	 * 
	 * @param getSingleNTGroupRequest
	 * @return
	 */
	public static Element processGetSingleNTGroupRequest(Element getSingleNTGroupRequest) {
		logger.info("processGetSingleNTGroupRequest()");
		Namespace namespace = getSingleNTGroupRequest.getNamespace();
		String groupId = getSingleNTGroupRequest.getAttributeValue("group-id");
		NTGroup group = null;
		try {
			group = CustomAuthenticationAccessor.getInstance().getUserRoleServiceImpl().getGroup(groupId);
		} catch (DataNotFoundException dnfe) {
			return getNoDataFoundElement(namespace, dnfe.getDetails());
		}

		ArrayList<NTGroup> groups = new ArrayList<NTGroup>();
		// The single group is put in a list so the reply has the same <groups> shape as
		// get-all-groups.
		groups.add(group);
		return getGroupsElement(namespace, groups);
	}

	/**
	 * Method to get single User by passing User Id
	 * 
	 * @param getSingleUserRequest
	 * @return
	 */
	public static Element processGetSingleUserRequest(Element getSingleUserRequest) {
		logger.info("processGetSingleUserRequest()");

		// Note: Either null or isNullOrEmpty condition may occur
		Namespace namespace = getSingleUserRequest.getNamespace();
		String userId = getSingleUserRequest.getAttributeValue("user-id");

		// ////////////////////////////
		// getSingleUserResponse Contain: <user-info> and two children <roles> and <groups>
		// ////////////////////////////

		int uId = -1;
		User user = null;
		List<NTGroup> userNTGroups = null;
		List<UserGroup> roles = null;
		try {
			// A missing id (null) or text such as "abc" or " 12" makes parseInt throw, which gives
			// a no-data-found reply. "12" gives 12.
			uId = Integer.parseInt(userId);
		} catch (NumberFormatException nfe) {
			return getNoDataFoundElement(namespace, new DataNotFoundException(nfe).getDetails());
		}
		try {
			user = CustomAuthenticationAccessor.getInstance().getUserRoleServiceImpl().getUserInfo(uId);
			// Groups and roles are fetched only for a non-null user. A null user is skipped by
			// getUserElement, which leaves an empty <users/>.
			if (user != null) {
				userNTGroups = CustomAuthenticationAccessor.getInstance().getUserRoleServiceImpl().getGroups(user);
			}
			if (user != null) {
				roles = CustomAuthenticationAccessor.getInstance().getUserRoleServiceImpl().getRoles(user);
			}
		} catch (DataNotFoundException dnfe) {
			return getNoDataFoundElement(namespace, dnfe.getDetails());
		}

		List<User> userList = new ArrayList<User>();
		userList.add(user);

		return getUserElement(namespace, userList, userNTGroups, roles);

	}

	/**
	 * Method to pass filter function and gets users by filter
	 * 
	 * @param getUsersByFilterRequest
	 * @return
	 */
	public static Element processGetUsersByFilterRequest(Element getUsersByFilterRequest) {
		logger.info("processGetUsersByFilterRequest()");
		Namespace namespace = getUsersByFilterRequest.getNamespace();
		String filterString = getUsersByFilterRequest.getAttributeValue("filter-string");
		String filterFunction = getUsersByFilterRequest.getAttributeValue("filter-function");
		List<User> users = null;
		try {
			// filter-string and filter-function are forwarded unchecked. How they are read is up
			// to the service.
			users = CustomAuthenticationAccessor.getInstance().getUserRoleServiceImpl().findUsersByFilter(filterString, filterFunction);
		} catch (DataNotFoundException dnfe) {
			return getNoDataFoundElement(namespace, dnfe.getDetails());
		}

		return getUserElement(namespace, users, null, null);
	}

	public static Element processGetRolesByFilterRequest(Element getRolesByFilterRequest) {
		logger.info("processGetRolesByFilterRequest()");
		Namespace namespace = getRolesByFilterRequest.getNamespace();
		String filterString = getRolesByFilterRequest.getAttributeValue("filter-string");
		String filterFunction = getRolesByFilterRequest.getAttributeValue("filter-function");
		List<UserGroup> roles = null;
		try {
			roles = CustomAuthenticationAccessor.getInstance().getUserRoleServiceImpl().findRolesByFilter(filterString, filterFunction);
		} catch (DataNotFoundException dnfe) {
			return getNoDataFoundElement(namespace, dnfe.getDetails());
		}

		return getRolesElement(namespace, roles);
	}

	public static Element processGetGroupsByFilterRequest(Element getGroupsByFilterRequest) {
		logger.info("processGetGroupsByFilterRequest()");
		Namespace namespace = getGroupsByFilterRequest.getNamespace();
		String filterString = getGroupsByFilterRequest.getAttributeValue("filter-string");
		String filterFunction = getGroupsByFilterRequest.getAttributeValue("filter-function");
		List<NTGroup> groups = null;
		try {
			groups = CustomAuthenticationAccessor.getInstance().getUserRoleServiceImpl().findGroupsByFilter(filterString, filterFunction);
		} catch (DataNotFoundException dnfe) {
			return getNoDataFoundElement(namespace, dnfe.getDetails());
		}

		return getGroupsElement(namespace, groups);
	}

	/**
	 * Replies with <user-roles-groups> holding <groups> and then <roles>. The roles are the user's
	 * direct roles followed by the roles of the user's groups, so a role held both ways appears
	 * twice.
	 */
	public static Element processGetAllGroupsAndRolesForUserRequest(Element getAllGroupAndRolesForUserRequest) {
		logger.info("processGetAllGroupsForUserRequest()");
		Namespace namespace = getAllGroupAndRolesForUserRequest.getNamespace();
		// The container is built before the id is parsed. On either error path it is discarded and
		// a no-data-found element is returned instead.
		Element userRolesGroupsElement = new Element("user-roles-groups", namespace);
		String userId = getAllGroupAndRolesForUserRequest.getAttributeValue("user-id");
		int uId = -1;
		List<NTGroup> groups = null;
		List<UserGroup> roles = null;
		List<UserGroup> rolesForGroups = null;
		try {
			uId = Integer.parseInt(userId);
		} catch (NumberFormatException nfe) {
			return getNoDataFoundElement(namespace, new DataNotFoundException(nfe).getDetails());
		}
		try {
			User user = CustomAuthenticationAccessor.getInstance().getUserRoleServiceImpl().getUserInfo(uId);
			groups = CustomAuthenticationAccessor.getInstance().getUserRoleServiceImpl().getGroups(user);
			roles = CustomAuthenticationAccessor.getInstance().getUserRoleServiceImpl().getRoles(user);
			rolesForGroups = CustomAuthenticationAccessor.getInstance().getUserRoleServiceImpl().getRoles(groups);

			// addAll appends to the list returned by getRoles(user).
			roles.addAll(rolesForGroups);
		} catch (DataNotFoundException dnfe) {
			return getNoDataFoundElement(namespace, dnfe.getDetails());
		}

		Element groupsElement = getGroupsElement(namespace, groups);
		Element rolesElement = getRolesElement(namespace, roles);
		userRolesGroupsElement.addContent(groupsElement);
		userRolesGroupsElement.addContent(rolesElement);
		return userRolesGroupsElement;
	}

	/**
	 * Emits one <group> with group-id and group-name for each entry, in list order. An empty list
	 * gives an empty <groups/>. groups must not be null, because the for-each would throw.
	 */
	private static Element getGroupsElement(Namespace namespace, List<NTGroup> groups) {
		Element allGroups = new Element("groups", namespace);
		for (NTGroup principal : groups) {
			Element group = new Element("group", namespace);
			group.setAttribute("group-id", String.valueOf(principal.getId()));
			group.setAttribute("group-name", XmlUtil.convertToXml(principal.getName()));
			allGroups.addContent(group);
		}
		return allGroups;
	}

	/**
	 * Each <role> lists its direct members only. Users appear as user-info, nested roles as role,
	 * and groups as group; a member of any other type is left out.
	 */
	private static Element getRolesElement(Namespace namespace, List<UserGroup> roles) {
		Element allRoles = new Element("roles", namespace);
		for (UserGroup principal : roles) {
			Element role = new Element("role", namespace);
			role.setAttribute("role-id", String.valueOf(principal.getId()));
			role.setAttribute("role-name", XmlUtil.convertToXml(principal.getName()));
			Collection<DbPrincipal> roleMembers = principal.getMembers();

			Element members = new Element("members", namespace);
			for (DbPrincipal roleMember : roleMembers) {
				if (roleMember instanceof User) {
					User user = (User) roleMember;
					Element member = new Element("user-info", namespace);
					member.setAttribute("user-id", String.valueOf(user.getId()));
					String userNameWithDomain = "";
					// The name is domain plus a single backslash plus login; for example domain
					// "dom" and login "jdoe" give "dom\jdoe". With a null or empty domain, the
					// login alone is used.
					if (!StringUtil.isNullOrEmpty(user.getDomain())) {
						userNameWithDomain = user.getDomain() + "\\" + user.getLogin();
					} else {
						userNameWithDomain = user.getLogin();
					}

					member.setAttribute("user-name", XmlUtil.convertToXml(userNameWithDomain));
					members.addContent(member);
				} else if (roleMember instanceof UserGroup) {
					Element member = new Element("role", namespace);
					member.setAttribute("role-id", String.valueOf(roleMember.getId()));
					member.setAttribute("role-name", XmlUtil.convertToXml(roleMember.getName()));
					members.addContent(member);
				} else if (roleMember instanceof NTGroup) {
					Element member = new Element("group", namespace);
					member.setAttribute("group-id", String.valueOf(roleMember.getId()));
					member.setAttribute("group-name", XmlUtil.convertToXml(roleMember.getName()));
					members.addContent(member);
				}
			}
			role.addContent(members);
			allRoles.addContent(role);
		}
		return allRoles;
	}

	/**
	 * Null or empty users gives an empty <users/>, and null entries are skipped. The same groups
	 * and userRoles are attached to every user, so callers pass them only with a single-user list
	 * and pass null otherwise.
	 */
	private static Element getUserElement(Namespace namespace, List<User> users, List<NTGroup> groups,
			Collection<UserGroup> userRoles) {
		Element usersElement = new Element("users", namespace);

		if (users != null && users.size() != 0) {
			List<Element> userElements = new ArrayList<Element>();
			for (User user : users) {

				if (user == null) {
					continue;
				}

				Element userInfo = new Element("user-info", namespace);

				userInfo.setAttribute("user-id", checkForNull(String.valueOf(user.getId())));
				userInfo.setAttribute("email", checkForNull(XmlUtil.convertToXml(user.getEmail())));

				String userNameWithDomain = "";
				if (!StringUtil.isNullOrEmpty(user.getDomain())) {
					userNameWithDomain = user.getDomain() + "\\" + user.getLogin();
				} else {
					userNameWithDomain = user.getLogin();
				}
				userInfo.setAttribute("user-name", checkForNull(XmlUtil.convertToXml(userNameWithDomain)));
				// principal-id-list carries the user's getGroupsString value, run through
				// convertToXml and blanked if null or empty.
				userInfo.setAttribute("principal-id-list", checkForNull(XmlUtil.convertToXml(user.getGroupsString())));

				Element userRolesElement = new Element("roles", namespace);
				if (userRoles != null) {
					for (UserGroup principal : userRoles) {
						Element role = new Element("role", namespace);
						role.setAttribute("role-id", String.valueOf(principal.getId()));
						role.setAttribute("role-name", XmlUtil.convertToXml(principal.getName()));
						userRolesElement.addContent(role);
					}
				}
				userInfo.addContent(userRolesElement);

				Element ntGroupsElement = new Element("groups", namespace);
				if (groups != null) {
					for (Iterator iterator = groups.iterator(); iterator.hasNext();) {
						// Every element of groups is cast to NTGroup, matching the declared list
						// type.
						DbPrincipal principal = (NTGroup) iterator.next();
						Element group = new Element("group", namespace);

						group.setAttribute("group-id", String.valueOf(principal.getId()));
						group.setAttribute("group-name", XmlUtil.convertToXml(principal.getName()));

						ntGroupsElement.addContent(group);
					}
				}
				userInfo.addContent(ntGroupsElement);
				userElements.add(userInfo);
			}
			// All user-info elements are appended in one addContent call, in the order of users.
			usersElement.addContent(userElements);
		}

		return usersElement;
	}

	/**
	 * The error detail goes through checkForNull, so the error-details attribute is set to "" when
	 * the detail is null or empty.
	 */
	private static Element getNoDataFoundElement(Namespace namespace, String errorMessage) {
		Element noDataElement = new Element("no-data-found", namespace);
		noDataElement.setAttribute("error-details", checkForNull(errorMessage));
		return noDataElement;
	}

	/**
	 * Maps null and "" to "" and returns any other string unchanged.
	 */
	private static String checkForNull(String value) {
		if (StringUtil.isNullOrEmpty(value)) {
			return "";
		}
		return value;
	}

	public static Element processGetAllGroupsRequest(Element getAllGroupsRequest) {

		logger.info("processGetAllGroupsRequest()");

		Namespace namespace = getAllGroupsRequest.getNamespace();

		List<NTGroup> groups = null;
		try {
			groups = CustomAuthenticationAccessor.getInstance().getUserRoleServiceImpl().getAllGroups();
		} catch (DataNotFoundException dnfe) {
			return getNoDataFoundElement(namespace, dnfe.getDetails());
		}
		// A successful lookup produces the same <groups> shape as the single-group and filter
		// replies.
		return getGroupsElement(namespace, groups);
	}

}
