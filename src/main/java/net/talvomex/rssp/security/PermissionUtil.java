/*
 * Defines the permissions used across the console and server, then decides whether the current or
 * given user holds them. Each AclPermission pairs a target name with an action. Checks run against
 * the global ACL, a numbered ACL, or a group's ACL that may fall back to its parent groups; hosts
 * and network interfaces are checked through the groups they belong to. Policy document checks
 * build one read and one write permission per agent type from the document namespace, using the
 * shared static regex that setRegex can replace for all callers. Denied permissions become
 * PermissionSecurityException instances or localized text, and that text is also sent for
 * auditing.
 */
package net.talvomex.rssp.security;

import java.security.AllPermission;
import net.talvomex.rssp.security.acl.api.Acl;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.StringTokenizer;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.swing.SwingUtilities;

import net.talvomex.rssp.console.I18n;
import net.talvomex.rssp.console.TabContext;
import net.talvomex.rssp.entity.Agent;
import net.talvomex.rssp.entity.DocumentType;
import net.talvomex.rssp.entity.DocumentTypeMemento;
import net.talvomex.rssp.entity.Group;
import net.talvomex.rssp.entity.Host;
import net.talvomex.rssp.entity.NetworkInterface;
import net.talvomex.rssp.entity.Sensor;
import net.talvomex.rssp.entity.Tree;
import net.talvomex.rssp.entity.analysis.AnalysisView;
import net.talvomex.rssp.entity.dash.User;
import net.talvomex.rssp.entity.policy.DeploymentTarget;
import net.talvomex.rssp.entity.report.ReportTemplate;
import net.talvomex.rssp.i18n.I18nCommon;
import net.talvomex.rssp.i18n.LocalizedMessage;
import net.talvomex.rssp.remote.RemoteSiteException;
import net.talvomex.rssp.remote.interfaces.AuditBroker;
import net.talvomex.rssp.remote.interfaces.OperationFailedException;
import net.talvomex.rssp.remote.interfaces.ServiceException;
import net.talvomex.rssp.security.acl.AclFactory;
import net.talvomex.rssp.security.acl.AclPermission;
import net.talvomex.rssp.security.acl.AclUtil;
import net.talvomex.rssp.security.principal.DbPrincipal;
import net.talvomex.rssp.security.principal.PrincipalUtil;
import net.talvomex.rssp.security.server.UserSecurityManager;
import net.talvomex.rssp.server.LocalServiceFacade;
import net.talvomex.rssp.utils.StringUtil;

import org.jdom.Element;

/**
 * this utility contains constants for permissions required for various
 * operations
 */
public class PermissionUtil {

    /**
     * Joins an agent name to a namespace part or policy target in policy permission names, and is
     * the delimiter preparePermissioni18nStr splits those names on.
     */
    public static final String TARGET_SEP = "|";

    public static final String TARGET_POLICY = "Policy";

    public static final String TARGET_REPORT = "Report";

    /**
     * Target name of DEPLOY_POLICY, which verifyDeployPermission checks against a deployment
     * target.
     */
    public static final String TARGET_DEPLOY_POLICY = "Deploy Policy";

    /**
     * The "Global" permissions below are the ones preparePermissioni18nStr renders from their
     * action alone, since their shared target name adds nothing to the message.
     */
    public static final AclPermission MANAGE_USERGROUPS = new AclPermission("Global", "manageUsers");

    public static final AclPermission TICKETING_ADMIN = new AclPermission("Global", "ticketingAdmin");

    public static final AclPermission DATABASE_MAINTENANCE = new AclPermission("Global", "databaseMaintenance");

    public static final AclPermission MANAGE_LICENSE = new AclPermission("Global", "manageLicense");
    
    public static final AclPermission EXPORT_ANALYSIS_DATA = new AclPermission("Global", "exportAnalysisData");
    
    public static final AclPermission CLEAR_EVENT = new AclPermission("Global", "clearEvent");
    
    public static final AclPermission ACTIVE_DIR = new AclPermission("Global", "activeDirectory");

    /**
     * Checked in place of the requested permission when a host or network interface belongs to no
     * group.
     */
    public static final AclPermission MANAGE_UNGROUPED = new AclPermission("Global", "writeSiteRange");

    public static final AclPermission MANAGE_INCIDENTS_EXCEPTIONS = new AclPermission("Global", "writeSiteRule");
    /**
     * Wraps AllPermission; constructPermissionException shows it to the user as owner access
     * rather than as a target and action.
     */
    public static final AclPermission ALL_ACCESS = new AclPermission(new AllPermission());
    public static final AclPermission MANAGE_GLOBAL_RESPONSE = new AclPermission("Global", "manageGlobalResponse");
    public static final AclPermission EVENT_VIEWER = new AclPermission("Global", "launchEventViewer");
    public static final AclPermission MANAGE_GLOBAL_PERMISSION = new AclPermission("Global", "manageGlobalPermissions");
    public static final AclPermission MANAGE_SESSION_PROPERTIES = new AclPermission("Global", "manageSessionProperties");
    public static final AclPermission MANAGE_FAILOVER = new AclPermission("Global", "manageFailoverAgent");
    public static final AclPermission IMPORT_REPOSITORYITEM = new AclPermission("Global", "importPolicyResponse");
    public static final AclPermission MANAGE_AUDITING = new AclPermission("Global", "manageAuditing");
    public static final AclPermission CENTRAL_RESPONSE = new AclPermission("Global", "centralResponse");
    public static final AclPermission MANAGE_HEALTH = new AclPermission("Global", "manageHealth");
    public static final AclPermission IMPORT_REPORTTEMPLATE = new AclPermission("Global", "importReportTemplate");
    public static final AclPermission UPLOAD_PATCH_FILE = new AclPermission("Global", "uploadPatchFile");
   

