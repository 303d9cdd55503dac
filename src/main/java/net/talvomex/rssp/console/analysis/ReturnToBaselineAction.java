/*
 * Navigates the tab back to the baseline navigation object kept by the controller's baseline
 * monitor. Its own test enables it only when such an object exists and the current view is not the
 * baseline, next to a site-node-descendant enabler.
 */
package net.talvomex.rssp.console.analysis;

import java.awt.event.ActionEvent;

import net.talvomex.gui.ActionEnabler;
import net.talvomex.rssp.console.BlockableTabAppAction;
import net.talvomex.rssp.console.I18n;
import net.talvomex.rssp.console.grouping.SiteNodeDescendentActionEnabler;
import net.talvomex.rssp.console.history.NavigationObject;

public class ReturnToBaselineAction extends BlockableTabAppAction implements ActionEnabler {
	private AnalysisContentController controller;

	/**
	 * Creates a new instance.
	 * 
	 * @param name Name
	 * @param analysisController Controller
	 */
	public ReturnToBaselineAction(String name, AnalysisContentController analysisController) {
		super(I18n.getInstance().getI18n(name), analysisController.getContext());
		controller = analysisController;
		putValue(LONG_DESCRIPTION, I18n.getInstance().getI18n(name + ".description"));
		addActionEnabler(new SiteNodeDescendentActionEnabler(analysisController.getContext()));
		addActionEnabler(this);
	}

	/**
	 * Jumps to the baseline navigation object.
	 */
	public void actionPerformed(ActionEvent e) {
		// The target is fetched again when the action runs, not kept from shouldEnable.
		context.jumpTo(controller.getBaselineMonitor().getBaselineNavObject());
	}

	/**
	 * {@inheritDoc}
	 */
	public boolean shouldEnable() {
		NavigationObject baselineNavObject = controller.getBaselineMonitor().getBaselineNavObject();
		// A null baseline navigation object leaves the action disabled, and so does already being
		// on the baseline view.
		return baselineNavObject != null && ! controller.isBaseline();
	}
}
