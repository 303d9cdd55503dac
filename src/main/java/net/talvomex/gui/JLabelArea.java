package net.talvomex.gui;

import java.awt.Color;
import java.awt.Font;

import javax.swing.JLabel;
import javax.swing.JTextArea;

/**
 * The reference label is created at class load, so the font and background match the look and feel
 * active at that moment.
 */
public class JLabelArea extends JTextArea {
	/** Used for establishing text rendering characteristics */
	private static final JLabel referenceLabel = new JLabel();

	/** Label's font */
	private static final Font labelFont = referenceLabel.getFont();

	/** Default label background */
	private static final Color labelBackground = referenceLabel.getBackground();

	/**
	 * Construct an instance.
	 */
	public JLabelArea() {
		setEditable(false);
		// Match default JLabel rendering
		setBackground(labelBackground);
		setFont(labelFont);
		setWrapStyleWord(true);
		setLineWrap(true);
	}

	public JLabelArea(String text) {
		this();
		setText(text);
	}
}
