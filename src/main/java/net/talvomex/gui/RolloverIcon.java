/*
 * Paints an icon centered over an optional background tile, sizing itself to the larger of the
 * two.
 */
package net.talvomex.gui;

import java.awt.Component;
import java.awt.Graphics;

import javax.swing.Icon;

public class RolloverIcon implements Icon {

	protected Icon icon;
	protected Icon backgroundTile;

	
	/**
	 * Icon size minus tile size, fixed from the constructor's icon; zero without a tile.
	 */
	private int xDiff;
	private int yDiff;
	
	public RolloverIcon(Icon anIcon, Icon aCenteredOverlay) {
		icon = anIcon;
		backgroundTile = aCenteredOverlay;
		xDiff = backgroundTile != null ? icon.getIconWidth() - backgroundTile.getIconWidth() : 0;
		yDiff = backgroundTile != null ? icon.getIconHeight() - backgroundTile.getIconHeight() : 0;
	}
	
	public int getIconHeight() {
		return backgroundTile != null ? Math.max(backgroundTile.getIconHeight(), icon.getIconHeight()) : icon.getIconHeight();
	}

	public int getIconWidth() {
		return backgroundTile != null ? Math.max(backgroundTile.getIconWidth(), icon.getIconWidth()) : icon.getIconWidth();
	}

	public Icon getIcon() {
		return icon;
	}
	
	public void setIcon(Icon newIcon) {
		icon = newIcon;
	}

	public void paintIcon(Component c, Graphics g, int x, int y) {
		if (backgroundTile != null) {
			backgroundTile.paintIcon(c, g, x, y);
		}
		// A 20-wide icon over a 30-wide tile gives xDiff -10, so the icon starts 5 pixels right of
		// x.
		icon.paintIcon(c, g, x - xDiff/2, y - yDiff/2);
	}
	
}
