package net.talvomex.command;

/**
 * Thrown to abort a Command without treating it as a failure.
 */
public class CommandAbortedException extends Exception {

	/**
	 * Leads to ABORTED status rather than FAILED when thrown out of execute.
	 */
	public CommandAbortedException() {
		super();
	}

	public CommandAbortedException(String message) {
		super(message);
	}

}
