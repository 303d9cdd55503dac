/*
 * Clears the filter on the grid's current column, and is enabled only when that column maps to an
 * observance column the controller reports as filtered. Both the enable check and the action read
 * the current column from the controller's grid table. The action edits a clone of the persistence
 * view and hands it to loadView.
 */
package net.talvomex.rssp.console.analysis;

import java.awt.event.ActionEvent;

import net.talvomex.gui.ActionEnabler;
import net.talvomex.rssp.console.BlockableTabAppAction;
import net.talvomex.rssp.console.I18n;
import net.talvomex.rssp.entity.ImageManager;
import net.talvomex.rssp.entity.PersistenceView;
import net.talvomex.rssp.entity.analysis.ObservanceColumn;

public class ClearFilterAction
	extends BlockableTabAppAction
	implements ActionEnabler
{
	private AnalysisContentController controller;
	
	public ClearFilterAction(AnalysisContentController controller)
	{
		super(I18n.getInstance().getI18n("iss.analysis.filter.clear"),
				ImageManager.getInstance().getSmallIcon(ImageManager.ANALYSIS_FILTER_RESET),
				controller.getContext());
		this.controller = controller;
		// Registers itself as its own enabler, so shouldEnable decides the enabled state.
		addActionEnabler(this);
	}
	
	public boolean shouldEnable()
	{
		FilterGridTable table = controller.getGridTable();
		ObservanceColumn observanceColumn = 
			table.getObservanceColumn(table.getCurrentColumn());
		// A current column with no observance column disables the action; actionPerformed relies
		// on this and does not check for null.
		return observanceColumn != null && controller.isColumnFiltered(observanceColumn);
	}
	
	public void actionPerformed(ActionEvent e)
	{
		FilterGridTable table = controller.getGridTable();
		ObservanceColumn observanceColumn = 
			table.getObservanceColumn(table.getCurrentColumn());
		// The action works on a clone, so the controller's view changes only through loadView.
		PersistenceView persistenceView = 
			(PersistenceView)controller.getPersistenceView().clone();
		
		// AVP columns are filtered inside the event details column, so their filter is cleared
		// there. Other columns are cleared by database name.
		if (observanceColumn.isAvpColumn())
		{
			persistenceView.clearDetailsFilter(
				controller.getAnalysisCache(false).getEventDetailsColumn(),
				observanceColumn);
		}
		else
		{
			persistenceView.clearFilter(observanceColumn.getDatabaseName());
		}
		controller.loadView(persistenceView,true);
	}
}
