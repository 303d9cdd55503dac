/*
 * Drives a property sheet tab that shows and edits the ACL of a single group. Construction loads
 * the site's permission mapper and the tab's config, then builds the panel. refresh gathers data
 * through an asynchronous call: it checks that exactly one Group is focused, collects permissions
 * inherited from ancestor groups when the group inherits its ACL, and sets the inherited
 * permissionAllow flag through checkPermission. updateUI then hands the loaded ACL broker to the
 * panel or shows access denied. The panel calls back into resolvePermission and the getters, and
 * save defers to the panel.
 */
package net.talvomex.rssp.console.properties;

import java.rmi.RemoteException;
import net.talvomex.rssp.security.acl.api.Permission;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import javax.swing.JComponent;

import net.talvomex.rssp.console.AsynchronousCall;
import net.talvomex.rssp.console.GroupPermissionsPropertyConfigObject;
import net.talvomex.rssp.console.I18n;
import net.talvomex.rssp.console.TabContext;
import net.talvomex.rssp.console.history.NavigationObject;
import net.talvomex.rssp.entity.Group;
import net.talvomex.rssp.entity.ImageManager;
import net.talvomex.rssp.entity.dash.User;
import net.talvomex.rssp.remote.interfaces.AclService;
import net.talvomex.rssp.remote.interfaces.GroupBroker;
import net.talvomex.rssp.remote.interfaces.ServiceException;
import net.talvomex.rssp.security.PermissionUtil;
import net.talvomex.rssp.security.acl.PermissionMapper;
import net.talvomex.rssp.security.acl.RemoteAclBroker;
import net.talvomex.rssp.security.principal.DbPrincipal;
import net.talvomex.rssp.security.principal.PrincipalUtil;

import org.apache.log4j.Logger;
import org.jdom.Element;

