package net.talvomex.rssp.console.grouping;

import net.talvomex.rssp.i18n.LocalizedMessage;
import net.talvomex.rssp.remote.interfaces.ServiceException;

/**
 * Lightweight exception indicating user lacks rights to any groups on the
 * server.
 */
public class NoRootGroupAccessException extends ServiceException {
    /**
     * Carries only a localized message key; no cause or other details.
     */
    public NoRootGroupAccessException() {
        super(new LocalizedMessage("LoginDialog.NoGroupsAccessError.MessageDetails"));
    }
}
