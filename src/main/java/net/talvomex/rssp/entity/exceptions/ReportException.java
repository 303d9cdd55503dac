package net.talvomex.rssp.entity.exceptions;

import java.util.List;

import net.talvomex.rssp.i18n.LocalizedMessage;
import net.talvomex.rssp.remote.interfaces.ServiceException;

/**
 * An exception type used to signal an error generating a report resulting in Birt errors.
 * 
 */
public class ReportException extends ServiceException {

	public ReportException(String message) {
		super(message);
	}

	public ReportException(Throwable t) {
		super(t);
	}

	/**
	 * Only the first entry becomes the cause, and only when it is a Throwable. An empty list, or a
	 * first entry that is not a Throwable, leaves no cause; a null list throws
	 * NullPointerException.
	 */
	public ReportException(List birtErrors, String message) {
		super(message);
		if (birtErrors.size() > 0 && birtErrors.get(0) instanceof Throwable) {
			// initCause works here because the chained super(message) set no cause; calling it a
			// second time would throw IllegalStateException.
			this.initCause((Throwable)birtErrors.get(0));
		}
	}

    /**
    * Error reporting with LocalizedMessage.
    *
    * @param bundleMessage LocalizedMessage
    */
    public ReportException(LocalizedMessage bundleMessage) {
            // Localized form for report errors that users will see.
            super(bundleMessage);
    }

    /**
    * Error reporting with LocalizedMessage and Nested Throwable.
    *
    * @param bundleMessage LocalizedMessage
    * @param t Throwable
    */
    public ReportException(LocalizedMessage bundleMessage, Throwable t) {
            super(bundleMessage, t);
    }
}
