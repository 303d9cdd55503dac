/*
 * Service exception for denied access that carries the AclPermission values involved and a map of
 * extra arguments that callers attach by key and read back.
 */
package net.talvomex.rssp.security;

import java.util.HashMap;
import java.util.Map;

import net.talvomex.rssp.i18n.LocalizedMessage;
import net.talvomex.rssp.remote.interfaces.ServiceException;
import net.talvomex.rssp.security.acl.AclPermission;

public class PermissionSecurityException extends ServiceException
{
    private AclPermission[] permission;
    /**
     * Untyped key-value pairs: addArgument with an existing key replaces the old value, and
     * getArgument returns null for a key never added.
     */
    private Map arguments = new HashMap();

	public PermissionSecurityException(Exception exc)
	{
		super(new LocalizedMessage("serviceException"), exc);
	}
	/**
	 * Leaves the permission array null, so getPermission returns null after this constructor and
	 * the Exception one.
	 */
	public PermissionSecurityException(LocalizedMessage bundleMessage)
	{
		super(bundleMessage);
	}

	/**
	 * With no permissions passed, varargs stores an empty array rather than null.
	 */
	public PermissionSecurityException(LocalizedMessage bundleMessage, AclPermission... perm)
	{
		super(bundleMessage);
		setPermission(perm);
	}
    public PermissionSecurityException(String message, AclPermission... perm)
    {
        super(message);
        setPermission(perm);
    }

	public PermissionSecurityException(AclPermission... perm)
    {
        super(new LocalizedMessage("serviceException"));
        setPermission(perm);
    }

    private void setPermission(AclPermission... perm)
	{
		this.permission = perm;
	}

    public AclPermission[] getPermission()
    {
        return permission;
    }

    public void addArgument(Object key, Object value)
    {
        arguments.put(key,value);
    }

    public Object getArgument(Object key)
    {
        return arguments.get(key);
    }
    public static final String TARGET = "target";
}