    /**
     * this is the permission required for 'Deploying' the policy to an agent
     */
    public static final AclPermission DEPLOY_POLICY = new AclPermission(PermissionUtil.TARGET_DEPLOY_POLICY, "Execute");

    /**
     * this is the permission required for 'Read'ing a report
     */
    public static final AclPermission REPORT_READ = new AclPermission(PermissionUtil.TARGET_REPORT, "Read");

    /**
     * this is the permission required for 'Write'ing a report
     */
    public static final AclPermission REPORT_WRITE =  new AclPermission(new AllPermission());

    /**
     * this is the permission required for 'Execute'ing a report
     */
    public static final AclPermission REPORT_RUN = new AclPermission(PermissionUtil.TARGET_REPORT, "Execute");

    /**
     * Action strings shared by the group, asset, agent, ticket and policy permissions; the policy
     * permission builders pair them with agent-specific names.
     */
    public static final String READ_ACTION = "Read";

    public static final String WRITE_ACTION = "Write";

    public static final String EXECUTE_ACTION = "Execute";

    /**
     * permission to read a group
     */
    public static final AclPermission READ_GROUP = new AclPermission("Group", PermissionUtil.READ_ACTION);

    /**
     * permission to write a group
     */
    public static final AclPermission WRITE_GROUP = new AclPermission("Group", PermissionUtil.WRITE_ACTION);

    /**
     * permission to write a host
     */
    public static final AclPermission WRITE_HOST = new AclPermission("Assets", PermissionUtil.WRITE_ACTION);

    /**
     * permission to write an agent
     */
    public static final AclPermission WRITE_AGENT = new AclPermission("Agents", PermissionUtil.WRITE_ACTION);

    /**
     * permission to Read ticket
     */
    public static final AclPermission READ_TICKET = new AclPermission("Tickets", PermissionUtil.READ_ACTION);
    /**
     * permission to Write ticket
     */
    public static final AclPermission WRITE_TICKET = new AclPermission("Tickets", PermissionUtil.WRITE_ACTION);
    
    
    /**
     * This class is used for adding namespaces which will be hidden in UI
     *
     */
    public enum HiddenRootNamespaces {
    	/**
    	 * toString returns the full namespace, and isDocumentReadOnly compares a document's
    	 * namespace against it; a document with such a namespace is never reported as read-only.
    	 */
    	EVENTSTATUS {
    		public String toString() {
    			return "http://www.talvomex.net/cml/CentralAlerting/eventStatus";
    		}
    	};
    }
    /**
     * create a report permission
     *
     * @param target object that should have the permission
     * @param action the action to be performed
     * @return AclPermission
     */
    public static AclPermission getReportPermission(String target, String action) {
        // Builds a fresh permission on each call, so any report target name can be checked, not
        // just the fixed Report target.
        return new AclPermission(target, action);
    }

    /**
     * Menu action keys kept here next to the permission constants.
     */
    public static final String LOGS_ACTION_NAME = "iss.menu.action.agent.downloadLogs";

    public static final String EDIT_PROPERTIES_ACTION_NAME = "iss.menu.action.agent.editProperties";

    public static final String SET_POLICY_GROUP_ON_SENSOR_ACTION_NAME = "iss.menu.action.agent.setPolicyGroup";

    public static final String SET_POLICY_GROUP_ACTION_NAME = "iss.menu.action.group.setGroupPolicy";

    /**
     * Every policy permission lookup compiles this pattern case-insensitively through getRegex. A
     * namespace that contains one of the five scanner segments gets a permission named after that
     * segment; any other namespace falls back to the general Policy target.
     */
    public static String regex = "(EnterpriseScanner/knownAccounts)|(EnterpriseScanner/discovery)|(EnterpriseScanner/checks)|(EnterpriseScanner/scanWindow)|(EnterpriseScanner/networkLocations)";
    /**
     * The namespace of the scanner network locations document; its trailing segment is one of the
     * alternatives the regex matches.
     */
    public static String networkLocationsNamespace = "http://www.talvomex.net/cml/EnterpriseScanner/networkLocations";
    public static final String CENTRAL_RESPONSE_NAMESPACE = "http://www.talvomex.net/cml/CentralAlerting";
    /**
     * Returns write Policy permission for supplied policy namespace. The
     * permission name is the agent name followed by the matched namespace
     * part (or the policy target) and the action is Write
     *
     * @param namespace
     * @param agentName
     * @return AclPermission
     */
    public static AclPermission getWritePolicyPermission(String namespace, String agentName) {
        // The pattern is compiled on every call, so a value set through setRegex takes effect at
        // once.
        Pattern pat = Pattern.compile(getRegex(), Pattern.CASE_INSENSITIVE);
        Matcher m = pat.matcher(namespace);
        // find() looks for the pattern anywhere in the namespace, not only at its start. For
        // networkLocationsNamespace the match ends at the very end of the string.
        if (m.find()) {
            // m.end() is the offset just past the matched segment; the first element that
            // StringUtil.splitOnLength yields at that offset becomes the part of the permission
            // name after the separator.
            List namespaceActualList = StringUtil.splitOnLength(namespace, m.end());
            return new AclPermission(agentName + TARGET_SEP + namespaceActualList.get(0), WRITE_ACTION);
        }
        // No scanner segment matched, so write access is checked on the agent's general Policy
        // target, for example "Scanner|Policy".
        return new AclPermission(agentName + TARGET_SEP + TARGET_POLICY, WRITE_ACTION);
    }

