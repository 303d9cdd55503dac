/*
 * Carries a status update made of an optional localized, user-facing message and the throwable
 * behind it. Both values are set only through the constructors that take arguments and are read
 * back through the getters.
 */
package net.talvomex.rssp.entity;

import net.talvomex.rssp.i18n.LocalizedException;
import net.talvomex.rssp.i18n.LocalizedMessage;

public class UpdateStatusMessage extends UpdateMessage
{
    protected Throwable throwable;
    protected LocalizedMessage friendlyMessage;

    public UpdateStatusMessage()
    {

    }

    public UpdateStatusMessage( LocalizedException e)
    {
        // Passes no friendly message, so getFriendlyMessage returns null for this form.
        this((LocalizedMessage) null, e);
    }

    public UpdateStatusMessage( LocalizedMessage aFriendlyMessage, Throwable exception )
    {
        this();
        friendlyMessage = aFriendlyMessage;
        throwable = exception;
    }

    public LocalizedMessage getFriendlyMessage()
    {
        return friendlyMessage;
    }

    public Throwable getThrowable()
    {
        return throwable;
    }
}
