/*
 * Enables the check-names button only while the owner text field holds at least one character,
 * re-checking after each key press; whitespace counts, so the button can be enabled for input the
 * action listener later rejects.
 */
package net.talvomex.rssp.console.properties;

import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;

import javax.swing.JButton;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

public class ChangeOwnerTextFieldKeyListener extends KeyAdapter {

	private JTextField changeOwnerTextField;
	private JButton checkNamesButton;

	public ChangeOwnerTextFieldKeyListener(
		JTextField changeOwnerTextField,
		JButton checkNamesButton) {
		this.changeOwnerTextField = changeOwnerTextField;
		this.checkNamesButton = checkNamesButton;
	}

	public void keyPressed(final KeyEvent ae) {
		// Deferring the check lets the pressed key's edit reach the text field first; reading the
		// text directly in keyPressed would see the contents from before the key took effect.
		SwingUtilities.invokeLater(new Runnable() {
			public void run() {
				checkNamesButton.setEnabled(changeOwnerTextField.getText().length() > 0);
			}
		});
	}

}
