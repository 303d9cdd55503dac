package net.talvomex.gui;

import javax.swing.Action;
import javax.swing.ActionMap;
import javax.swing.InputMap;
import javax.swing.JComponent;
import javax.swing.KeyStroke;

public class KeyboardUtil {
	/**
	 * type is one of the JComponent WHEN_* conditions. actionName ties the input map entry to the
	 * action map entry. An existing binding for ks in that map is replaced.
	 */
	public static void addKeystrokeAndAction(JComponent component, String actionName, KeyStroke ks, Action action,
			int type) {
		// First add keystroke
		InputMap inputMap = component.getInputMap(type);
		ActionMap actionMap = component.getActionMap();

		inputMap.put(ks, actionName);
		actionMap.put(actionName, action);
	}

	public static void addKeystrokeAndAction(JComponent component, String actionName, KeyStroke ks, Action action) {
		addKeystrokeAndAction(component, actionName, ks, action, JComponent.WHEN_FOCUSED);
	}

	/**
	 * Binds only the keystroke. actionName must already resolve in the component's action map, or
	 * the key does nothing.
	 */
	public static void attachKeystrokeToAction(JComponent component, String actionName, KeyStroke ks, int type) {
		InputMap inputMap = component.getInputMap(type);
		inputMap.put(ks, actionName);
	}

	/**
	 * Attach a keystroke to an already existing action.
	 * 
	 * @param ks
	 *            The keystroke to drive the action
	 * @param component
	 *            The component to attach to.
	 * @param actionName
	 *            and string key to attach it by.
	 */

	public static void attachKeystrokeToAction(JComponent component, String actionName, KeyStroke ks) {
		attachKeystrokeToAction(component, actionName, ks, JComponent.WHEN_FOCUSED);
	}
}
