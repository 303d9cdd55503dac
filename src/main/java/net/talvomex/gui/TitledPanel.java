/*
 * Draws a gradient title strip: a white bold label after a 5-pixel strut over a left-to-right
 * gradient whose colours sit in two fields that paintComponent reads. The FocusListener methods
 * swap those fields for the UIManager's active or inactive internal-frame colours and repaint,
 * which happens only if the panel is registered as a focus listener. Unlike TitleBarPanel, the
 * constructor itself falls back to the start colour when no end colour is given, so the default
 * factory does not reapply the colours. The static factories build a borderless bar and can wrap
 * it above another component.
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

public class TitledPanel extends JPanel
                                                implements FocusListener {

        private JLabel titleBar;
        private Color gradientStartColor;
        private Color gradientEndColor;

        public TitledPanel(final String titleBarText, final Color titleBarColor, final Color rightHandColor) {
                gradientStartColor = titleBarColor;
                // a look and feel without a gradient colour paints the start colour throughout
                gradientEndColor = rightHandColor != null ? rightHandColor : titleBarColor;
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
         * Clears to the background, then fills the whole area with a gradient from the start
         * colour at x = 0 to the end colour at the right edge; the full-size fill covers the
         * cleared area completely.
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
         * Raises the preferred height to the font's line height plus 4 pixels when a graphics
         * context exists; before the panel is displayable getGraphics returns null and the
         * layout's size is returned as is.
         */
        public Dimension getPreferredSize() {
                Dimension superDim = super.getPreferredSize();
                Graphics2D g2d = (Graphics2D)getGraphics();
                if (g2d == null)
                        return superDim;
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
         * A missing gradient key falls back to the start colour, giving a solid bar, matching the
         * constructor's rule.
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

        /**
         * Builds the bar with the active internal-frame colours and replaces the etched border set
         * by the constructor with an empty one.
         */
        public static TitledPanel createDefaultTitleBar(final String title) {
            final TitledPanel titleBarPanel = new TitledPanel(title,
                UIManager.getColor("InternalFrame.activeTitleBackground"),
                UIManager.getColor("InternalFrame.activeTitleGradient"));
            titleBarPanel.setBorder(BorderFactory.createEmptyBorder());
            return titleBarPanel;
        }

    /**
     * The title bar goes in NORTH and the component in CENTER, so the component takes all
     * remaining space.
     */
    public static JPanel createTitleBarComponentWrapper(final String title, final Icon icon, final Component component) {
        final JPanel panel = new JPanel(new BorderLayout());
        final TitledPanel titleBar = createDefaultTitleBar(title);
        titleBar.setTitleBarIcon(icon);
        panel.add(titleBar, BorderLayout.NORTH);
        panel.add(component, BorderLayout.CENTER);
        panel.setBorder(BorderFactory.createEmptyBorder());
        return panel;
    }
}
