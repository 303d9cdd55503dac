/*
 * Signals missing analysis column data as a subtype of AnalysisObjectNotFoundException, so a catch
 * of that parent also catches this.
 */
package net.talvomex.rssp.entity.exceptions;

import net.talvomex.rssp.i18n.LocalizedMessage;

public class AnalysisColumnDataNotFoundException extends AnalysisObjectNotFoundException {
	public AnalysisColumnDataNotFoundException(LocalizedMessage bundleMessage) {
		super(bundleMessage);
	}

	public AnalysisColumnDataNotFoundException(LocalizedMessage bundleMessage, Throwable t) {
		super(bundleMessage, t);
	}
}
