/*
 * Part of the stand-in for JClass PageLayout (see JCDocument): text printed into a frame, kept as
 * runs and broken into lines for a given width.
 */
package com.klg.jclass.page;

import java.util.ArrayList;
import java.util.List;

class TextBlock {

    private static final int TEXT = 0;
    private static final int MACRO = 1;
    private static final int TAB = 2;
    private static final int BREAK = 3;

    private static class Run {
        final int kind;
        final JCTextStyle style;
        final String text;
        final TextMacro macro;

        Run(int kind, JCTextStyle style, String text, TextMacro macro) {
            this.kind = kind;
            this.style = style;
            this.text = text;
            this.macro = macro;
        }
    }

    /** One piece of a line: text in one style, at an offset from the line's start. */
    static class Piece {
        final double x;
        final String text;
        final JCTextStyle style;

        Piece(double x, String text, JCTextStyle style) {
            this.x = x;
            this.text = text;
            this.style = style;
        }
    }

    /** One laid out line. */
    static class Line {
        final List<Piece> pieces = new ArrayList<Piece>();
        /** The width up to the end of the last non-blank text. */
        double width;
        double ascent;
        double height;
        /** Offset of the line in the width it was laid out in (alignment). */
        double indent;

        void draw(List<PageItem> items, double left, double top) {
            for (Piece p : pieces) {
                items.add(new PageItem.Text(left + indent + p.x, top + ascent, p.text, p.style));
            }
        }
    }

    private final List<Run> runs = new ArrayList<Run>();

    void addText(JCTextStyle style, String text) {
        if (text != null) {
            runs.add(new Run(TEXT, style, text, null));
        }
    }

    void addMacro(JCTextStyle style, TextMacro macro) {
        runs.add(new Run(MACRO, style, null, macro));
    }

    void addTab(JCTextStyle style) {
        runs.add(new Run(TAB, style, null, null));
    }

    void addBreak(JCTextStyle style) {
        runs.add(new Run(BREAK, style, null, null));
    }

    boolean isEmpty() {
        return runs.isEmpty();
    }

    void clear() {
        runs.clear();
    }

    void removeLast() {
        runs.remove(runs.size() - 1);
    }

    TextBlock copy() {
        TextBlock copy = new TextBlock();
        copy.runs.addAll(runs);
        return copy;
    }

    /**
     * The total height of the lines.
     */
    static double height(List<Line> lines) {
        double h = 0;
        for (Line line : lines) {
            h += line.height;
        }
        return h;
    }

    /**
     * Breaks the runs into lines no wider than width: at blanks where it can, inside a word that
     * is wider than the whole line, and at every line break and '\n'.
     *
     * @param pageNumber and pageTotal fill in the text macros
     */
    List<Line> layout(double width, int pageNumber, int pageTotal) {
        Builder b = new Builder(width);
        for (Run run : runs) {
            switch (run.kind) {
            case BREAK:
                b.endLine(run.style, true);
                break;
            case TAB:
                b.tab(run.style);
                break;
            default:
                String text = run.kind == MACRO ? run.macro.evaluate(pageNumber, pageTotal) : run.text;
                String[] parts = text.replace("\r\n", "\n").split("\n", -1);
                for (int i = 0; i < parts.length; i++) {
                    if (i > 0) {
                        b.endLine(run.style, true);
                    }
                    b.text(run.style, parts[i]);
                }
            }
        }
        b.endLine(null, false);
        return b.lines;
    }

    private static class Builder {
        final double width;
        final List<Line> lines = new ArrayList<Line>();
        Line line = new Line();
        JCTextStyle lineStyle;
        double x;
        StringBuilder pending = new StringBuilder();
        double pendingX;
        JCTextStyle pendingStyle;
        boolean afterWrap;

        Builder(double width) {
            this.width = width;
        }

        void text(JCTextStyle style, String text) {
            int i = 0;
            while (i < text.length()) {
                int j = i;
                boolean blank = Character.isWhitespace(text.charAt(i));
                while (j < text.length() && Character.isWhitespace(text.charAt(j)) == blank) {
                    j++;
                }
                String token = text.substring(i, j);
                i = j;
                if (blank) {
                    // blanks are kept inside a line but dropped where a line wraps
                    if (!(afterWrap && lineStyle == null)) {
                        append(style, token, false);
                    }
                    continue;
                }
                double w = style.width(token);
                if (x + w > width && x > 0) {
                    endLine(style, false);
                }
                while (style.width(token) > width && token.length() > 1) {
                    // a word wider than the line is cut where it reaches the edge
                    int n = 1;
                    while (n < token.length() && style.width(token.substring(0, n + 1)) <= width) {
                        n++;
                    }
                    append(style, token.substring(0, n), true);
                    endLine(style, false);
                    token = token.substring(n);
                }
                append(style, token, true);
            }
        }

        private void append(JCTextStyle style, String token, boolean visible) {
            if (lineStyle == null) {
                lineStyle = style;
            }
            afterWrap = false;
            if (pendingStyle != style) {
                flush();
                pendingStyle = style;
                pendingX = x;
            }
            pending.append(token);
            x = pendingX + style.width(pending.toString());
            if (visible) {
                line.width = x;
            }
            line.ascent = Math.max(line.ascent, style.ascent());
            line.height = Math.max(line.height, style.lineHeight());
        }

        private void flush() {
            if (pending.length() > 0) {
                line.pieces.add(new Piece(pendingX, pending.toString(), pendingStyle));
                pending.setLength(0);
            }
            pendingStyle = null;
        }

        void tab(JCTextStyle style) {
            flush();
            if (lineStyle == null) {
                lineStyle = style;
            }
            double next = style.nextTab(x);
            if (next > width) {
                endLine(style, false);
                next = 0;
            }
            x = next;
            line.ascent = Math.max(line.ascent, style.ascent());
            line.height = Math.max(line.height, style.lineHeight());
        }

        /**
         * Ends the line in progress. A forced end (a line break) gives an empty line the height
         * of its style; at the end of the runs an empty line is dropped.
         */
        void endLine(JCTextStyle style, boolean forced) {
            flush();
            if (lineStyle == null) {
                if (!forced) {
                    resetLine();
                    return;
                }
                lineStyle = style;
            }
            if (line.height == 0) {
                line.ascent = lineStyle.ascent();
                line.height = lineStyle.lineHeight();
            }
            if (lineStyle.isCentered()) {
                line.indent = Math.max(0, (width - line.width) / 2);
            }
            lines.add(line);
            resetLine();
            afterWrap = !forced;
        }

        private void resetLine() {
            line = new Line();
            lineStyle = null;
            x = 0;
        }
    }
}
