/*
 * Pins the role group strategy to the one sensor type given at construction. The superclass gets
 * null for two arguments. The detail area is a label with that sensor's name and icon, and
 * getSelectedSensorType always returns it.
 */
package net.talvomex.rssp.console.command;

import java.awt.event.ActionListener;
import java.util.Collections;
import java.util.Map;

import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JTextField;

import net.talvomex.rssp.entity.Sensor;

/**
 * Role group strategy with a single fixed sensor type, shown as a label.
 */
public class RoleGroupActionStrategyImpl extends ChooseRoleGroupActionStrategyImpl {
	private JLabel sensorTypeLabel;
	
	public RoleGroupActionStrategyImpl(String identifier, String detail, boolean hostIsIP, Sensor sensorType) {
		super(identifier, detail, hostIsIP, null, null, sensorType);
	}
	
	@Override
	public void buildDetailComponent() {
		// The label copies a fresh JTextField's border and preferred size, so it lines up with
		// text fields in the same form.
		sensorTypeLabel = new JLabel( sensorType.getName() );
		sensorTypeLabel.setIcon(sensorType.getIcon());
		JTextField textField = new JTextField();
		sensorTypeLabel.setBorder(textField.getBorder());
		sensorTypeLabel.setPreferredSize(textField.getPreferredSize());
	}
	
	@Override
	public Map<String, ? extends JComponent> getDetailComponents() {
		// A single-entry map keyed by the detail label, because this strategy has only the one
		// fixed detail component.
		return Collections.singletonMap(getDetailLabel(), sensorTypeLabel );
	}
	
	@Override
	public Sensor getSelectedSensorType() {
		return sensorType;
	}
	
	@Override
	public void addSelectionListener(ActionListener listener) {
		// Do nothing, we don't have a selection
	}

}
