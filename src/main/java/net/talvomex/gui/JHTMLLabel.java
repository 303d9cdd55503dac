package net.talvomex.gui;

import javax.swing.JLabel;

/**
 * Label whose text is always shown as HTML, so markup in it is rendered and long text can break
 * into lines.
 */
public class JHTMLLabel extends JLabel {

	public JHTMLLabel() {
		super();
	}

	public JHTMLLabel(String text) {
		super();
		setText(text);
	}

	public void setText(String text) {
		if (text != null && !text.regionMatches(true, 0, "<html>", 0, 6)) {
			text = "<html>" + text + "</html>";
		}
		super.setText(text);
	}
}
