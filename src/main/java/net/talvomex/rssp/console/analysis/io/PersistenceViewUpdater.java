/*
 * Declares updating an existing PersistenceView against a column list, reporting failure as
 * PersistenceViewTranslationException.
 */
package net.talvomex.rssp.console.analysis.io;

import java.util.List;

import net.talvomex.rssp.entity.PersistenceView;
import net.talvomex.rssp.entity.analysis.ObservanceColumn;

public interface PersistenceViewUpdater {
	void update(PersistenceView pv,List<ObservanceColumn> columns) throws PersistenceViewTranslationException ;
}
