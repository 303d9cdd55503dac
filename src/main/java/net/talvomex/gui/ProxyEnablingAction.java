/*
 * Replaces the action registered under a name in a component's ActionMap with this one, which
 * forwards value lookups and events to the replaced action.
 */
package net.talvomex.gui;

import java.awt.event.ActionEvent;

import javax.swing.Action;
import javax.swing.ActionMap;
import javax.swing.JComponent;

public class ProxyEnablingAction extends EnablingAction {

	private Action delegateAction;

	public ProxyEnablingAction(String actionName, JComponent component) {
		ActionMap actionMap = component.getActionMap();
		delegateAction = actionMap.get(actionName);
		actionMap.put(actionName, this);
	}

	@Override
	public Object getValue(String key) {
		return delegateAction.getValue(key);
	}

	public void actionPerformed(ActionEvent e) {
		delegateAction.actionPerformed(e);
	}
}
