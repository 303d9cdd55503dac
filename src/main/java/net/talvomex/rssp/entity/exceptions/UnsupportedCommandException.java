package net.talvomex.rssp.entity.exceptions;

import net.talvomex.rssp.i18n.LocalizedException;
import net.talvomex.rssp.i18n.LocalizedMessage;
import net.talvomex.rssp.remote.interfaces.OperationFailedException;

/**
 * This exception signals that an unsupported RuleML command has been discovered
 * in a responseset, interaction or command list record referenced by a node's
 * responseset search rule.
 * 
 */
public class UnsupportedCommandException extends OperationFailedException {

	/**
	 * Command id of offending command
	 */
	private int commandId;

	/**
	 * commandId is set in every constructor and has no setter, so it stays fixed for the life of
	 * the exception.
	 */
	public UnsupportedCommandException(LocalizedMessage bundleMessage, int commandId) {
		super(bundleMessage);
		this.commandId = commandId;
	}

	/**
	 * Keeps the underlying failure as the cause along with the command id.
	 */
	public UnsupportedCommandException(LocalizedMessage bundleMessage, Throwable t, int commandId) {
		super(bundleMessage,t);
		this.commandId = commandId;
	}

	/**
	 * This overload is picked for localized causes, so their text stays in the chain.
	 */
	public UnsupportedCommandException(LocalizedMessage bundleMessage, LocalizedException bundleException, int commandId) {
		super(bundleMessage,bundleException);
		this.commandId = commandId;
	}

	/**
	 * Returns the id of the command that was rejected, so a caller can name it in a report.
	 */
	public int getCommandId() {
		return commandId;
	}

}
