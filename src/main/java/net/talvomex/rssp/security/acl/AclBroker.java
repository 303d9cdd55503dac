/*
 * Base for brokers that hold an ACL and an associated entity; subclasses set acl, and the getters
 * read through to its value.
 */
package net.talvomex.rssp.security.acl;

import java.security.Principal;
import net.talvomex.rssp.security.acl.api.Acl;

public abstract class AclBroker {
  protected AclImpl acl;
  protected Object entity;

  public Acl checkout() {
    // Hands out a clone rather than the held ACL.
    return (Acl) acl.clone();
  }

  public Integer getID() {
    return acl.getAclValue().getID();
  }

  public Principal getOwner() {
    return acl.getAclValue().getOwner();
  }

  protected AclBroker() {
  }

  public void setEntity(Object obj) {
    entity = obj;
  }

  public Object getEntity() {
    return entity;
  }
}
