/*
 * Builds an in-memory tree of permission targets and their actions from a permissions XML element
 * for group permissions. load passes each top-level "target" element to loadTarget, which recurses
 * into nested targets. A target whose source is "loadRoles" is handled differently: it gets one
 * child per role of the context's current site, and each role's action elements are expanded
 * through setActionTargets and, for Policy targets, addPolicyTarget. While building, three lists
 * fill up: action display names (the columns), root targets, and permission keys of the form
 * targetDbName^actionDbName. A contains check before each add keeps every list free of duplicates.
 * Callers read the results through the getters after load, and store writes nothing back.
 */
package net.talvomex.rssp.console;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.StringTokenizer;

import javax.swing.ImageIcon;

import net.talvomex.rssp.console.config.ConfigElement;
import net.talvomex.rssp.constants.ComponentConstants;
import net.talvomex.rssp.entity.ImageManager;
import net.talvomex.rssp.entity.Sensor;
import net.talvomex.rssp.i18n.I18nCommon;
import net.talvomex.rssp.utils.StringUtil;

import org.apache.log4j.Logger;
import org.jdom.Element;



/**
 * Config property object for group permissions.
 */
public class GroupPermissionsPropertyConfigObject implements ConfigElement {

    /**
     * Target db names that form the left side of permission keys, such as the precomputed keys
     * below.
     */
    public static final String TARGET_NAME_GROUP = "Group";
    public static final String TARGET_NAME_ASSETS = "Assets";
    public static final String TARGET_NAME_AGENTS = "Agents";

    /**
     * "|" joins a role target's db name to a sub-target name, and "^" joins that to an action. For
     * example, role "RoleA", target "Policy" and action "Write" give "RoleA|Policy^Write".
     */
    public static final String TARGET_NAME_DELIMITER = "|";
    public static final String TARGET_ACTION_DELIMITER = "^";
    /**
     * The actions attribute is a comma-separated list whose entries are split on ":". Only the
     * second field is used, as the action db name.
     */
    public static final String TARGET_ACTION_LIST_DELIMITER = ",";	
    public static final String ACTION_PROPERTIES_DELIMITER = ":";
    public static final String ACTION_DB_NAME_READ = "Read";
    public static final String ACTION_DB_NAME_WRITE = "Write";
    public static final String ACTION_DB_NAME_EXECUTE = "Execute";
    /**
     * Display names are the I18n values for the db names, fetched once when the class is
     * initialized, so later I18n changes are not reflected here.
     */
    public static final String ACTION_NAME_VIEW = I18n.getInstance().getI18n(GroupPermissionsPropertyConfigObject.ACTION_DB_NAME_READ);
    public static final String ACTION_NAME_MODIFY = I18n.getInstance().getI18n(GroupPermissionsPropertyConfigObject.ACTION_DB_NAME_WRITE);
    public static final String ACTION_NAME_CONTROL = I18n.getInstance().getI18n(GroupPermissionsPropertyConfigObject.ACTION_DB_NAME_EXECUTE);

    /**
     * Precomputed keys such as "Group^Read", built the same way loadTarget builds keys for targets
     * with these db names.
     */
    public static final String PERMISSION_KEY_GROUP_READ = TARGET_NAME_GROUP + TARGET_ACTION_DELIMITER + ACTION_DB_NAME_READ;
    public static final String PERMISSION_KEY_AGENTS_WRITE = TARGET_NAME_AGENTS + TARGET_ACTION_DELIMITER + ACTION_DB_NAME_WRITE;
    public static final String PERMISSION_KEY_ASSETS_WRITE = TARGET_NAME_ASSETS + TARGET_ACTION_DELIMITER + ACTION_DB_NAME_WRITE;
    public static final String PERMISSION_KEY_GROUP_WRITE = TARGET_NAME_GROUP + TARGET_ACTION_DELIMITER + ACTION_DB_NAME_WRITE;

    /** Flat list of action display names */
    private ArrayList<String> actionNames = new ArrayList<String>();

    /** Root targets */
    private ArrayList<Target> rootTargets = new ArrayList<Target>();

    /**
     * Every permission key produced while loading, kept in first-seen order with no duplicates.
     * getValidPermissionKeys returns this same list.
     */
    private ArrayList<String> validTargetActions = new ArrayList<String>();


