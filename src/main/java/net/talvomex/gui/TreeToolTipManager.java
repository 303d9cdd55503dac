/*
 * Shows a popup copy of a tree row's rendered label when that row is wider than the tree's visible
 * width, so its full text can be read. Mouse entry and motion over the tree find the row under the
 * pointer, and showToolTip fills the shared panel and label from the tree's cell renderer, places
 * them over the row's screen bounds and shows them through PopupFactory. At most one popup exists
 * at a time, because every show first hides the previous one. Presses, clicks, releases and wheel
 * moves on the popup are converted to tree coordinates and re-dispatched to the tree, and leaving
 * the popup, or moving outside the tree's viewport, hides it.
 */
package net.talvomex.gui;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Insets;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Toolkit;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseMotionAdapter;
import java.awt.event.MouseWheelEvent;
import java.awt.event.MouseWheelListener;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTree;
import javax.swing.JViewport;
import javax.swing.Popup;
import javax.swing.PopupFactory;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;
import javax.swing.border.Border;
import javax.swing.plaf.ColorUIResource;
import javax.swing.tree.TreePath;

/** This class manages the showing of tooltips for a tree when they are 
 *  more than will fit on one line!
 */
public class TreeToolTipManager
{
    /**
     * The popup currently shown, or null when none is showing; hideToolTip resets it to null, so a
     * second hide does nothing.
     */
    private Popup popup     = null;
    private JPanel panel    = new JPanel();
    private JLabel label    = new JLabel();
    private JTree  tree;
    /**
     * Path under the pointer at the last entry or move, compared by reference, so motion within
     * what is the same path object does not rebuild the popup.
     */
    private TreePath lastTreePath;
    /**
     * Pixels subtracted from a row's x position, both when placing the popup and when measuring
     * the space left for a row's text.
     */
    private static final int MAGIC_NUMBER = 2;

    /**
     * The listeners registered on the tree hold this instance, so it stays reachable through the
     * tree and callers need keep no reference.
     */
    protected TreeToolTipManager(JTree tree)
    {
        this.tree = tree;
        createToolTipComponent();
        addListenersToTree();
    }

    /**
     * The manager is not returned; calling this twice on one tree attaches two managers, each with
     * its own popup.
     */
    public static void addToTree(JTree tree)
    {
        new TreeToolTipManager(tree);
    }

    private void addListenersToTree()
    {
        tree.addMouseListener(new MouseAdapter()
        {
            public void mouseExited(MouseEvent evt)
            {
                // The popup is hidden only if the exit point, in screen coordinates, lies outside
                // the popup panel, so moving from a row onto its own tip keeps the tip visible.
                handleDismissingToolTip(evt.getPoint());
            }

            public void mouseEntered(MouseEvent evt)
            {
                Point point = evt.getPoint();
                // The path is null when the pointer enters over empty space, and then no tip is
                // shown.
                lastTreePath = tree.getPathForLocation(point.x, point.y);
                if (lastTreePath != null) showToolTip(evt.getComponent(), point);
            }
        });

        tree.addMouseMotionListener(new MouseMotionAdapter()
        {
            public void mouseMoved(MouseEvent evt)
            {
                Point point = evt.getPoint();
                TreePath treePath = tree.getPathForLocation(point.x, point.y);
                // Moving onto empty space gives a null path; showToolTip then hides the current
                // tip and getComponentForTooltip returns null, so no new tip appears.
                if (treePath != lastTreePath)
                {
                    lastTreePath = treePath;
                    showToolTip(evt.getComponent(), point);
                }
            }
        });
    }

    /**
     * Returns true only when it hid the popup. convertPointToScreen changes the passed point in
     * place.
     */
    private boolean handleDismissingToolTip(Point point)
    {
        if (panel.isShowing())
        {
            SwingUtilities.convertPointToScreen(point, tree);
            Rectangle rect = panel.getBounds();
            // Panel bounds are relative to its parent, so their origin is replaced by the panel's
            // screen location to compare against the screen point.
            rect = new Rectangle(panel.getLocationOnScreen().x, panel.getLocationOnScreen().y, rect.width, rect.height);
            if (!rect.contains(point))
            {
                hideToolTip();
                return true;
            }
        }
        return false;
    }

