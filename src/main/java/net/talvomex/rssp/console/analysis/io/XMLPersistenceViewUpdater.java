/*
 * Rewrites a view's backing XML file so it holds the view's current in-memory columns, keeping
 * everything else as read from disk; a view with no file is left untouched.
 */
package net.talvomex.rssp.console.analysis.io;

import java.util.List;

import net.talvomex.rssp.entity.PersistenceView;
import net.talvomex.rssp.entity.analysis.ObservanceColumn;

public class XMLPersistenceViewUpdater implements PersistenceViewUpdater
{
	
	public XMLPersistenceViewUpdater ()
	{
	}
	
	public void update(PersistenceView view, List<ObservanceColumn> allColumns) throws PersistenceViewTranslationException
	{
		if (view.getFile() != null)	{
			PersistenceViewReader reader = new XMLPersistenceViewReader();
			PersistenceView diskView = reader.read(view.getFile(), allColumns);
			diskView.setColumns(view.getColumns());
			PersistenceViewWriter writer = new XMLPersistenceViewWriter();
			writer.write(diskView, view.getFile());
		}
		
	}


}