    /** Shared dialog data. */
    private TabContext context;

    private static final Logger logger = Logger.getLogger(PermissionsPropertyConfigObject.class);



    /**
     * Constructor.
     *
     * @param context The session tab context.
     */


    public GroupPermissionsPropertyConfigObject(TabContext context) {
        // Kept for loadTarget, which asks it for the roles of its current site.
        this.context = context;
    }


    /**
     * Load the element from the console's permissions config.
     *
     * @param element The element containing valid permissions list.
     * @return The loaded element (self).
     */


    public ConfigElement load(Element element) {
        // Only direct "target" children become roots, and deeper nesting is handled by
        // loadTarget's recursion. A second call to load appends to the existing lists instead of
        // replacing them.
        List<Element> targetElements = element.getChildren("target");
        for (Element targetElement : targetElements) {
            loadTarget(null, targetElement);
        }

        return this;
    }


    /**
     * Load targets from XML and put them into position in the tree.
     *
     * @param parent
     * @param element
     */


    private void loadTarget(Target parent, Element element)
    {
        // The name attribute is used as an I18n key for the display text. dbname becomes the key
        // prefix, and the icon name is resolved lazily by Target.
        String name = element.getAttributeValue("name");
        String nameI18n = I18n.getInstance().getI18n(name);
        Target target = new Target(nameI18n,
                element.getAttributeValue("dbname"),
                element.getAttributeValue("icon"));

        String actions = element.getAttributeValue("actions");
        if (actions != null)
        {
            // For example, actions="View:Read,Edit:Write" yields the tokens "View:Read" and
            // "Edit:Write". From each, "View" and "Edit" are skipped, and "Read" and "Write" are
            // trimmed and used as the action db names.
            StringTokenizer actionsStringTokenizer = new StringTokenizer(actions,
                    GroupPermissionsPropertyConfigObject.TARGET_ACTION_LIST_DELIMITER);
            while (actionsStringTokenizer.hasMoreTokens()) {
                String actionToken = actionsStringTokenizer.nextToken();
                StringTokenizer actionStringTokenizer = new StringTokenizer(actionToken,
                        GroupPermissionsPropertyConfigObject.ACTION_PROPERTIES_DELIMITER);

                // An entry with fewer than two ":"-separated fields makes nextToken throw. The
                // catch logs a warning and continues with the next entry, so one malformed entry
                // does not stop the others.
                try {
                    // The display name is skipped; it is resolved from the db name instead
                    actionStringTokenizer.nextToken();
                    String actionDbName = actionStringTokenizer.nextToken().trim();
                    
                    String actionNameI18n = resolveI18nActionName(actionDbName);
                    
                    // actionNames is shared across all targets, so it ends up as the union of
                    // action display names in first-seen order.
                    if (!actionNames.contains(actionNameI18n)) {
                        actionNames.add(actionNameI18n);
                    }

                    Action action = new Action(actionNameI18n, actionDbName);
                    target.addAction(action);

                    // For example, dbname "Group" with action "Read" gives the key "Group^Read".
                    String targetAction = new StringBuffer(target.getDbName())
                        .append(GroupPermissionsPropertyConfigObject.TARGET_ACTION_DELIMITER)
                        .append(actionDbName).toString();
                    
                    if (!validTargetActions.contains(targetAction)) {
                        validTargetActions.add(targetAction);
                    }
                }
                catch (Exception ex) {
                    logger.warn("Failed to tokenize action string: '" + actionToken + "'");
                }
            }
        }

        // Only the exact value "loadRoles" switches to role expansion. Any other value, or no
        // source attribute, falls through to normal handling with recursion.
        String source = element.getAttributeValue("source");
        if (source != null && source.equals("loadRoles")) {
            // Raw list. Each entry is cast to Sensor below, so an entry of any other type throws
            // ClassCastException and ends the load.
            List roles = context.getRoles(context.getCurrentSite());
           
            for (int i=0; i<roles.size(); i++) {
               
                Sensor sensor = (Sensor) roles.get(i);
               
                // The role's name serves as both display name and db name, so its keys look like
                // "RoleA^Write".
                Target sensorTarget = new Target(sensor.getName(), sensor.getName(), sensor.getIconName());
               
                // readAction is used only to build the Read key below. Here the role target itself
                // receives the Write and Execute actions.
                Action readAction = new Action(GroupPermissionsPropertyConfigObject.ACTION_NAME_VIEW,
                                               GroupPermissionsPropertyConfigObject.ACTION_DB_NAME_READ);
               
                Action writeAction = new Action(GroupPermissionsPropertyConfigObject.ACTION_NAME_MODIFY,
                                                GroupPermissionsPropertyConfigObject.ACTION_DB_NAME_WRITE);
               
                sensorTarget.addAction(writeAction);
               
                Action executeAction = new Action(GroupPermissionsPropertyConfigObject.ACTION_NAME_CONTROL,
                                                  GroupPermissionsPropertyConfigObject.ACTION_DB_NAME_EXECUTE);

                sensorTarget.addAction(executeAction);
               
                // Action elements are read for five category and kind pairs in turn. Each pass
                // adds child targets to the same sensorTarget, and a child whose db name is
                // already present is not added again.
                List actionsListSubject = sensor.getActionElements("Sensor", "Subject");
               
                sensorTarget = setActionTargets(sensorTarget, actionsListSubject, sensor);
               
                List actionsListObject = sensor.getActionElements("Sensor", "Object");
               
                sensorTarget = setActionTargets(sensorTarget, actionsListObject, sensor);
               
                List actionsListObjectGroup = sensor.getActionElements("Group", "Object");
               
                sensorTarget = setActionTargets(sensorTarget, actionsListObjectGroup, sensor);
               
                List actionsListGroup = sensor.getActionElements("Group", "Subject");
               
                sensorTarget = setActionTargets(sensorTarget, actionsListGroup, sensor);

                List actionsListEvent = sensor.getActionElements("Event", "Subject");
               
                sensorTarget = setActionTargets(sensorTarget, actionsListEvent, sensor);
               
                // Write and Execute display names join the shared column list even when no XML
                // entry declared them.
                if (!actionNames.contains(writeAction.getName())) {
                    actionNames.add(writeAction.getName());
                }
               
                if (!actionNames.contains(executeAction.getName())) {
                    actionNames.add(executeAction.getName());
                }
                // Three keys are recorded per role: "RoleA^Write", "RoleA^Execute" and
                // "RoleA^Read".
                String validTargetActionString = new StringBuffer(sensorTarget.getDbName())
                    .append(GroupPermissionsPropertyConfigObject.TARGET_ACTION_DELIMITER)
                    .append(writeAction.getDbName()).toString();
                
                if (!validTargetActions.contains(validTargetActionString)) {
                    validTargetActions.add(validTargetActionString);
                }
               
                validTargetActionString = new StringBuffer(sensorTarget.getDbName())
                    .append(GroupPermissionsPropertyConfigObject.TARGET_ACTION_DELIMITER)
                    .append(executeAction.getDbName()).toString();
                
                if (!validTargetActions.contains(validTargetActionString)) {
                    validTargetActions.add(validTargetActionString);
                }
                validTargetActionString = new StringBuffer(sensorTarget.getDbName())
                    .append(GroupPermissionsPropertyConfigObject.TARGET_ACTION_DELIMITER)
                    .append(readAction.getDbName()).toString();
                
                if (!validTargetActions.contains(validTargetActionString)) {
                    validTargetActions.add(validTargetActionString);
                }

                // Only add targets that weren't filtered out
                if (sensorTarget.getChildTargets().size() > 0 ) {
                    // A role that gained no child targets from its action elements is left out of
                    // the tree. Its three keys above remain in validTargetActions.
                    target.addChildTarget(sensorTarget);
                }
            }

            // Attach tree so far to root, but don't recurse for children.
            if (parent == null) {
                // A role-expanding target is attached here and the method returns, so any "target"
                // elements nested under it in the XML are never read.
                rootTargets.add(target);
            }
            else {
                parent.addChildTarget(target);
            }

            return;
        }
     
        // Attach current target to tree
        if (parent == null) {
            // The target is attached before recursion so its children have a parent to join.
            // addChildTarget places each target in name order among its siblings.
            rootTargets.add(target);
        }
        else {
            parent.addChildTarget(target);
        }

        // Recurse for children
        List<Element> targetElements = element.getChildren("target");
        // Recursion depth follows the XML nesting of "target" elements.
        for (Element targetElement : targetElements) {
            loadTarget(target, targetElement);
        }
    }


