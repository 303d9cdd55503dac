package net.talvomex.command;

/**
 * Instances are compared by reference, so only these constants can exist.
 */
public final class CommandStatus {
	
	String name;
	private CommandStatus(String name) {
		this.name = name;
	}
	
	// command has not been executed yet
	public static final CommandStatus UNKNOWN = new CommandStatus("UNKNOWN");
	
	// command is currently executing
	public static final CommandStatus EXECUTING = new CommandStatus("EXECUTING");

	// command finished without errors
	public static final CommandStatus SUCCESSFUL = new CommandStatus("SUCCESSFUL");

	// Crazy unintended failure 
	public static final CommandStatus FAILED = new CommandStatus("FAILED");
	
	// Non-crazy, laid-back failure
	public static final CommandStatus ABORTED = new CommandStatus("ABORTED");	
	
	// user style failure
	public static final CommandStatus CANCELED = new CommandStatus("CANCELED");	
	
	/**
	 * For example, FAILED prints as net.talvomex.command.CommandStatus.FAILED.
	 */
	public String toString() {
		return "net.talvomex.command.CommandStatus." + name;
	}
	
}
