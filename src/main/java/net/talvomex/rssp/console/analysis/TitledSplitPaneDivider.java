/*
 * Replaces a split pane's plain divider with a bar that fills its area with a horizontal gradient
 * in the look and feel's active title colors. On top of the gradient it lays out, in one row, a
 * bold white title with an optional icon, a flexible gap and two small arrow buttons. The arrows
 * have no behavior of their own: they reuse the action listeners of the inherited one-touch
 * buttons, so a click moves the divider as those buttons would.
 */
package net.talvomex.rssp.console.analysis;

import java.awt.Color;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.GradientPaint;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Insets;
import java.awt.Shape;
import java.awt.event.ActionListener;
import java.awt.geom.Rectangle2D;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.Icon;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.SwingConstants;
import javax.swing.UIManager;
import javax.swing.border.Border;
import javax.swing.plaf.basic.BasicSplitPaneDivider;
import javax.swing.plaf.basic.BasicSplitPaneUI;

import net.talvomex.rssp.entity.ImageManager;

/**
 * Split pane divider that paints a gradient title bar with a title, an icon and
 * buttons to move the divider up or down.
 */
class TitledSplitPaneDivider extends BasicSplitPaneDivider {
    private JLabel titleBar;
    private Color gradientStartColor;
    private Color gradientEndColor;
    private Border lineBorder;

    public TitledSplitPaneDivider(BasicSplitPaneUI ui, String title, Icon icon) {
        super(ui);
        lineBorder = BorderFactory.createEtchedBorder();
        setLayout(new BoxLayout(this, BoxLayout.LINE_AXIS));
        // Both colors come from the look and feel; if it defines no gradient end, the fill below
        // is a solid start color.
        gradientStartColor = UIManager.getColor("InternalFrame.activeTitleBackground");
        gradientEndColor = UIManager.getColor("InternalFrame.activeTitleGradient");
        if (gradientEndColor == null) gradientEndColor = gradientStartColor;
        titleBar = new JLabel(title);
        titleBar.setHorizontalTextPosition(SwingConstants.RIGHT);
        titleBar.setVerticalTextPosition(SwingConstants.CENTER);
        titleBar.setForeground(Color.white);
        titleBar.setFont(titleBar.getFont().deriveFont(Font.BOLD));
        add(Box.createHorizontalStrut(5));
        add(titleBar);
        add(Box.createHorizontalGlue());
        // add the buttons...
        ActionListener[] leftListeners = leftButton.getActionListeners();
        ActionListener[] rightListeners = rightButton.getActionListeners();
        add(createResizeButtons(ImageManager.getInstance().getSmallIcon(ImageManager.ICON_DOWN),
            rightListeners));
        add(createResizeButtons(ImageManager.getInstance().getSmallIcon(ImageManager.ICON_UP),
                leftListeners));
        // The base setBorder is called directly because this class's own setBorder discards every
        // border, so this etched border is the one that stays.
        super.setBorder(lineBorder);
        titleBar.setIcon(icon);
    }

    /**
     * Ignores border changes so the border set in the constructor is kept.
     * @param border ignored
     */
    @Override
    public void setBorder(Border border) {

    }

    @Override
    public void paint(Graphics g) {
        Graphics2D g2d = (Graphics2D) g;
        Dimension d = getSize();
        g2d.setBackground(getBackground());
        g2d.clearRect(0, 0, d.width, d.height);
        Shape drawShape = getShape(d);
        // The gradient varies along x only, from the start color at the left edge to the end color
        // at the right edge; it is filled before super.paint so the label and buttons are drawn
        // over it.
        GradientPaint gp = new GradientPaint(0f, 0f, gradientStartColor, d.width, 0f, gradientEndColor);
        g2d.setPaint(gp);
        g2d.fill(drawShape);
        super.paint(g);
    }

    private Shape getShape(Dimension d) {
        return new Rectangle2D.Float(0f, 0f, d.width, d.height);
    }

    @Override
    public Dimension getPreferredSize() {
        Dimension superDim = super.getPreferredSize();
        // getGraphics is null until the divider is displayable, and then the base size is
        // returned; otherwise the height is raised to the font's line height plus 4, e.g. base 7
        // and font height 15 give 19.
        Graphics2D g2d = (Graphics2D) getGraphics();
        if (g2d != null)
            return new Dimension(superDim.width,
                                 Math.max(superDim.height,
                                          g2d.getFontMetrics().getHeight()+4));
        return superDim;
    }

    private JButton createResizeButtons(Icon icon, ActionListener[] listeners) {
        JButton theButton = new JButton(icon);
        theButton.setMargin(new Insets(1,1,1,1));
        theButton.setBorderPainted(false);
        // Not focusable, so a click leaves keyboard focus in the panes; the default cursor
        // replaces the divider's resize cursor over the button.
        theButton.setFocusable(false);
        theButton.setFocusPainted(false);
        theButton.setOpaque(false);
        theButton.setCursor(Cursor.getDefaultCursor());
        for (int i = 0; i < listeners.length; i++) {
            theButton.addActionListener(listeners[i]);
        }
        return theButton;
    }

    /**
     * @param name the name of the title to display in the divider.
     */
    public void setTitle(String name) {
        titleBar.setText(name);
    }

}
