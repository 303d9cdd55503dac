/*
 * Stand-in for the JClass PageLayout class of this name (the library is not served by any
 * registry): a rectangle of a page (a header, footer or the body the flow runs through) or a
 * cell of a JCPageTable, holding printed text. Only the members the project calls.
 */
package com.klg.jclass.page;

import java.util.List;

public class JCFrame {

    /** Stands for the page number and page total while a fixed frame is measured. */
    private static final int MEASURE_PAGES = 9999;

    private final String name;
    private final JCPage page;
    final double x;
    final double y;
    final double width;
    final double height;
    final int columns;
    private TextBlock text = new TextBlock();
    private boolean complete;

    /** A frame of a page. */
    JCFrame(JCPage page, String name, double x, double y, double width, double height, int columns) {
        this.page = page;
        this.name = name;
        this.x = x;
        this.y = y;
        this.width = width;
        this.height = height;
        this.columns = Math.max(1, columns);
    }

    /** A cell of a table. */
    JCFrame() {
        this(null, null, 0, 0, 0, 0, 1);
    }

    /** The same frame on another page, with the text printed so far. */
    JCFrame copyTo(JCPage target) {
        JCFrame copy = new JCFrame(target, name, x, y, width, height, columns);
        copy.text = text.copy();
        copy.complete = complete;
        return copy;
    }

    String getName() {
        return name;
    }

    TextBlock getText() {
        return text;
    }

    /**
     * Prints text into the frame.
     *
     * @throws EndOfFrameException if the frame has been completed, or (in a frame of a page) the
     *         text does not fit in it
     */
    public void print(JCTextStyle style, String s) throws EndOfFrameException {
        checkComplete();
        text.addText(style, s);
        checkFits();
    }

    /**
     * Prints a value that is filled in when the page is drawn (page number, page total).
     */
    public void print(JCTextStyle style, TextMacro macro) throws EndOfFrameException {
        checkComplete();
        text.addMacro(style, macro);
        checkFits();
    }

    /**
     * Ends the current line; an empty line takes the height of the given style.
     */
    public void newLine(JCTextStyle style) throws EndOfFrameException {
        checkComplete();
        text.addBreak(style);
        checkFits();
    }

    /**
     * Closes the frame: nothing more can be printed into it.
     */
    public void complete() {
        complete = true;
    }

    private void checkComplete() throws EndOfFrameException {
        if (complete) {
            throw new EndOfFrameException("Frame " + name + " is complete");
        }
    }

    /**
     * The text of a frame of a page must fit in it; a table cell grows with its text instead.
     */
    private void checkFits() throws EndOfFrameException {
        if (page == null) {
            return;
        }
        List<TextBlock.Line> lines = text.layout(width, MEASURE_PAGES, MEASURE_PAGES);
        if (TextBlock.height(lines) > height + 0.01) {
            text.removeLast();
            throw new EndOfFrameException("The text does not fit in frame " + name);
        }
    }

    /**
     * Lays the frame's text out on its page.
     */
    void draw(List<PageItem> items, int pageNumber, int pageTotal) {
        if (text.isEmpty()) {
            return;
        }
        double top = y;
        for (TextBlock.Line line : text.layout(width, pageNumber, pageTotal)) {
            line.draw(items, x, top);
            top += line.height;
        }
    }
}
