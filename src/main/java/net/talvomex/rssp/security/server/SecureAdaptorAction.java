/*
 * Calls one method reflectively on a target object as a PrivilegedExceptionAction and turns
 * failures into localized exceptions. A runtime or localized exception thrown by the target passes
 * through unwrapped, any other cause is wrapped with the method name as message parameter, and an
 * access failure becomes its own localized security error.
 */
package net.talvomex.rssp.security.server;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.security.PrivilegedExceptionAction;

import net.talvomex.rssp.i18n.LocalizedException;
import net.talvomex.rssp.i18n.LocalizedMessage;
import net.talvomex.rssp.security.LocalizedSecurityException;

public class SecureAdaptorAction implements PrivilegedExceptionAction
{

    static final String INVOCATION_TARGET_EXCEPTION = "SecureAdaptorImpl.InvocationTargetException";
    static final String ILLEGAL_ACCESS_EXCEPTION    = "SecureAdaptorImpl.IllegalAccessException";
    Method        remoteMethod;
    Object        remoteObject;
    Object[]      remoteArgs;

    public SecureAdaptorAction( Object remoteObj, Method callThisMethod, Object[] actualArgs )
    {
        remoteObject = remoteObj;
        remoteMethod = callThisMethod;
        remoteArgs = actualArgs;
        }

    public Object run() throws LocalizedException
        {
        try {
            // Method.invoke accepts a null remoteArgs for a method with no parameters.
            return remoteMethod.invoke(remoteObject, remoteArgs);
            }
        catch (InvocationTargetException ite) {
            if (ite.getCause() instanceof RuntimeException)
                throw (RuntimeException) ite.getCause();
            if (ite.getCause() instanceof LocalizedException)
                throw (LocalizedException) ite.getCause();
            // Checked exceptions and Errors from the target land here: an IOException from a
            // method named save yields key SecureAdaptorImpl.InvocationTargetException with
            // parameter "save" and the IOException as cause.
            Object[] params = {remoteMethod.getName()};
            LocalizedMessage msg = new LocalizedMessage(INVOCATION_TARGET_EXCEPTION, params);
            throw new LocalizedSecurityException(msg, ite.getCause());
            }

        catch (IllegalAccessException iae) {
            LocalizedMessage msg = new LocalizedMessage(ILLEGAL_ACCESS_EXCEPTION);
            throw new LocalizedSecurityException(msg, iae);
            }

    }
}
