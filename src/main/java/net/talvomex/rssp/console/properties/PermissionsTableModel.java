package net.talvomex.rssp.console.properties;

import net.talvomex.rssp.security.acl.api.Acl;
import net.talvomex.rssp.security.acl.api.AclEntry;
import net.talvomex.rssp.security.acl.api.Permission;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.swing.table.AbstractTableModel;

import net.talvomex.rssp.console.I18n;
import net.talvomex.rssp.security.acl.AclPermission;
import net.talvomex.rssp.security.acl.NamedPermission;
import net.talvomex.rssp.security.principal.DbPrincipal;

/**

 class PermissionsTableModel
 This class handles the Table Model which contains the Permissions List
 as Column 1 and List of Users as Column 2

 */
public class PermissionsTableModel extends AbstractTableModel {


    Acl globalAcl;
    /**
     * Key is a permission, value is every principal that holds it; permissions with no holder map
     * to an empty list.
     */
    private HashMap<Permission, List<DbPrincipal>> map = new HashMap();
    ArrayList permissionsList = new ArrayList();
    List columns = new ArrayList();
    List globalPermissions = new ArrayList();


    public PermissionsTableModel(List columns, List globalPermissions) {
        this.globalPermissions = globalPermissions;
        this.columns = columns;

    }

    public int getRowCount() {
        // Counts map keys; this matches permissionsList only after getPermissionMap has rebuilt
        // both.
        return map.size();
    }

    public int getColumnCount() {
        return columns.size();
    }

    public String getColumnName(int columnIndex) {
        return (String) columns.get(columnIndex);

    }

    public boolean isCellEditable(int rowIndex, int columnIndex) {
        return false;
    }

    public Object getValueAt(int rowIndex, int columnIndex) {

        if (columnIndex == 0) {
            return ((PermissionElement) permissionsList.get(rowIndex)).getPermissionName();
        } else {

            return ((PermissionElement) permissionsList.get(rowIndex)).getPrincipalListDisplay();
        }
    }


    public PermissionElement getSelectedItem(int selectedRow) {

        return getPermissionAtRow(selectedRow);
    }


    public PermissionElement getPermissionAtRow(int rowIndex) {
        // Returns null for any out-of-range row, such as -1 when nothing is selected.
        if (rowIndex >= 0 && rowIndex <= permissionsList.size() - 1) {
            return (PermissionElement) permissionsList.get(rowIndex);
        } else {
            return null;
        }
    }

    /**
     * Method constructs the map of Key as permission and the list of principals with
     * this permission as value of the Hashmap.
     * The Hashmap contains all the permissions and the users with this permission
     * When the permission is not allotted to any user then an empty collection is added
     * as value to the Hashmap. The permissions are received from the Global acl and
     * all the global permissions for this domain (site)
     */


    public HashMap<Permission, List<DbPrincipal>> getPermissionMap(Acl globalAcl) {


        // With a null ACL the map and list are not cleared, so the loop below appends existing
        // keys to permissionsList again.
        if (globalAcl != null) {
            map.clear();
            permissionsList.clear();
            Enumeration entries = globalAcl.entries();
            while (entries.hasMoreElements()) {
                AclEntry entry = (AclEntry) entries.nextElement();
                Enumeration permissions = entry.permissions();
                while (permissions.hasMoreElements()) {
                    Permission perm = (Permission) permissions.nextElement();

                    // A principal in two entries that grant the same permission is added twice to
                    // that permission's list.
                    if (!map.containsKey(perm)) {
                        // If the key (a permission ) doesn't exist in the map, create an
                        // arraylist to hold the 1st occurrence of the same and add it to the map

                        List<DbPrincipal> principalList = new ArrayList<DbPrincipal>();
                        principalList.add((DbPrincipal) entry.getPrincipal());
                        map.put(perm, principalList);

                    } else {
                        // If the key exist in the map, append the arraylist with i.e get and append .
                        ArrayList list = (ArrayList) map.get(perm);
                        list.add(entry.getPrincipal());


                    }

                }

            }

            // Global permissions with no holder still get a row with an empty principal list.
            for (int i = 0; i < globalPermissions.size(); i++) {

                if (!map.containsKey((Permission) globalPermissions.get(i))) {
                    map.put((Permission) globalPermissions.get(i), new ArrayList());
                }

            }
        }

        /*For every permission construct a permission element where it has the permission
         name and all principals with this permission
        */

        Iterator iter = map.keySet().iterator();
        // Row order follows HashMap iteration and may change after each rebuild.
        while (iter.hasNext()) {
            Permission perm = (Permission) iter.next();
            permissionsList.add(new PermissionElement(perm, (ArrayList) map.get(perm)));
        }

        return map;

    }


    public Map getPermisionMap() {
        return map;
    }


    /**
     * Called when the data is set; rebuilds the permission map and refreshes the table.
     */

    public void setAclData(Acl acl) {

        this.globalAcl = acl;
        // getPermissionMap returns this same map, so this assignment keeps the same object.
        this.map = getPermissionMap(this.globalAcl);

        fireTableDataChanged();


    }


    public class PermissionElement {

        private Permission name;
        private List<DbPrincipal> principalList;

        public PermissionElement(Permission name, List<DbPrincipal> principals) {
            this.name = name;
            this.principalList = principals;

        }

        public String getPermissionName() {
            if (name != null)
                return getDisplayString(((NamedPermission) name).getPermissionName());
            else return "";
        }

        public String getPrincipalListDisplay() {
            StringBuffer value = new StringBuffer();

            for (int i = 0; i < principalList.size(); i++) {
                DbPrincipal principal = principalList.get(i);
                value.append(principal.toString());
                // Separator goes between names only; for three principals the output is "a;  b;
                // c".
                if (principalList.size() - i > 1) {
                    value.append(";  ");
                }
            }

            return value.toString();

        }

        public List<DbPrincipal> getPrincipalList() {
            return this.principalList;

        }

        public void setPrincipalList(List<DbPrincipal> listOfUsers) {

            // Writes through to the model map so it stays in step with this row; the table is not
            // refreshed here.
            map.put(this.name, listOfUsers);
            this.principalList = listOfUsers;

        }

        public Permission getPermission() {
            return this.name;
        }

    }


    public String getDisplayString(String permissionDesc) {
        AclPermission temp = new AclPermission(permissionDesc);
        // The wildcard action gets its own label; any other action text is used directly as the
        // I18n key.
        if (temp.getAction().equals("<all actions>")) {
            return I18n.getInstance().getI18n("allactions");
        } else {
            return I18n.getInstance().getI18n(temp.getAction());
        }
    }


}
