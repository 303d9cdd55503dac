/*
 * Swing action, bound to Ctrl+B and enabled by a SiteNodeDescendentActionEnabler, that starts a
 * baseline. It points the controller's BaselineMonitor at the current tree navigation object,
 * clears and re-initializes its values, then adds the monitor's status label to the status bar.
 */
package net.talvomex.rssp.console.analysis;

import java.awt.event.ActionEvent;
import java.awt.event.InputEvent;

import javax.swing.KeyStroke;

import net.talvomex.rssp.console.BlockableTabAppAction;
import net.talvomex.rssp.console.I18n;
import net.talvomex.rssp.console.grouping.SiteNodeDescendentActionEnabler;
import net.talvomex.rssp.entity.ImageManager;

public class SetBaselineAction extends BlockableTabAppAction {
	private AnalysisContentController controller;

	public SetBaselineAction(String name, AnalysisContentController analysisController) {
		super(I18n.getInstance().getI18n(name), analysisController.getContext());
		
		this.controller = analysisController;
		
		addActionEnabler(new SiteNodeDescendentActionEnabler(analysisController.getContext()));
		
		putValue(SMALL_ICON, ImageManager.getInstance().getSmallIcon(ImageManager.ICON_BASELINE));
		putValue(LONG_DESCRIPTION, I18n.getInstance().getI18n(name + ".description"));
		putValue(ACCELERATOR_KEY, KeyStroke.getKeyStroke('B', InputEvent.CTRL_MASK));
	}

	public void actionPerformed(ActionEvent evt) {
		BaselineMonitor baselineMonitor = controller.getBaselineMonitor();
		// The nav object is set before the values are cleared and re-initialized, so the
		// initialization works against the current tree selection.
		baselineMonitor.setBaselineNavObject(controller.getTreeStateNavObject());
		baselineMonitor.clearValues();
		baselineMonitor.initBaselineValues();
		
		// Delays displaying this until the baseline button is pressed as
		// opposed to being created initially
		context.getStatusBar().add(baselineMonitor.getBaselineStatusLabel());
	}

}
