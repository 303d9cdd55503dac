/*
 * Loads the report applet's permission entries from the configuration element under getKey. Each
 * permissiontype child is expanded by load into one PermissionObjectConfig per comma-separated
 * action, and the results are appended to reportPermissionCollection, which
 * getReportPermissionCollection hands out. store produces no element and returns null.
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
 * This is the configuration object to be used by the config api to load the permissions data for the report
 * applet.  Upon loading, a permission object is created for each name, target and action defined.
 * 
 *
 */
public class PermissionsReportPropertyConfigObject implements ConfigElement {
    
    private static final Logger log = Logger.getLogger(PermissionsReportPropertyConfigObject.class);
    /**
     * Filled only by load, which appends and never clears, so a second load adds its entries after
     * those of the first.
     */
    List<PermissionObjectConfig> reportPermissionCollection = new ArrayList<PermissionObjectConfig>();

    
    /* (non-Javadoc)
     * @see net.talvomex.rssp.console.config.ConfigElement#getKey()
     */
    public String getKey() {
        return "/iss/console/permissions/report";
    }

    /* (non-Javadoc)
     * @see net.talvomex.rssp.console.config.ConfigElement#load(org.jdom.Element)
     */
    public ConfigElement load(Element element) {
        load(element, reportPermissionCollection);
        return this;
    }
    
    private void load(Element element, List permissionCollection) {
        // Only direct children named permissiontype take part; any other child element is not
        // read.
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
                // For example, action="view,print" produces two configs that differ only in their
                // action value.
                List<String> actionList = StringUtil.split(action, ",");
                for (int j=0; j<actionList.size(); j++) {
                    PermissionObjectConfig perm = PermissionsReportPropertyConfigObject.createPermission(name, target, actionList.get(j), enableAction, disableAction);
                    if (perm != null) {
                        permissionCollection.add(perm);
                    }
                }
            } catch (Exception e) {
                // A failure in one entry is logged at fatal level and the loop moves on; configs
                // created for that entry before the failure remain in the list.
                log.fatal(e.getMessage(), e);
            }
        }
    }
    
    public static PermissionObjectConfig createPermission(String name, String target, String action, String enableAction, String disableAction) {
        // The final constructor argument is passed as null in every case.
        return new PermissionObjectConfig(name, target, action, enableAction, disableAction, null);
    }
    
    /* (non-Javadoc)
     * @see net.talvomex.rssp.console.config.ConfigElement#store()
     */
    public Element store() {
        return null;
    }

    /**
     * @return Returns the reportPermissionCollection.
     */
    public List<PermissionObjectConfig> getReportPermissionCollection() {
        // Hands out the list field itself rather than a copy, so later loads are visible to
        // callers.
        return reportPermissionCollection;
    }
}
