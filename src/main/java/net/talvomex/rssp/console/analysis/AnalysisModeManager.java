/*
 * Builds the analysis perspective menu with one check-box item per analysis mode, all in one
 * button group so checking one unchecks the rest. Items are made from actions looked up by the
 * MODE_ keys in the panel's action map and stored in modeArray in menu order. setSelection maps a
 * PersistenceView mode constant to its slot, and getModeMenu checks the given mode before
 * returning the one shared menu. getAnalysisModeI18n gives a mode's localized name without
 * ampersand.
 */
package net.talvomex.rssp.console.analysis;

import javax.swing.Action;
import javax.swing.ActionMap;
import javax.swing.ButtonGroup;
import javax.swing.JCheckBoxMenuItem;
import javax.swing.JMenu;

import net.talvomex.gui.bugfixes.NonLeakingJMenu;
import net.talvomex.rssp.console.I18n;
import net.talvomex.rssp.entity.PersistenceView;

public class AnalysisModeManager {


	public static final String MODE_SOURCE = "iss.analysis.sourceMode";
	public static final String MODE_TARGET = "iss.analysis.targetMode";
	public static final String MODE_SENSOR = "iss.analysis.sensorMode";
	public static final String MODE_TARGET_SOURCE = "iss.analysis.targetSourceMode";
	public static final String MODE_SENSOR_SOURCE = "iss.analysis.sensorSourceMode";
	public static final String MODE_TARGET_SENSOR = "iss.analysis.targetSensorMode";
	public static final String MODE_TARGET_SENSOR_SOURCE = "iss.analysis.targetSensorSourceMode";

	private ActionMap actionMap;
	private ButtonGroup group;
	/**
	 * Slot i holds the i-th item added by init; setSelection depends on this order.
	 */
	private JCheckBoxMenuItem[] modeArray;
	private JMenu modeMenu;

	/**
	 *  Construct the Analysis tableau mode manager.
	 */
	public AnalysisModeManager(ActionMap analysisPanelActionMap) {
		super();

		actionMap = analysisPanelActionMap;

		group = new ButtonGroup();

		init();
	}

	/**
	 * Returns the same menu on every call; only the checked item changes.
	 */
	public JMenu getModeMenu(int mode) {
		setSelection(mode);
		return modeMenu;
	}

	private void init() {
		modeMenu = new NonLeakingJMenu(I18n.getInstance().getI18n("iss.menu.action.analysis.perspective"));
		// Sized for exactly the seven items init adds; an eighth would overflow the array.
		modeArray = new JCheckBoxMenuItem[7];

		// order is important here, see setSelection().
		// The trailing numbers are the analysis modes.
		JCheckBoxMenuItem temp = createButtonGroupAction(group, modeArray, actionMap.get(MODE_TARGET)); // 2
		modeMenu.add(temp);

		temp = createButtonGroupAction(group, modeArray, actionMap.get(MODE_SENSOR)); // 4
		modeMenu.add(temp);

		temp = createButtonGroupAction(group, modeArray, actionMap.get(MODE_SOURCE)); // 1
		modeMenu.add(temp);

		temp = createButtonGroupAction(group, modeArray, actionMap.get(MODE_SENSOR_SOURCE)); // 6
		modeMenu.add(temp);

		temp = createButtonGroupAction(group, modeArray, actionMap.get(MODE_TARGET_SENSOR));  // 7
		modeMenu.add(temp);

		temp = createButtonGroupAction(group, modeArray, actionMap.get(MODE_TARGET_SOURCE)); // 3
		modeMenu.add(temp);

		temp = createButtonGroupAction(group, modeArray, actionMap.get(MODE_TARGET_SENSOR_SOURCE)); // 5
		modeMenu.add(temp);
	}

	public static String getAnalysisModeI18n(int mode) {
		switch (mode) {
			case PersistenceView.SOURCE_ANALYSIS:
				return I18n.getInstance().getI18nNoAmpersand("iss.analysis.SourceAnalysisAction.Name");
			case PersistenceView.TARGET_ANALYSIS:
				return I18n.getInstance().getI18nNoAmpersand("iss.analysis.TargetAnalysisAction.Name");
			case PersistenceView.TARGET_SOURCE_ANALYSIS:
				return I18n.getInstance().getI18nNoAmpersand("iss.analysis.TargetSourceAnalysisAction.Name");
			case PersistenceView.SENSOR_ANALYSIS:
				return I18n.getInstance().getI18nNoAmpersand("iss.analysis.SensorAnalysisAction.Name");
			case PersistenceView.TARGET_SOURCE_SENSOR_ANALYSIS:
				return I18n.getInstance().getI18nNoAmpersand("iss.analysis.TargetSensorSourceAnalysisAction.Name");
			case PersistenceView.SOURCE_SENSOR_ANALYSIS:
				return I18n.getInstance().getI18nNoAmpersand("iss.analysis.SourceSensorAnalysisAction.Name");
			case PersistenceView.TARGET_SENSOR_ANALYSIS:
				return I18n.getInstance().getI18nNoAmpersand("iss.analysis.TargetSensorAnalysisAction.Name");
		}
		// Modes without a case get an empty name.
		return "";
	}

	/**
	 *  Create a JCheckBoxMenuItem.  It is of a state-like nature:  selected or not.
	 *
	 * @param group must be a ButtonGroup to control access between JCheckBoxMenuItems.
	 * @param action create the JCheckBoxMenuItem from this AbstractAction.
	 * @return JCheckBoxMenuItem
	 */
	private JCheckBoxMenuItem createButtonGroupAction(ButtonGroup group,
							  JCheckBoxMenuItem[] modeArray,
							  Action action) {
		JCheckBoxMenuItem button = new JCheckBoxMenuItem(action);
		// The group's count before adding is the next free slot, so items land at 0, 1, 2 and on
		// in the order init creates them.
		modeArray[group.getButtonCount()] = button;
		group.add(button);
		return button;
	}

	/**
	 *@param mode the analysis mode whose menu item is selected.
	 */
	public void setSelection(int mode) {
		// Example: TARGET_ANALYSIS checks slot 0, the first item added (MODE_TARGET), and
		// SOURCE_ANALYSIS checks slot 2 (MODE_SOURCE). A mode with no case leaves the current
		// check unchanged. Reordering init requires changing these indices.
		switch (mode) {
			case PersistenceView.SOURCE_ANALYSIS:
				modeArray[2].setSelected(true);
				break;
			case PersistenceView.TARGET_ANALYSIS:
				modeArray[0].setSelected(true);
				break;
			case PersistenceView.TARGET_SOURCE_ANALYSIS:
				modeArray[5].setSelected(true);
				break;
			case PersistenceView.SENSOR_ANALYSIS:
				modeArray[1].setSelected(true);
				break;
			case PersistenceView.TARGET_SOURCE_SENSOR_ANALYSIS:
				modeArray[6].setSelected(true);
				break;
			case PersistenceView.SOURCE_SENSOR_ANALYSIS:
				modeArray[3].setSelected(true);
				break;
			case PersistenceView.TARGET_SENSOR_ANALYSIS:
				modeArray[4].setSelected(true);
				break;
		}

	}

}
