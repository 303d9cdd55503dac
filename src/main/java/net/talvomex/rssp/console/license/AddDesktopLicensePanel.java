/*
 * Builds a two-row form that collects a desktop license key and a description, and exposes their
 * values through the two getters. The key field's document drops every character outside the
 * allowed key set on each insert, so both typed and pasted text are filtered. The description area
 * is limited to 100 characters by MaxLengthDocument and wraps at word boundaries. A key listener
 * stops Tab and Shift-Tab from being inserted into the description area and uses them to move
 * focus instead.
 */
package net.talvomex.rssp.console.license;

import java.awt.BorderLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.PlainDocument;

import net.talvomex.gui.SwingUtils;
import net.talvomex.rssp.console.I18n;
import net.talvomex.util.MaxLengthDocument;

public class AddDesktopLicensePanel extends JPanel {
	JTextField tfKeyString;
	JTextArea taDescription;

	public AddDesktopLicensePanel() {
		init();
	}

	private void init() {
		JPanel panel = new JPanel(new GridBagLayout());
		panel.setBorder(BorderFactory.createEtchedBorder());

		Insets insets = new Insets(5, 5, 5, 5);

		JLabel lbKeyString = new JLabel(I18n.getInstance().getI18n(
				"DskTpLicPnl.LicKey"));
		tfKeyString = new JTextField(30);
		// Swapping in LicenseDocument means every insert into the key field is filtered, whether
		// it is typed or pasted.
		tfKeyString.setDocument(new LicenseDocument());

		JLabel lbDescription = new JLabel(I18n.getInstance().getI18n(
				"DskTpLicPnl.Descr"));
		taDescription = new JTextArea(4, 30);
		taDescription.setLineWrap(true);
		taDescription.setWrapStyleWord(true);
		taDescription.setDocument(new MaxLengthDocument(100));
		taDescription.addKeyListener(new KeyAdapter() {
			public void keyTyped(KeyEvent e) {handleTabKey(e);}
			public void keyPressed(KeyEvent e) {handleTabKey(e);}
			public void keyReleased(KeyEvent e) {handleTabKey(e);}
			// Tab moves focus out of the text area instead of inserting a tab; shift-tab goes back to the key field
			public void handleTabKey(KeyEvent e) {
				// VK_TAB has the same value as the tab character, so this matches the Tab key's
				// char on typed, pressed and released events alike.
				if (taDescription.hasFocus() && e.getKeyChar() == KeyEvent.VK_TAB) {
					e.consume();
					// All three events are consumed, but focus moves only on KEY_PRESSED, so each
					// Tab keystroke moves focus just once.
					if (e.getID() == KeyEvent.KEY_PRESSED) {
						if ((e.getModifiers() & KeyEvent.SHIFT_MASK) > 0) {
							tfKeyString.requestFocus();
						} else {
							taDescription.transferFocus();
						}
					}
				}
			}
		} );

		JScrollPane scDescription =
			new JScrollPane(
					taDescription,
					JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED,
					JScrollPane.HORIZONTAL_SCROLLBAR_NEVER
					);

		SwingUtils.addUsingConstraints(
				lbKeyString,
				panel,
				0, 0,
				1, 1,
				0.0, 0.0,
				GridBagConstraints.NORTHWEST,
				GridBagConstraints.NONE,
				0, 0,
				insets
				);

		SwingUtils.addUsingConstraints(
				tfKeyString,
				panel,
				1, 0,
				1, 1,
				0.0, 0.0,
				GridBagConstraints.NORTHWEST,
				GridBagConstraints.NONE,
				0, 0,
				insets
				);

		SwingUtils.addUsingConstraints(
				lbDescription,
				panel,
				0, 1,
				1, 1,
				0.0, 0.0,
				GridBagConstraints.NORTHWEST,
				GridBagConstraints.NONE,
				0, 0,
				insets
				);

		// Only the scroll pane has non-zero weights and BOTH fill, so it takes all extra space
		// when the panel grows while the labels and key field keep their preferred size.
		SwingUtils.addUsingConstraints(
				scDescription,
				panel,
				1, 1,
				1, 1,
				1.0, 1.0,
				GridBagConstraints.NORTHWEST,
				GridBagConstraints.BOTH,
				0, 0,
				insets
				);

		this.setLayout(new BorderLayout());
		this.add(panel, BorderLayout.CENTER);
	}

	public  String getKeyString() {
		// Leading and trailing whitespace is removed from the returned key; the description below
		// is returned as typed.
		return tfKeyString.getText().trim();
	}

	public String getDescription() {
		return taDescription.getText();
	}

	/**
	 * Simple class to filter out characters not in the valid license key range
	 * of
	 * A...Z,a...z,0...9,/,\,+,=
	 */
	class LicenseDocument extends PlainDocument {
		public LicenseDocument() {
			super();
		}

		public void insertString(
			int pos,
			String str,
			AttributeSet attributeSet)
			throws BadLocationException {

			// Builds a copy that keeps only the allowed characters, e.g. inserting "AB-12 ="
			// stores "AB12=".
			StringBuffer stringStrippedOfInvalidChars = new StringBuffer();
			// An empty insert skips the loop and passes an empty string on to the superclass.
			if (str.length() > 0) {
				char[] theChars = str.toCharArray();
				for (int i = 0; i < theChars.length; i++) {
					if (isValidLicenseCharacter(theChars[i])) {
						stringStrippedOfInvalidChars.append(theChars[i]);
					}
				}
			}
			super.insertString(
				pos,
				stringStrippedOfInvalidChars.toString(),
				attributeSet);
		}

		private boolean isValidLicenseCharacter(char c) {
			return (c >= 'a' && c <= 'z')
				|| (c >= 'A' && c <= 'Z')
				|| (c >= '0' && c <= '9')
				|| (c == '/')
				|| (c == '\\')
				|| (c == '+')
				|| (c == '=');
		}
	}

}
