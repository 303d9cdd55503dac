/*
 * Maps RMI exceptions to a pair of localized messages, a headline and a details message, each
 * named by a resource bundle key. The RemoteException overload checks the cause first, then the
 * exception's own type in a fixed order, and falls back to generic remote-error keys. The
 * NotBoundException overload returns the same fixed pair every time.
 */
package net.talvomex.rssp.utils;

import java.io.InvalidClassException;
import java.net.SocketTimeoutException;
import java.rmi.ConnectException;
import java.rmi.ConnectIOException;
import java.rmi.MarshalException;
import java.rmi.NotBoundException;
import java.rmi.RemoteException;
import java.rmi.UnknownHostException;
import java.rmi.UnmarshalException;

import net.talvomex.rssp.i18n.LocalizedMessage;

public class LocalizedExceptionUtil {
    /**
     * Each constant is a message key, and most headline keys are paired with a key ending in
     * '.details' for the second message.
     */
    public static final String NOT_BOUND_EXCEPTION = "ConsoleRemoteManager.NotBoundException";
    public static final String NOT_BOUND_DETAILS = "ConsoleRemoteManager.NotBoundException.details";
    public static final String UNKNOWN_HOST_EXCEPTION = "ConsoleRemoteManager.UnknownHostException";
    public static final String UNKNOWN_HOST_DNS="PasswordAuthenticator.UnknownHost";
    public static final String CERTIFICATE_EXCEPTION = "ConsoleRemoteManager.CertificateException";
    public static final String MARSHALLED_EXCEPTION = "ConsoleRemoteManager.MarshallException";
    public static final String CONNECT_EXCEPTION = "ConsoleRemoteManager.ConnectException";
    /**
     * Holds the same key as CONNECT_EXCEPTION, so both kinds of connect failure share one
     * headline.
     */
    public static final String CONNECT_IO_EXCEPTION= "ConsoleRemoteManager.ConnectException";
    public static final String REMOTE_EXCEPTION = "ConsoleRemoteManager.RemoteException";
    public static final String CONNECT_EXCEPTION_DETAILS = "ConsoleRemoteManager.ConnectException.details";
    public static final String CONNECT_IO_EXCEPTION_DETAILS = "ConsoleRemoteManager.ConnectIOException.details";
    public static final String UNKNOWN_HOST_EXCEPTION_DETAILS = "ConsoleRemoteManager.UnknownHostException.details";
    public static final String REMOTE_EXCEPTION_DETAILS = "ConsoleRemoteManager.RemoteException.details";
    public static final String SOCKET_TIMEOUT_EXCEPTION = "ConsoleRemoteManager.SocketTimeoutException";
    public static final String SOCKET_TIMEOUT_EXCEPTION_DETAILS = "ConsoleRemoteManager.SocketTimeoutException.details";
    public static final String INVALID_CLASS_EXCEPTION = "ConsoleRemoteManager.InvalidClassException";
    public static final String INVALID_CLASS_EXCEPTION_DETAILS = "ConsoleRemoteManager.InvalidClassException.details";

    /**
     * Index 0 is the headline and index 1 is the details message. Index 1 is null for marshalling
     * failures, so callers must handle a null second element.
     */
    public static LocalizedMessage[] getBundleMessageFor(RemoteException e) {
        // The timeout cause is checked before the type, so a ConnectException caused by a
        // SocketTimeoutException gets the timeout messages, not the connect ones.
        if (e.getCause() instanceof SocketTimeoutException) {
            LocalizedMessage msg = new LocalizedMessage(SOCKET_TIMEOUT_EXCEPTION);
            LocalizedMessage details = new LocalizedMessage(SOCKET_TIMEOUT_EXCEPTION_DETAILS);
            return new LocalizedMessage[]{msg, details};
        }
        if (e instanceof ConnectException) {
            LocalizedMessage msg = new LocalizedMessage(CONNECT_EXCEPTION);
            LocalizedMessage details = new LocalizedMessage(CONNECT_EXCEPTION_DETAILS);
            return new LocalizedMessage[]{msg, details};
        } else if (e instanceof ConnectIOException) {
            LocalizedMessage msg = new LocalizedMessage(CONNECT_EXCEPTION);
            LocalizedMessage details = new LocalizedMessage(CONNECT_IO_EXCEPTION_DETAILS);
            return new LocalizedMessage[]{msg, details};
        } else if (e instanceof UnmarshalException || e instanceof MarshalException) {
            // A marshalling failure whose cause is an InvalidClassException, a class mismatch
            // during serialization, gets its own headline. Neither marshalling case has details.
            if (e.getCause() instanceof InvalidClassException) {
                LocalizedMessage msg = new LocalizedMessage(INVALID_CLASS_EXCEPTION);
                return new LocalizedMessage[]{msg, null};
            } else {
                LocalizedMessage msg = new LocalizedMessage(MARSHALLED_EXCEPTION);
                return new LocalizedMessage[]{msg, null};
            }
        } else if (e instanceof UnknownHostException) {
            LocalizedMessage msg = new LocalizedMessage(UNKNOWN_HOST_EXCEPTION);
            LocalizedMessage details = new LocalizedMessage(UNKNOWN_HOST_EXCEPTION_DETAILS);
            return new LocalizedMessage[]{msg, details};
        } else {
            LocalizedMessage msg = new LocalizedMessage(REMOTE_EXCEPTION);
            LocalizedMessage details = new LocalizedMessage(REMOTE_EXCEPTION_DETAILS);
            return new LocalizedMessage[]{msg, details};
        }
    }

    public static LocalizedMessage[] getBundleMessageFor(NotBoundException e) {
        LocalizedMessage bundle = new LocalizedMessage(LocalizedExceptionUtil.NOT_BOUND_EXCEPTION);
        LocalizedMessage details = new LocalizedMessage(LocalizedExceptionUtil.NOT_BOUND_DETAILS);
        return new LocalizedMessage[]{bundle, details};
    }

}