    private void createToolTipComponent()
    {
        // The cast requires the look and feel to store ToolTip.background as a ColorUIResource;
        // any other type throws ClassCastException.
        ColorUIResource backgroundColor = (ColorUIResource) UIManager.getLookAndFeelDefaults().get("ToolTip.background");
        Border border = UIManager.getLookAndFeelDefaults().getBorder("ToolTip.border");
        panel.setBorder(border);
        panel.setOpaque(true);
        panel.setBackground(backgroundColor);

        panel.setLayout(new BoxLayout(panel, BoxLayout.X_AXIS));
        panel.add(Box.createHorizontalStrut(1));
        panel.add(label);
        panel.add(Box.createHorizontalStrut(1));

        // Both label and panel get listeners because the label covers most of the panel, and Swing
        // delivers a mouse event to the deepest component under the pointer.
        addListenersToComponent(label);
        addListenersToComponent(panel);
    }

    private void addListenersToComponent(final Component comp)
    {
        comp.addMouseListener(new MouseAdapter()
        {
            @Override
            public void mouseExited(MouseEvent evt)
            {
                hideToolTip();
            }

            @Override
            public void mousePressed(MouseEvent evt)
            {
                dispatchToTree(evt);
            }

            @Override
            public void mouseClicked(MouseEvent evt)
            {
                dispatchToTree(evt);
            }

            @Override
            public void mouseReleased(MouseEvent evt)
            {
                dispatchToTree(evt);
            }

            // Rebuilds the event at the tree-relative point, keeping the source, time, modifiers,
            // click count, popup-trigger flag and button, and hands it to the tree's own dispatch.
            private void dispatchToTree(MouseEvent evt)
            {
                Point p = evt.getPoint();
                convertPoint(comp, tree, p);
                evt = new MouseEvent((Component) evt.getSource(),
                                evt.getID(),
                                evt.getWhen(),
                                evt.getModifiersEx(),
                                (int) p.getX(),
                                (int) p.getY(),
                                evt.getClickCount(),
                                evt.isPopupTrigger(),
                                evt.getButton());
                tree.dispatchEvent(evt);
            }
        });
        comp.addMouseWheelListener(new MouseWheelListener()
        {
            public void mouseWheelMoved(MouseWheelEvent evt)
            {
                Point p = evt.getPoint();
                convertPoint(comp, tree, p);
                // The tip is hidden before the wheel event reaches the tree, as scrolling moves
                // rows out from under it.
                hideToolTip();
                evt = new MouseWheelEvent((Component) evt.getSource(),
                                evt.getID(),
                                evt.getWhen(),
                                evt.getModifiersEx(),
                                (int) p.getX(),
                                (int) p.getY(),
                                evt.getClickCount(),
                                evt.isPopupTrigger(),
                                evt.getScrollType(),
                                evt.getScrollAmount(),
                                evt.getWheelRotation());
                tree.dispatchEvent(evt);
            }
        });

        comp.addMouseMotionListener(new MouseMotionAdapter()
                                    {
                                        @Override
                                        public void mouseMoved(MouseEvent e)
                                        {
                                            Point p = e.getPoint();
                                            // When the tree sits directly in a viewport, the
                                            // pointer is tested against the viewport, so a tip
                                            // reaching past the visible area hides once the
                                            // pointer leaves what is visible; otherwise the tree
                                            // itself is used.
                                            Component outerMostComponent = getViewportForTree(tree);
                                            if (outerMostComponent == null) outerMostComponent = tree;
                                            SwingUtilities.convertPointToScreen(p, comp);
                                            SwingUtilities.convertPointFromScreen(p, outerMostComponent);
                                            if (outerMostComponent.contains(p) == false) hideToolTip();
                                        }
                                    });
    }

    private static JViewport getViewportForTree(final JTree tree)
    {
        Container p = tree.getParent();
        if (p instanceof JViewport)
        {
            return (JViewport) p;
        }
        return null;
    }

