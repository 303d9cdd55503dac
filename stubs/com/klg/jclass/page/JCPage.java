/*
 * Stand-in for the JClass PageLayout class of this name (the library is not served by any
 * registry): one page of a JCDocument (or, as JCPageTemplate, the pattern pages are made from)
 * with its named frames. Only the members the project calls.
 */
package com.klg.jclass.page;

import java.awt.Graphics2D;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class JCPage {

    final String name;
    /** Size in points. */
    final double width;
    final double height;
    final Map<String, JCFrame> frames = new LinkedHashMap<String, JCFrame>();
    /** The template this page was made from (a template is its own). */
    final JCPageTemplate template;
    /** What the flow has laid out on the page. */
    final List<PageItem> items = new ArrayList<PageItem>();
    int number;
    int total;

    JCPage(String name, double width, double height, JCPageTemplate template) {
        this.name = name;
        this.width = width;
        this.height = height;
        this.template = template == null ? (JCPageTemplate) this : template;
    }

    /**
     * The frame of the given name, or null if the page has none.
     */
    public JCFrame stringToFrame(String frameName) {
        return frames.get(frameName);
    }

    /**
     * Draws the page, with (0,0) at its top left corner and points as unit.
     */
    void paint(Graphics2D g) {
        List<PageItem> all = new ArrayList<PageItem>(items);
        for (JCFrame frame : frames.values()) {
            frame.draw(all, number, total);
        }
        for (PageItem item : all) {
            item.paint(g);
        }
    }
}
