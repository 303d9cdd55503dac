/*
 * Static helpers for Swing layout, component-tree walks, table hit-testing, blocking dialogs and
 * window sizing. The tree helpers recurse through getComponents(), so they visit nested panels
 * depth first in child order. Dialogs go through safelyInvokeAndWait, which runs the task directly
 * when already on the event dispatch thread and otherwise blocks until it has run there. The
 * window helpers share getScreenSize and getDimensionToFitScreen, so every sizing entry point
 * measures the screen the same way.
 */
package net.talvomex.gui;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.DisplayMode;
import java.awt.GraphicsConfiguration;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Point;
import java.awt.Toolkit;
import java.awt.Window;
import java.awt.event.KeyAdapter;
import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;

import javax.swing.JComponent;
import javax.swing.JOptionPane;
import javax.swing.JTable;
import javax.swing.SwingUtilities;

import net.talvomex.util.JavaVersion;

public class SwingUtils {

    public static void addUsingConstraints(final Component obj,
                                           final Container panel,
                                           final int x, final int y,
                                           final int width, final int height,
                                           final double weightx, final double weighty,
                                           final int anchor, final int fill,
                                           final int ipadx, final int ipady,
                                           final Insets insets) {
        GridBagConstraints constraints = new GridBagConstraints();
        constraints.gridx = x;
        constraints.gridy = y;
        constraints.gridwidth = width;
        constraints.gridheight = height;
        constraints.weightx = weightx;
        constraints.weighty = weighty;
        constraints.anchor = anchor;
        constraints.fill = fill;
        constraints.ipadx = ipadx;
        constraints.ipady = ipady;
        constraints.insets = insets;
        ((GridBagLayout) panel.getLayout()).setConstraints(obj, constraints);
        panel.add(obj);
    }

    /**
     * The form with a third pad value after ipadx and ipady; GridBagConstraints has no field
     * for it, so it is accepted and not used.
     */
    public static void addUsingConstraints(final Component obj,
                                           final Container panel,
                                           final int x, final int y,
                                           final int width, final int height,
                                           final double weightx, final double weighty,
                                           final int anchor, final int fill,
                                           final int ipadx, final int ipady, final int pad,
                                           final Insets insets) {
        addUsingConstraints(obj, panel, x, y, width, height, weightx, weighty,
                            anchor, fill, ipadx, ipady, insets);
    }

    /**
     * Depth-first search for the focus owner: returns comp if it has focus, else the first focused
     * descendant in child order, else null. Only JComponents are examined or descended into, so a
     * plain AWT container such as a window yields null.
     */
    public static Component getFocusedComponent(final Component comp) {
        if (comp instanceof JComponent) {
            if (comp.hasFocus()) {
                return comp;
            } else {
                final Component[] comps = ((JComponent) comp).getComponents();
                for (int i = 0; i < comps.length; i++) {
                    final Component childComp = getFocusedComponent(comps[i]);
                    if (childComp != null) {
                        return childComp;
                    }
                }
            }
        }
        return null;
    }


    /**
     * Attaches the adapter only to leaves: a JComponent with no children gets the listener, one
     * with children just passes it down, and any non-JComponent branch is skipped. A panel holding
     * a text field therefore does not itself get this adapter.
     */
    public static void addKeyAdapterToChildren(final Component comp, final KeyAdapter adapter) {
        if (comp instanceof JComponent) {
            final Component[] comps = ((JComponent) comp).getComponents();
            if (comps.length == 0) {
                comp.addKeyListener(adapter);
            } else {
                for (int i = 0; i < comps.length; i++) {
                    addKeyAdapterToChildren(comps[i], adapter);
                }
            }
        }
    }

    /**
     * Converts y to a row by dividing by the table's single row height, e.g. height 16 and y=45
     * gives 2.8, truncated to row 2; no bounds check is made, so points below the last row give
     * indexes past getRowCount().
     */
    public static int getTableRowFromPoint(final JTable table, final Point p) {
        final int rowHeight = table.getRowHeight();
        return (int) (p.getY() / rowHeight);
    }

