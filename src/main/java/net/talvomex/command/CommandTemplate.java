package net.talvomex.command;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * It is okay to have the Command maintain state regarding whether it
 * has been executed (getStatus()) as the client is unable to execute
 * the execute method on this object, but is required to use the
 * templateExecute() method.<br><br>
 * If you need to execute the
 * same command many times (for different data), you can reuse the
 * Command, but make sure any variables that keep state are in
 * the passed in parameters Map and not on the Command itself.
 *
 */
public abstract class CommandTemplate extends Command {
	
	// set from another thread when cancel is requested
	protected volatile boolean cancelExecution = false;
	
	/**
	 * Never reset, so a reused command keeps the previous run's status until the next run changes
	 * it.
	 */
	private CommandStatus status = CommandStatus.UNKNOWN;
	private ArrayList dependencies = new ArrayList();
	
	// used to listen to progress information while running
	private ProgressListener progressListener = NullProgressListener.getInstance();

	// key identifying this command's progress; stays null if setProgressListener is never called
	private String progressKey;
	
	public final Command addDependency(Command command) {
		dependencies.add(command);
		return this;
	}

	public final Iterator getDependencies() {
		return dependencies.iterator();
	}

	public final CommandStatus getStatus() {
		return status;
	}

	private final void setStatus(CommandStatus newStatus) {
		this.status = newStatus;
	}
	
	protected abstract void execute(Map parameters)
		throws CommandAbortedException, Throwable;
	
	/**
	 * Only sets a flag; a running execute must poll cancelExecution itself to stop early.
	 */
	protected void requestCancel() {
		cancelExecution = true;
	}

    protected boolean requiresAwtThread() {
		return false;
	}
    
	protected void setProgressListener(ProgressListener progressListener, String progressKey) {
		this.progressListener = progressListener;
		this.progressKey = progressKey;
	}

	protected final void templateExecute(Map parameters)
			throws Throwable {
				
		try {
			
			// abort if any dependency was unsuccessful
			Iterator dependencies = getDependencies();
			while (dependencies.hasNext()) {
				Command command = (Command) dependencies.next();
				// Compared by identity; a dependency that never ran (UNKNOWN) aborts this command
				// too.
				if (command.getStatus() != CommandStatus.SUCCESSFUL) {
					// found a depency that didn't execute successfully
					throw new CommandAbortedException();
				}
			}
			
			// The cancel is checked once here; after this point only execute itself can react to
			// it.
			if (!cancelExecution) {
                setStatus(CommandStatus.EXECUTING);
    			// START is sent with status EXECUTING, since status is set first.
    			updateProgress(ProgressListener.START);
                execute(parameters);
                setStatus(CommandStatus.SUCCESSFUL);
            }
            else {
                // A cancel does not throw, so the handler's exception chain is not used.
                setStatus(CommandStatus.CANCELED);
            }
        } catch (CommandAbortedException e) {
            setStatus(CommandStatus.ABORTED);
        } catch (Throwable e) {
            setStatus(CommandStatus.FAILED);
            // Only unexpected failures are rethrown to the handler; aborts are swallowed as
            // ABORTED.
            throw e;
        } finally {
		    // Always sent, so listeners see FINISH with the final status even after a failure.
		    updateProgress(ProgressListener.FINISH);
		    cancelExecution = false;
        }
	}
	
	/**
	 * Don't need to set the keys, its already done in
	 * {@link #setProgressListener(ProgressListener, String)}.
	 */
	protected void updateProgress(Float percentFinished) {
		// With no key, progress goes nowhere even if a listener was set.
		if (progressKey != null) {
			progressListener.updateProgress(progressKey, getStatus(), percentFinished);
		}
	}

	protected List getProgressKeys() {
		if (progressKey != null) {
			List list = new ArrayList();
			list.add(progressKey);
			return list;
		}
		return null;
	}

}
