/*
 * Turns the editing strategy read-only. The superclass gets null as its third argument, and the
 * action field, the host field in use (hostIP when hostIsIP, else idStringField) and detailField
 * cannot take focus. The action type appears as a non-editable text field whose text getActionName
 * returns.
 */
package net.talvomex.rssp.console.command;

import javax.swing.JComponent;
import javax.swing.JTextField;

/**
 * Read-only variant in which the fields can be neither edited nor focused.
 */
public class ReadOnlyActionStrategyImpl extends EditActionStrategyImpl {
	
	private JTextField actionField = new JTextField();
	
	public ReadOnlyActionStrategyImpl(String identifier, String detail, boolean hostIsIP) {
		super(identifier, detail, null, hostIsIP); 
		actionField.setFocusable(false);
		if (hostIsIP) {
			hostIP.setFocusable(false);
		} else {
			idStringField.setFocusable(false);
		}
		detailField.setFocusable(false);
	}
	
	@Override
	public JComponent addActionTypeComponent(String actionName) {
		actionField.setText(actionName);
		actionField.setEditable(false);
		return actionField;
	}
	
	@Override
	public String getActionName() {
		return actionField.getText();
	}

}
