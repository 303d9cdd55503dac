package net.talvomex.rssp.console.health.collapsible;

import java.awt.Color;
import java.awt.Component;
import java.awt.Graphics;
import java.awt.Insets;

import javax.swing.border.AbstractBorder;

/**
 * A one pixel line along the bottom edge, separating an expanded panel's header from its body.
 */
public class BottomBorder extends AbstractBorder {

	private Color color;

	public BottomBorder(Color color) {
		this.color = color;
	}

	public void paintBorder(Component c, Graphics g, int x, int y, int width, int height) {
		Color oldColor = g.getColor();
		g.setColor(color);
		g.drawLine(x, y + height - 1, x + width - 1, y + height - 1);
		g.setColor(oldColor);
	}

	public Insets getBorderInsets(Component c) {
		return new Insets(0, 0, 1, 0);
	}
}
