package net.talvomex.rssp.console.grouping;

import java.awt.Insets;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.dnd.Autoscroll;

import javax.swing.JComponent;

/**
 * Scrolling of a component while something is dragged near its visible edges, for components
 * that implement java.awt.dnd.Autoscroll by handing on to this class.
 */
public class AutoScroller {

    /** Width of the edge band, in pixels, in which a drag scrolls the component. */
    private static final int MARGIN = 12;

    private JComponent component;

    public AutoScroller(JComponent component) {
        this.component = component;
    }

    /**
     * Scrolls the component so that the area around the drag location becomes visible.
     */
    public void autoscroll(Point location) {
        component.scrollRectToVisible(new Rectangle(location.x - MARGIN, location.y - MARGIN,
                2 * MARGIN, 2 * MARGIN));
    }

    /**
     * @return the insets of the band, inside the visible part of the component, in which a drag
     *         starts scrolling.
     */
    public Insets getAutoscrollInsets() {
        Rectangle outer = new Rectangle(component.getSize());
        Rectangle inner = component.getVisibleRect();
        return new Insets(inner.y - outer.y + MARGIN, inner.x - outer.x + MARGIN,
                outer.height - inner.height - inner.y + outer.y + MARGIN,
                outer.width - inner.width - inner.x + outer.x + MARGIN);
    }
}
