/*
 * Reads the policy applet's permission entries from the configuration element under getKey. load
 * turns each permissiontype child into one PermissionObjectConfig per comma-separated action and
 * appends them to policyPermissionCollection, which getPolicyPermissionCollection returns. store
 * writes nothing back and returns null.
 */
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
 * This is the configuration object to be used by the config api to load the permissions data for the policy
 * applet.  Upon loading, a permission object is created for each name, target and action defined.
 * 
 *
 */
public class PermissionsPolicyPropertyConfigObject implements ConfigElement {
    
    private static final Logger log = Logger.getLogger(PermissionsPolicyPropertyConfigObject.class);
    /**
     * Grows with each load call and is never cleared, so loading twice keeps the entries from both
     * calls.
     */
    List<PermissionObjectConfig> policyPermissionCollection = new ArrayList<PermissionObjectConfig>();

    
    /* (non-Javadoc)
     * @see net.talvomex.rssp.console.config.ConfigElement#getKey()
     */
    public String getKey() {
        return "/iss/console/permissions/policy";
    }

    /* (non-Javadoc)
     * @see net.talvomex.rssp.console.config.ConfigElement#load(org.jdom.Element)
     */
    public ConfigElement load(Element element) {
        load(element, policyPermissionCollection);
        return this;
    }
    
    private void load(Element element, List permissionCollection) {
        // Only direct children named permissiontype are read; any other children are ignored.
        List permissions = element.getChildren("permissiontype");
        Iterator i = permissions.iterator();
        while (i.hasNext()) {
            Element current = (Element) i.next();
            try {
                String name = current.getAttributeValue("name");
                String target = current.getAttributeValue("target");
                String action = current.getAttributeValue("action");
                String enableAction = current.getAttributeValue("enableAction");
                String disableAction = current.getAttributeValue("disableAction");
                // An action of "read,write" gives two configs that share the same name, target,
                // enableAction and disableAction.
                List<String> actionList = StringUtil.split(action, ",");
                for (int j=0; j<actionList.size(); j++) {
                    PermissionObjectConfig perm = PermissionsPolicyPropertyConfigObject.createPermission(name, target, actionList.get(j), enableAction, disableAction);
                    if (perm != null) {
                        permissionCollection.add(perm);
                    }
                }
            } catch (Exception e) {
                // An exception while handling one entry is logged, and the loop goes on with the
                // remaining entries; configs already added for that entry stay in the list.
                log.fatal(e.getMessage(), e);
            }
        }
    }
    
    public static PermissionObjectConfig createPermission(String name, String target, String action, String enableAction, String disableAction) {
        // The last constructor argument is always null here.
        return new PermissionObjectConfig(name, target, action, enableAction, disableAction, null);
    }
    
    /* (non-Javadoc)
     * @see net.talvomex.rssp.console.config.ConfigElement#store()
     */
    public Element store() {
        return null;
    }

    /**
     * @return Returns the policyPermissionCollection.
     */
    public List<PermissionObjectConfig> getPolicyPermissionCollection() {
        // Returns the list itself, not a copy, so entries from later loads show up in it.
        return policyPermissionCollection;
    }
}
