package net.talvomex.rssp.console.agent;

import info.clearthought.layout.TableLayout;

import java.awt.Dimension;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;

import net.talvomex.rssp.console.I18n;
import net.talvomex.rssp.console.SortedComboBoxModel;
import net.talvomex.rssp.constants.ComponentConstants;
import net.talvomex.rssp.constants.OptionFlag;
import net.talvomex.rssp.entity.Role;
import net.talvomex.rssp.entity.SensorInfo;
import net.talvomex.rssp.entity.exceptions.UnsupportedRoleException;

/**
 * SelectAgentPanel consists of a label and a combo box used to pick one sensor
 * of a given role.
 * <p>The combo box items are SensorInfo objects, followed by a "none" item.
 * <p> The "none" item is internally represented by the "private" {@link #noSensor}
 * Object. {@link #isSensorSelected()} allows to retrieve whether or not a voluntary selection has been made.
 */
public class SelectAgentPanel extends JPanel {
	private JComboBox sensorComboBox;

	private Role sensorRole;
	// this is a dummy sensor which represents the action to not choose
	// a sensor
	private SensorInfo noSensor;

	private java.util.List allSensorForInfoRoleList;

	private String label;

	public static String noneECName = I18n.getInstance().getI18n("SelectSensorPanel.none");

	/**
	 * Creates the panel for the given role and the full list of sensor infos
	 * of that role.
	 * 
	 * @param typeOfSensorToPick.
	 * @param allSensorInfosByRole.
	 * @param label.
	 * @exception UnsupportedRoleException.
	 */
	public SelectAgentPanel(final Role typeOfSensorToPick, final List allSensorInfosByRole, final String label) throws UnsupportedRoleException {
		super();
		sensorRole = typeOfSensorToPick;
		allSensorForInfoRoleList = allSensorInfosByRole;
		this.label = label;
		// The "none" entry is a SensorInfo carrying the invalid component id, so it can sit in the
		// same combo box and be told apart with equals.
		noSensor = new SensorInfo(sensorRole, noneECName, ComponentConstants.INVALID_COMPONENT_ID.intValue());

	}

	/**
	 * Fails with a NullPointerException if called before init, because the combo box is only
	 * created there.
	 */
	public void removeNoSensor() {
		sensorComboBox.removeItem(noSensor);
	}

	@Override
	public void grabFocus() {
		sensorComboBox.grabFocus();
	}

	/**
	 * Builds the combo box from the sensor list given to the constructor, leaving
	 * out the excluded sensors.
	 * @param excludedSensors.
	 */
	public void init(final Collection<SensorInfo> excludedSensors) {
		// collect the candidate sensors, then drop the excluded ones
		java.util.List<SensorInfo> allSensors = new ArrayList<>();

		// The list is untyped, so every element must be a SensorInfo or the cast throws.
		for (int i = 0; i < allSensorForInfoRoleList.size(); i++) {
			SensorInfo aSensorInfo = (SensorInfo) allSensorForInfoRoleList.get(i);

			// skip sensors whose option flag is 2
			if (aSensorInfo.getOptionFlag() != OptionFlag.FLAG_NOT_AUTO_CONFIGURED) {
				// Only sensors whose option flag is not 2 become candidates.
				allSensors.add((SensorInfo) allSensorForInfoRoleList.get(i));
			}
		}

		if (excludedSensors != null) {
			// Removal depends on SensorInfo.equals; a null collection excludes nothing.
			allSensors.removeAll(excludedSensors);
		}

		SortedComboBoxModel comboModel = new SortedComboBoxModel(allSensors.toArray());
		sensorComboBox = new JComboBox(comboModel);
		sensorComboBox.setRenderer(new SensorInfoListCellRenderer());
		// The "none" item goes at index allSensors.size(), after every real sensor; for 3 sensors
		// it lands at index 3.
		sensorComboBox.insertItemAt(noSensor, allSensors.size());
		// Index 0 is the first sensor, or "none" when no candidates remain, so something is always
		// selected.
		sensorComboBox.setSelectedIndex(0);

		Dimension dim = sensorComboBox.getPreferredSize();

		// Width is capped at 250; a preferred width of 320 gives a maximum of 250, one of 180
		// stays 180.
		int width = ((dim.width > 250) ? 250 : dim.width);

		sensorComboBox.setMinimumSize(new Dimension(200, dim.height));
		sensorComboBox.setMaximumSize(new Dimension(width, dim.height));

		// build layout
		double[][] sizes = { { 10, TableLayout.PREFERRED, 5, TableLayout.PREFERRED, 10 }, { 20, TableLayout.PREFERRED, 10 } };

		TableLayout layout = new TableLayout(sizes);
		setLayout(layout);

		add(new JLabel(label), "1,1");

		add(sensorComboBox, "3,1");
	}

	@Override
	public void setEnabled(final boolean enabled) {

		sensorComboBox.setEnabled(enabled);

	}

	public JComboBox getComboBox() {
		return sensorComboBox;
	}

	/**
	 * 
	 * @return boolean
	 */
	public boolean isSensorSelected() {
		boolean result = false;
		SensorInfo sensor = getSelectedSensor();

		// Throws a NullPointerException if nothing is selected, for example after removeNoSensor
		// on an empty list.
		if (!sensor.equals(noSensor)) {
			result = true;
		}
		return result;

	}

	private SensorInfo getSelectedSensor() {
		return ((SensorInfo) sensorComboBox.getSelectedItem());
	}

	/**
	 * Returns a copy of the user's selection in the combo box. If the user
	 * selected nothing or the "none" item, the result is null.
	 * 
	 * @return SensorInfo
	 */
	public SensorInfo getSelectedSensorInfo() {
		SensorInfo sensorInfo = null;
		SensorInfo si = getSelectedSensor();
		if (si != null && !si.equals(noSensor)) {
			// A clone is returned so callers cannot change the item held by the combo box.
			sensorInfo = si.clone();
		}

		return sensorInfo;
	}

	/**
	 * Unlike getSelectedSensorInfo, this returns the live item and can return the "none"
	 * placeholder itself.
	 */
	public SensorInfo getSelectedEventCollector() {
		return ((SensorInfo) sensorComboBox.getSelectedItem());
	}
}
