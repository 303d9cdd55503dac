package net.talvomex.rssp.entity.exceptions;

import net.talvomex.util.BundleException;
import net.talvomex.util.BundleMessage;

/**
 * Thrown when a command processor is not valid.
 */
public class InvalidCommandProcessorException extends BundleException {

    /**
     * Only constructor; a cause must always be supplied.
     */
    public InvalidCommandProcessorException(BundleMessage bundleMessage, Throwable t) {
		super(bundleMessage, t);
	}
}
