/*
 * Stand-in for java.security.acl.Permission, which left the JDK in version 14: the same type,
 * in a package an application may define.
 */
package net.talvomex.rssp.security.acl.api;

/**
 * A permission that an ACL entry grants or denies.
 */
public interface Permission
{
    public boolean equals(Object another);

    public String toString();
}
