/*
 * Turns two kinds of command failure into dialogs on the tab. An invalid repository item shows its
 * own message under a localized title, and a permission failure shows the access-denied dialog for
 * its permission. Returning true marks the exception as handled; false leaves it to other
 * handling.
 */
package net.talvomex.rssp.console;

import java.util.Map;

import net.talvomex.command.CommandExceptionHandler;
import net.talvomex.rssp.entity.exceptions.InvalidRepositoryItemException;
import net.talvomex.rssp.security.PermissionSecurityException;

public class InvalidRepositoryItemExceptionHandler extends CommandExceptionHandler {

	
	private TabContext tabContext;
	
	public InvalidRepositoryItemExceptionHandler(TabContext context) {
		tabContext = context;
	}
	
	
	/* (non-Javadoc)
	 * @see net.talvomex.command.CommandExceptionHandler#handle(java.lang.Throwable, java.util.Map)
	 */
	public boolean handle(Throwable e, Map session) {
	
		if (e instanceof InvalidRepositoryItemException) {
			tabContext.showError(e.getMessage(), I18n.getInstance().getI18n("invalidRepositoryItem.title"));
			
			return true;
		}
		else if (e instanceof PermissionSecurityException) {
			tabContext.showAccessDenied(((PermissionSecurityException) e).getPermission());
			
			return true;
		}
		
		return false;	
	}

	/* (non-Javadoc)
	 * @see net.talvomex.command.CommandExceptionHandler#requiresAwtThread()
	 */
	public boolean requiresAwtThread() {
		// Returns true because handle opens Swing dialogs.
		return true;
	}

}
