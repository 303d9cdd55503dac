/*
 * After a yes/no confirmation, replaces the controller's view with a clone that keeps only the
 * "Time" filter. In that clone only the uncategorized flag is left on among the listed category
 * flags, and all nine sticky flags are false. The grouping and site range enabler governs when the
 * action can run.
 */
package net.talvomex.rssp.console.analysis;

import java.awt.event.ActionEvent;

import javax.swing.Action;
import javax.swing.JOptionPane;

import net.talvomex.gui.JOptionPaneMultiLine;
import net.talvomex.rssp.console.BlockableTabAppAction;
import net.talvomex.rssp.console.I18n;
import net.talvomex.rssp.console.grouping.GroupAndSiteRangeActionEnabler;
import net.talvomex.rssp.entity.Filter;
import net.talvomex.rssp.entity.FilterCollection;
import net.talvomex.rssp.entity.PersistenceView;

public class ClearFiltersAction extends BlockableTabAppAction
{
	private AnalysisContentController analysisController;
	
    public ClearFiltersAction(AnalysisContentController analysisController)    {
    	super(analysisController.getContext());
    	this.analysisController = analysisController;
    	addActionEnabler(new GroupAndSiteRangeActionEnabler(analysisController));
		putValue(Action.NAME, I18n.getInstance().getI18n("ClearAllFiltersAction.Name"));
    }

    public void actionPerformed(ActionEvent evt)
    {
    	String message = I18n.getInstance().getI18n("ClearAllFiltersAction.AknowledgeMessage");
		String title = I18n.getInstance().getI18n("ClearAllFiltersAction.AknowledgeTitle");
		int option = JOptionPaneMultiLine.showConfirmDialog(analysisController.getContext().getMainWindow(),
    			message,title,JOptionPane.YES_NO_OPTION);
		// Any answer other than yes, including closing the dialog, leaves the current view
		// untouched.
		if (option == JOptionPane.YES_OPTION)
		{
			PersistenceView newView = (PersistenceView) analysisController.getPersistenceView().clone();
			// keep only the time filter
			newView.setFilters(new FilterCollection(
				new Filter[] { newView.getFilter("Time") }));
			newView.setFlag(PersistenceView.INCIDENT_FLAG, false);
			newView.setFlag(PersistenceView.EXCEPTION_FLAG, false);
			// Uncategorized is the only flag set to true; incident, exception, attack and detail
			// are all switched off.
			newView.setFlag(PersistenceView.UNCATEGORIZED_FLAG, true);
			newView.setFlag(PersistenceView.ATTACK_FLAG, false);
			newView.setFlag(PersistenceView.DETAIL_FLAG, false);
			// Nine entries, each set to false, so every sticky flag slot is cleared when the array
			// is applied.
			boolean[] clearStickyFlags = new boolean[9];
			for (int i = 0; i < clearStickyFlags.length; i++)
			{
				clearStickyFlags[i] = false;
			}
			newView.setStickyFlags(clearStickyFlags);
			// The finished clone goes through loadView, so nothing changes on the controller until
			// this call.
			analysisController.loadView(newView);
		}
    }
}
