/*
 * Declares writing a PersistenceView to an untyped target, failing with
 * PersistenceViewTranslationException.
 */
package net.talvomex.rssp.console.analysis.io;

import net.talvomex.rssp.entity.PersistenceView;

public interface PersistenceViewWriter {

	public void write(PersistenceView pv,Object toWrite) throws PersistenceViewTranslationException;
}
