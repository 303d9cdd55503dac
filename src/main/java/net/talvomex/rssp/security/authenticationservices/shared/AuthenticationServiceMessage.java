/*
 * Holds the fixed string names used in the XML messages of the authentication services: element
 * names for each request and its response, attribute names for request identity, status,
 * credentials and user, group and role details, element names for role, group, user and member
 * data, and four filter function names. Every member is a public static final String, so the class
 * keeps no state and only supplies shared constants.
 */
package net.talvomex.rssp.security.authenticationservices.shared;

/**
 * Static constants for AuthenticationServices XML
 */
public class AuthenticationServiceMessage {

	// elements
	public static final String E_REQUEST = "request"; // containing element for any request
	/**
	 * In every request and response pair below except the user groups one, the two values differ
	 * only in their -request or -response suffix; that pair's request value also names roles while
	 * its response value names only groups.
	 */
	public static final String E_RESPONSE = "response"; // containing element for any response
	public static final String E_REQUEST_BASE = "request-base";
	public static final String E_RESPONSE_BASE = "response-base";
	public static final String E_USER_AUTHENTICATION_REQUEST = "user-authentication-request";
	public static final String E_USER_AUTHENTICATION_RESPONSE = "user-authentication-response";
	public static final String E_GET_All_ROLES_REQUEST = "get-all-roles-request";
	public static final String E_GET_All_ROLES_RESPONSE = "get-all-roles-response";
	public static final String E_GET_All_GROUPS_REQUEST = "get-all-groups-request";
	public static final String E_GET_All_GROUPS_RESPONSE = "get-all-groups-response";
	public static final String E_GET_USER_GROUPS_AND_ROLES_REQUEST = "get-user-groups-roles-request";
	public static final String E_GET_USER_GROUPS_RESPONSE = "get-user-groups-response";
	public static final String E_GET_MEMBERS_FOR_ROLE_REQUEST = "get-members-for-role-request";
	public static final String E_GET_MEMBERS_FOR_ROLE_RESPONSE = "get-members-for-role-response";
	public static final String E_GET_SINGLE_ROLE_REQUEST = "get-single-role-request";
	public static final String E_GET_SINGLE_ROLE_RESPONSE = "get-single-role-response";
	public static final String E_GET_SINGLE_GROUP_REQUEST = "get-single-group-request";
	public static final String E_GET_SINGLE_GROUP_RESPONSE = "get-single-group-response";
	public static final String E_GET_SINGLE_USER_REQUEST = "get-single-user-request";
	public static final String E_GET_SINGLE_USER_RESPONSE = "get-single-user-response";
	public static final String E_GET_ALL_USERS_REQUEST = "get-all-users-request";
	public static final String E_GET_ALL_USERS_RESPONSE = "get-all-users-response";
	public static final String E_GET_ROLES_BY_FILTER_REQUEST = "get-roles-by-filter-request";
	public static final String E_GET_ROLES_BY_FILTER_RESPONSE = "get-roles-by-filter-response";
	public static final String E_GET_USERS_BY_FILTER_REQUEST = "get-users-by-filter-request";
	public static final String E_GET_USERS_BY_FILTER_RESPONSE = "get-users-by-filter-response";
	public static final String E_GET_GROUPS_BY_FILTER_REQUEST = "get-groups-by-filter-request";
	public static final String E_GET_GROUPS_BY_FILTER_RESPONSE = "get-groups-by-filter-response";

	// attributes
	public static final String A_REQUEST_ID = "request-id";
	/**
	 * Constants prefixed A_ hold attribute names and those prefixed E_ hold element names, and
	 * both use lowercase words joined by hyphens.
	 */
	public static final String A_SCHEMA_VERSION = "schema-version";
	public static final String A_CODE = "code";
	public static final String A_TEXT = "text";
	public static final String A_USER = "user";
	public static final String A_PASSWORD = "password";
	public static final String A_SID = "sid";
	public static final String A_GROUP_ID = "group-id";
	public static final String A_GROUP_NAME = "group-name";
	public static final String A_ACTION = "action";
	public static final String A_USER_ID = "user-id";
	public static final String A_USER_NAME = "user-name";
	/**
	 * The user detail values do not always repeat their constant names, for example
	 * A_USER_LAST_NAME is surname and A_USER_FIRST_NAME is given-name.
	 */
	public static final String A_USER_EMAIL = "email";
	public static final String A_USER_BUSINESS_PHONE = "business-phone";
	public static final String A_USER_FAX_PHOME = "fax-phone";
	public static final String A_USER_HOME_PHONE = "home-phone";
	public static final String A_USER_MOBILE_PHONE = "mobile-phone";
	public static final String A_USER_POSTAL_ADDRESS = "postal-address";
	public static final String A_USER_LAST_NAME = "surname";
	public static final String A_USER_FIRST_NAME = "given-name";
	public static final String A_USER_PRINCIPAL_ID_LIST = "principal-id-list";
	public static final String A_ROLE_ID = "role-id";
	public static final String A_ROLE_NAME = "role-name";

	// elements
	public static final String E_ROLE = "role";
	/**
	 * Singular and plural forms such as role and roles are separate constants, each with its own
	 * value.
	 */
	public static final String E_GROUP = "group";
	public static final String E_ROLES = "roles";
	public static final String E_GROUPS = "groups";
	public static final String E_USER_INFO = "user-info";
	public static final String E_USERS = "users";
	public static final String E_USER_ROLES_GROUPS = "user-roles-groups";
	public static final String E_MEMBERS = "members";
	public static final String E_MEMBER = "member";

	/**
	 * Filter function values are in mixed case, unlike the hyphenated element and attribute names,
	 * and String.equals is case sensitive, so a value such as startswith does not equal
	 * FUNCTION_NAME_STARTS_WITH.
	 */
	public static final String FUNCTION_NAME_STARTS_WITH = "StartsWith";
	public static final String FUNCTION_NAME_EXACT_MATCH = "ExactMatch";
	public static final String FUNCTION_NAME_ENDS_WITH = "EndsWith";
	public static final String FUNCTION_NAME_ANYWHERE = "Anywhere";
	/**
	 * These two are attribute names, kept beside the function values rather than in the attribute
	 * block above.
	 */
	public static final String A_FILTER_STRING = "filter-string";
	public static final String A_FILTER_FUNCTION = "filter-function";

	/**
	 * Element and attribute names for a no-data result, following the same E_ and A_ prefixes.
	 */
	public static final String E_NO_DATA_FOUND = "no-data-found";
	public static final String A_ERROR_DETAILS = "error-details";
}
