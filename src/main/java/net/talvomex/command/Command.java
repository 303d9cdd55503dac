package net.talvomex.command;

import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 *
 * Templated class, so always call
 * <br>
 * HashMap map = new HashMap(); //put values you want here
 * command.templateExecute(map);
 * <br>
 * command.getStatus();
 *
 */
public abstract class Command {

	/**
	 * You can add dependencies that need to be execucted
	 * before this command is executed.
	 */
	public abstract Command addDependency(Command command);

	/**
	 * Get an iterator of commands that need to be executed
	 * before this command can execute
	 *
	 */
	public abstract Iterator getDependencies();

	/**
	 * Reports the state reached by the last run, for dependents to inspect before they execute.
	 */
	public abstract CommandStatus getStatus();

	/**
	 *
	 * @param values - all values needed for execution are already included.
	 * just add additional as needed.
	 */
	protected abstract void execute(Map values) throws CommandAbortedException, Throwable;

	/**
	 * May be called from a thread other than the one executing; it only asks, and the command
	 * decides when to stop.
	 */
	protected abstract void requestCancel();

	/**
	 * When true, the handler runs this command on the event dispatch thread and waits for it to
	 * finish.
	 */
	protected abstract boolean requiresAwtThread();

	/**
	 * The only entry point clients use; it checks dependencies, sets status and calls execute.
	 */
	protected abstract void templateExecute(Map values) throws Throwable;

	/**
	 * Sets the progress listener and key.  The key is used by the
	 * listener to determine what this progress updates corresponds to.
	 * <b>The added progressListener must take the key as well as the
	 * results of updateProgress and call updateProgress on another
	 * progress listener that it is chaining.</b>
	 *
	 * @see CommandTemplate#updateProgress(Float)
	 */
	protected abstract void setProgressListener(ProgressListener progressListener, String progressKey);

	/**
	 * Update the progress.  Different since no CommandStatus parameter.
	 */
	protected abstract void updateProgress(Float percentFinished);

	/**
	 * May return null when the command has no progress key.
	 */
	protected abstract List getProgressKeys();

}
