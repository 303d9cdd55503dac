package net.talvomex.command;

import java.util.Map;

/**
 * Runs an exception handler so it can be invoked on the event dispatch thread
 * and remembers whether it handled the exception.
 *
 */
class CommandExceptionHandlerRunner implements Runnable {

	private CommandExceptionHandler handler;
	private Throwable throwable;
	private Map values;

	/**
	 * Read after invokeAndWait returns, so the value set on the event thread is visible to the
	 * caller.
	 */
	private boolean wasHandled;

	CommandExceptionHandlerRunner(CommandExceptionHandler handler, Throwable throwable, Map values) {
		this.handler = handler;
		this.throwable = throwable;
		this.values = values;
	}

	public void run() {
		// Runs on the event dispatch thread; an exception here reaches the caller as
		// InvocationTargetException.
		wasHandled = handler.handle(throwable, values);
	}
	
	public boolean wasHandled() {
		return wasHandled;
	}

}