    private void convertPoint(Component source, Component dest, Point p)
    {
        SwingUtilities.convertPointToScreen(p, source);
        SwingUtilities.convertPointFromScreen(p, dest);
    }

    /** Show the tooltip
     *
     */
    public void showToolTip(Component owner, Point point)
    {
        // Hiding first keeps a single popup; a null component or location then leaves nothing
        // shown.
        hideToolTip(); // hide current tooltip
        Component tipComponent = getComponentForTooltip(point);
        if (tipComponent != null)
        {
            Point p = getToolTipLocation(point, tipComponent);
            if (p != null)
            {
                popup = PopupFactory.getSharedInstance().getPopup(
                                owner,
                                tipComponent,
                                p.x,
                                p.y);
                popup.show();
            }
        }
    }

    /** Hide the tooltip
     *
     */
    public void hideToolTip()
    {
        if (popup != null)
        {
            popup.hide();
            popup = null;
            tree.repaint();
        }
    }

    /** Returns the location of the ToolTip
     *
     */
    public Point getToolTipLocation(Point point, Component tipComponent)
    {
        // The tip's top-left is the row's bounds moved to screen, shifted left by MAGIC_NUMBER and
        // up one pixel. Example: a row at (40, 18) in a tree at screen (100, 200) gives (138,
        // 217).
        Point toolTipPoint = null;
        //  Get the row that the mouse is on
        TreePath treePath = tree.getPathForLocation(point.x, point.y);
        Dimension compSize = tipComponent.getPreferredSize();
        Dimension screenSize = Toolkit.getDefaultToolkit().getScreenSize();
        // Insets exclude screen areas reserved by the desktop, such as a taskbar, from the usable
        // width.
        Insets insets = Toolkit.getDefaultToolkit().getScreenInsets(tree.getGraphicsConfiguration());
        int screenWidth = screenSize.width - insets.left - insets.right;

        //  Get the bounds for that row
        Rectangle rect = tree.getPathBounds(treePath);
        Point treePoint = tree.getLocationOnScreen();
        toolTipPoint = rect.getLocation();
        int x = toolTipPoint.x + treePoint.x - MAGIC_NUMBER;
        int y = toolTipPoint.y + treePoint.y - 1;
        // If the tip is wider than the room from x to the screen's right edge, the label text is
        // wrapped in an HTML table that width so it breaks into lines. Example: a 1280-pixel
        // screen with no insets, x of 1000 and a 400-pixel tip give a 280-pixel table.
        if (compSize.width > screenSize.width - x)
        {
            int tableWidth = screenWidth - x;
            StringBuffer text = new StringBuffer();
            text.append("<html><body><table width='");
            text.append(tableWidth);
            text.append("'><tr><td>");
            text.append(label.getText());
            text.append("</td></tr></body></html>");
            label.setText(text.toString());
        }
        toolTipPoint.setLocation(x, y);
        return toolTipPoint;
    }

    private Component getComponentForTooltip(Point point)
    {
        // Returns null, meaning no tip, when the pointer is off every row or the rendered cell
        // fits. Example: visible width 300 and row x 42 leave 260; a 250-wide cell gives null,
        // while a 260- or 280-wide cell gives the panel.
        int treeWidth = tree.getVisibleRect().width;
        TreePath treePath = tree.getPathForLocation(point.x, point.y);
        if (treePath == null) return null;

        // The renderer is asked for an unselected, collapsed, unfocused cell, and its component
        // must be a JLabel or the cast fails; its text, font and icon are copied into the shared
        // label.
        JLabel cellComp = (JLabel) tree.getCellRenderer().getTreeCellRendererComponent(tree,
                        treePath.getLastPathComponent(),
                        false,
                        false,
                        tree.getModel().isLeaf(treePath.getLastPathComponent()),
                        tree.getRowForPath(treePath),
                        false);
        int adjustment = tree.getRowBounds(tree.getRowForPath(treePath)).x - MAGIC_NUMBER;
        if ((treeWidth - adjustment) > cellComp.getPreferredSize().width) return null;

        label.setText(cellComp.getText());
        label.setFont(cellComp.getFont());
        label.setIcon(cellComp.getIcon());
        return panel;
    }
}
