/*
 * Part of the stand-in for JClass PageLayout (see JCDocument): what has been laid out on a page,
 * in points from the page's top left corner, drawn with Java 2D.
 */
package com.klg.jclass.page;

import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Graphics2D;
import java.awt.geom.AffineTransform;
import java.awt.geom.Rectangle2D;

import javax.swing.JComponent;

abstract class PageItem {

    abstract void paint(Graphics2D g);

    /** A piece of text; y is its baseline. */
    static class Text extends PageItem {
        private final double x;
        private final double y;
        private final String text;
        private final JCTextStyle style;

        Text(double x, double y, String text, JCTextStyle style) {
            this.x = x;
            this.y = y;
            this.text = text;
            this.style = style;
        }

        void paint(Graphics2D g) {
            g.setColor(Color.black);
            g.setFont(style.getFont());
            g.drawString(text, (float) x, (float) y);
        }
    }

    /** The border of a table cell. */
    static class Box extends PageItem {
        private final Rectangle2D.Double box;

        Box(double x, double y, double w, double h) {
            box = new Rectangle2D.Double(x, y, w, h);
        }

        void paint(Graphics2D g) {
            g.setColor(Color.black);
            g.draw(box);
        }
    }

    /** A component, drawn at the given place scaled by the given factor. */
    static class ComponentImage extends PageItem {
        private final double x;
        private final double y;
        private final double scale;
        private final Component component;

        ComponentImage(double x, double y, double scale, Component component) {
            this.x = x;
            this.y = y;
            this.scale = scale;
            this.component = component;
        }

        void paint(Graphics2D g) {
            Graphics2D cg = (Graphics2D) g.create();
            try {
                AffineTransform t = cg.getTransform();
                t.translate(x, y);
                t.scale(scale, scale);
                cg.setTransform(t);
                cg.clipRect(0, 0, component.getWidth(), component.getHeight());
                if (component instanceof JComponent) {
                    ((JComponent) component).print(cg);
                } else {
                    component.printAll(cg);
                }
            } finally {
                cg.dispose();
            }
        }

        /**
         * Gives a component that is not on screen its preferred size and lays it out, so that
         * it can be drawn.
         */
        static void prepare(Component c) {
            if (c.getWidth() <= 0 || c.getHeight() <= 0) {
                c.setSize(c.getPreferredSize());
            }
            layout(c);
        }

        private static void layout(Component c) {
            c.doLayout();
            if (c instanceof Container) {
                for (Component child : ((Container) c).getComponents()) {
                    layout(child);
                }
            }
        }
    }
}
