/*
 * Declares reading a PersistenceView from an untyped source, with the full column list passed
 * along; failures surface as PersistenceViewTranslationException.
 */
package net.talvomex.rssp.console.analysis.io;

import java.util.List;

import net.talvomex.rssp.entity.PersistenceView;
import net.talvomex.rssp.entity.analysis.ObservanceColumn;

public interface PersistenceViewReader {

	public PersistenceView read(Object toRead,List<ObservanceColumn> allColumns) throws PersistenceViewTranslationException;
}
