package net.talvomex.gui.style;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.geom.AffineTransform;
import java.awt.geom.RoundRectangle2D;

import javax.swing.JComponent;
import javax.swing.Timer;

/**
 * Busy indicator: a ring of bars in the middle of the component, one of them highlighted, the
 * highlight going round while the component is shown. The animation stops by itself when the
 * component is hidden and starts again on its next paint.
 */
public class InfiniteProgress implements Painter, ActionListener {

	private static final int BARS = 12;
	private static final int DELAY = 80;

	private final Timer timer;
	private JComponent component;
	private int step;

	public InfiniteProgress() {
		timer = new Timer(DELAY, this);
	}

	public void paint(Graphics g, JComponent component) {
		this.component = component;
		if (!timer.isRunning()) {
			timer.start();
		}

		Dimension d = component.getSize();
		int radius = Math.max(8, Math.min(d.width, d.height) / 10);
		Graphics2D g2d = (Graphics2D) g;
		g2d.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
		AffineTransform centre = g2d.getTransform();
		g2d.translate(d.width / 2.0, d.height / 2.0);

		RoundRectangle2D bar = new RoundRectangle2D.Double(radius / 2.0, -radius / 10.0, radius / 2.0, radius / 5.0,
				radius / 5.0, radius / 5.0);
		for (int i = 0; i < BARS; i++) {
			// bars behind the highlight fade out
			int age = (step - i + BARS) % BARS;
			int shade = 80 + age * 160 / BARS;
			g2d.setColor(new Color(shade, shade, shade));
			g2d.fill(bar);
			g2d.rotate(2 * Math.PI / BARS);
		}
		g2d.setTransform(centre);
	}

	public void actionPerformed(ActionEvent e) {
		if (component == null || !component.isShowing()) {
			timer.stop();
			return;
		}
		step = (step + 1) % BARS;
		component.repaint();
	}
}
