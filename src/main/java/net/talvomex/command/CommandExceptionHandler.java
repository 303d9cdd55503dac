package net.talvomex.command;

import java.util.Map;

/**
 *
 * Handles exceptions thrown by Commands run in a CommandHandler.
 *
 * <br><br>Handlers are tried in the order they were registered until
 * one of them returns true.  A handler that cannot deal with an
 * exception returns false so that the next handler gets a chance.
 *
 * <p>
 * <br>You create one of these and register it with a CommandHandler.
 */
public abstract class CommandExceptionHandler {

	/**
	 * A return of true signals that the exception was handled.
	 * False returned will be passed to the next chain
	 * exception handler.
	 */
	public boolean handle(Throwable t, Map parameters) {

		// Throwing here forces subclasses to override; a handler that skips it breaks the chain
		// with a new exception.
		throw new UnsupportedOperationException(
			"should have overriden this method in subclass");
	}

	/**
	 * A return of true signals that the exception was handled.
	 * False returned will be passed to the next chain
	 * exception handler.
	 */
	public boolean handle(Throwable t) {
		// just return false by default so if you chain, it will be passed on
		return false;
	}

	/**
	 *
	 * Should returned true if your handle(t, parameterMap) method
	 * makes modifications to the GUI (like showing an error dialog).
	 */
	public boolean requiresAwtThread() {
		// False means the handler is called on whatever thread hit the exception.
		return false;
	}

}
