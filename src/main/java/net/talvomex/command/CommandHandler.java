package net.talvomex.command;

import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.swing.SwingUtilities;

/**
 *
 * <br><br>
 * Controlled by a thread that looks at all registered Command objects
 * and executes each using their templateExecute() method. That method
 * retrieves an iterator for all objects registered using addDependency()
 * on the Command.  Each dependency ensures that it has been successfully
 * executed before allowing to execute itself.
 *
 * <br><br>
 *  Each CommandExceptionHandler that is
 *  registered with the CommandHandler is given a
 *  chance (in the order it was registered)
 *  to handle the unexpected exception. If all fail,
 *  the exception is printed to standard error and
 *  the next Command in the list can begin to execute.
 *
 * <br><br>
 * Each Command is be responsible for checking all
 * the dependencies to figure out if all such Commands
 * have been executed successfully or not.  When it
 * determines that all dependencies were successful,
 * it will execute its own payload and complete successfully.
 * Upon failure of any of its dependencies it must fail
 * as well.
 */
public class CommandHandler extends Thread implements ProgressListener {

	// commands are executed in the order they were added
	private ArrayList commands = new ArrayList();

	// handlers are tried in the order they were added
	private ArrayList exceptionHandlers = new ArrayList(); // CommandExceptionHandlers

	/**
	 * Shared by every command in sequence, so keys one command puts are seen by the commands after
	 * it.
	 */
	private HashMap values = new HashMap();

	private ProgressListener progressListeners;

	/**
	 * Lets run() tell a start() launch apart from a direct call on the caller's thread.
	 */
	private boolean startCalled = false;

	/**
	 * Guarded by this object's lock so requestCancel can reach the command being run.
	 */
	private Command currentlyExecutingCommand;

	public Map getValues() {
		return values;
	}

	/**
	 *
	 * Create a CommandHandler with no error handling (unless
	 * you register a CommandExceptionHandler). Run it with start().
	 */
	public CommandHandler() {
		super(CommandHandler.class.getName());
	}

	/**
	 * Register commands in the order you wish for them to be executed.
	 */
	public void add(Command command) {
		commands.add(command);
	}

	/**
	 * Same as {@link #add(Command)} but with a progressKey so that different
	 * graphic controls can display information about different Commands.
	 */
	public void add(Command command, String progressKey) {
		// Must come before start(); the handler relays the command's progress to its own
		// listeners.
		command.setProgressListener(this, progressKey);
		commands.add(command);
	}

	/**
	 * Add first in means it will be given greater priority
	 * in handling. However, keep in mind its probably best
	 * to add defaulth handlers first and if specific ones
	 * are needed by specific commands, they can be added
	 * later.
	 */
	public void addExceptionHandler(CommandExceptionHandler handler) {
		exceptionHandlers.add(handler);
	}

	/**
	 * Commands are ensured to be taken care of in a single
	 * thread. Exit this method and all commands have been
	 * executed - successfully or not.
	 */
	public void run() {

		// check to make sure this isn't called directly
		if (!startCalled) {
			throw new RuntimeException("CommandHandler.run() was called directly.  Use CommandHandler.start() instead.");
		}

		// execute each of the registered commands in order
		notifyStartAllProgress();
		Iterator iterator = commands.iterator();
		while (iterator.hasNext()) {
			// Assigning the command and checking the flag under one lock means a cancel can't fall
			// between them and be lost.
			synchronized(this) {
				currentlyExecutingCommand = (Command) iterator.next();
				if (cancelRequested) {
					currentlyExecutingCommand.requestCancel();
				}
			}
			// Runs outside the lock so requestCancel is not blocked for the length of a command.
			executeCommand();
		}
		notifyFinishAllProgress();

	}
	
	private void executeCommand() {
		
		// A command failure never stops the loop; the next command still runs and checks its own
		// dependencies.
		if (currentlyExecutingCommand.requiresAwtThread()) {
			final Command commandToRun = currentlyExecutingCommand;
			try {
				SwingUtilities.invokeAndWait(new Runnable() {
					public void run() {
						try {
							commandToRun.templateExecute(values);
						} catch (Throwable t) {
							handle(t);
						}
					}
				});
			} catch (InvocationTargetException t) {
				// Failures are already caught inside the runnable, so this mostly carries errors
				// from the wait itself.
				handle(t);
			} catch (InterruptedException t) {
				handle(t);
			}
		} else {
			try {
				currentlyExecutingCommand.templateExecute(values);
			} catch (Throwable t) {	
				handle(t);
			}
		}
		
	}
	
	public void start() {
		// Set before super.start() so the new thread sees it as true.
		startCalled = true;
		super.start();
	}

