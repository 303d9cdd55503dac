package net.talvomex.gui;

import javax.swing.ImageIcon;

import net.talvomex.gui.style.ImagePainter;
import net.talvomex.gui.style.WatermarkPanel;

/**
 * Panel with an image as watermark in its bottom right corner, under its children.
 */
public class ImagePanel extends WatermarkPanel {

	public ImagePanel(ImageIcon image) {
		super(new ImagePainter(image.getImage(), 0, 0));
	}
}