    /**
     * Export self to new root element (always null).
     *
     * @return The element.
     */


    public Element store() {
        // Returns null, so nothing is exported for this key.
        return null;
    }
   
   
    /**
     * Returns the key used in the config file to identify this configuration sub-object.
     *
     * @return The key.
     */


    public String getKey() {
        // Config path under which this object's element is found.
        return "/iss/console/permissions/group";
    }


    /**
     * Returns the display names for the columns (actions).
     *
     * @return The action names.
     */
   
    public ArrayList<String> getActionNames() {
        // The live list is returned, so changes made by a caller are seen here too.
        return actionNames;
    }


    /**
     * Returns the hierarchical targets as Target objects.
     *
     * @return The targets.
     */
   
    public ArrayList<Target> getRootTargets() {
        return rootTargets;
    }


    /**
     * Keys such as "Group^Read" or "RoleA|Policy^Write", each built with the "^" delimiter.
     */
    public ArrayList<String> getValidPermissionKeys() {
        return validTargetActions;
    }
   
   
    /**
     * Adds the action targets to each sensor target for XML
     * 
     * @param sensorTarget
     * @param actions
     * @param sensor
     */

   
    public Target setActionTargets(Target sensorTarget, List actions, Sensor sensor) {
        //Add target actions to sensor
        for (int j=0; j<actions.size(); j++) {
       
            // Each entry is cast to a JDOM Element. Its PermissionTarget and PermissionAction
            // attributes name the sub-target and the one action declared for it.
            Element actionElement = (Element) actions.get(j);
            String targetName = actionElement.getAttributeValue("PermissionTarget");
           
            // Elements whose PermissionTarget is "Global" are skipped. A missing attribute passes
            // this check but is stopped by the empty check below.
            if (targetName == null || !targetName.equals("Global")) {
                // For example, role db name "RoleA" and target "Policy" give "RoleA|Policy". The
                // string is built before the empty check, so a null name gives "RoleA|null", which
                // is then not used.
                String targetDbName = new StringBuffer(sensorTarget.getDbName())
                    .append(GroupPermissionsPropertyConfigObject.TARGET_NAME_DELIMITER)
                    .append(targetName).toString();
                String actionDbName = actionElement.getAttributeValue("PermissionAction");
               
                if (!StringUtil.isNullOrEmpty(targetName)) {
                    // The raw target name is the display text, with no I18n lookup and an empty
                    // icon name.
                    Target newActionTarget = new Target(targetName, targetDbName, "");
                    String actionName = resolveI18nActionName(actionDbName);
                    Action permissionAction = new Action(actionName, actionDbName);                   
                    newActionTarget.addAction(permissionAction);
                   
                    // A Policy target gets an extra Write action and triggers the namespace
                    // sub-targets in two cases: the sensor lacks legacy policy support, or it has
                    // it and its role is desktop or server protection. In every other case only
                    // the declared action is kept.
                    if (targetName.equals("Policy")) { 
                       
                        if (!sensor.supportsLegacyPolicy()) {
                            Action permissionActionWrite = new Action(GroupPermissionsPropertyConfigObject.ACTION_NAME_MODIFY, GroupPermissionsPropertyConfigObject.ACTION_DB_NAME_WRITE);
                            String validTargetActionString = new StringBuffer(targetDbName)
                                .append(GroupPermissionsPropertyConfigObject.TARGET_ACTION_DELIMITER)
                                .append(GroupPermissionsPropertyConfigObject.ACTION_DB_NAME_WRITE).toString();
                            
                            if (!validTargetActions.contains(validTargetActionString)) {
                                validTargetActions.add(validTargetActionString);
                            }
                            
                            newActionTarget.addAction(permissionActionWrite);
                            // Namespace sub-targets are added to the role target, not to this
                            // Policy target, and the role may also receive a Read action.
                            addPolicyTarget(sensorTarget, sensor);
                        }
                        else if (sensor.getRoleId() == ComponentConstants.Roles.ROLE_DESKTOP_PROTECTION ||
                                 sensor.getRoleId() == ComponentConstants.Roles.ROLE_SERVER_PROTECTION) {
                            Action permissionActionWrite = new Action(GroupPermissionsPropertyConfigObject.ACTION_NAME_MODIFY, GroupPermissionsPropertyConfigObject.ACTION_DB_NAME_WRITE);
                            String validTargetActionString = new StringBuffer(targetDbName)
                                .append(GroupPermissionsPropertyConfigObject.TARGET_ACTION_DELIMITER)
                                .append(GroupPermissionsPropertyConfigObject.ACTION_DB_NAME_WRITE).toString();
                            
                            if (!validTargetActions.contains(validTargetActionString)) {
                                validTargetActions.add(validTargetActionString);
                            }
                            newActionTarget.addAction(permissionActionWrite);
                            addPolicyTarget(sensorTarget, sensor);
                        }
                    }
                    
                    // Key for the element's own action. With action "Read" this gives
                    // "RoleA|Policy^Read".
                    String validTargetActionString = new StringBuffer(targetDbName)
                    .append(GroupPermissionsPropertyConfigObject.TARGET_ACTION_DELIMITER)
                    .append(actionDbName).toString();
                    
                    if (!validTargetActions.contains(validTargetActionString)) {
                        validTargetActions.add(validTargetActionString);
                    }
                    
                    // contains uses Target.equals, which compares db names. A sub-target met again
                    // in a later category pass is not added twice, and the action it carried on
                    // that pass is not merged into the existing one.
                    if (!sensorTarget.getChildTargets().contains(newActionTarget)) {
                        sensorTarget.addChildTarget(newActionTarget);
                    }
                }
            }            
        }
       
        // Returns the same object it was given, so the caller's reassignment keeps the same
        // reference.
        return sensorTarget;
    }