public class GroupPermissionsPropertySheetContentController 
    extends PropertySheetContentController {
        
    private GroupPrincipalsAndPermissionsPanel principlePermissionsPanel;
    /**
     * Maps each principal to "target^action" strings gathered from ancestor ACLs. It is null until
     * the first refresh, is replaced by a new map on every refresh, and stays empty when the group
     * does not inherit.
     */
    private HashMap<DbPrincipal, ArrayList<String>> inheritedPermissionData;
    
    // Replaced when a target missing from the permission table is created
    private PermissionMapper permissionsMapper = null; 
    private GroupPermissionsPropertyConfigObject configObject = null;    
    /**
     * Taken from the current site on each refresh, then loaded with the group's ACL in
     * checkPermission before it is passed to the panel.
     */
    private RemoteAclBroker aclBroker;    
    private Group group;
    /**
     * True only when the group has a parent and the group service reports that it inherits its
     * ACL.
     */
    private boolean groupInherited = false;
    private Logger logger = Logger.getLogger(
        GroupPermissionsPropertySheetContentController.class.getName());
    
    public GroupPermissionsPropertySheetContentController(String factoryName,
        TabContext tabContext, List focusedObjects, Element propertyTabDef) {
        
        super(factoryName, tabContext, focusedObjects, propertyTabDef);
        // buildUI reads the context, so it has to run after the superclass constructor has set it.
        buildUI();
    }
    
    protected void buildUI() {
        
        // Holds the site's permission mapper; resolvePermission replaces it when a target has to
        // be created.
        permissionsMapper = context.getAppBusinessModel().getSite(
                context.getCurrentSite()).getAllPermissions();
        
        configObject =  (GroupPermissionsPropertyConfigObject) context.getAppContext().
                loadInternalConfigElement(new GroupPermissionsPropertyConfigObject(context));        
        
        principlePermissionsPanel = new GroupPrincipalsAndPermissionsPanel(this);
        addHelpAction(principlePermissionsPanel, "group.permissions");
    }
    
    protected void initTitle() {
    
        super.initTitle();
        
        // Fall back to a default title if the parent class did not set one
        if (title == null) {
            title = I18n.getInstance().getI18n("GroupPermissionsPropertySheetContentController." +
                "mainTitle");
        }
    }
    /**
     * Set the icon
     */
    protected void initIcon() {
        
        icon = ImageManager.getInstance().getLargeIcon(ImageManager.ICON_USER);
    }    
    
    
    
    /**
     * Save the current view on screen to the navigation object
     *
     * @return NavigationObject    
     */
    public NavigationObject getCurrentViewOnScreen() {
    
        return new PermissionsPropertySheetNavObject(getFactoryName(),
            this.propertySheetDef, this.focusedObjects);
    }
    
    /**
     * Save data to the database
     *  
     * @throws SaveProhibitedException SaveProhibitedException
     */
    public void save() throws SaveProhibitedException {
        
        // When the user lacks permission, areChangesSaved reports true, so save does nothing in
        // that case.
        if (!areChangesSaved()) {
            
            principlePermissionsPanel.save();
        }
    }

    /**
     * Are changes saved
     * 
     * @return boolean
     */
    protected boolean areChangesSaved() {
    
        // Pending edits only count for users allowed to change the ACL; everyone else is treated
        // as having nothing to save.
        if (permissionAllow) {
            return principlePermissionsPanel.areChangesSaved();
        }
        else {
            return true;
        }
    }
    
    /**
     * Get the UI component for this control
     *
     * @return JComponent
     */
    public JComponent getView() {
    
        return principlePermissionsPanel;
    }
    
    /**
     * Asynchronous refresh of the screen
     * 
     */
    public void refresh() {
        // execute collects the data and returns the broker, and updateUI applies that result. A
        // null result leaves the panel's current contents untouched.
        context.executeAsynchronous(new AsynchronousCall() {

            public Object execute()
                throws Exception {

                // First get the base AclBroker from the site
                aclBroker = context.getAppBusinessModel().getSite(
                    context.getCurrentSite()).getAclBroker();
                
                GroupBroker groupService = (GroupBroker) context.getRemoteObject(
                    GroupBroker.class);

                // PreCondition: The focused object must be a group
                if (focusedObjects.size() != 1) {

                    // Any count other than one, including zero or a multi-selection, aborts the
                    // refresh with a null result, so the panel is not updated.
                    logger.warn("" +
                        "AclBrokerTask: Cannot retrieve - there are " +
                        focusedObjects.size() + " focused objects.");
                    return null;
                }

                Object focusedObject = focusedObjects.get(0);

                if (!(focusedObject instanceof Group)) {

                    logger.warn("" +
                        "AclBrokerTask: Cannot retrieve - focused object is not a group.");
                    return null;
                }

                group = (Group) focusedObject;
                // A fresh map keeps entries from a previously shown group out of the inherited
                // data.
                inheritedPermissionData = new HashMap<DbPrincipal, ArrayList<String>>();
                
                // Populate inherited permission table with values found through parent resolution
                if ((group.getParentId() != null) && groupService.isInheritedACL(group.getId())) {
                 
                    // The helper walks ancestors using the same two conditions, stopping at the
                    // first ancestor with no parent or no inheritance flag.
                    groupInherited = true;
                    GroupPermissionsHelper.populateInheritedPermissionData(context,
                        group, inheritedPermissionData, logger);
                }
                else {
                    groupInherited = false;
                }

                // Before displaying we need to check permissions
                checkPermission(context);

                // By this point checkPermission has loaded the group's ACL into this broker, which
                // is the object the panel displays.
                return aclBroker;
            }

            public void updateUI(Object result) {

                if (result != null) {
                    
                    // permissionAllow was set by checkPermission during execute, before this
                    // result arrived.
                    if (permissionAllow) {
                        principlePermissionsPanel.refresh((RemoteAclBroker) result);
                    }
                    else {
                        principlePermissionsPanel.showAccessDenied();
                    }
                }
            }

            public void onException(Throwable e) {

                context.showError(e);
            }
        });
    }  
    
    /**
     * Return the Permission that corresponds to the passed parameters
     *
     * @param target String
     * @param action String
     * @return Permission
     * @throws ServiceException ServiceException 
     * @throws RemoteException RemoteException     
     */
    public Permission resolvePermission(String target, String action)
        throws ServiceException, RemoteException {

        // A null result means the mapper has no entry for this target and action pair.
        Permission permission = permissionsMapper.toPermission(target, action);

        if (permission == null) {

            // log a warning
            logger.warn("Warning: Permission for target '" + target +
                "' action '" + action + "' cannot be resolved and will not be " +
                "associated with group " + group.getId() + " - it cannot be resolved " +
                "as it is not in the Permission table. Atempting to create this target");

            AclService aclService = (AclService) context.getRemoteObject(AclService.class);
            // The service returns a whole new mapper. It is stored on the site as well, so later
            // lookups there see the created target. The retry below can still return null if the
            // new mapper lacks the pair.
            permissionsMapper = aclService.createNewPermission(target);
            context.getAppBusinessModel().getSite(context.getCurrentSite()).
                setPermissionMapper(permissionsMapper);
            
            permission = permissionsMapper.toPermission(target, action);
        }

        return permission;
    }    
    
    /**
     * Returns the live map, so a caller that changes it changes the controller's state.
     */
    public HashMap<DbPrincipal, ArrayList<String>> getInheritedData() {
    
        return inheritedPermissionData;
    }    
    
    public Group getGroup() {
    
        return group;
    }
    
    public boolean isGroupInherited() {
    
        return groupInherited;
    }    
    
    public GroupPermissionsPropertyConfigObject getConfigObject() {
    
        return configObject;
    }    
    
    public TabContext getWindowContext() {
    
        return context;
    }    
    
    private void checkPermission(TabContext context) throws ServiceException {
        
        // Loading replaces whatever ACL the broker held before, so the owner read next belongs to
        // the focused group.
        aclBroker.load(group.getAclId());
        DbPrincipal owner = (DbPrincipal) aclBroker.getOwner();
        
        User user = context.getAppBusinessModel().getUser(
            context.getCurrentSite());
        
        // Access is granted when the current user matches the ACL owner under
        // PrincipalUtil.findIn, or when the user holds ALL_ACCESS. Every other user gets the
        // access-denied view.
        if (PrincipalUtil.findIn(user, owner) ||
            context.isPermissionGranted(PermissionUtil.ALL_ACCESS)) {
        
            permissionAllow = true;
        }
        else {
            permissionAllow = false;
        }
    }
}
