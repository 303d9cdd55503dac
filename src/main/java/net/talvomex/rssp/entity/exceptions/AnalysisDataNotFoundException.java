/*
 * Signals missing analysis data; as an AnalysisObjectNotFoundException subtype it is caught by
 * handlers of that abstract parent.
 */
package net.talvomex.rssp.entity.exceptions;

import net.talvomex.rssp.i18n.LocalizedMessage;

public class AnalysisDataNotFoundException extends AnalysisObjectNotFoundException {
	public AnalysisDataNotFoundException(LocalizedMessage bundleMessage) {
		super(bundleMessage);
	}

	public AnalysisDataNotFoundException(LocalizedMessage bundleMessage, Throwable t) {
		super(bundleMessage, t);
	}
}