    private String resolveI18nActionName(String actionDbName) {
        
        // Action display names are the I18n values keyed by the action db name.
        String actionName = I18n.getInstance().getI18n(actionDbName);
        return actionName;
        
    }
   
    
    /**
     * Adds the policy targets to sensor objects for XML
     * 
     * @param sensorTarget
     * @param sensor
     */
   
   
    private void addPolicyTarget(Target sensorTarget, Sensor sensor) {
       
        // Finds the sensor's settings documents whose PermissionTarget attribute equals the given
        // name, here "Policy".
        List nodes = getPermissionNameSpaces("Policy", sensor);
       
        // Adds a Read action to the role target when at least one document was found. This happens
        // on each call that finds documents.
        if (nodes.size() > 0) {
            Action permissionActionRead = new Action(resolveI18nActionName(GroupPermissionsPropertyConfigObject.ACTION_DB_NAME_READ), GroupPermissionsPropertyConfigObject.ACTION_DB_NAME_READ);         
            sensorTarget.addAction(permissionActionRead);
        }
       
        for (int i=0; i<nodes.size(); i++) {
           
            Element namespaceElement = (Element) nodes.get(i);
           
            if (namespaceElement != null) {                          
                // Each document supplies a namespace (the sub-target name), a schema version (used
                // for its label lookup) and a comma-separated PermissionAction list.
                String target = namespaceElement.getAttributeValue("namespace");
                String version = namespaceElement.getAttributeValue("schemaVersion");
                String action = namespaceElement.getAttributeValue("PermissionAction");
                // For example, "Read,Write" for namespace "ns" on role "RoleA" adds two actions
                // and the keys "RoleA|ns^Read" and "RoleA|ns^Write".
                StringTokenizer tokenizer = new StringTokenizer(action, ",");
                // The display text is the sensor's I18n property named namespace.version.LABEL,
                // followed by a space and the common Policy label.
                String extTargetName = sensor.getI18nProperty(target + "." + version + "." + "LABEL") + " " + I18nCommon.POLICY.getString();
                String targetDbName = new StringBuffer(sensorTarget.getDbName())
                    .append(GroupPermissionsPropertyConfigObject.TARGET_NAME_DELIMITER)
                    .append(target).toString();
                Target newActionTarget = new Target(extTargetName, targetDbName, "");
               
                while (tokenizer.hasMoreTokens()) {
                                                          
                    String actionStr = tokenizer.nextToken();
                    String actionName = resolveI18nActionName(actionStr);
                   
                    Action actionNew = new Action(actionName, actionStr);
                    newActionTarget.addAction(actionNew);
                    String validTargetActionStringRead = new StringBuffer(targetDbName)
                        .append(GroupPermissionsPropertyConfigObject.TARGET_ACTION_DELIMITER)
                        .append(actionStr).toString();
                    
                    if (!validTargetActions.contains(validTargetActionStringRead)) {
                        validTargetActions.add(validTargetActionStringRead);
                    }                   
                }
               
                // Db-name equality keeps one sub-target per namespace under a role, even across
                // repeated calls.
                if (!sensorTarget.getChildTargets().contains(newActionTarget)) {
                    sensorTarget.addChildTarget(newActionTarget);
                }
            }
        }
    }
   
    
    /**
     * Debug statement
     * 
     * @param startingNumber
     */
   
