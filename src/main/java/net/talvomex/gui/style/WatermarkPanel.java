package net.talvomex.gui.style;

import java.awt.Graphics;
import java.awt.LayoutManager;

import javax.swing.JPanel;

/**
 * Panel whose background is drawn by a {@link Painter} (a watermark image, a gradient, a busy
 * indicator) under its children. With a null painter it is a plain panel.
 */
public class WatermarkPanel extends JPanel {

	private Painter painter;

	public WatermarkPanel(Painter painter) {
		this.painter = painter;
	}

	public WatermarkPanel(LayoutManager layout, Painter painter) {
		super(layout);
		this.painter = painter;
	}

	public Painter getPainter() {
		return painter;
	}

	public void setPainter(Painter painter) {
		this.painter = painter;
		repaint();
	}

	protected void paintComponent(Graphics g) {
		super.paintComponent(g);
		if (painter != null) {
			Graphics pg = g.create();
			try {
				painter.paint(pg, this);
			} finally {
				pg.dispose();
			}
		}
	}
}
