/*
 * A grid filter action labelled with the localized "filterSelection.out" text and a small inactive
 * advanced-filter icon; updateName later rebuilds that label with a column's localized name as its
 * argument.
 */
package net.talvomex.rssp.console.analysis.filters;

import net.talvomex.rssp.console.I18n;
import net.talvomex.rssp.console.analysis.AnalysisContentController;
import net.talvomex.rssp.entity.ImageManager;
import net.talvomex.rssp.entity.analysis.ObservanceColumn;

public class ExcludeGridFilterAction extends AbstractGridFilterAction {

	public ExcludeGridFilterAction(AnalysisContentController controller) {
		super(controller, 
				I18n.getInstance().getI18n("iss.menu.action.analysis.filterSelection.out"), 
				ImageManager.getInstance().getSmallIcon(ImageManager.ANALYSIS_FILTER_ADVANCED_INACTIVE));
	}

	/**
	 * Only the NAME value changes; the icon and controller stay as set at construction.
	 */
	public void updateName(ObservanceColumn observanceColumn) {
		putValue(NAME, I18n.getInstance().getI18n("iss.menu.action.analysis.filterSelection.out", 
				new Object[]{observanceColumn.getI18nName()}));
	}
}
