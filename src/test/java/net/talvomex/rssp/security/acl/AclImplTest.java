package net.talvomex.rssp.security.acl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.security.AllPermission;
import java.util.Collections;

import net.talvomex.rssp.entity.dash.User;
import net.talvomex.rssp.security.PermissionUtil;
import net.talvomex.rssp.security.principal.DbPrincipal;
import net.talvomex.rssp.security.principal.UserGroup;

import org.junit.Before;
import org.junit.Test;

public class AclImplTest
{
  private User owner;

  private User member;

  private User admin;

  private UserGroup group;

  private AclImpl acl;

  private AclImpl global;

  private static User user(int id, String login)
  {
    User user = new User(login, "DOMAIN", "S-1-5-" + id);
    user.setId(Integer.valueOf(id));
    return user;
  }

  private static DbPermission permission(String target, String action)
  {
    return new DbPermission(new PermissionTargetValue(target, target), new PermissionActionValue(action));
  }

  private static AclEntryImpl entry(DbPrincipal principal, DbPermission... permissions)
  {
    AclEntryImpl entry = new AclEntryImpl(principal, new AclValueWrapper(aclValue(99, null)));
    for (int i = 0; i < permissions.length; i++)
    {
      entry.addPermission(permissions[i]);
    }
    return entry;
  }

  private static AclValue aclValue(int id, DbPrincipal owner)
  {
    AclValue value = new AclValue(owner);
    value.setID(Integer.valueOf(id));
    return value;
  }

  @Before
  public void setUp() throws Exception
  {
    owner = user(1, "owner");
    member = user(2, "member");
    admin = user(3, "admin");
    group = new UserGroup("readers", "");
    group.setId(Integer.valueOf(10));
    group.addMember(member);
    acl = new AclImpl(aclValue(1, owner));
    global = new AclImpl(aclValue(2, owner));
    AllPermission all = new AllPermission();
    global.addEntry(owner, entry(admin, permission(all.getName(), all.getActions())));
  }

  @Test
  public void entryGrantsItsPermissionsOnceToItsPrincipal() throws Exception
  {
    assertTrue(acl.addEntry(owner, entry(group, permission("Group", "Read"), permission("Group", "Write"))));
    assertFalse(acl.addEntry(owner, entry(group, permission("Tickets", "Read"))));
    assertTrue(acl.checkPermission(group, PermissionUtil.READ_GROUP));
    assertTrue(acl.checkPermission(group, PermissionUtil.WRITE_GROUP));
    assertFalse(acl.checkPermission(group, PermissionUtil.READ_TICKET));
    assertFalse(acl.checkPermission(member, PermissionUtil.READ_GROUP));
    assertEquals(1, Collections.list(acl.entries()).size());
    assertEquals(2, Collections.list(acl.getPermissions(group)).size());
    assertTrue(acl.removeEntry(owner, entry(group)));
    assertFalse(acl.checkPermission(group, PermissionUtil.READ_GROUP));
    assertFalse(acl.removeEntry(owner, entry(group)));
  }

  @Test
  public void userHoldsItsGroupsPermissionsAndAdminHoldsAll() throws Exception
  {
    acl.addEntry(owner, entry(group, permission("Group", "Read")));
    assertTrue(AclUtil.checkPermission(acl, member, PermissionUtil.READ_GROUP, global));
    assertFalse(AclUtil.checkPermission(acl, member, PermissionUtil.WRITE_GROUP, global));
    assertFalse(AclUtil.checkPermission(acl, owner, PermissionUtil.READ_GROUP, global));
    assertTrue(AclUtil.checkPermission(acl, admin, PermissionUtil.WRITE_GROUP, global));
    assertTrue(PermissionUtil.isGlobalPermissionGranted(PermissionUtil.MANAGE_LICENSE, admin, global));
    assertFalse(PermissionUtil.isGlobalPermissionGranted(PermissionUtil.MANAGE_LICENSE, member, global));
  }

  @Test
  public void ownerIsReplacedAndCloneIsIndependent() throws Exception
  {
    assertTrue(acl.isOwner(owner));
    assertFalse(acl.isOwner(member));
    acl.addOwner(owner, member);
    assertTrue(acl.isOwner(member));
    assertFalse(acl.isOwner(owner));
    AclImpl copy = (AclImpl) acl.clone();
    copy.addEntry(owner, entry(group, permission("Group", "Read")));
    assertTrue(copy.checkPermission(group, PermissionUtil.READ_GROUP));
    assertFalse(acl.checkPermission(group, PermissionUtil.READ_GROUP));
  }
}
