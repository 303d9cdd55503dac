package net.talvomex.rssp.console.analysis.exceptions;

import net.talvomex.rssp.i18n.LocalizedException;
import net.talvomex.rssp.i18n.LocalizedMessage;

/**
 * Thrown when there is an error calling a commonsite rule.
 */
public class CommonSiteRuleException extends LocalizedException {

    /**
     * Only form offered, so a commonsite rule failure always carries both a message and its cause.
     */
    public CommonSiteRuleException(LocalizedMessage bundleMessage, Throwable innerException) {
        super(bundleMessage, innerException);
    }
}
