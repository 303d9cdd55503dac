/*
 * Builds a menu of check-box items, one for each integer perspective code, all kept in one button
 * group so that at most one is checked at a time. Choosing an item runs its PerspectiveAction,
 * which passes that item's code to the controller's setPerspective. The public setPerspective here
 * goes the other way: it moves the check mark to match a code set elsewhere. Each code's item is
 * kept in a map so it can be found again.
 */
package net.talvomex.rssp.console.analysis;

import java.awt.event.ActionEvent;
import java.util.HashMap;
import java.util.Map;

import javax.swing.Action;
import javax.swing.ButtonGroup;
import javax.swing.JCheckBoxMenuItem;

import net.talvomex.gui.bugfixes.NonLeakingJMenu;
import net.talvomex.rssp.console.BlockableTabAppAction;
import net.talvomex.rssp.console.I18n;
import net.talvomex.rssp.console.grouping.GroupAndSiteRangeActionEnabler;

public class AnalysisPerspectiveMenu extends NonLeakingJMenu {
	
	private ButtonGroup group;
	/**
	 * Keyed by perspective code and filled by createMenuItem; setPerspective looks codes up here,
	 * and reusing a code would replace the earlier item in the map.
	 */
	private Map<Integer, JCheckBoxMenuItem> menuItems = new HashMap<Integer, JCheckBoxMenuItem>();
	private AnalysisContentController controller;
	
	public AnalysisPerspectiveMenu(AnalysisContentController controller) {
		super(I18n.getInstance().getI18n("iss.menu.action.analysis.perspective"));
		this.controller = controller;
		group = new ButtonGroup();
		// Must run after controller and group are assigned, because createMenuItem reads both of
		// them.
		init();
	}
	
	private void init() {
		// The order of these calls sets the order shown in the menu; it does not follow the
		// numeric codes.
		add(createMenuItem(2, "iss.analysis.perspective.target"));
		add(createMenuItem(4, "iss.analysis.perspective.sensor"));
		add(createMenuItem(1, "iss.analysis.perspective.source"));
		add(createMenuItem(6, "iss.analysis.perspective.sourceSensor"));
		add(createMenuItem(7, "iss.analysis.perspective.targetSensor"));
		add(createMenuItem(3, "iss.analysis.perspective.targetSource"));
		add(createMenuItem(5, "iss.analysis.perspective.targetSourceSensor"));
	}
	
	private JCheckBoxMenuItem createMenuItem(int perspective, String actionName) {
		Action action = new PerspectiveAction(controller, actionName, perspective);
		JCheckBoxMenuItem menuItem = new JCheckBoxMenuItem(action);
		menuItems.put(perspective, menuItem);
		// Putting every item in the same ButtonGroup means that checking one item unchecks the one
		// checked before.
		group.add(menuItem);
		return menuItem;
	}
	
	/**
	 * A code with no item is ignored. setSelected only changes the check state and fires no
	 * ActionEvent, so PerspectiveAction does not run and the controller is not called back.
	 */
	public void setPerspective(int perspective) {
		JCheckBoxMenuItem menuItem = menuItems.get(perspective);
		if (menuItem != null) {
			menuItem.setSelected(true);
		}
	}
	
	class PerspectiveAction extends BlockableTabAppAction {

		private AnalysisContentController analysisController;
		private int perspective;

		public PerspectiveAction(AnalysisContentController analysisController, String actionName, int perspective) {
			super(I18n.getInstance().getI18n(actionName), analysisController.getContext());
			this.analysisController = analysisController;
			this.perspective = perspective;
			// Starts enabled; the enabler added below can then turn it on or off from the
			// controller's state.
			setEnabled(true);
			putValue(LONG_DESCRIPTION, I18n.getInstance().getI18n(actionName + ".description"));

			addActionEnabler(new GroupAndSiteRangeActionEnabler(analysisController));
		}

		public void actionPerformed(ActionEvent e) {
			analysisController.setPerspective(perspective);
		}
	}
}
