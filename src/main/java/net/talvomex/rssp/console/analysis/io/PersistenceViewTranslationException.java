/*
 * Wraps the cause of any failure while reading or writing a persistence view in a localized error
 * with one fixed message key.
 */
package net.talvomex.rssp.console.analysis.io;

import net.talvomex.rssp.i18n.LocalizedException;
import net.talvomex.rssp.i18n.LocalizedMessage;

public class PersistenceViewTranslationException extends LocalizedException {

	public PersistenceViewTranslationException(Exception e) {
		super(new LocalizedMessage("PersistenceViewTranslationException.translationError"),e);
	}

}
