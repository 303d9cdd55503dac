package net.talvomex.rssp.security.acl;

import net.talvomex.rssp.i18n.LocalizedMessage;
import net.talvomex.rssp.remote.interfaces.OperationFailedException;

/**
 * Thrown when a change would leave the site without an administrator.
 */
public class DeletingAdminException extends OperationFailedException
{
    private static final long serialVersionUID = 1L;

    public DeletingAdminException()
    {
        super(new LocalizedMessage("DeleteAdminException.Message"));
    }
}
