package net.talvomex.rssp.console.health;

import java.awt.Color;
import java.awt.GradientPaint;
import java.awt.Graphics;
import java.awt.Graphics2D;

import javax.swing.JPanel;

/**
 * Panel whose background fades from one color at the top to another at the bottom.
 */
public class GradientPanel extends JPanel {

	private Color topColor;
	private Color bottomColor;

	public GradientPanel(Color topColor, Color bottomColor) {
		this.topColor = topColor;
		this.bottomColor = bottomColor;
	}

	protected void paintComponent(Graphics g) {
		Graphics2D g2 = (Graphics2D) g.create();
		g2.setPaint(new GradientPaint(0, 0, topColor, 0, getHeight(), bottomColor));
		g2.fillRect(0, 0, getWidth(), getHeight());
		g2.dispose();
		super.paintComponent(g);
	}
}