    /**
     * Returns read Policy permission for supplied policy namespace. The
     * permission name is the agent name followed by the matched namespace
     * part and the action is Read; otherwise the policy Write permission
     * is returned
     *
     * @param namespace
     * @param agentName
     * @return AclPermission
     */
    public static AclPermission getReadPolicyPermission(String namespace, String agentName) {
        Pattern pat = Pattern.compile(getRegex(), Pattern.CASE_INSENSITIVE);
        Matcher m = pat.matcher(namespace);
        // Matching works the same way as in getWritePolicyPermission, so the read and write
        // permissions for a matched namespace differ only in their action.
        if (m.find()) {
            List namespaceActualList = StringUtil.splitOnLength(namespace, m.end());
            return new AclPermission(agentName + TARGET_SEP + namespaceActualList.get(0), READ_ACTION);
        }
        return new AclPermission(agentName + TARGET_SEP + TARGET_POLICY, WRITE_ACTION);
    }

    /**
     * is permission granted.
     *
     * @param permission AclPermission to check
     * @param a ACL to use
     * @param p Principal to query for
     * @return boolean
     */
    public static boolean isPermissionGranted(AclPermission permission, Acl a, User p) {
        // With no separate override ACL, AclUtil decides from the given ACL and user alone.
        return AclUtil.checkPermission(a, p, permission);
    }

    /**
     * is permission granted.
     *
     * @param permission AclPermission to check
     * @param a ACL to use
     * @param p Principal to query for
     * @param override global ACl to use
     * @return boolean
     */
    public static boolean isPermissionGranted(AclPermission permission, Acl a, User p, Acl override) {
        return AclUtil.checkPermission(a, p, permission, override);
    }

    /**
     * is global permission granted.
     *
     * @param permission AclPermission to check
     * @param p Principal to query for
     * @param globalACL global ACL to use
     * @return boolean
     */
    public static boolean isGlobalPermissionGranted(AclPermission permission, User p, Acl globalACL) {
        // The global ACL is passed both as the ACL to check and as the override, so only global
        // grants count.
        return AclUtil.checkPermission(globalACL, p, permission, globalACL);
    }

    /**
     * checks a permission against the global ACL for the current user.
     *
     * @param permission AclPermission to check
     * @throws PermissionSecurityException if permission is not granted.
     */
    public static void checkPermission(AclPermission permission) throws PermissionSecurityException, OperationFailedException {
        try {
            // isPermissionGranted reads the user bound to the current thread, and it throws
            // NoTokenForThreadException when there is none.
            if (!isPermissionGranted(permission)) {
                throw new PermissionSecurityException(new LocalizedMessage("PermissionDenied.message", permission), permission);
            }
        } catch (NoTokenForThreadException ne) {
            // A missing thread token is not reported as a plain denial; it is rethrown as an
            // unchecked SecurityException.
            handleNoThreadForToken(ne);
        }
    }

    /**
     * is permission granted.
     *
     * @param permission AclPermission to check
     */

    public static boolean isPermissionGranted(AclPermission permission) throws OperationFailedException, NoTokenForThreadException {

        // Takes the user from UserSecurityManager for the calling thread and checks against a
        // newly created global ACL.
        return isPermissionGranted(permission, AclFactory.createGlobal(), UserSecurityManager.getUser());
    }



    /**
     * checks permission to group.
     *
     * @param permission AclPermission to check
     * @param group Group
     * @throws ServiceException if permission is not granted.
     */
    public static boolean checkPermission(AclPermission permission, Group group) throws ServiceException {
        // The result is true whenever the method returns normally, because a denial throws instead
        // of returning false.
        boolean allowed = false;
        try {
            // The group's own ACL is checked first, then its ancestors' ACLs for as long as each
            // group inherits.
            allowed = isPermissionGrantedUsingInheritance(permission, group, UserSecurityManager.getUser());
            if (!allowed) {
                throw new PermissionSecurityException(new LocalizedMessage("PermissionDenied.message", permission), permission);
            }
        } catch (NoTokenForThreadException ne) {
            handleNoThreadForToken(ne);
        }
        return allowed;
    }

    /**
     * checks permission to the group with the given id.
     *
     * @param permission AclPermission to check
     * @param groupId id of the group
     * @throws ServiceException if permission is not granted.
     */
    public static boolean checkPermission(AclPermission permission, Integer groupId) throws ServiceException {
        // Looks the group up by id through the session-managed group broker.
        Group group = LocalServiceFacade.getSessionManagedFacade().getGroupBroker().getGroup(groupId);
        if(group == null){
            // The tree returned by getGroupTree(true) is discarded; the call comes before a second
            // lookup by id, which gives a group missing from the first lookup another try. If it
            // is still null, the next step throws PermissionSecurityException.
            LocalServiceFacade.getSessionManagedFacade().getGroupBroker().getGroupTree(true);
            group = LocalServiceFacade.getSessionManagedFacade().getGroupBroker().getGroup(groupId);
        }
        return checkPermission(permission, group);
    }

