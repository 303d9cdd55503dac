package net.talvomex.gui.style;

import java.awt.Color;
import java.awt.Component;
import java.awt.Graphics;
import java.awt.Insets;

import javax.swing.border.AbstractBorder;

/**
 * A thin line around the component with a soft drop shadow along its right and bottom edges.
 */
public class ShadowBorder extends AbstractBorder {

	/** Width of the shadow, in pixels. */
	private static final int SHADOW = 3;

	private static final Color LINE_COLOR = new Color(153, 153, 153);

	public ShadowBorder() {
	}

	public Insets getBorderInsets(Component c) {
		return new Insets(1, 1, 1 + SHADOW, 1 + SHADOW);
	}

	public Insets getBorderInsets(Component c, Insets insets) {
		insets.top = 1;
		insets.left = 1;
		insets.bottom = 1 + SHADOW;
		insets.right = 1 + SHADOW;
		return insets;
	}

	public void paintBorder(Component c, Graphics g, int x, int y, int width, int height) {
		int w = width - SHADOW;
		int h = height - SHADOW;

		// the shadow: lines growing lighter away from the box, offset so the top and left
		// corners stay clear
		for (int i = 0; i < SHADOW; i++) {
			int alpha = 90 - i * 30;
			g.setColor(new Color(0, 0, 0, alpha));
			g.drawLine(x + w + i, y + SHADOW + i, x + w + i, y + h + i);
			g.drawLine(x + SHADOW + i, y + h + i, x + w + i - 1, y + h + i);
		}

		g.setColor(LINE_COLOR);
		g.drawRect(x, y, w - 1, h - 1);
	}

	public boolean isBorderOpaque() {
		return false;
	}
}
