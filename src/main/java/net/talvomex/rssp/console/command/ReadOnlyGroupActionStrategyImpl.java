/*
 * Shows the group action's type in a non-editable text field, whose text getActionName returns.
 * The superclass receives null as its third constructor argument.
 */
package net.talvomex.rssp.console.command;

import javax.swing.JComponent;
import javax.swing.JTextField;

/**
 * Read-only group variant whose action name cannot be edited.
 */
public class ReadOnlyGroupActionStrategyImpl extends EditGroupActionStrategyImpl {
	
	private JTextField nameField = new JTextField();
	
	public ReadOnlyGroupActionStrategyImpl(String identifier, String detail, boolean hostIsIP) {
		super(identifier, detail, null, hostIsIP);
	}
	
	@Override
	public JComponent addActionTypeComponent(String actionName) {
		nameField.setText(actionName);
		nameField.setEditable(false);
		return nameField;
	}
	
	@Override
	public String getActionName() {
		return nameField.getText();
	}
}