    /**
     * checks a permission against the given ACL
     *
     * @param aclId ACL to be used
     * @param permission permission to be used
     * @throws ServiceException if permission is not granted.
     */

    public static void checkPermission(int aclId, AclPermission permission) throws ServiceException {

        // The numbered ACL is checked with the global ACL as override, so a grant in either place
        // allows the action.
        boolean allowed = AclUtil.checkPermission(AclFactory.create(aclId), UserSecurityManager.getUser(), permission, AclFactory.createGlobal());

        if (!allowed) {
            throw new PermissionSecurityException(new LocalizedMessage("PermissionDenied.message", permission), permission);
        }
    }

    /**
     * Climbs the group hierarchy. For example, if group C inherits from B, and B inherits from A,
     * a grant in A's ACL allows C; the climb stops at the first group that does not inherit or has
     * no parent.
     */
    private static boolean isPermissionGrantedUsingInheritance(AclPermission permission, Group group, User user) throws ServiceException {
        if (group == null) {
            // A null group is treated as a denial and throws, so callers that look groups up by id
            // get an exception rather than a NullPointerException.
            throw new PermissionSecurityException(new LocalizedMessage("", permission), permission);
        }
        // A fresh ACL is created from the group's ACL id on every step of the climb.
        boolean allowed = isPermissionGranted(permission, AclFactory.create(group.getAclId()), user);
        if (allowed) {
            return true;
        } else {
            if (group.isInheritedACL() && group.getParentId() != null) {
                Group parentGroup = LocalServiceFacade.getSessionManagedFacade().getGroupBroker().getGroup(group.getParentId());
                // A parent id whose group cannot be found ends the climb with a denial.
                if(parentGroup == null) return false;
                return isPermissionGrantedUsingInheritance(permission,parentGroup, user);
            } else {
                return false;
            }
        }
    }
    /**
     * Check current permission on all child including the root group
     * @param permission AclPermission to check
     * @param groupId int
     * @param user  User
     */
    public void isPermissionGrantedRecursive(AclPermission permission,int groupId, User user) throws ServiceException {
        // Loads the group tree once and hands it to every recursive step, so child lists are not
        // fetched again for each level.
        Tree tree = LocalServiceFacade.getSessionManagedFacade().getGroupBroker().getGroupTree(Boolean.FALSE);
        isPermissionGrantedRecursive(permission, groupId, tree, user);
    }
    /**
     * Checks the group and then its whole subtree depth first, and throws at the first group that
     * is denied, using that group's name as the exception message.
     */
    private void isPermissionGrantedRecursive(AclPermission permission, int groupId, Tree tree, User user) throws ServiceException {
        // The starting group is looked up through the broker, so a bad id reaches
        // isPermissionGrantedUsingInheritance as null and throws there.
        if (isPermissionGrantedUsingInheritance(permission, LocalServiceFacade.getSessionManagedFacade().getGroupBroker().getGroup(groupId), user)) {
            List children = tree.getChildrenFor(Integer.valueOf(groupId));
            for (int i = 0; i < children.size(); i++) {
                Group child = (Group) children.get(i);
                if (!isPermissionGrantedUsingInheritance(permission, child, user)) {
                    throw new PermissionSecurityException(child.getName(), permission);
                }
                // Each child passed its check above; recursing now checks that child's own
                // children through the same tree.
                isPermissionGrantedRecursive(permission, child.getId().intValue(), tree, user);
            }
        } else {
            // Denied: the group's name for the message comes from the tree built at the start, not
            // from the broker.
            throw new PermissionSecurityException(tree.get(Integer.valueOf(groupId)).getName(), permission);
        }
    }

    /**
     * Any one group is enough: the loop stops at the first group whose ACL, or an inherited ACL,
     * grants the permission.
     */
    public static boolean checkPermission(AclPermission permission, NetworkInterface nic) throws ServiceException {
        Set<Group> groups = nic.getGroups();
        // An interface with no groups falls back to MANAGE_UNGROUPED, checked against the global
        // ACL for the current user.
        if (groups == null || groups.isEmpty()) {
            return PermissionUtil.isPermissionGranted(PermissionUtil.MANAGE_UNGROUPED);
        } else {
            User user = UserSecurityManager.getUser();
            boolean allowedPermission = false;
            for (Group group : groups) {
                allowedPermission = isPermissionGrantedUsingInheritance(permission, group, user);
                if (allowedPermission)
                    break;
            }
            return allowedPermission;
        }
    }