    public void debugPermissionTargets(int startingNumber) {
       
        // Prints each distinct target of the sorted keys, numbered from startingNumber and wrapped
        // in "~!" and "~eor". For example, the keys "A^Read", "A^Write" and "B^Read" with a start
        // of 10 print "10~!A~eor" and "11~!B~eor".
        System.out.println("");
        System.out.println("");
        System.out.println("");
        System.out.println("Permission targets: ");
       
        String lastTarget = "";
        // Sorting puts equal targets next to each other, which the lastTarget comparison needs. It
        // sorts the shared list in place, so getValidPermissionKeys afterwards returns the keys
        // sorted instead of in load order.
        Collections.sort(validTargetActions);
       
        for (String validTargetAction : validTargetActions) {                                   
                StringTokenizer tokenizer = new StringTokenizer(validTargetAction,
                        GroupPermissionsPropertyConfigObject.TARGET_ACTION_DELIMITER);
                String target = tokenizer.nextToken();
                // The action part is discarded because only the target part is compared and
                // printed.
                tokenizer.nextToken();               
                if (!target.equals(lastTarget)) {
                    System.out.println(startingNumber + "~!" + target + "~eor");
                    startingNumber++;
                }
                lastTarget = target;
        }
       
        System.out.println("");
        System.out.println("");
        System.out.println("");
    }
   
    
    /**
     * Debug statement
     */

