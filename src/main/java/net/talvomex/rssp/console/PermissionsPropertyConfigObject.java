package net.talvomex.rssp.console;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import net.talvomex.rssp.console.config.ConfigElement;
import net.talvomex.rssp.console.config.PermissionObjectConfig;
import net.talvomex.util.StringUtil;

import org.apache.log4j.Logger;
import org.jdom.Element;

/**
 * This is the configuration object to be used by the config api to load the permissions data for the global
 * applet.  Upon loading, a permission object is created for each name, target and action defined.
 * 
 *
 */
public class PermissionsPropertyConfigObject implements ConfigElement {
    
    private static final Logger log = Logger.getLogger(PermissionsPropertyConfigObject.class);
    List<PermissionObjectConfig> globalPermissionCollection = new ArrayList<PermissionObjectConfig>();

    
    /* (non-Javadoc)
     * @see net.talvomex.rssp.console.config.ConfigElement#getKey()
     */
    public String getKey() {
        return "/iss/console/permissions/global";
    }

    /* (non-Javadoc)
     * @see net.talvomex.rssp.console.config.ConfigElement#load(org.jdom.Element)
     */
    public ConfigElement load(Element element) {
        // The list is never cleared, so loading twice appends duplicate permissions.
        load(element, globalPermissionCollection);
        return this;
    }
    
    /**
     * Each comma-separated action gets its own permission object; "view,edit" gives two with the
     * same name, target and enable/disable names.
     */
    private void load(Element element, List permissionCollection) {
        List permissions = element.getChildren("permissiontype");
        Iterator i = permissions.iterator();
        while (i.hasNext()) {
            Element current = (Element) i.next();
            // One malformed permissiontype, such as a missing action attribute, is logged and
            // skipped without stopping the rest.
            try {
                String name = current.getAttributeValue("name");
                String target = current.getAttributeValue("target");
                String action = current.getAttributeValue("action");
                String enableAction = current.getAttributeValue("enableAction");
                String disableAction = current.getAttributeValue("disableAction");
                List<String> actionList = StringUtil.split(action, ",");
                for (int j=0; j<actionList.size(); j++) {
                    PermissionObjectConfig perm = PermissionsPropertyConfigObject.createPermission(name, target, actionList.get(j), enableAction, disableAction);
                    if (perm != null) {
                        permissionCollection.add(perm);
                    }
                }
            } catch (Exception e) {
                log.fatal(e.getMessage(), e);
            }
        }
    }
    
    /**
     * Create a permission object containing the name, target, and action.
     * @param name Is the permission class name. 
     * @param target Is the target name
     * @param action Is the single action value for this permission.
     * @param enableAction Is the name of a JComponent or an Action Command that will be enabled if the permission is granted.
     * @param disableAction Is the name of a JComponent or an Action Command that will be disabled if the permission is NOT granted.
     * @return the new permission object
     */
    public static PermissionObjectConfig createPermission(String name, String target, String action, String enableAction, String disableAction) {
        return new PermissionObjectConfig(name, target, action, enableAction, disableAction, null);
    }
    
    /* (non-Javadoc)
     * @see net.talvomex.rssp.console.config.ConfigElement#store()
     */
    public Element store() {
        // Read-only element: nothing is written back.
        return null;
    }

    /**
     * @return Returns the globalPermissionCollection.
     */
    public List<PermissionObjectConfig> getGlobalPermissionCollection() {
        return globalPermissionCollection;
    }
}