    /**
     * Allows the action when at least one of the host's groups grants it, either directly or
     * through inheritance.
     */
    public static boolean checkPermission(AclPermission permission, Host host) throws ServiceException {

        // When the host has no cached group ids, they are loaded from the broker and added to the
        // host object itself, so later checks on the same host skip this lookup.
        if (host.getGroupIds().isEmpty()) {
            List<Integer> groups = LocalServiceFacade.getSessionManagedFacade().getGroupBroker().getGroupsForHost(host);
            for(Integer groupid : groups){
                host.addGroupId(groupid);
            }
        }
        // Still no groups after the lookup: the host is ungrouped and needs MANAGE_UNGROUPED.
        if (host.getGroupIds().isEmpty()) {
            return PermissionUtil.isPermissionGranted(PermissionUtil.MANAGE_UNGROUPED);
        }

        User user = UserSecurityManager.getUser();
        boolean allowedPermission = false;
        Iterator iter = host.getGroupIds().iterator();
        while (iter.hasNext()) {
            int groupid = ((Integer) iter.next()).intValue();
            // A group the plain lookup cannot find is looked for again in the group tree filtered
            // for this user.
            Group group = LocalServiceFacade.getSessionManagedFacade().getGroupBroker().getGroup(groupid);
            if(group != null){
                allowedPermission = isPermissionGrantedUsingInheritance(permission, group, user);
            }else{
               group = LocalServiceFacade.getSessionManagedFacade().getGroupBroker().getGroupTreeWithPermission(user).get(groupid);
               // If neither lookup finds the group, allowedPermission keeps its earlier value,
               // which is false here because the loop stops at the first grant.
               if(group != null)
                allowedPermission = isPermissionGrantedUsingInheritance(permission, group, user);
            }

            // Stops at the first group that grants.
            if (allowedPermission)
                break;
        }
        return allowedPermission;

    }



    /**
     * Loads group ids the same way as checkPermission(AclPermission, Host), but here every group
     * that is checked must grant, not just one.
     */
    public static boolean checkPermissionRestrictive(AclPermission permission, Host host) throws ServiceException {


        if (host.getGroupIds().isEmpty()) {
            List<Integer> groups = LocalServiceFacade.getSessionManagedFacade().getGroupBroker().getGroupsForHost(host);
            for(Integer groupid : groups){
                host.addGroupId(groupid);
            }
        }
        if (host.getGroupIds().isEmpty()) {
            return PermissionUtil.isPermissionGranted(PermissionUtil.MANAGE_UNGROUPED);
        }

        boolean allowedPermission = false;
        User user = UserSecurityManager.getUser();
        Iterator iter = host.getGroupIds().iterator();
        while (iter.hasNext()) {
            int groupid = ((Integer) iter.next()).intValue();
            Group group = LocalServiceFacade.getSessionManagedFacade().getGroupBroker().getGroup(groupid);
             if(group != null){
                allowedPermission = isPermissionGrantedUsingInheritance(permission, group, user);
            }else{
               group = LocalServiceFacade.getSessionManagedFacade().getGroupBroker().getGroupTreeWithPermission(user).get(groupid);
               if(group != null)
                allowedPermission = isPermissionGrantedUsingInheritance(permission, group, user);
            }
            // A group that denies ends the check at once with false; the loop only continues while
            // checks keep granting.
            if (allowedPermission){
                continue;
            }else{
                return false;
            }
        }
        // True after the loop only when the checks granted, since the empty case returned earlier.
        return allowedPermission;

    }
    /**
     * Turns the checked NoTokenForThreadException into an unchecked SecurityException, keeping the
     * original as its cause.
     */
    private static void handleNoThreadForToken(NoTokenForThreadException e) {
        throw new SecurityException("Invalid Token for the user", e);
    }
    /**
     * This method prepares the i18n message for the permissions given by
     * permissionArray. It also audits the generated permission message. If
     * permission Array is null, this method returns null.
     *
     * @param permissionArray
     * @return i18n permission String
     */
    public static String getPermissioni18nStr(TabContext context, final AclPermission... permissionArray) {
        // Builds the text first; the audit entry uses this same string, so what the user sees and
        // what is audited match.
        final String outputText = preparePermissioni18nStr(context, permissionArray);
        if (outputText != null) {
            final String auditText = outputText;
            final TabContext tabContext = context;
            // The audit call is queued to run later on the Swing event thread, so this method
            // returns the text without waiting for the remote call.
            SwingUtilities.invokeLater(new Runnable() {

                public void run() {
                    AuditBroker broker;
                    try {
                        // The audit broker is looked up from the tab context when the queued task
                        // runs, not when this method is called.
                        broker = (AuditBroker) tabContext.getRemoteObject(AuditBroker.class, false);
                        broker.addPermissionAuditEntry(auditText, null);

                    } catch (RemoteSiteException exc) {
                        // auditing failures are ignored
                    } catch (ServiceException e) {
                        // auditing failures are ignored
                    }
                }
            });
            return outputText;
        }
        // Reached only when permissionArray was null, since preparePermissioni18nStr returns null
        // in that case alone.
        return null;
    }

