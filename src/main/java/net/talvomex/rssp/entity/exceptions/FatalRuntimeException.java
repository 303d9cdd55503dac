package net.talvomex.rssp.entity.exceptions;

import net.talvomex.rssp.i18n.LocalizedException;
import net.talvomex.rssp.i18n.LocalizedMessage;
import net.talvomex.rssp.i18n.LocalizedRuntimeException;

/**
 * The FatalRuntimeException class is an extension of
 * LocalizedRuntimeException.  This exception indicates
 * that a fatal error has occurred in the application.
 */
public class FatalRuntimeException extends LocalizedRuntimeException {

    /**
     * Unchecked, so it can be thrown without a throws clause; the last two constructors accept
     * either a runtime or a checked localized cause.
     */
    public FatalRuntimeException(LocalizedMessage bundleMessage) {
        super(bundleMessage);
    }

    public FatalRuntimeException(LocalizedMessage bundleMessage, Throwable t) {
        super(bundleMessage, t);
    }

    public FatalRuntimeException(LocalizedMessage bundleMessage, LocalizedRuntimeException runtimeBundleException) {
        super(bundleMessage, runtimeBundleException);
    }

    public FatalRuntimeException(LocalizedMessage bundleMessage, LocalizedException bundleException) {
        super(bundleMessage, bundleException);
    }

}
