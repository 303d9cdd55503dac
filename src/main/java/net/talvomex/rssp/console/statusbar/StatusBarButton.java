/*
 * A non-focusable action button with text left of its icon, whose visibility follows its text:
 * null, "" or a single space hide it, and any other text shows it.
 */
package net.talvomex.rssp.console.statusbar;

import java.awt.Window;

import javax.swing.Action;
import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.SwingConstants;

@SuppressWarnings("serial")
public class StatusBarButton extends JButton {
	protected Window popupContainer;
	
	public StatusBarButton(Action action) {
		super(action);
		setBorder(BorderFactory.createEmptyBorder(0, 5, 0, 5));
		setFocusable(false);
		setHorizontalTextPosition(SwingConstants.LEFT);
	}

	public void setText(String s) {
		super.setText(s);
		if (s != null && !s.equals("") && !s.equals(" ")) {
			setVisible(true);
		} else {
			setVisible(false);
		}
	}
}