    /**
     * The column model maps x against the column widths and returns -1 when x lies outside every
     * column.
     */
    public static int getTableColumnFromPoint(final JTable table, final Point p) {
        return table.getColumnModel().getColumnIndexAtX((int) p.getX());
    }

    /**
     * Sets the container before its children and recurses into any child container; such a child
     * is therefore set both in its own call and again by this loop, always with the same value.
     */
    public static void enableAll(final Container c, final boolean enabled) {
        c.setEnabled(enabled);
        final Component[] components = c.getComponents();
        for (int i = 0; i < components.length; i++) {
            if (components[i] instanceof Container) {
                enableAll((Container) components[i], enabled);
            }
            components[i].setEnabled(enabled);
        }
    }

    /**
     * Collects c and every descendant whose class is type or a subtype; the HashSet drops
     * duplicates and keeps no order. A child that is a Container is checked at the top of its own
     * recursive call, so the else branch only sees non-Container components.
     */
    public static Collection getComponentsOfType(final Container c, final Class type) {
        final Collection componentList = new HashSet();
        if (type.isAssignableFrom(c.getClass())) {
            componentList.add(c);
        }
        final Component[] components = c.getComponents();
        for (int i = 0; i < components.length; i++) {
            if (components[i] instanceof Container) {
                componentList.addAll(getComponentsOfType((Container) components[i], type));
            } else {
                if (type.isAssignableFrom(components[i].getClass())) {
                    componentList.add(components[i]);
                }
            }
        }
        return componentList;
    }

    /**
     * Scans every row and column, so cost grows with rows times columns; each selected cell
     * becomes a TableCell(row, column) in row-major order, and nothing selected gives an empty
     * list.
     */
    public static List getSelectedCells(final JTable table) {
        final List selectedCells = new ArrayList();
        final int rows = table.getRowCount();
        final int columns = table.getColumnCount();
        for (int i = 0; i < rows; i++) {
            for (int j = 0; j < columns; j++) {
                if (table.isCellSelected(i,j)) {
                    selectedCells.add(new TableCell(i,j));
                }
            }
        }
        return selectedCells;
    }

    /**
     * Tests each window for isActive before descending into its owned windows, returning the first
     * active one found; null or empty input, or no active window anywhere below, gives null.
     */
    public static Window recurseGetActiveWindow(final Window[] owned) {
        Window owner = null;
        if (owned == null || owned.length < 1) {
            return null;
        } else {
            for (int i = 0; i < owned.length; i++) {
                if (owned[i].isActive()) {
                    return owned[i];
                }
                owner = recurseGetActiveWindow(owned[i].getOwnedWindows());
                if (owner != null) {
                    return owner;
                }
            }
        }
        return null;
    }

    /**
     * Lets a confirm dialog run on the event dispatch thread while the caller reads the chosen
     * option afterwards through getResult.
     */
    private static class MessageRunnable implements Runnable {
        private String caption;
        private String message;
        private int type;
        private Component parent;
        private int result;
        public MessageRunnable(final Component parent, final String caption, final String message, final int type) {
            this.caption = caption;
            this.message = message;
            this.type = type;
            this.parent = parent;
        }
        @Override
        public void run() {
            // The dialog is parented to the window containing parent; showConfirmDialog blocks
            // until the user answers, and its return value stays in result for the caller.
            result = JOptionPane.showConfirmDialog(SwingUtilities.getWindowAncestor(parent),
                message,
                caption,
                type);
        }
        public int getResult() {
            return result;
        }
    }