    private void debugValidPermissions() {
       
        // Prints every key in the list's current order, which is load order unless
        // debugPermissionTargets has already sorted it.
        System.out.println("");
        System.out.println("");
        System.out.println("");
        System.out.println("Valid target actions: ");
       
        for (String validTargetAction : validTargetActions) {
            System.out.println(validTargetAction);
        }
       
        System.out.println("");
        System.out.println("");
        System.out.println("");
    }

    
    private List getPermissionNameSpaces(String permissionTarget, Sensor sensor) {
       
        // The path selects Document nodes whose PermissionTarget matches the {0} slot, with the
        // target name passed as the one argument.
        Object[] args = { permissionTarget };

        return sensor.selectNodes("/st:SensorType/st:BinaryData/st:SettingsDocuments/st:Device/st:Document[@PermissionTarget=''{0}'']", args);
    }


    /**
     * Represents a permissions target.
     */


    public class Target {

        /**
         * name is the display text, returned by toString and used as the sort key. dbName is the
         * key prefix and the identity compared by equals.
         */
        private String name;
        private String dbName;
        private String iconName;
        /**
         * Filled on the first getImageIcon call.
         */
        private ImageIcon icon;
        private ArrayList<Action> actions;
        private ArrayList<Target> childTargets;

        /**
         * Maps each action display name to its db name so a column label can be turned back into a
         * db action name. When a display name repeats, the last db name wins.
         */
        private HashMap<String, String> dbNamesByName;


        /**
         * Constructor for use by load method.
         *
         * @param name Display name.
         * @param dbName Internal database name.
         * @param iconName File name of icon.
         */


