/*
 * Stand-in for the JClass PageLayout class of this name (the library is not served by any
 * registry): prints a JCDocument on a printer through java.awt.print. Only the members the
 * project calls.
 */
package com.klg.jclass.page.awt;

import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.print.PageFormat;
import java.awt.print.Printable;
import java.awt.print.PrinterException;
import java.awt.print.PrinterJob;
import java.io.OutputStream;
import java.util.List;

import com.klg.jclass.page.JCPage;
import com.klg.jclass.page.JCPrinter;

public class JCAWTPrinter extends JCPrinter {

    /**
     * Thrown when the user cancels the print dialog.
     */
    public static class PrinterJobCancelledException extends Exception {
        public PrinterJobCancelledException() {
            super("The print job was cancelled");
        }
    }

    private final PrinterJob job;
    private final PageFormat pageFormat;
    private volatile boolean printing;
    private volatile boolean cancelled;

    /**
     * @param job the printer job the pages go to
     * @param pageFormat the format of the pages
     * @param showDialog whether to show the print dialog first
     * @throws PrinterJobCancelledException if the dialog is shown and the user cancels it
     */
    public JCAWTPrinter(PrinterJob job, PageFormat pageFormat, boolean showDialog) throws PrinterJobCancelledException {
        this.job = job;
        this.pageFormat = pageFormat;
        if (showDialog && !job.printDialog()) {
            throw new PrinterJobCancelledException();
        }
    }

    /**
     * A printer writes to no stream: null.
     */
    public OutputStream getOutputStream() {
        return null;
    }

    /**
     * Stops the printing in progress (pages not yet sent are not printed).
     */
    public void cancel() {
        cancelled = true;
        if (printing) {
            job.cancel();
        }
    }

    protected void printPages(final List<JCPage> pages) throws PrinterException {
        job.setPrintable(new Printable() {
            public int print(Graphics g, PageFormat format, int index) {
                if (cancelled || index >= pages.size()) {
                    return NO_SUCH_PAGE;
                }
                paintPage(pages.get(index), (Graphics2D) g);
                return PAGE_EXISTS;
            }
        }, pageFormat);
        printing = true;
        try {
            job.print();
        } finally {
            printing = false;
        }
    }
}
