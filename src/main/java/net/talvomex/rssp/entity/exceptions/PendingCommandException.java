package net.talvomex.rssp.entity.exceptions;

import net.talvomex.rssp.i18n.LocalizedException;
import net.talvomex.rssp.i18n.LocalizedMessage;

/**
 * Thrown from a policy sync operation where there are pending commands.
 * An pending command is either a non-deleted, non-complete command or deleted command
 * that is not the result of a uninstall request.
 */
public class PendingCommandException extends LocalizedException {

	/**
	 * Only localized messages are accepted, so the text shown to the user always comes from the
	 * i18n layer.
	 */
	public PendingCommandException(LocalizedMessage m) {
		super(m);
	}

	public PendingCommandException(LocalizedMessage m, Throwable e) {
		super(m, e);
	}

	/**
	 * This overload is picked over the Throwable one when the cause is itself localized.
	 */
	public PendingCommandException(LocalizedMessage m, LocalizedException e) {
		super(m, e);
	}
}
