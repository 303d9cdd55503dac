package net.talvomex.rssp.console.analysis.exceptions;

import net.talvomex.rssp.i18n.LocalizedException;
import net.talvomex.rssp.i18n.LocalizedMessage;

/**
 * Exception thrown if event data is not available for one or more analysis view columns.
 */
public class EventDataNotAvailableException extends LocalizedException {

    /**
     * Carries a localized message describing which columns lacked event data.
     */
    public EventDataNotAvailableException(LocalizedMessage bundleMessage) {
        super(bundleMessage);
    }

    /**
     * Message-less form for callers that have nothing more specific to report.
     */
    public EventDataNotAvailableException() {
    }
}
