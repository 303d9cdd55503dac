/*
 * Stand-in for the JClass PageLayout class of this name (the library is not served by any
 * registry): the font, size, alignment and tab stops of printed text, only the members the
 * project calls. Measuring is done with the AWT font of the style, the same font the pages are
 * drawn with (see JCPrinter).
 */
package com.klg.jclass.page;

import java.awt.Font;
import java.awt.font.FontRenderContext;
import java.awt.font.LineMetrics;
import java.util.ArrayList;
import java.util.List;

public class JCTextStyle implements Cloneable {

    /** Plain 10 point sans serif text, left aligned. */
    public static final JCTextStyle PLAIN = immutable(Font.PLAIN);

    /** The same as PLAIN. */
    public static final JCTextStyle NORMAL = immutable(Font.PLAIN);

    /** Bold 10 point sans serif text, left aligned. */
    public static final JCTextStyle BOLD = immutable(Font.BOLD);

    /** Alignment values as the callers pass them: 4 centres a line; 2 (and any other) aligns it left. */
    static final int ALIGN_CENTER = 4;

    /** Tab stops when the style has none of its own: every half inch. */
    private static final double DEFAULT_TAB = 36.0;

    static final FontRenderContext FRC = new FontRenderContext(null, false, true);

    private String fontFamily = "SansSerif";
    private float pointSize = 10f;
    private int fontStyle = Font.PLAIN;
    private int alignment = 2;
    private List<Double> tabs = new ArrayList<Double>();
    private boolean immutable;
    private transient Font font;

    private static JCTextStyle immutable(int fontStyle) {
        JCTextStyle style = new JCTextStyle();
        style.fontStyle = fontStyle;
        style.immutable = true;
        return style;
    }

    /**
     * A changeable copy of this style.
     */
    public Object clone() {
        try {
            JCTextStyle copy = (JCTextStyle) super.clone();
            copy.tabs = new ArrayList<Double>(tabs);
            copy.immutable = false;
            copy.font = null;
            return copy;
        } catch (CloneNotSupportedException e) {
            throw new InternalError(e.toString());
        }
    }

    public void setFontFamily(String family) {
        checkMutable();
        fontFamily = family;
        font = null;
    }

    public void setAlignment(int alignment) {
        checkMutable();
        this.alignment = alignment;
    }

    public void setPointSize(float size) {
        checkMutable();
        pointSize = size;
        font = null;
    }

    /**
     * @param style a java.awt.Font style (PLAIN, BOLD, ITALIC or BOLD|ITALIC)
     */
    public void setFontStyle(int style) {
        checkMutable();
        fontStyle = style;
        font = null;
    }

    /**
     * Adds a tab stop. Every tab stop aligns the text that follows it on its left edge.
     *
     * @param type the kind of tab stop
     * @param position the distance of the stop from the left edge of the frame
     */
    public void addTab(int type, JCUnit.Measure position) {
        checkMutable();
        tabs.add(Double.valueOf(position.points()));
        java.util.Collections.sort(tabs);
    }

    /**
     * After this call the style can no longer be changed (clone it to get a changeable copy).
     */
    public void makeImmutable() {
        immutable = true;
    }

    private void checkMutable() {
        if (immutable) {
            throw new IllegalStateException("This text style is immutable");
        }
    }

    Font getFont() {
        if (font == null) {
            String family = fontFamily == null ? "SansSerif" : fontFamily;
            font = new Font(family, fontStyle, 1).deriveFont(pointSize);
        }
        return font;
    }

    boolean isCentered() {
        return alignment == ALIGN_CENTER;
    }

    double width(String text) {
        if (text.length() == 0) {
            return 0;
        }
        return getFont().getStringBounds(text, FRC).getWidth();
    }

    double ascent() {
        return lineMetrics().getAscent();
    }

    double lineHeight() {
        LineMetrics m = lineMetrics();
        return m.getAscent() + m.getDescent() + m.getLeading();
    }

    private LineMetrics lineMetrics() {
        return getFont().getLineMetrics("Ag", FRC);
    }

    /**
     * The position of the first tab stop after x.
     */
    double nextTab(double x) {
        for (Double tab : tabs) {
            if (tab.doubleValue() > x + 0.01) {
                return tab.doubleValue();
            }
        }
        return (Math.floor(x / DEFAULT_TAB) + 1) * DEFAULT_TAB;
    }
}
