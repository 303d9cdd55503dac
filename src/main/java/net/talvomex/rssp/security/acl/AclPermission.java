/*
 * A permission made of a name and an action, identified by the joined text name^action; equality
 * compares that joined text against any NamedPermission.
 */
package net.talvomex.rssp.security.acl;

import java.io.Serializable;
import java.security.Permission;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class AclPermission implements NamedPermission, Serializable {
  private final static char DELIMITER = '^';

  private String name;
  private String action;

  public AclPermission(String permissionDesc) {
    super();
    String delim = "" + DELIMITER;
    // The caret is escaped because it is a regex anchor, and the greedy first group splits at the
    // last caret; for example, "a^b^c" gives name "a^b" and action "c".
    String pattern = "^(.*)\\" + delim + "(.*)$";
    Pattern p = Pattern.compile(pattern);
    Matcher matcher = p.matcher(permissionDesc);

    if (matcher.find()) {
      name = matcher.group(1);
      action = matcher.group(2);
      return;
    }
    // Text with no caret reaches this line and is rejected.
    throw new IllegalArgumentException(permissionDesc+" does not match regex pattern: "+pattern);
  }

  public AclPermission(String name, String action) {
    super();
    this.name = name;
    this.action = action;
  }

  public AclPermission(Permission permission) {
    // For example, AllPermission gives name "<all permissions>" and action "<all actions>".
    this(permission.getName(), permission.getActions());
  }

  public String getName() {
    return name;
  }

  public String getAction() {
    return action;
  }


  public boolean equals(final Object obj) {
    if (this==obj) {return true;}
    if (!(obj instanceof NamedPermission)) {return false;}
    NamedPermission p = (NamedPermission)obj;
    return p.getPermissionName().equals(getPermissionName());
  }

  public String toString() {
    return getPermissionName();
  }

  public int hashCode() {
    return action.hashCode();
  }

  public String getPermissionName() {
    return name+DELIMITER+action;
  }

  public boolean isGlobal() {
    return (name != null && name.equals("Global"));
  }

}
