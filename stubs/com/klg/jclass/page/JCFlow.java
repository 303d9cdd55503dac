/*
 * Stand-in for the JClass PageLayout class of this name (the library is not served by any
 * registry): the running content of a JCDocument (text, tables, components), laid out through
 * the flow frames of its pages; a new page is made when a frame is full. Only the members the
 * project calls.
 */
package com.klg.jclass.page;

import java.awt.Component;
import java.util.ArrayList;
import java.util.List;

public class JCFlow {

    /** Space between the text and the border of a table cell. */
    private static final double CELL_PADDING = 2;

    private final JCDocument doc;
    private JCPage page;
    private int column;
    /** The flow frame (column) in use: left, top, width, bottom. */
    private double left;
    private double top;
    private double width;
    private double bottom;
    /** Where the next content goes. */
    private double y;
    private final TextBlock pending = new TextBlock();
    private JCTextStyle style = JCTextStyle.PLAIN;

    /**
     * A flow through the document, which becomes the document's flow. It starts on a new page.
     */
    public JCFlow(JCDocument doc) {
        this.doc = doc;
        doc.setFlow(this);
        startPage(doc.addPage());
    }

    /**
     * The page the flow is on.
     */
    public JCPage getCurrentPage() {
        return page;
    }

    public void setCurrentTextStyle(JCTextStyle style) {
        this.style = style;
    }

    /**
     * Adds text in the current text style.
     */
    public void print(String text) {
        pending.addText(style, text);
    }

    /**
     * Moves on to the next tab stop of the current text style.
     */
    public void tab() {
        pending.addTab(style);
    }

    /**
     * Ends the line; with nothing printed on it, that makes an empty line.
     */
    public void newLine() {
        pending.addBreak(style);
        flushText();
    }

    /**
     * Ends the line in progress, if any, and leaves half a line of space.
     */
    public void newParagraph() {
        flushText();
        y += style.lineHeight() / 2;
    }

    /**
     * Continues in the next flow frame (on the next page, if this was the page's last).
     */
    public void newFrame() {
        flushText();
        nextFrame();
    }

    /**
     * Lays the table out below what is already there: its header rows at the top of each frame
     * it runs through, then its rows, a frame at a time.
     */
    public void print(JCPageTable table) {
        flushText();
        double[] widths = table.widths(width);
        List<double[]> headerHeights = new ArrayList<double[]>();
        List<List<List<TextBlock.Line>>> headerRows = new ArrayList<List<List<TextBlock.Line>>>();
        double headerHeight = 0;
        JCPageTable headers = table.getHeaders();
        if (headers != null) {
            for (JCFrame[] row : headers.rows()) {
                List<List<TextBlock.Line>> cells = layoutRow(row, widths);
                headerRows.add(cells);
                double h = rowHeight(cells);
                headerHeights.add(new double[] { h });
                headerHeight += h;
            }
        }
        boolean headerDone = false;
        for (JCFrame[] row : table.rows()) {
            List<List<TextBlock.Line>> cells = layoutRow(row, widths);
            double h = rowHeight(cells);
            double need = h + (headerDone ? 0 : headerHeight);
            if (y + need > bottom && y > top) {
                nextFrame();
                headerDone = false;
            }
            if (!headerDone) {
                for (int i = 0; i < headerRows.size(); i++) {
                    placeRow(headerRows.get(i), widths, headerHeights.get(i)[0]);
                }
                headerDone = true;
            }
            placeRow(cells, widths, h);
        }
        if (!headerDone) {
            for (int i = 0; i < headerRows.size(); i++) {
                placeRow(headerRows.get(i), widths, headerHeights.get(i)[0]);
            }
        }
    }

    /**
     * Places the component below what is already there, drawn from its own painting. It is made
     * smaller, keeping its proportions, where it is wider or taller than the frame.
     *
     * @param drawStyle how the component is drawn; the callers pass 2, drawn in place scaled to fit
     */
    public void floatComponent(Component component, int drawStyle) {
        flushText();
        PageItem.ComponentImage.prepare(component);
        double w = component.getWidth();
        double h = component.getHeight();
        if (w <= 0 || h <= 0) {
            return;
        }
        double scale = Math.min(1.0, Math.min(width / w, (bottom - top) / h));
        if (y + h * scale > bottom && y > top) {
            nextFrame();
        }
        page.items.add(new PageItem.ComponentImage(left, y, scale, component));
        y += h * scale;
    }

    /**
     * Lays out the text still pending (the document does this before it prints).
     */
    void finish() {
        flushText();
    }

    private void flushText() {
        if (pending.isEmpty()) {
            return;
        }
        List<TextBlock.Line> lines = pending.layout(width, 0, 0);
        pending.clear();
        for (TextBlock.Line line : lines) {
            if (y + line.height > bottom && y > top) {
                nextFrame();
            }
            line.draw(page.items, left, y);
            y += line.height;
        }
    }

    private List<List<TextBlock.Line>> layoutRow(JCFrame[] row, double[] widths) {
        List<List<TextBlock.Line>> cells = new ArrayList<List<TextBlock.Line>>();
        for (int c = 0; c < widths.length; c++) {
            JCFrame cell = c < row.length ? row[c] : null;
            if (cell == null) {
                cells.add(new ArrayList<TextBlock.Line>());
            } else {
                cells.add(cell.getText().layout(Math.max(1, widths[c] - 2 * CELL_PADDING), 0, 0));
            }
        }
        return cells;
    }

    private double rowHeight(List<List<TextBlock.Line>> cells) {
        double h = JCTextStyle.PLAIN.lineHeight();
        for (List<TextBlock.Line> lines : cells) {
            h = Math.max(h, TextBlock.height(lines));
        }
        return h + 2 * CELL_PADDING;
    }

    private void placeRow(List<List<TextBlock.Line>> cells, double[] widths, double h) {
        double x = left;
        for (int c = 0; c < widths.length; c++) {
            page.items.add(new PageItem.Box(x, y, widths[c], h));
            double lineTop = y + CELL_PADDING;
            for (TextBlock.Line line : cells.get(c)) {
                line.draw(page.items, x + CELL_PADDING, lineTop);
                lineTop += line.height;
            }
            x += widths[c];
        }
        y += h;
    }

    private void nextFrame() {
        JCFrame frame = flowFrame();
        if (frame != null && column + 1 < frame.columns) {
            setColumn(frame, column + 1);
        } else {
            startPage(doc.addPage());
        }
    }

    private void startPage(JCPage newPage) {
        page = newPage;
        JCFrame frame = flowFrame();
        if (frame == null) {
            throw new IllegalStateException("Page template " + page.template.name + " has no flow frame");
        }
        setColumn(frame, 0);
    }

    private JCFrame flowFrame() {
        for (String name : page.template.flowFrames) {
            JCFrame frame = page.stringToFrame(name);
            if (frame != null) {
                return frame;
            }
        }
        return null;
    }

    private void setColumn(JCFrame frame, int column) {
        this.column = column;
        width = frame.width / frame.columns;
        left = frame.x + column * width;
        top = frame.y;
        bottom = frame.y + frame.height;
        y = top;
    }
}
