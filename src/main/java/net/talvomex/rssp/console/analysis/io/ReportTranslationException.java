/*
 * Wraps any exception as the cause of a localized error under one fixed message key for report
 * translation failures.
 */
package net.talvomex.rssp.console.analysis.io;

import net.talvomex.rssp.i18n.LocalizedException;
import net.talvomex.rssp.i18n.LocalizedMessage;

public class ReportTranslationException extends LocalizedException {

	public ReportTranslationException(Exception e) {
		super(new LocalizedMessage("ReportTranslationException.translationError"),e);
	}

}
