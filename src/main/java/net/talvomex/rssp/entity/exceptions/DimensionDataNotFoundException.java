/*
 * Signals missing dimension data; as an AnalysisObjectNotFoundException subtype it is caught by
 * handlers of that abstract parent.
 */
package net.talvomex.rssp.entity.exceptions;

import net.talvomex.rssp.i18n.LocalizedMessage;

public class DimensionDataNotFoundException extends AnalysisObjectNotFoundException {
	public DimensionDataNotFoundException(LocalizedMessage bundleMessage) {
		super(bundleMessage);
	}

	public DimensionDataNotFoundException(LocalizedMessage bundleMessage, Throwable t) {
		super(bundleMessage, t);
	}
}
