/*
 * Couples one reader and one writer chosen at construction and forwards each read or write call to
 * them unchanged, so that pair decides which input and output types are accepted.
 */
package net.talvomex.rssp.console.analysis.io;

import java.util.List;

import net.talvomex.rssp.entity.PersistenceView;
import net.talvomex.rssp.entity.analysis.ObservanceColumn;

public class PersistenceViewTranslator {
	private PersistenceViewReader reader;
	private PersistenceViewWriter writer;

	public PersistenceViewTranslator(PersistenceViewReader reader, PersistenceViewWriter writer) {
		this.reader = reader;
		this.writer = writer;
	}

	public PersistenceView read(Object toRead,List<ObservanceColumn> allColumns) throws PersistenceViewTranslationException {
		return reader.read(toRead, allColumns);
	}

	public void write(PersistenceView pv,Object toWrite) throws PersistenceViewTranslationException {
		writer.write(pv, toWrite);
	}
}