        public Target(String name, String dbName, String iconName) {
            // The action and child lists start empty and are filled through addAction and
            // addChildTarget.
            this.name = name;
            this.dbName = dbName;
            this.iconName = iconName;
            this.actions = new ArrayList<Action>();
            this.childTargets = new ArrayList<Target>();

            this.dbNamesByName = new HashMap<String, String>();
        }


        /**
         * Accessor for display name of this permission.
         *
         * @return The display name.
         */


        public String getName() {
            return name;
        }


        /**
         * Accessor for the internal database name.
         *
         * @return The name.
         */


        public String getDbName() {
            return dbName;
        }


        /**
         * Accessor for the icon image that displays on the permissions tab page
         * for this permission.
         *
         * @return The icon image.
         */
       
       
        public ImageIcon getImageIcon() {
            // Lazy icon load.
            if (iconName != null && icon == null) {
                // If loading throws, iconName is cleared so later calls return null without trying
                // again.
                try {
                    icon = ImageManager.getInstance().getImage(iconName);
                }
                catch (Exception exception) {
                    iconName = null;
                }
            }

            return icon;
        }


        /**
         * Accessor for list of actions for this permission target.
         *
         * @return The actions.
         */


        public ArrayList<Action> getActions() {
            // The live list is returned, so callers see and share later additions.
            return actions;
        }


        /**
         * Accessor for child targets of this permission
         * (typically application-specific permissions underneath 'global').
         *
         * @return The child targets.
         */


        public ArrayList<Target> getChildTargets() {
            return childTargets;
        }


        /**
         * Add an action (permission/column) that should exist for this target.
         * (Typically these include 'read', 'write', etc.)
         *
         * @param action The action.
         */


        public void addAction(Action action) {
            // Actions are not deduplicated, so adding the same action twice lists it twice.
            actions.add(action);
            dbNamesByName.put(action.getName(), action.getDbName());
        }


        /**
         * Add an Target. Children are sorted.
         *
         * @param target The new target.
         */


        public void addChildTarget(Target target) {
            // Children are ordered by display name, ignoring case, compared through toString.
            final Comparator comparator = new Comparator () {
                /** Sort by name */

                public int compare(Object o1, Object o2) {
                    String str1 = o1.toString();
                    String str2 = o2.toString();
                    return str1.compareToIgnoreCase(str2);
                }

                public boolean equals(Object obj) {
                    return false;
                }

            };

            // Binary search relies on childTargets staying sorted, which holds while children are
            // added only through this method. A negative result encodes the insertion point as
            // -(point)-1; for example, -3 means insert at index 2.
            int location = Arrays.binarySearch(childTargets.toArray(), target, comparator);
            // A non-negative result means a child with the same name (ignoring case) already
            // exists, and the new target is not added.
            if (location < 0) {
                location = -location - 1;
                childTargets.add(location, target);
            }
        }


        /**
         * Accessor for internal database name of an action.
         *
         * @param name The display name of the action (column label).
         * @return The db name.
         */


        public String getDbName(String name) {
            // Returns null when no action with that display name was added.
            return dbNamesByName.get(name);
        }


        /**
         * Method for making tree node print a friendly name.
         *
         * @return The name.
         */


        public String toString() {
            // The display name is also the value the child comparator sorts on.
            return getName();
        }


        public boolean equals(Object other) {
            // Targets are equal when their db names match. The contains checks in setActionTargets
            // and addPolicyTarget depend on this.
            if (((Target) other).getDbName().equals(getDbName())) {
                return true;
            } else {
                return false;
            }
        }

    }

    /**
     * Represents a permissions action.
     * (Correlates to columns in scrolling table.)
     */


    public class Action {

        /**
         * name is the column label, and dbName is the right-hand part of permission keys.
         */
        private String name;
        private String dbName;


        /**
         * Constructor.
         *
         * @param name The display name for the action (e.g. 'View').
         * @param dbName The internal database name for the action.
         */


        public Action(String name, String dbName) {
            this.name = name;
            this.dbName = dbName;
        }


        /**
         * Accessor for the display name for the action (e.g. 'View').
         *
         * @return The name.
         */


        public String getName() {
            return name;
        }


        /**
         * Accessor for the internal database name for the action.
         * (Correlates to database permissions action names.)
         *
         * @return The db name.
         */


        public String getDbName() {
            return dbName;
        }

    }

}
