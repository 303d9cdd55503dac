package net.talvomex.rssp.security;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import net.talvomex.rssp.security.acl.AclPermission;

import org.junit.Test;

public class PermissionUtilTest
{
  private static final String SCANNER_NS = "http://www.talvomex.net/cml/EnterpriseScanner/";

  @Test
  public void policyPermissionTargetIsAgentAndMatchedNamespacePart()
  {
    AclPermission write = PermissionUtil.getWritePolicyPermission(SCANNER_NS + "checks/extra", "Scanner");
    assertEquals("Scanner|" + SCANNER_NS + "checks^Write", write.getPermissionName());
    AclPermission read = PermissionUtil.getReadPolicyPermission(SCANNER_NS + "DISCOVERY", "Scanner");
    assertEquals("Scanner|" + SCANNER_NS + "DISCOVERY^Read", read.getPermissionName());
    assertEquals("Agent|Policy^Write", PermissionUtil.getWritePolicyPermission("http://x/cml/Other", "Agent").getPermissionName());
    assertEquals("Agent|Policy^Write", PermissionUtil.getReadPolicyPermission("http://x/cml/Other", "Agent").getPermissionName());
  }

  @Test
  public void permissionTextSplitsAtTheLastCaret()
  {
    AclPermission p = new AclPermission("Agent|a^b^Read");
    assertEquals("Agent|a^b", p.getName());
    assertEquals("Read", p.getAction());
    assertEquals(PermissionUtil.READ_GROUP, new AclPermission("Group^Read"));
    assertEquals(PermissionUtil.READ_GROUP.hashCode(), new AclPermission("Group^Read").hashCode());
    assertFalse(PermissionUtil.READ_GROUP.equals(PermissionUtil.READ_TICKET));
    assertTrue(PermissionUtil.MANAGE_LICENSE.isGlobal());
    assertFalse(PermissionUtil.READ_GROUP.isGlobal());
  }
}
