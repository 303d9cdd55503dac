/*
 * Builds the property sheet for global permissions. The constructor runs buildUI, which takes one
 * of two paths. If the MANAGE_GLOBAL_PERMISSION right is granted, it loads the global permission
 * config, binds each entry to a Permission of the current site and passes the list to a
 * ManageSitePermissionsPanel. Otherwise it clears permissionAllow and builds the access-denied
 * view. The view, focus, saved-state and menu methods branch on that flag, while save and refresh
 * check the right again each time they are called.
 */
package net.talvomex.rssp.console.properties;

import java.util.Iterator;
import java.util.List;

import javax.swing.JComponent;
import javax.swing.JMenu;

import net.talvomex.rssp.console.I18n;
import net.talvomex.rssp.console.PermissionsPropertyConfigObject;
import net.talvomex.rssp.console.TabContext;
import net.talvomex.rssp.console.config.PermissionObjectConfig;
import net.talvomex.rssp.console.grouping.SiteMemento;
import net.talvomex.rssp.console.history.NavigationObject;
import net.talvomex.rssp.entity.ImageManager;
import net.talvomex.rssp.security.PermissionUtil;
import net.talvomex.rssp.security.acl.PermissionMapper;
import net.talvomex.rssp.security.acl.RemoteAclBroker;

import org.jdom.Element;

/**

 class PermissionsGlobalPropertySheetContentController extends PropertySheetContentController
 This class handles the Property sheets related UI for setting Permissions Page
 */

public class PermissionsGlobalPropertySheetContentController
        extends PropertySheetContentController {

    /**
     * Set only in buildUI when the right is granted; it stays null on the denied path, which is
     * why refresh tests it.
     */
    ManageSitePermissionsPanel panel;

    public PermissionsGlobalPropertySheetContentController(String factoryName,
                                                          TabContext context, List focusedObjects, Element wrappedApiPropertyTabDefinition) {
        super(factoryName, context, focusedObjects, wrappedApiPropertyTabDefinition);

        buildUI();
    }

    protected void initTitle() {
        super.initTitle();

        // The localized default is used only when the superclass left title null.
        if (title == null)
            title = I18n.getInstance().getI18n("PermissionsGlobalPropertySheetContentController.mainTitle");
    }

    protected void initIcon() {
        this.icon = ImageManager.getInstance().getLargeIcon(ImageManager.ICON_USER);
    }

    protected void buildUI() {

        //Checks if the permission is granted to edit the global permisssions
        if (context.isPermissionGranted(PermissionUtil.MANAGE_GLOBAL_PERMISSION)) {

            PermissionsPropertyConfigObject configObject = new PermissionsPropertyConfigObject();
            // The returned object replaces the empty one passed in, so the collection read next
            // comes from the loaded config.
            configObject = (PermissionsPropertyConfigObject) context.getAppContext().loadInternalConfigElement(configObject);
            List<PermissionObjectConfig> permissions = resolvePermissions(configObject.getGlobalPermissionCollection());

            panel = new ManageSitePermissionsPanel(context, permissions);
              panel.setFocusable(false); 
            addHelpAction(panel, "site.permissions");
        } else {
            // With the flag cleared, getView and getFocusableComponent return accessDeniedView,
            // areChangesSaved reports true and populateActionMenu adds nothing.
            permissionAllow = false;
            buildAccessDeniedUI(PermissionUtil.MANAGE_GLOBAL_PERMISSION);
        }

    }

    public NavigationObject getCurrentViewOnScreen() {

        return new PermissionsPropertySheetNavObject(getFactoryName(),
                propertySheetDef, focusedObjects);
    }

    public void save() throws SaveProhibitedException {

        // When nothing has changed, nothing happens. Because the right is checked again here, a
        // right revoked since buildUI shows the access-denied message instead of saving.
        if (!areChangesSaved()) {
            if (context.isPermissionGranted(PermissionUtil.MANAGE_GLOBAL_PERMISSION)) {
                panel.saveActionPerformed();
            } else {
                context.showAccessDenied(PermissionUtil.MANAGE_GLOBAL_PERMISSION);
            }
        }
    }


    protected boolean areChangesSaved() {
        // On the denied path there is no panel to ask, so the changes count as saved.
        if (permissionAllow)
            return (!panel.isDataChanged()) ? true : false;
        else
            return true;


    }

    public JComponent getView() {
        if (permissionAllow) {
            return (JComponent) panel;
        } else {
            return accessDeniedView;
        }
    }

    public JComponent getFocusableComponent() {
        if (permissionAllow) {
            return panel.getFocusableComponent();
        } else {
            return accessDeniedView;
        }
    }

    public void refresh() {
        // A broker exists only for exactly one focused SiteMemento while the right is held;
        // otherwise an existing panel is cleared and shows the denied pane.
        RemoteAclBroker broker = getRemoteAclBroker();
        if (broker != null && panel != null) {
            // The right may have been granted after buildUI, so panel is checked as well as the
            // broker.
            panel.refresh(broker);
        } else if (panel != null) {
            panel.removeAll();
            panel.reset();
            //the right panel for permission denied
            panel.add(getAccessDeniedPane(PermissionUtil.MANAGE_GLOBAL_PERMISSION));
            context.getMainWindow().repaint();
        }
    }

    private RemoteAclBroker getRemoteAclBroker() {
        if (!context.isPermissionGranted(PermissionUtil.MANAGE_GLOBAL_PERMISSION) || focusedObjects.size() != 1)
            return null;
        Object focusedObject = focusedObjects.get(0);
        if (focusedObject instanceof SiteMemento) {
            return this.context.getAppBusinessModel().getSite((SiteMemento) focusedObject).getAclBroker();
        }

        return null;
    }

    public void onException(Exception e) {
        context.showError(e);
    }

    public boolean populateActionMenu(JMenu actionMenu) {
        if (permissionAllow) {
            actionMenu.add(panel.getActionMap().get("iss.properties.globalpermissions.edit"));
            return true;
        }
        return false;
    }

    
   
    public List<PermissionObjectConfig> resolvePermissions(List<PermissionObjectConfig> collection) {
        // Resolution uses the current site, not the focused objects; each entry's target and
        // action are turned into a Permission set on that entry, and the same list comes back.
        PermissionMapper allPermissions = context.getAppBusinessModel().getSite(context.getCurrentSite()).getAllPermissions();
        Iterator iter = collection.iterator();
        while (iter.hasNext()) {
            PermissionObjectConfig configObject = (PermissionObjectConfig) iter.next();
                configObject.setPermission(allPermissions.toPermission(configObject.getTarget(), configObject.getAction()));
        }
        return collection;

    }
    
    
}
