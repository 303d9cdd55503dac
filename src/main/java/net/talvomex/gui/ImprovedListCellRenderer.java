/*
 * Renders list items as plain labels whose colors come from the look-and-feel defaults
 * textHighlight, textHighlightText, window and textText, looked up once in the constructor and
 * swapped by selection state on each call.
 */
package net.talvomex.gui;

import java.awt.Color;
import java.awt.Component;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.ListCellRenderer;
import javax.swing.UIDefaults;
import javax.swing.UIManager;

public class ImprovedListCellRenderer extends JLabel implements ListCellRenderer {
	private UIDefaults defaults = UIManager.getLookAndFeelDefaults();

	private final String TEXT_HIGHLIGHT = "textHighlight";
	private final String TEXT_TEXT = "textText";

	private final String TEXT_HIGHLIGHT_TEXT = "textHighlightText";
	private final String WINDOW = "window";

	private final Color textHighlight;
	private final Color window;
	private final Color textText;
	private final Color textHighlightText;

	public ImprovedListCellRenderer() {
		setOpaque(true);

		// resolve the look-and-feel colors once instead of on every render
		textHighlight = new Color(defaults.getColor(TEXT_HIGHLIGHT).getRGB());
		window = new Color(defaults.getColor(WINDOW).getRGB());

		textText = new Color(defaults.getColor(TEXT_TEXT).getRGB());
		textHighlightText = new Color(defaults.getColor(TEXT_HIGHLIGHT_TEXT).getRGB());
	}

	@Override
	public Component getListCellRendererComponent(JList list, Object value, int index, boolean isSelected,
			boolean cellHasFocus) {
		// The same label is returned for every cell, so text, colors and border are all set again
		// on each call.
		setText(value.toString());
		setupRendering(isSelected);
		return this;
	}

	/**
	 * Do the actual work of setting the foreground / background and border.
	 * 
	 * @param isSelected
	 *            Whether the cell is selected
	 */
	protected void setupRendering(boolean isSelected) {
		setBackground(isSelected ? textHighlight : window);

		setForeground(isSelected ? textHighlightText : textText);
		// One pixel of top padding and five on the left, none on the right or bottom.
		setBorder(BorderFactory.createEmptyBorder(1, 5, 0, 0));
	}
}
