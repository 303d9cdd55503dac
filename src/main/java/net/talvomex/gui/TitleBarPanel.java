/*
 * A horizontal title strip: a white bold label after a 5-pixel strut, with glue filling the rest,
 * drawn over a left-to-right colour gradient. The two gradient colours live in fields that
 * paintComponent reads, and the FocusListener methods replace them with the UIManager's active or
 * inactive internal-frame colours and repaint. Those switches happen only once the panel is
 * registered as a focus listener on some component. The static factories build a borderless bar in
 * the active colours and can wrap it above another component.
 */
package net.talvomex.gui;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.GradientPaint;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Shape;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.geom.Rectangle2D;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.Icon;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.UIManager;

public class TitleBarPanel extends JPanel
						implements FocusListener {

	private JLabel titleBar;
	private Color gradientStartColor;
	private Color gradientEndColor;

	public TitleBarPanel(final String titleBarText, final Color titleBarColor, final Color rightHandColor) {
		gradientStartColor = titleBarColor;
		gradientEndColor = rightHandColor;
		setBorder(BorderFactory.createEtchedBorder());
		setLayout(new BoxLayout(this, BoxLayout.X_AXIS));
		titleBar = new JLabel(titleBarText);
		titleBar.setForeground(Color.white);
		titleBar.setFont(getFont().deriveFont(Font.BOLD));
		add(Box.createHorizontalStrut(5));
		add(titleBar);
		add(Box.createHorizontalGlue());
	}

	/**
	 * Clears to the background, then fills the whole area with a gradient from the start colour at
	 * x = 0 to the end colour at the right edge, so a 200-pixel bar reaches the end colour at x =
	 * 200.
	 */
	public void paintComponent(final Graphics g) {
		Graphics2D g2d = (Graphics2D)g;
		Dimension d = getSize();
		g2d.setBackground(getBackground());
		g2d.clearRect(0,0,d.width,d.height);
		Shape drawShape = getShape(d);
		GradientPaint gp = new GradientPaint(0, 0, gradientStartColor,
												 d.width, 0, gradientEndColor);
		g2d.setPaint(gp);
		g2d.fill(drawShape);
	}
	private Shape getShape(Dimension d) {
		return new Rectangle2D.Float(0, 0, d.width, d.height);
	}

	/**
	 * Raises the preferred height to the font's line height plus 4 pixels when a graphics context
	 * exists; before the panel is displayable getGraphics returns null and the layout's own size
	 * is used.
	 */
	public Dimension getPreferredSize() {
		Dimension superDim = super.getPreferredSize();
		Graphics2D g2d = (Graphics2D)getGraphics();
		if (g2d == null)
			return super.getPreferredSize();
		return new Dimension(superDim.width,
							 Math.max(superDim.height, g2d.getFontMetrics().getHeight()+4));
	}

	public void setTitleBarText(final String titleBarText) {
		titleBar.setText(titleBarText);
	}

	public void setTitleBarIcon(final Icon icon) {
		titleBar.setIcon(icon);
	}

	public void focusGained(FocusEvent e) {
		setGradientColorsAndRepaint("InternalFrame.activeTitleBackground",
									"InternalFrame.activeTitleGradient"); 
	}

	public void focusLost(FocusEvent e) {
		setGradientColorsAndRepaint("InternalFrame.inactiveTitleBackground",
									"InternalFrame.inactiveTitleGradient");
	}

	/**
	 * Both colours are looked up by key; a missing gradient key falls back to the start colour, so
	 * the bar paints in one solid colour.
	 */
	private void setGradientColorsAndRepaint(final String startColor, final String endColor) {
		gradientStartColor = UIManager.getColor(startColor);
		gradientEndColor = UIManager.getColor(endColor);
		if (gradientEndColor == null)
			gradientEndColor = gradientStartColor;
		repaint();
	}
	
	public void setFontSize(float size) {
		titleBar.setFont(titleBar.getFont().deriveFont(size));
	}

        public static TitleBarPanel createDefaultTitleBar(final String title) {
            final TitleBarPanel titleBarPanel = new TitleBarPanel(title,
                UIManager.getColor("InternalFrame.activeTitleBackground"),
                UIManager.getColor("InternalFrame.activeTitleGradient"));
            // Reapplying the active colours here gives the end-colour fallback for a look and feel
            // with no gradient key, which the constructor does not apply itself.
            titleBarPanel.setGradientColorsAndRepaint("InternalFrame.activeTitleBackground",
                                                      "InternalFrame.activeTitleGradient");
            titleBarPanel.setBorder(BorderFactory.createEmptyBorder());
            return titleBarPanel;
        }

    /**
     * The title bar goes in NORTH and the component in CENTER, so the component takes all
     * remaining space.
     */
    public static JPanel createTitleBarComponentWrapper(final String title, final Icon icon, final Component component) {
        final JPanel panel = new JPanel(new BorderLayout());
        final TitleBarPanel titleBar = createDefaultTitleBar(title);
        titleBar.setTitleBarIcon(icon);
        panel.add(titleBar, BorderLayout.NORTH);
        panel.add(component, BorderLayout.CENTER);
        panel.setBorder(BorderFactory.createEmptyBorder());
        return panel;
    }
}
