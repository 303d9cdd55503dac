package net.talvomex.rssp.console.properties;

import java.security.Principal;
import net.talvomex.rssp.security.acl.api.Acl;
import net.talvomex.rssp.security.acl.api.AclEntry;
import net.talvomex.rssp.security.acl.api.Permission;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Map;

import net.talvomex.rssp.console.I18n;
import net.talvomex.rssp.console.TabContext;
import net.talvomex.rssp.entity.Group;
import net.talvomex.rssp.entity.Tree;
import net.talvomex.rssp.entity.dash.User;
import net.talvomex.rssp.remote.interfaces.AclService;
import net.talvomex.rssp.remote.interfaces.GroupBroker;
import net.talvomex.rssp.security.acl.DbPermission;
import net.talvomex.rssp.security.acl.RemoteAclBroker;
import net.talvomex.rssp.security.principal.DbPrincipal;
import net.talvomex.rssp.security.principal.NTGroup;
import net.talvomex.rssp.security.principal.NTPrincipal;
import net.talvomex.rssp.security.principal.UserGroup;
import net.talvomex.rssp.utils.StringUtil;

import org.apache.log4j.Logger;

/**
 * Helper methods for Group Permission Objects
 *
 */
public class GroupPermissionsHelper {
    
    /**
     * Return a String for a specified object to be used to show the UI
     * name of the principal in an Swing object in the UI
     * 
     * @param object Object Either a DbPrincipal, a Principal or an object
     * @return String
     */
    public static String getPrincipalDescription(Object object) {
        
        // A null argument, and any object that is not a Principal, both fall through to the
        // single-space result at the end.
        if (object != null) {
            
            // Order matters: the NT group, Site Protector group and NT user checks run before the
            // general NTPrincipal and Principal checks, so a more specific type is labelled before
            // a broader one can match it.
            if (object instanceof NTGroup) {
                
                // NT group
                NTGroup nTGroupImpl = (NTGroup) object;
                return (nTGroupImpl.getName() == null ? "" : nTGroupImpl.getName()) +
                    I18n.getInstance().getI18n(
                    "GroupPermissionsHelper.ntGroup.text");
            }
            else if (object instanceof UserGroup) {
                
                // Site Protector Group
                UserGroup userGroupImpl = (UserGroup) object;
                return (userGroupImpl.getName() == null ?
                    "" : userGroupImpl.getName()) +
                    I18n.getInstance().getI18n(
                    "GroupPermissionsHelper.siteProtectorGroup.text");
            }
            else if (object instanceof User) {
                
                // NT user, shown as name\domain
                User userImpl = (User) object;
                // A null name or domain becomes an empty string, so a user with only a name shows
                // as "name\" followed by the user label.
                return (userImpl.getName() == null ? "" : userImpl.getName()) +
                    "\\" + (userImpl.getDomain() == null ? "" : userImpl.getDomain()) +
                    I18n.getInstance().getI18n(
                    "GroupPermissionsHelper.ntUser.text");
            }            
            else if (object instanceof NTPrincipal) {
                
                NTPrincipal nTPrincipal = (NTPrincipal) object;
                
                // With a domain the result is "domain\name"; without one only the name is shown,
                // with no leading backslash.
                if (!StringUtil.isNullOrEmpty(((NTPrincipal) object).getDomain())) {
                    return nTPrincipal.getDomain() + "\\" +
                        (nTPrincipal.getName() == null ? "" : nTPrincipal.getName());
                }
                else {
                    return nTPrincipal.getName() == null ? "" : nTPrincipal.getName();
                }
            }            
            else if (object instanceof Principal) {
                
                Principal principal = (Principal) object;
                // Unlike the other branches, this one returns the name as given, so it may be
                // null.
                return principal.getName();
            }            
        }
        
        // A single space rather than an empty string is returned for a null or unrecognised
        // object.
        return " ";
    }
    
