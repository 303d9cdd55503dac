/*
 * Stand-in for the class of this name of the licence-acceptance library com.ibm.lex.lapapp (not
 * served by any registry): prints the lines of a licence through java.awt.print. Only the
 * members the project calls.
 */
package com.ibm.lex.lapapp;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Rectangle;
import java.awt.print.PageFormat;
import java.awt.print.Printable;
import java.awt.print.PrinterException;
import java.awt.print.PrinterJob;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JOptionPane;

import com.ibm.lex.lapapp.resource.LAPResources;

public class TextPrinter implements Printable {

    private static final float DEFAULT_POINT_SIZE = 10f;

    private final String[] lines;
    private final Component parent;
    private final LAPResources resources;
    private final Component focusAfter;
    private final Font font;
    /** Margins in inches. */
    private double top = 1, left = 1, bottom = 1, right = 1;

    /**
     * @param lines the text to print
     * @param parent the window errors are shown over
     * @param process the licence process the text belongs to
     * @param resources the texts of the licence dialog (its title heads the print dialog's error)
     * @param controlFontSize print in the size of the given font; otherwise in 10 points
     * @param focusAfter the component that gets the focus back after printing
     * @param font the font of the text
     * @param background, screenSize, bounds the look and place of the calling window (the
     *        printout is black on white and needs neither)
     */
    public TextPrinter(String[] lines, Component parent, LicenseAcceptanceProcess process, LAPResources resources,
            boolean controlFontSize, Component focusAfter, Font font, Color background, Dimension screenSize,
            Rectangle bounds) {
        this.lines = lines;
        this.parent = parent;
        this.resources = resources;
        this.focusAfter = focusAfter;
        Font f = font != null ? font : new Font("Dialog", Font.PLAIN, 10);
        this.font = controlFontSize ? f : f.deriveFont(DEFAULT_POINT_SIZE);
    }

    /**
     * The margins of the printed pages, in inches.
     */
    public void setMargin(double top, double left, double bottom, double right) {
        this.top = top;
        this.left = left;
        this.bottom = bottom;
        this.right = right;
    }

    /**
     * Shows the print dialog and prints the text on the chosen printer.
     */
    public void print() {
        PrinterJob job = PrinterJob.getPrinterJob();
        job.setPrintable(this);
        try {
            if (job.printDialog()) {
                job.print();
            }
        } catch (PrinterException e) {
            JOptionPane.showMessageDialog(parent, e.getMessage(), resources.getText("title"),
                    JOptionPane.ERROR_MESSAGE);
        }
        if (focusAfter != null) {
            focusAfter.requestFocus();
        }
    }

    public int print(Graphics g, PageFormat format, int pageIndex) {
        g.setFont(font);
        FontMetrics fm = g.getFontMetrics();
        double x = Math.max(format.getImageableX(), left * 72);
        double y = Math.max(format.getImageableY(), top * 72);
        double width = Math.min(format.getImageableX() + format.getImageableWidth(), format.getWidth() - right * 72) - x;
        double height = Math.min(format.getImageableY() + format.getImageableHeight(), format.getHeight() - bottom * 72) - y;
        List<String> wrapped = wrap(fm, (int) width);
        int perPage = Math.max(1, (int) (height / fm.getHeight()));
        int first = pageIndex * perPage;
        if (first >= wrapped.size()) {
            return NO_SUCH_PAGE;
        }
        g.setColor(Color.black);
        int baseline = (int) y + fm.getAscent();
        for (int i = first; i < Math.min(wrapped.size(), first + perPage); i++) {
            g.drawString(wrapped.get(i), (int) x, baseline);
            baseline += fm.getHeight();
        }
        return PAGE_EXISTS;
    }

    /** The lines broken at blanks to fit the width (a word wider than the width is cut). */
    private List<String> wrap(FontMetrics fm, int width) {
        List<String> result = new ArrayList<String>();
        for (String line : lines) {
            String rest = line;
            while (fm.stringWidth(rest) > width && rest.length() > 1) {
                int cut = rest.length();
                while (cut > 1 && fm.stringWidth(rest.substring(0, cut)) > width) {
                    cut--;
                }
                int blank = rest.lastIndexOf(' ', cut);
                if (blank > 0) {
                    cut = blank;
                }
                result.add(rest.substring(0, cut));
                rest = rest.substring(cut).trim();
            }
            result.add(rest);
        }
        return result;
    }
}
