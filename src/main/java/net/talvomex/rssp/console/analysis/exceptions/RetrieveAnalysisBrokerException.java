package net.talvomex.rssp.console.analysis.exceptions;

import net.talvomex.rssp.i18n.LocalizedMessage;
import net.talvomex.rssp.i18n.LocalizedRuntimeException;

/**
 * Thrown when there is an error retrieving the Analysis Broker.
 */
public class RetrieveAnalysisBrokerException extends LocalizedRuntimeException {

    /**
     * Unchecked, so callers need not declare it; the broker failure is always kept as the cause.
     */
    public RetrieveAnalysisBrokerException(LocalizedMessage bundleMessage, Throwable innerException) {
        super(bundleMessage, innerException);
    }
}