    /**
     * Like the overload without a message, but also sends message to the audit broker as the
     * permission target.
     */
    public static String getPermissioni18nStr(TabContext context, String message, final AclPermission... permissionArray) {
        final String outputText = preparePermissioni18nStr(context, permissionArray);
        if (outputText != null) {
            final String auditText = outputText;
            final TabContext tabContext = context;
            final String permissionTarget = message;
            SwingUtilities.invokeLater(new Runnable() {

                public void run() {
                    AuditBroker broker;
                    try {
                        broker = (AuditBroker) tabContext.getRemoteObject(AuditBroker.class, false);
                        broker.addPermissionAuditEntry(auditText, permissionTarget);

                    } catch (RemoteSiteException exc) {
                        // auditing failures are ignored
                    } catch (ServiceException e) {
                        // auditing failures are ignored
                    }
                }
            });
        }
        // Returns the text whether or not auditing was queued; it is null only for a null array.
        return outputText;
    }
    /**
     * Renders permissions as one localized string joined by OR. A Global, Owner or all-actions
     * permission is written alone and ends the loop, so later entries are dropped even if earlier
     * ones were already written. A null array gives null, and an empty array gives an empty
     * string.
     */
    public static String preparePermissioni18nStr(TabContext context, AclPermission... permissionArray) {
        if (permissionArray != null) {
            StringBuffer outputText = new StringBuffer();
            for (int i = 0; i < permissionArray.length; i++) {
                AclPermission permission = permissionArray[i];
                // Global permissions are described by their action key alone, for example the
                // localized text for manageUsers.
                if (permission.getName().equals("Global")) {
                    outputText.append(I18n.getInstance().getI18n(permission.getAction()));
                    break;
                } else if (permission.getName().equals("Owner")) {
                    outputText.append(I18n.getInstance().getI18n("PermissionUtil.OwnerAccess"));
                    break;
                } else if (permission.getAction().equals("<all actions>")) {
                    outputText.append(I18n.getInstance().getI18n("allactions"));
                    break;
                } else {
                    String permissionStr;

                    // The same shared regex as the policy permission builders, so names they
                    // produced are recognised here.
                    Pattern pat = Pattern.compile(getRegex(), Pattern.CASE_INSENSITIVE);

                    Matcher m = pat.matcher(permission.getName());
                    if (m.find()) {
                        permissionStr = permission.getName();
                        // For a name like "Scanner|<namespace>" the tokenizer yields the agent
                        // name and then the namespace; the loop keeps the last pair read.
                        StringTokenizer tokenizer = new StringTokenizer(permissionStr, TARGET_SEP);
                        String sensorName = "";
                        String namespace = "";
                        while (tokenizer.hasMoreElements()) {
                            sensorName = (String) tokenizer.nextElement();
                            namespace = (String) tokenizer.nextElement();
                        }

                        // The role is the namespace's second-to-last "/" segment; for a namespace
                        // ending in ".../EnterpriseScanner/checks" that is "EnterpriseScanner".
                        List roleNameList = StringUtil.split(namespace, "/");

                        Sensor sensor = context.getAppBusinessModel().getRole(context.getCurrentSite(),
                                (String) roleNameList.get(roleNameList.size() - 2));
                        // The document element's schemaVersion picks the label key, namespace +
                        // "." + version + ".LABEL", in the sensor's i18n properties.
                        Element element = getNameSpaceElement(namespace, sensor);
                        String version = element.getAttributeValue("schemaVersion");
                        outputText.append(sensorName + TARGET_SEP
                                + sensor.getI18nProperty(namespace + "." + version + "." + "LABEL") + " "
                                + I18nCommon.POLICY.getString() + " " + I18n.getInstance().getI18n(permission.getAction()));
                    } else {
                        // A name the regex does not match is shown as written, followed by the
                        // localized action.
                        outputText.append(permission.getName() + " " + I18n.getInstance().getI18n(permission.getAction()));
                    }
                    // A separator goes after every entry except the last. A newline is added when
                    // i % 3 > 0, so for four entries the breaks follow the second and third
                    // entries only.
                    if (permissionArray.length > i + 1) {
                        outputText.append(" " + I18nCommon.OR.getString() + " ");
                        if (i % 3 > 0) {
                            outputText.append("\n");
                        }
                    }
                }
            }

            return outputText.toString();
        }
        return null;
    }

    /**
     * Same layout as the default branch of preparePermissioni18nStr, but joined with the localized
     * AND, with no special cases and no auditing. A null array is not handled and causes a
     * NullPointerException.
     */
    public static String getPermissionAndString(AclPermission... permissionArray) {
        StringBuffer outputText = new StringBuffer();
        for (int i = 0; i < permissionArray.length; i++) {
            AclPermission permission = permissionArray[i];
            outputText.append(permission.getName() + " " + I18n.getInstance().getI18n(permission.getAction()));
            if (permissionArray.length > i + 1) {
                outputText.append(" " + I18nCommon.AND.getString() + " ");
                if (i % 3 > 0) {
                    outputText.append("\n");
                }
            }

        }
        return outputText.toString();
    }

    /**
     * checks or reject host group permission
     *
     * @param permission permission to be verified
     * @param group the hostgroup
     * @param user user to be used
     * @throws ServiceException
     */
    public static void checkPermission(AclPermission permission, Group group, User user) throws ServiceException {
        boolean allowed = false;
        try {
            // Takes an explicit user instead of the thread's user, and throws on denial instead of
            // returning a flag.
            allowed = isPermissionGrantedUsingInheritance(permission, group, user);
            if (!allowed) {
                throw new PermissionSecurityException(new LocalizedMessage("PermissionDenied.message", permission), permission);
            }
        } catch (NoTokenForThreadException ne) {
            handleNoThreadForToken(ne);
        }

    }
    public static void checkPermission(AclPermission permission, Integer groupId, User user) throws ServiceException {
        // A group id the broker cannot resolve gives a null group, which the inheritance check
        // rejects with PermissionSecurityException.
        checkPermission(permission, LocalServiceFacade.getSessionManagedFacade().getGroupBroker().getGroup(groupId), user);
    }

