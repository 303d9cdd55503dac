/*
 * Stand-in for java.security.acl.NotOwnerException, which left the JDK in version 14: the same
 * type, in a package an application may define.
 */
package net.talvomex.rssp.security.acl.api;

/**
 * Thrown when a principal that is no owner of an ACL tries to change it.
 */
public class NotOwnerException extends Exception
{
    private static final long serialVersionUID = 1L;

    public NotOwnerException()
    {
    }
}
