package net.talvomex.rssp.console.command.xpu;

import net.talvomex.rssp.i18n.LocalizedException;
import net.talvomex.rssp.i18n.LocalizedMessage;

/**
 * Exception thrown when a key is already in use
 */
public class DuplicateKeyException extends LocalizedException {

	/**
	 * This field is public and not final, so any caller can reassign the bundle key that the
	 * String constructor uses.
	 */
	public static String KEY_IN_USE = "DuplicateKeyException.KeyAlreadyInUse";

	/** 
	 * Creates a new instance of DuplicateKeyException with a message from the
	 * default resource bundle.
	 * @param key  The conflicting key value.
	 */
	public DuplicateKeyException( String key ) {
		// The conflicting key is passed as the message argument for the localized text.
		super( new LocalizedMessage( KEY_IN_USE, key ) );
	}

	/** 
	 * Creates a new instance of DuplicateKeyException
	 *
	 * @param bundleMessage the localized message for the exception to display to the user
	 */
	public DuplicateKeyException( LocalizedMessage bundleMessage ) {
		super( bundleMessage );
	}

	/** 
	 * Creates a new instance of DuplicateKeyException
	 *
	 * @param bundleMessage the localized message for the exception to display to the user
	 * @param t  Throwable
	 */
	public DuplicateKeyException(LocalizedMessage bundleMessage, Throwable t) {
		// Keeps the original cause chained for diagnostics.
		super(bundleMessage, t);
	}

}