	/**
	 * Passes the throwable to the registered exception handlers
	 * in order until one of them handles it. If none does, it
	 * just prints it to standard error and returns. 
	 */
	private final void handle(Throwable t) {

		Iterator iterator = exceptionHandlers.iterator();
		while (iterator.hasNext()) {
			CommandExceptionHandler handler = (CommandExceptionHandler) iterator.next();
			// Avoids invokeAndWait on the event thread itself, which would throw an Error.
			if (handler.requiresAwtThread() && (!SwingUtilities.isEventDispatchThread())) {
				CommandExceptionHandlerRunner runner = new CommandExceptionHandlerRunner(handler, t, values); 
				try {
					SwingUtilities.invokeAndWait(runner);
				} catch (InvocationTargetException ex) {
					// I guess blow away errors from our error handlers
					ex.printStackTrace();
				} catch (InterruptedException ex) {
					ex.printStackTrace();
				}
				if (runner.wasHandled()) {
					return;
				}
			} else {
				boolean wasHandled = handler.handle(t, values);
				if (wasHandled) {
					return;
				}
			}
		}

		// hit the bottom and nothing could handle exceptions
		// besides ourselves so print it out.
		t.printStackTrace();

	}

	private boolean cancelRequested = false;
	/**
	 * Later commands are cancelled in run() because the flag stays set.
	 */
	public void requestCancel() {
	    synchronized(this) {
	        cancelRequested = true;
	        if (currentlyExecutingCommand != null) {
		        currentlyExecutingCommand.requestCancel();
	        }
	    }
	}
	
	public void addProgressListener(ProgressListener addThis) {
	    // Listeners are combined into one chained listener; with none added, progress events are
	    // dropped.
	    progressListeners = ProgressListenerCaster.add(progressListeners, addThis);
	}
	
	public void startAllProgress(List keys) {
	    // we're listening below so we only should send on the events so this isn't necessary 
	}

	public void finishAllProgress() {
	    // we're listening below so we only should send on the events so this isn't necessary
	}

	public void updateProgress(String key, CommandStatus status, Float percentComplete) {
		updateProgress(key, status, percentComplete, null);
	}

	public void updateProgress(String key, CommandStatus status, Float percentComplete, String text) {
		if (progressListeners != null) {
				
			// Called directly when already on the event thread, because invokeAndWait there would
			// throw.
			if (SwingUtilities.isEventDispatchThread()) {

				progressListeners.updateProgress(key, status, percentComplete, text);

			} else {

				// notify progress listeners out in gui land
				final ProgressListener fProgressListeners = progressListeners;
				final String fKey = key;
				final CommandStatus fStatus = status;
				final Float fPercentComplete = percentComplete;
				final String fText = text;

				try {
					// Blocks the command thread until the GUI has shown the update.
					SwingUtilities.invokeAndWait(new Runnable() {
						public void run() {
							fProgressListeners.updateProgress(fKey, fStatus, fPercentComplete, fText);
						}
					});
				} catch (Exception e) {
					// just handle errors internally otherwise we'll get huge negative spiral going on if
					// terrible error occurs on update progress
					handle(e);
				}

			}
			
		}

	}

	// send along notification with the keys of all registered commands
	private final void notifyStartAllProgress() {
		
		if (progressListeners != null) {
		
			// compile keys
			ArrayList progressKeys = new ArrayList();
			// Keys are collected in command order, and commands without a key add nothing.
			Iterator commandsIterator = commands.iterator();
			while (commandsIterator.hasNext()) {
				Command command = (Command) commandsIterator.next();
				List keys = command.getProgressKeys();
				if (keys != null) {
					progressKeys.addAll(keys);
				}
			}
			// ensure this is final to avoid compiler error
			final ArrayList finalProgressKeys = progressKeys;
			final ProgressListener fProgressListeners = progressListeners;
			Runnable runner = new Runnable() {
				public void run() {
					fProgressListeners.startAllProgress(finalProgressKeys);
				}
			};
	
			try {
				// Unlike updateProgress, this does not check for the event thread, so run() must
				// stay off it.
				SwingUtilities.invokeAndWait(runner);
			} catch (Exception e) {
				// just handle errors internally otherwise we'll get huge negative spiral going on if
				// terrible error occurs on update progress
				handle(e);
			}
		}
		
	}
	
	private final void notifyFinishAllProgress() {
		
		if (progressListeners != null) {
		
			final ProgressListener fProgressListeners = progressListeners;
			
			try {
				SwingUtilities.invokeAndWait(new Runnable() {
					public void run() {
						fProgressListeners.finishAllProgress();		
					}
				});
			} catch (Exception e) {
				// just handle errors internally otherwise we'll get huge negative spiral going on if
				// terrible error occurs on update progress
				handle(e);
			}
		}
	}

}
