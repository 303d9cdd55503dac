package net.talvomex.gui;

import java.awt.Component;
import java.awt.Graphics;

import javax.swing.Icon;

/**
 * An icon with a smaller icon painted over its bottom right corner.
 */
public class DecoratedIcon implements Icon {

	private Icon icon;

	private Icon decoration;

	public DecoratedIcon(Icon icon, Icon decoration) {
		this.icon = icon;
		this.decoration = decoration;
	}

	public void paintIcon(Component c, Graphics g, int x, int y) {
		if (icon != null) {
			icon.paintIcon(c, g, x, y);
		}
		if (decoration != null) {
			decoration.paintIcon(c, g, x + getIconWidth() - decoration.getIconWidth(),
					y + getIconHeight() - decoration.getIconHeight());
		}
	}

	public int getIconWidth() {
		int width = (icon == null) ? 0 : icon.getIconWidth();
		return Math.max(width, decoration == null ? 0 : decoration.getIconWidth());
	}

	public int getIconHeight() {
		int height = (icon == null) ? 0 : icon.getIconHeight();
		return Math.max(height, decoration == null ? 0 : decoration.getIconHeight());
	}
}
