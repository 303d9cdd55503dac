/*
 * Stand-in for the JClass PageLayout class of this name (the library is not served by any
 * registry): where a JCDocument is printed to. The pages are drawn with Java 2D; the PDF printer
 * hands them to iText, the AWT printer to java.awt.print. Only the members the project calls.
 */
package com.klg.jclass.page;

import java.awt.Graphics2D;
import java.awt.print.PrinterException;
import java.io.IOException;
import java.io.OutputStream;
import java.util.List;

import com.lowagie.text.pdf.FontMapper;

public abstract class JCPrinter {

    private int outputPageStart;
    private int outputPageEnd = Integer.MAX_VALUE;

    /**
     * The stream the printer writes to, or null if it writes to none.
     */
    public abstract OutputStream getOutputStream();

    /**
     * The first page to output, counted from 0.
     */
    public void setOutputPageStart(int page) {
        outputPageStart = page;
    }

    /**
     * The last page to output, counted from 0.
     */
    public void setOutputPageEnd(int page) {
        outputPageEnd = page;
    }

    /**
     * Outputs the pages in the page range.
     */
    final void print(List<JCPage> pages) throws IOException, PrinterException {
        int from = Math.max(0, outputPageStart);
        int to = Math.min(pages.size() - 1, outputPageEnd);
        printPages(pages.subList(Math.min(from, pages.size()), Math.max(from, to + 1)));
    }

    /**
     * Outputs the given pages.
     */
    protected abstract void printPages(List<JCPage> pages) throws IOException, PrinterException;

    /** The width of a page in points. */
    protected static double getPageWidth(JCPage page) {
        return page.width;
    }

    /** The height of a page in points. */
    protected static double getPageHeight(JCPage page) {
        return page.height;
    }

    /** Draws a page, with (0,0) at its top left corner and points as unit. */
    protected static void paintPage(JCPage page, Graphics2D g) {
        page.paint(g);
    }

    /** How the fonts of the pages are found for a PDF file. */
    protected static FontMapper getFontMapper() {
        return FontLibrary.getFontMapper();
    }
}
