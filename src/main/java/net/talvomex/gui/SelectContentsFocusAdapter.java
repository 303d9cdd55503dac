/*
 * Selects all text in a text or password field when it gains focus, so typing replaces the old
 * contents; other components are ignored.
 */
package net.talvomex.gui;

import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;

import javax.swing.JPasswordField;
import javax.swing.JTextField;

public class SelectContentsFocusAdapter extends FocusAdapter {

	public void focusGained(FocusEvent evt) {
		if(evt.getComponent() instanceof JTextField || evt.getComponent() instanceof JPasswordField) {
			JTextField field = (JTextField)evt.getComponent();
			field.selectAll();
		}		
    }
}
