package net.talvomex.rssp.entity.exceptions;

import net.talvomex.rssp.i18n.LocalizedMessage;

/**
 * An exception to throw when a command cannot be issued because a policy has not been assigned
 * to the intended node.
 */
public class NoPolicyException extends CommandIssueException {

	/**
	 * Constructors of NoPolicyException
	 *  
	 * @param msg
	 */
	public NoPolicyException(LocalizedMessage msg) {
		// All message handling is left to CommandIssueException, so callers can catch this type
		// either by itself or as that parent.
		super(msg);
	}
}
