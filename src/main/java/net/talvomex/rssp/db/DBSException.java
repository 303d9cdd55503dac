package net.talvomex.rssp.db;

import net.talvomex.rssp.i18n.LocalizedException;
import net.talvomex.rssp.i18n.LocalizedMessage;
import net.talvomex.rssp.remote.interfaces.OperationFailedException;

/**
 * Handles general application data exceptions of data access
 */
public class DBSException extends OperationFailedException {

	/**
	 * Constructor DBSException.
	 * @param msg LocalizedMessage
	 */
	public DBSException(LocalizedMessage msg) {
		// The message is localized, so callers can show it in the user's language.
		super(msg);
	}

	/**
	 * Constructor DBSException
	 * @param msg LocalizedMessage
	 * @param e Throwable
	 */
	public DBSException(LocalizedMessage msg, Throwable e) {
		// Keeps the underlying cause, for example a SQLException, for stack traces.
		super(msg, e);
	}

    /**
     * Constructor DBSException
     * @param msg LocalizedMessage
     * @param e LocalizedException
     */
    public DBSException(LocalizedMessage msg, LocalizedException e) {
        // The cause is a LocalizedException, so its localized message is kept along with it.
        super(msg, e);
    }

}
