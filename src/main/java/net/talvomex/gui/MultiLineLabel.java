/*
 * Shows read-only, wrapping, unfocusable text styled like a JLabel, and when no size is given
 * sizes itself to the text's longest line and its line count.
 */
package net.talvomex.gui;

import java.awt.Dimension;
import java.awt.Insets;

import javax.swing.JTextArea;
import javax.swing.UIManager;

public class MultiLineLabel extends JTextArea {
	public MultiLineLabel(String text) {
		super(text);
		setEditable(false);
		setFont(UIManager.getLookAndFeelDefaults().getFont("Label.font"));
		setBackground(UIManager.getLookAndFeelDefaults().getColor("Label.background"));
		setLineWrap(true);
		setWrapStyleWord(true);
		setFocusable(false);
	}

	@Override
	public Dimension getPreferredSize() {
		// After the first computation setPreferredSize makes isPreferredSizeSet true, so later
		// calls return the stored size even if the text changes.
		if (isPreferredSizeSet() || getRows() > 0 && getColumns() > 0) {
			return super.getPreferredSize();
		}
		// size to the widest line of text (or the column count) and the
		// number of lines, then remember it as the preferred size
		String text = getText();
		// String.split drops trailing empty strings, so "a\nb\n" counts as two rows.
		String rows[] = text.split("\n");
		Dimension dim;
		int columns = getColumns();
		int maxColWidth = 0;
		if (columns == 0) {
			for (int i = 0; i < rows.length; i++) {
				maxColWidth = Math.max(maxColWidth, calculateColumnWidth(rows[i]));
			}
		} else {
			// With a column count set, the width is that many column widths, independent of the
			// text.
			maxColWidth = getColumnWidth() * columns;
		}
		Insets insets = getInsets();
		dim = new Dimension(maxColWidth + insets.left + insets.right, rows.length * getRowHeight() + insets.top
				+ insets.bottom);
		setPreferredSize(dim);
		return dim;
	}

	private int calculateColumnWidth(String text) {
		return getFontMetrics(getFont()).stringWidth(text);
	}
}
