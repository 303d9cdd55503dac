/*
 * Stand-in for java.security.acl.LastOwnerException, which left the JDK in version 14: the same
 * type, in a package an application may define.
 */
package net.talvomex.rssp.security.acl.api;

/**
 * Thrown on an attempt to delete the last owner of an ACL.
 */
public class LastOwnerException extends Exception
{
    private static final long serialVersionUID = 1L;

    public LastOwnerException()
    {
    }
}
