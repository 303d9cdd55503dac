package net.talvomex.gui.style;

import java.awt.Dimension;
import java.awt.GradientPaint;
import java.awt.Graphics;
import java.awt.Graphics2D;

import javax.swing.JComponent;

/**
 * Fills the component with a vertical gradient, from the first colour at the top to the second at
 * the bottom.
 */
public class GradientPainter implements Painter {

	private java.awt.Color topColor;
	private java.awt.Color bottomColor;

	public GradientPainter(java.awt.Color topColor, java.awt.Color bottomColor) {
		this.topColor = topColor;
		this.bottomColor = bottomColor;
	}

	public void paint(Graphics g, JComponent component) {
		Graphics2D g2d = (Graphics2D) g;
		Dimension d = component.getSize();
		g2d.setPaint(new GradientPaint(0, 0, topColor, 0, d.height, bottomColor, false));
		g2d.fillRect(0, 0, d.width, d.height);
	}
}
