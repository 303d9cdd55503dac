/*
 * Grid filter action labelled as filtering the selection "in". It keeps the behaviour of
 * AbstractGridFilterAction and sets the inherited filterType flag to true. updateName relabels the
 * action with the given column's localised name.
 */
package net.talvomex.rssp.console.analysis.filters;

import net.talvomex.rssp.console.I18n;
import net.talvomex.rssp.console.analysis.AnalysisContentController;
import net.talvomex.rssp.entity.ImageManager;
import net.talvomex.rssp.entity.analysis.ObservanceColumn;

public class IncludeGridFilterAction extends AbstractGridFilterAction
{	
	public IncludeGridFilterAction(AnalysisContentController controller)
	{		
		super(controller, I18n.getInstance().getI18n("iss.menu.action.analysis.filterSelection.in"), 
				ImageManager.getInstance().getSmallIcon(ImageManager.ANALYSIS_FILTER_ADVANCED_ACTIVE));
		
		filterType = true;
	}

	public void updateName(ObservanceColumn column)
	{		
		putValue(NAME,
        I18n.getInstance().getI18n("iss.menu.action.analysis.filterSelection.in",
                new Object[] { column.getI18nName() }));
	}
}
