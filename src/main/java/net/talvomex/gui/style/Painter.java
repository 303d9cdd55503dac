package net.talvomex.gui.style;

import java.awt.Graphics;

import javax.swing.JComponent;

/**
 * Paints the background decoration of a {@link WatermarkPanel}.
 */
public interface Painter {

	/**
	 * Paints over the whole area of the component, before its children are painted.
	 */
	void paint(Graphics g, JComponent component);
}
