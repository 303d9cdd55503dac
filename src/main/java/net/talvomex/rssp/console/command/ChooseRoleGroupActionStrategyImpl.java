/*
 * Group-action strategy that shows one combo box of the roles the tab context allows for the named
 * action and reports the chosen role as a Sensor. The constructor fills the box and, when a sensor
 * type is passed, preselects it.
 */
package net.talvomex.rssp.console.command;

import java.awt.event.ActionListener;
import java.util.Collections;
import java.util.Map;

import javax.swing.JComboBox;
import javax.swing.JComponent;

import net.talvomex.rssp.console.TabContext;
import net.talvomex.rssp.console.renderers.RoleListCellRenderer;
import net.talvomex.rssp.entity.Sensor;

public class ChooseRoleGroupActionStrategyImpl
        extends ReadOnlyGroupActionStrategyImpl {

	private String actionName;

	private TabContext context;

	private JComboBox comboBox;

	public Sensor sensorType;

	public ChooseRoleGroupActionStrategyImpl(String identifier,
	                                         String detail,
	                                         boolean hostIsIP,
	                                         String actionName,
	                                         TabContext context,
	                                         Sensor sensorType) {

		super(identifier, detail, hostIsIP);

		this.actionName = actionName;
		this.context = context;
		this.sensorType = sensorType;

		buildDetailComponent();

		// comboBox is set by buildDetailComponent just above, so only a null sensorType skips
		// preselection; an item not in a non-editable box leaves the selection as it was.
		if (sensorType != null && comboBox != null) {
			comboBox.setSelectedItem(sensorType);
		}
	}

	public void buildDetailComponent() {
		comboBox = new JComboBox(context.getRolesForGroupAction(actionName).toArray());
		comboBox.setRenderer(new RoleListCellRenderer());
	}

	@Override
	public Map<String, ? extends JComponent> getDetailComponents() {
		// An immutable one-entry map from the detail label to the combo box.
		return Collections.singletonMap(getDetailLabel(), comboBox);
	}

	public Sensor getSelectedSensorType() {
		return (Sensor)comboBox.getSelectedItem();
	}

	public void addSelectionListener(ActionListener listener) {
		// Swing notifies the most recently added listener first, so listeners run in reverse order
		// of addition.
		comboBox.addActionListener(listener);
	}

	/**
	 * The public sensorType field keeps the constructor's value; only the combo box selection
	 * changes here.
	 */
	public void setSelectedSensorType(Sensor sensorType) {
		comboBox.setSelectedItem(sensorType);
	}

}