    /**
     * Returns false when the user can write the document for at least one agent type, or when no
     * check applies. It returns true when the user can read it everywhere but write it nowhere,
     * and throws when reading is denied for any agent type.
     */
    public static boolean isDocumentReadOnly(TabContext context, DeploymentTarget target, DocumentType documentType)
            throws PermissionSecurityException {

        DocumentTypeMemento docTypeMemento = documentType.getTypeMemento();
        // Documents in hidden root namespaces are never read-only.
        for(HiddenRootNamespaces namespace : HiddenRootNamespaces.values()) {
            if (docTypeMemento.getNamespace().equals(namespace.toString())) {
                return false;
            }
        }
        // Agent types are picked by the document's type memento; with none, no permission applies
        // and the document stays editable.
        List<Sensor> agentTypes = context.selectSensorTypes(docTypeMemento);
        //No sensor is associated with the selected document
        if (agentTypes.isEmpty()) {
            return false;
        }
        boolean isReadable = false;
        boolean isWriteable = false;
        List<AclPermission> deniedReadPermissions = new ArrayList<AclPermission>();
        for (Sensor agentType : agentTypes) {
            // The central response agent type is named by console config, falling back to
            // CentralAlertingModule; its documents need CENTRAL_RESPONSE instead of policy
            // permissions.
            if (agentType.equals(context.getRole(context.getCurrentSite(),
            context.getConfig("/iss/console/centralResponse/sensorType/@name", "CentralAlertingModule")))) {
                //By pass the rule writing check if the User has central response permission
                if (context.isPermissionGranted(PermissionUtil.CENTRAL_RESPONSE)) {
                   // Holding CENTRAL_RESPONSE makes the whole document editable, whatever the
                   // other agent types would allow.
                   return false;
                } else if (agentTypes.size() == 1) {
                    // this is a Central Response document and user does not have
                    // the
                    // permission, throw correct i18n permission request
                    throw new PermissionSecurityException(PermissionUtil.CENTRAL_RESPONSE);
                } else {
                    // With several agent types, the missing central response permission is
                    // recorded and the remaining types still get a chance to grant write access.
                    deniedReadPermissions.add(PermissionUtil.CENTRAL_RESPONSE);
                    continue;
                }
            }

            AclPermission writePermission = PermissionUtil.getWritePolicyPermission(docTypeMemento.getNamespace(), agentType
                    .getName());
            AclPermission readPermission = PermissionUtil.getReadPolicyPermission(docTypeMemento.getNamespace(), agentType
                    .getName());
            // Both checks are made against the deployment target, such as a group or an agent, not
            // against the global ACL.
            isReadable = target.isPermissionGrantedClient(context, readPermission);
            isWriteable  = target.isPermissionGrantedClient(context, writePermission);
            // One writable agent type is enough to make the document editable.
            if (isWriteable) {
                //The document is not readOnly, return;
                return false;
            }else if(!isReadable){
                //The user does not have read permission on this document.
                 deniedReadPermissions.add(readPermission);
            }


        }
        // Any agent type that is neither writable nor readable makes the whole check fail, even if
        // other types are readable.
        if (!deniedReadPermissions.isEmpty())
            throwPermissionException(deniedReadPermissions, docTypeMemento, documentType.getDocumentLabel(), target);

        // Every agent type was at least readable and none was writable.
        return true;
    }



    /**
     * Returns normally as soon as one agent type grants write access; otherwise it throws with
     * every denied permission gathered. Unlike isDocumentReadOnly, it does not skip hidden root
     * namespaces.
     */
    public static void verifyDocumentWriteable(TabContext context, DeploymentTarget target, DocumentTypeMemento docTypeMemento)
            throws PermissionSecurityException {

        List<Sensor> agentTypes = context.selectSensorTypes(docTypeMemento);
        //No sensor is associated with the selected document
        if (agentTypes.isEmpty()) {
            return;
        }
        boolean isWriteable = false;
        List<AclPermission> deniedPermissions = new ArrayList<AclPermission>();
        for (Sensor agentType : agentTypes) {
            if (agentType.equals(context.getRole(context.getCurrentSite(),
            context.getConfig("/iss/console/centralResponse/sensorType/@name", "CentralAlertingModule")))) {
             //By pass the rule writing check if the User has central response permission
                if (context.isPermissionGranted(PermissionUtil.CENTRAL_RESPONSE)) {
                    // CENTRAL_RESPONSE grants write access to the whole document.
                    return;
                } else if (agentTypes.size() == 1) {
                    // this is a Central Response document and user does not have
                    // the
                    // permission, throw correct i18n permission request
                    throw new PermissionSecurityException(PermissionUtil.CENTRAL_RESPONSE);
                } else {
                    // Recorded so that the final exception lists central response next to the
                    // denied policy permissions.
                    deniedPermissions.add(PermissionUtil.CENTRAL_RESPONSE);
                    continue;
                }

            }
            AclPermission writePermission = PermissionUtil.getWritePolicyPermission(docTypeMemento.getNamespace(), agentType
                    .getName());
            isWriteable = target.isPermissionGrantedClient(context, writePermission);
            if (isWriteable) {
                //The document is writeable return;  atleast for one sensor
                return;

            }else{
                //The user does not have write permission on this document for this sensor.
                 deniedPermissions.add(writePermission);
            }
        }

        // Reached only when no agent type granted write access, so deniedPermissions holds one
        // entry for each agent type.
        throw new PermissionSecurityException(getDocumentLocationObjectName(target), deniedPermissions.toArray(new AclPermission[0]));


    }

