/*
 * Builds an ACL entry from a principal alone, with no ACL attached, unlike AclEntryImpl.
 */
package net.talvomex.rssp.security.acl;

import java.security.Principal;
import net.talvomex.rssp.security.acl.api.AclEntry;

public class AclEntryFactory {
  public static AclEntry create(Principal principal) {
    return new DetachedAclEntryImpl(principal);
  }
}
