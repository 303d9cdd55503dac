package net.talvomex.rssp.console.analysis;

import java.awt.event.ActionEvent;

import javax.swing.JOptionPane;

import net.talvomex.gui.JOptionPaneMultiLine;
import net.talvomex.rssp.console.BlockableTabAppAction;
import net.talvomex.rssp.console.I18n;
import net.talvomex.rssp.console.grouping.GroupAndSiteRangeActionEnabler;

/**
 * Toolbar action that asks for confirmation and then resets the filters of the controller's
 * current analysis view.
 */
public class ResetAnalysisViewAction extends BlockableTabAppAction {

	private AnalysisContentController analysisController;

	/**
	 * Creates a new ResetAnalysisViewAction instance.
	 * 
	 * @param name The I18n key of the action name
	 * @param analysisController The analysis controller
	 */
	public ResetAnalysisViewAction(String name, AnalysisContentController analysisController) {
		super(I18n.getInstance().getI18n(name), analysisController.getContext());
		this.analysisController = analysisController;
		addActionEnabler(new GroupAndSiteRangeActionEnabler(analysisController));
	}

	/**
	 * @see java.awt.event.ActionListener#actionPerformed(ActionEvent)
	 */
	public void actionPerformed(ActionEvent e) {
		String message = I18n.getInstance().getI18n("ResetFilterAction.AknowledgeMessage");
		String title = I18n.getInstance().getI18n("ResetFilterAction.AknowledgeTitle");

		int result = JOptionPaneMultiLine.showConfirmDialog(this.analysisController.getContext().getMainWindow(), message, title, JOptionPane.YES_NO_OPTION);
		// Only an explicit Yes resets the filters; No or closing the dialog (CLOSED_OPTION)
		// cancels.
		if (result != JOptionPane.YES_OPTION) {
			return;
		}

		// The view is read after the dialog closes, so a view switched during the prompt is the
		// one reset.
		this.analysisController.resetFilters(this.analysisController.getCurrentAnalysisView());
	}
}
