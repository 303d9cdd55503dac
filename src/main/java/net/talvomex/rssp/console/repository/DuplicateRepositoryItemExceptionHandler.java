/*
 * Handles only DuplicateRepositoryItemException: it runs the shared removal command with the
 * current session to discard the temporary item, shows the duplicate error, and returns true. Any
 * other exception gets false. It asks for the AWT thread because it shows a dialog.
 */
package net.talvomex.rssp.console.repository;

import java.util.Map;

import net.talvomex.command.CommandExceptionHandler;
import net.talvomex.rssp.console.TabContext;
import net.talvomex.rssp.entity.exceptions.DuplicateRepositoryItemException;

public class DuplicateRepositoryItemExceptionHandler extends CommandExceptionHandler {

	private TabContext tabContext;
	private RemoveTemporaryItemCommand removeTempCommand;

	public DuplicateRepositoryItemExceptionHandler(TabContext context, RemoveTemporaryItemCommand removeTempCommand) {
		this.tabContext = context;
		this.removeTempCommand = removeTempCommand;
	}


	/**
	 * @see net.talvomex.command.CommandExceptionHandler#handle(Throwable, Map)
	 */
	public boolean handle(Throwable e, Map session) {
		if (e instanceof DuplicateRepositoryItemException) {
			removeTempCommand.execute(session);
			RepositoryItemCommandHelper.showDuplicateError(tabContext.getMainWindow());
			return true;
		}
		return false;
	}

	/**
	 * @see net.talvomex.command.CommandExceptionHandler#requiresAwtThread()
	 */
	public boolean requiresAwtThread() {
		return true;
	}

}