    /**
     * Blocks until the dialog closes and returns the JOptionPane option chosen; if the invocation
     * throws, the stack trace is printed and the result field's default of 0 is returned.
     */
    public static int displayMessageAndWait(final Component parent, final String caption, final String message, final int type) {
        final MessageRunnable runnable = new MessageRunnable(parent,caption, message, type);
        try {
            SwingUtils.safelyInvokeAndWait(runnable);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return runnable.getResult();
    }

    /**
     * SwingUtilities.invokeAndWait throws an Error when called from the event dispatch thread, so
     * that case runs the task inline; either way this returns only after run has finished, but an
     * exception from run is wrapped in InvocationTargetException only in the second branch.
     */
    public static void safelyInvokeAndWait(final Runnable runnable) throws InvocationTargetException, InterruptedException {
        if (SwingUtilities.isEventDispatchThread()) {
            runnable.run();
        } else {
            SwingUtilities.invokeAndWait(runnable);
        }
    }

    public static void centerWindow(final Window window) {
        final GraphicsConfiguration gc = window.getGraphicsConfiguration();
        final Dimension screenSize = Toolkit.getDefaultToolkit().getScreenSize();
        final Insets screenInsets = Toolkit.getDefaultToolkit().getScreenInsets(gc);
        // The usable area is the screen less its insets: a 1920x1080 screen with a 40-pixel bottom
        // inset gives 1920x1040, centred at (960, 520), so an 800x600 window goes to (560, 220).
        screenSize.width -= screenInsets.left + screenInsets.right;
        screenSize.height -= screenInsets.top + screenInsets.bottom;
        final int centerX = screenSize.width / 2;
        final int centerY = screenSize.height / 2;
        int windowWidth = window.getSize().width;
        int windowHeight = window.getSize().height;
        // Subtracting any excess clamps each side to the usable size; a 2000-pixel-wide window on
        // that screen becomes 1920 wide and lands at x = 0.
        int widthExcess = windowWidth - screenSize.width;
        if (widthExcess > 0) windowWidth -= widthExcess;
        int heightExcess = windowHeight - screenSize.height;
        if (heightExcess > 0) windowHeight -= heightExcess;
        final int topLeftX = centerX - (windowWidth / 2);
        final int topLeftY = centerY - (windowHeight / 2);
        window.setSize(windowWidth, windowHeight);
        window.setLocation(topLeftX, topLeftY);
    }

    /**
     * When JavaVersion.isJava4() is true the default toolkit's screen size is used; otherwise the
     * display mode of the window's own device, so with several monitors the size is that of the
     * window's screen, without insets removed.
     */
    public static Dimension getScreenSize(final Window window) {
        if (JavaVersion.isJava4()) {
            return Toolkit.getDefaultToolkit().getScreenSize();
        } else {
            final DisplayMode d = window.getGraphicsConfiguration().getDevice().getDisplayMode();
            return new Dimension(d.getWidth(), d.getHeight());
        }
    }


    /**
     * Starts from the current size when both sides are positive, falling back to the preferred
     * size for a window not yet sized, then caps it through getDimensionToFitScreen.
     */
    public static void adjustWindowSizeToFitScreen(final Window window, final double scaleFactor) {
        Dimension preferredSize = window.getPreferredSize();
        if (window.getSize().width > 0 && window.getSize().height > 0) {
            preferredSize = window.getSize();
        }
        window.setSize(getDimensionToFitScreen(window, preferredSize, scaleFactor));
    }

    /**
     * Caps each side on its own at scaleFactor times the screen; preferred 1600x1200 on a
     * 1920x1080 screen with factor 0.9 gives min(1600, 1728) by min(1200, 972), i.e. 1600x972,
     * with the int casts truncating fractions.
     */
    public static Dimension getDimensionToFitScreen(final Window windowOnScreen, final Dimension preferredDimension, final double scaleFactor) {
        final Dimension maxScreenSize = getScreenSize(windowOnScreen);
        final double newWidth = Math.min(preferredDimension.getWidth(), maxScreenSize.getWidth() * scaleFactor);
        final double newHeight = Math.min(preferredDimension.getHeight(), maxScreenSize.getHeight() * scaleFactor);
        return new Dimension((int) newWidth, (int) newHeight);
    }

    /**
     * True only when the desktop property reports the XP visual style active and the swing.noxp
     * system property is unset; where the property is undefined it is null and the result is
     * false.
     */
    public static boolean isXpThemed() {
        final Toolkit toolkit = Toolkit.getDefaultToolkit();
        final Boolean xpActive = (Boolean) toolkit.getDesktopProperty("win.xpstyle.themeActive");
        if (xpActive != null && xpActive.booleanValue()) {
            return System.getProperty("swing.noxp") == null;
        }
        return false;
    }

}
