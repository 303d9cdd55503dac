/*
 * Wraps any exception as the cause of a localized error under one fixed message key for navigation
 * translation failures.
 */
package net.talvomex.rssp.console.analysis.io;

import net.talvomex.rssp.i18n.LocalizedException;
import net.talvomex.rssp.i18n.LocalizedMessage;

public class NavigationTranslationException extends LocalizedException {

	public NavigationTranslationException(Exception e) {
		super(new LocalizedMessage("NavigationTranslationException.translationError"),e);
	}

}
