package net.talvomex.gui.style;

import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.Insets;

import javax.swing.JComponent;

/**
 * Draws an image in the bottom right corner of the component, <code>right</code> pixels from its
 * right edge and <code>bottom</code> pixels from its bottom edge (inside the border).
 */
public class ImagePainter implements Painter {

	private Image image;
	private int right;
	private int bottom;

	public ImagePainter(Image image, int right, int bottom) {
		this.image = image;
		this.right = right;
		this.bottom = bottom;
	}

	public void paint(Graphics g, JComponent component) {
		if (image == null) {
			return;
		}
		int width = image.getWidth(component);
		int height = image.getHeight(component);
		if (width <= 0 || height <= 0) {
			// not loaded yet: the component is repainted when it is
			return;
		}
		Dimension size = component.getSize();
		Insets insets = component.getInsets();
		int x = size.width - insets.right - right - width;
		int y = size.height - insets.bottom - bottom - height;
		g.drawImage(image, x, y, component);
	}
}
