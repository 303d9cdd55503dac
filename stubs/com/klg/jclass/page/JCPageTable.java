/*
 * Stand-in for the JClass PageLayout class of this name (the library is not served by any
 * registry): a table for the flow of a JCDocument, its cells being frames that text is printed
 * into, with header rows repeated on every page. Only the members the project calls.
 */
package com.klg.jclass.page;

import java.util.ArrayList;
import java.util.List;

public class JCPageTable {

    private final int columnCount;
    private final List<JCFrame[]> rows = new ArrayList<JCFrame[]>();
    /** Column widths in points; null until set (the columns then share the frame's width). */
    private double[] columnWidths;
    private JCPageTable headers;

    /**
     * A table of the document (it is added to the document's tables).
     */
    public JCPageTable(JCDocument doc, int columnCount) {
        this(columnCount);
        doc.getTables().add(this);
    }

    private JCPageTable(int columnCount) {
        this.columnCount = columnCount;
    }

    /**
     * The header rows of this table, printed above its rows at the top of every frame the table
     * runs through.
     */
    public JCPageTable createHeaders() {
        headers = new JCPageTable(columnCount);
        headers.columnWidths = columnWidths;
        return headers;
    }

    JCPageTable getHeaders() {
        return headers;
    }

    public void setColumnWidths(JCUnit.Measure[] widths) {
        columnWidths = new double[columnCount];
        for (int i = 0; i < columnCount && i < widths.length; i++) {
            columnWidths[i] = widths[i].points();
        }
    }

    /**
     * Scales the columns so that the table is as wide as the frame, keeping every column at
     * least wide enough for one character of the given style.
     */
    public void fitToFrame(JCFrame frame, JCTextStyle style) {
        double[] widths = widths(frame.width / frame.columns);
        double total = 0;
        for (double w : widths) {
            total += w;
        }
        double min = style.width("W") + 4;
        double scale = total > 0 ? frame.width / frame.columns / total : 1;
        double[] fitted = new double[columnCount];
        for (int i = 0; i < columnCount; i++) {
            fitted[i] = Math.max(min, widths[i] * scale);
        }
        columnWidths = fitted;
        if (headers != null) {
            headers.columnWidths = fitted;
        }
    }

    /**
     * The frame of a cell; the table grows to hold the row.
     */
    public JCFrame getCellFrame(int row, int column) {
        if (column < 0 || column >= columnCount) {
            throw new IndexOutOfBoundsException("Column " + column + " of a table of " + columnCount);
        }
        while (rows.size() <= row) {
            rows.add(new JCFrame[columnCount]);
        }
        JCFrame[] cells = rows.get(row);
        if (cells[column] == null) {
            cells[column] = new JCFrame();
        }
        return cells[column];
    }

    List<JCFrame[]> rows() {
        return rows;
    }

    /**
     * The column widths in points; columns without a width share the given width equally.
     */
    double[] widths(double available) {
        double[] widths = new double[columnCount];
        for (int i = 0; i < columnCount; i++) {
            widths[i] = columnWidths != null && columnWidths[i] > 0 ? columnWidths[i] : available / Math.max(1, columnCount);
        }
        return widths;
    }
}