    public static void verifyDeployPermission(TabContext context, DeploymentTarget target)
            throws PermissionSecurityException {
        // Deploying needs the Execute action on the Deploy Policy target, checked against the
        // target itself.
        verifyPermissionGranted(context, DEPLOY_POLICY, target);
    }

    public static void verifyPermissionGranted(TabContext context, AclPermission permission, DeploymentTarget target)
            throws PermissionSecurityException {
        // The target does the client-side check with the tab context's session.
        boolean allowed = target.isPermissionGrantedClient(context, permission);
        if (allowed)
            return;

        // The location name in the message comes from getDocumentLocationObjectName, so it is a
        // group name or agent name only for those types.
        throw new PermissionSecurityException(getDocumentLocationObjectName(target), permission);

    }

	/**
	 * is permission granted.
	 *
	 * @param perm AclPermission to check
	 * @param acl to be used
	 * @param owner owner of the resource
	 * @return boolean is the permission allowed
	 * @throws NoTokenForThreadException
	 * @throws OperationFailedException
	 */
    public static boolean checkPermission(AclPermission perm, Acl acl, DbPrincipal owner) throws NoTokenForThreadException, OperationFailedException {
        // The owner of a resource is allowed without any ACL check; the ACL is consulted only for
        // other users.
        User dashprincipal = UserSecurityManager.getUser();
        return PrincipalUtil.findIn(dashprincipal, owner) || AclUtil.checkPermission(acl, dashprincipal, perm);
    }

    /**
     * construct PermissionSecurityException for ReportTemplate
     * @param perm permission required
     * @param template
     * @return the constructed exception
     */
    public static PermissionSecurityException constructPermissionException(AclPermission perm, ReportTemplate template) {
        // The ALL_ACCESS requirement is shown as the Owner/allactions pair, the Owner name that
        // preparePermissioni18nStr renders as owner access text.
        if (perm.equals(ALL_ACCESS)) {
        	perm = new AclPermission("Owner", "allactions");
        }
        PermissionSecurityException exc = new PermissionSecurityException(perm);
        // The template is attached under the "target" key for whoever renders the exception.
        exc.addArgument("target", template);
        return exc;
    }

    /**
     * construct PermissionSecurityException for AnalysisView
     * @param perm permission required
     * @param view
     * @return the constructed exception
     */
    public static PermissionSecurityException constructPermissionException(AclPermission perm, AnalysisView view) {
        // Same substitution as the ReportTemplate overload, with the analysis view attached as the
        // target.
        if (perm.equals(ALL_ACCESS)) {
        	perm = new AclPermission("Owner", "allactions");
        }
        PermissionSecurityException exc = new PermissionSecurityException(perm);
        exc.addArgument("target", view);
        return exc;
    }

    private static void throwPermissionException(List<AclPermission> deniedPermissions , DocumentTypeMemento docTypeMemento, String documentLabel,
    		 Object groupOrHostOrAgent) throws PermissionSecurityException {

    	// The message names both the document label and the location, and all denied permissions
    	// are attached to the exception.
    	PermissionSecurityException pse = new PermissionSecurityException(new LocalizedMessage(
                "PermissionDenied.namespace.message", documentLabel, getDocumentLocationObjectName(groupOrHostOrAgent)),
                deniedPermissions.toArray(new AclPermission[0]));

        // The document type memento is attached keyed by its class, and the location name keyed by
        // "target".
        pse.addArgument(DocumentTypeMemento.class, docTypeMemento);
        pse.addArgument("target", getDocumentLocationObjectName(groupOrHostOrAgent));
        throw  pse;
    }

    /**
     * A Group gives its name and an Agent its full software name; any other object gives an empty
     * string.
     */
    private static String getDocumentLocationObjectName(Object object) {
      if (object instanceof Group) {
            return ((Group) object).getName();
        } else if (object instanceof Agent) {
            return ((Agent) object).getFullSoftwareName();
        } else {
            return "";
        }
    }
    /**
     * Finds the sensor type's settings document whose namespace attribute equals the given
     * namespace, and takes the first match. If none matches, get(0) throws
     * IndexOutOfBoundsException.
     */
    private static Element getNameSpaceElement(String namespace, Sensor sensor) {
        Object[] args = { namespace };
        return (Element) sensor
                .selectNodes(
                        "/st:SensorType/st:BinaryData/st:SettingsDocuments/st:Device/st:Document[@namespace=''{0}'']",
                        args).get(0);
    }

    /**
     * Replaces the pattern for every later policy permission lookup and message in the process,
     * since the field is static.
     */
    public static void setRegex(String reg){
        regex = reg;
    }
    private static String getRegex(){
        return regex;
    }

    /**
     * Walks the cause chain from e and returns the first throwable whose class is causeClass or a
     * subclass of it. For example, a RuntimeException caused by an IOException, searched for
     * IOException, returns the inner exception; it returns null when nothing matches or e is null.
     */
    public static Throwable getCauseByClass(Throwable e,Class causeClass){
        if(e == null){
            return null;
        }
        // Checked before descending, so e itself is returned if it already matches.
        if(causeClass.isAssignableFrom(e.getClass())){
            return e;
        }else{
            Throwable cause = e.getCause();
            if(cause != null){
               return getCauseByClass(cause,causeClass);
            }
        }
        return null;
    }
}
