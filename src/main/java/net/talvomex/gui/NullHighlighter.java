/*
 * Implements Highlighter with methods that store and draw nothing, so a text component using it
 * never paints any highlight.
 */
package net.talvomex.gui;

import java.awt.Graphics;

import javax.swing.text.BadLocationException;
import javax.swing.text.Highlighter;
import javax.swing.text.JTextComponent;

/**
 * A do-nothing implementation of Highlighter. May be useful if you don't want
 * highlighting to occur.
 */
public class NullHighlighter implements Highlighter {

	@Override
	public void removeAllHighlights() {
	}

	@Override
	public void paint(Graphics g) {
	}

	@Override
	public void removeHighlight(Object tag) {
	}

	@Override
	public void changeHighlight(Object tag, int p0, int p1) throws BadLocationException {
	}

	@Override
	public Highlight[] getHighlights() {
		// An empty array rather than null, so callers can loop over the result.
		return new Highlight[0];
	}

	@Override
	public void deinstall(JTextComponent c) {
	}

	@Override
	public void install(JTextComponent c) {
	}

	@Override
	public Object addHighlight(int p0, int p1, HighlightPainter p) throws BadLocationException {
		// The returned tag is null; handing it back to removeHighlight or changeHighlight does
		// nothing here.
		return null;
	}
}

//eof NullHighlighter