    /**
     * Walk up the group hierarchy for the specified group and add inherited
     * ACL data to the passed inheritedPermissionData to be displayed in the UI
     *
     * @param tabContext TabContext
     * @param group Group
     * @param inheritedPermissionData Map
     * @param logger Logger
     * @throws Exception Exception 
     */
    public static void populateInheritedPermissionData(final TabContext tabContext,
        Group group, Map<DbPrincipal, ArrayList<String>> inheritedPermissionData,
        Logger logger) throws Exception {
        
        // The service fetched here is not used in this method.
        AclService aclService = (AclService) tabContext.getRemoteObject(AclService.class);
        GroupBroker groupService = (GroupBroker) tabContext.getRemoteObject(GroupBroker.class);   
        
        // First get the current tree and find the parent of this group
        Tree tree = tabContext.getAppBusinessModel().getTree(tabContext.getCurrentSite());
        
        // Populate inherited permission data
        if (tree != null) {
            
            // Use temporary loop "reachedTopLevel" to check if top level group
            // is reached
            boolean reachedTopLevel = false;            
            // The walk starts at the group's parent, not the group, so the group's own ACL is
            // never merged in as inherited data. It assumes a parent exists, which the caller
            // checks before calling.
            Group parentGroup = tree.getParent(group);
            
            // Loop up through the group parents until this group no longer
            // has the inherited acl flag set or the top level is reached
            while (!reachedTopLevel) {
                                
                // Stop after this group if it has no parent or does not inherit its ACL
                if ((parentGroup.getParentId() == null) ||
                    !groupService.isInheritedACL(parentGroup.getId())) {
                    
                    // We have reached the top level group - perform the final
                    // acl gathering
                    reachedTopLevel = true;
                }
                
                // Only groups with an ACL id contribute permissions
                if (parentGroup.getAclId() != null) {
                
                    // Get the acl
                    RemoteAclBroker remoteAclBroker =
                        tabContext.getAppBusinessModel().
                        getSite(tabContext.getCurrentSite()).getAclBroker();                
                    // Each group's ACL is loaded into the same site broker and checked out right
                    // away, so this reads one group's ACL at a time.
                    remoteAclBroker.load(parentGroup.getAclId());

                    try {

                        // If the checkout fails, only that group is skipped, with a warning; the
                        // walk still moves on to higher groups.
                        Acl acl = remoteAclBroker.checkout();
                        populateDataFromAcl(acl, inheritedPermissionData);
                    }
                    catch (Exception ex) {
                        logger.warn("Error checking out acl: " + parentGroup.getAclId() + ".", ex);
                    }
                }
                
                // Once the stop condition is set, the parent lookup is skipped. The group that
                // ended the walk still adds its own ACL, because the ACL step above runs first.
                if (!reachedTopLevel) {
                    
                    // Get the parent Group
                    parentGroup = tree.getParent(parentGroup);
                }
            }
        }
        else {
            logger.warn("AclBrokerTask: Cannot calculate acl id from non-inherited parent group - tree is null.");
        }         
    }
       
    /**
     * Utility method to populate the inheritedPermissionData from the passed
     * object
     * @param acl Acl
     * @param inheritedPermissionData Map
     * @throws Exception Exception 
     */
    public static void populateDataFromAcl(Acl acl,
        Map<DbPrincipal, ArrayList<String>> inheritedPermissionData) throws Exception {
        
        // The logger is named after the controller class, so these warnings appear under the
        // controller's category.
        Logger logger = Logger.getLogger(GroupPermissionsPropertySheetContentController.class.getName());   
        
        Enumeration<AclEntry> entries = acl.entries();

        // Collect all permissions of every entry in this ACL as "target^action"
        // strings, merged per principal
        while (entries.hasMoreElements()) {

            AclEntry aclEntry = entries.nextElement();
            // Every entry's principal is assumed to be a DbPrincipal; any other kind fails this
            // cast and the exception goes to the caller.
            DbPrincipal principal = (DbPrincipal) aclEntry.getPrincipal();
            ArrayList<String> permissions = new ArrayList<String>();

            Enumeration<Permission> aclEntryPermissions = aclEntry.permissions();

            while (aclEntryPermissions.hasMoreElements()) {

                DbPermission permission = (DbPermission) aclEntryPermissions.nextElement();

                // Permissions with a missing target or action are skipped
                if (permission.getTarget() == null) {

                    logger.warn("Could not populate data from acl - target was null");
                }
                else if (permission.getTarget().getName() == null) {

                    logger.warn("Could not populate data from acl - target name was null");
                }
                else if (permission.getAction() == null) {

                    logger.warn("Could not populate data from acl - action was null");
                }
                else if (permission.getAction().getName() == null) {

                    logger.warn("Could not populate data from acl - action name was null");
                }
                else {

                    // For example, target "Sensor" with action "View" is stored as "Sensor^View".
                    permissions.add(new StringBuffer(permission.getTarget().getName()).append("^").
                            append(permission.getAction().getName()).toString());
                }
            }

            // A principal's first ACL supplies its list. Later ACLs append to that list without
            // removing duplicates, so a permission granted at two levels appears twice.
            if (!inheritedPermissionData.containsKey(principal)) {
                inheritedPermissionData.put(principal, permissions);
            }
            else {

                // The stored list is modified in place, so any holder of that list sees the new
                // entries.
                ArrayList<String> existingPermissions =
                    inheritedPermissionData.get(principal);
                existingPermissions.addAll(permissions);
            }
        }
    }    
}
