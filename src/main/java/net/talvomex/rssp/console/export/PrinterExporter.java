/*
 * Prints tabular data or Swing components through the JClass page library instead of writing a PDF
 * file. The constructor asks the default print service for a job and shows the print dialog. It
 * then turns the chosen media, printable area, orientation and page range into a PageFormat and a
 * JCAWTPrinter, builds an XML page template of stacked header, body and footer frames, and loads
 * it into a JCDocument. printTable flows the header, footer, optional parameters and a page table
 * into that document and prints it. The fields pageFormat, template, dimension and doc are filled
 * in that order during construction, and each later step reads the one before it.
 */
package net.talvomex.rssp.console.export;

import com.klg.jclass.page.EndOfFrameException;
import com.klg.jclass.page.JCDocument;
import com.klg.jclass.page.JCFlow;
import com.klg.jclass.page.JCFrame;
import com.klg.jclass.page.JCPageTable;
import com.klg.jclass.page.JCPageTemplate;
import com.klg.jclass.page.JCTextStyle;
import com.klg.jclass.page.JCUnit;
import com.klg.jclass.page.awt.JCAWTPrinter;

import java.awt.Dimension;
import java.awt.print.PageFormat;
import java.awt.print.Paper;
import java.awt.print.PrinterException;
import java.awt.print.PrinterJob;
import java.io.OutputStream;
import java.io.StringReader;
import java.util.ArrayList;

import javax.print.PrintService;
import javax.print.PrintServiceLookup;
import javax.print.attribute.HashPrintRequestAttributeSet;
import javax.print.attribute.PrintRequestAttributeSet;
import javax.print.attribute.standard.Copies;
import javax.print.attribute.standard.Media;
import javax.print.attribute.standard.MediaPrintableArea;
import javax.print.attribute.standard.MediaSize;
import javax.print.attribute.standard.MediaSizeName;
import javax.print.attribute.standard.OrientationRequested;
import javax.print.attribute.standard.PageRanges;
import javax.print.attribute.standard.Sides;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JTable;

import net.talvomex.rssp.console.I18n;
import net.talvomex.rssp.i18n.LocalizedMessage;

/**
 * Exports data to printer
 */
public class PrinterExporter extends PDFFileExporter {


	/**
	 * Filled by populatePageFormat during construction; generateTemplate reads its sizes in
	 * points.
	 */
	private PageFormat pageFormat;

	/**
	 * XML page template produced by generateTemplate and parsed once by generateDocument.
	 */
	private String template;
	/**
	 * Printable area in points left for the body frame, each side reduced by 20 points; set by
	 * generateTemplate.
	 */
	private Dimension dimension;



	/**
	 * Document that printTable flows into, prints and then disposes.
	 */
	private JCDocument doc;



    /**
     * Construction runs the whole print dialog, so creating an exporter may block on user input
     * and fails if the user cancels.
     */
    public PrinterExporter(DataExportSource dataSource) throws DataExportingException, PrinterException, JCAWTPrinter.PrinterJobCancelledException {
        super(dataSource);

        constructPrinter();
    }

    public PageFormat getPageFormat() {
		return pageFormat;
	}

    public Dimension getPrintableDimension() {
		return dimension;
	}

    /**
     * Throws PrinterJobCancelledException when the dialog is dismissed and PrinterException when
     * no default printer exists or the selection is unusable.
     */
    protected void constructPrinter() throws PrinterException, DataExportingException, JCAWTPrinter.PrinterJobCancelledException {
		pageFormat = new PageFormat();
		PrinterJob pj  = PrinterJob.getPrinterJob();

		PrintRequestAttributeSet aset = new HashPrintRequestAttributeSet();

		// Only the default print service is used; a null result means no printer is installed.
		PrintService printService = PrintServiceLookup.lookupDefaultPrintService();

		if (printService != null) {
			pj.setPrintService(printService);

			// printDialog returns false on cancel; on success the attribute set holds the user's
			// choices.
			if (pj.printDialog(aset)) {
				validateUserSelection(aset);
				Copies copies = (Copies) aset.get(Copies.class);

				if (copies != null) {
					pj.setCopies(copies.getValue());

				}

				// The page format must be complete before the JCAWTPrinter is created, because the
				// printer is built from it.
				populatePageFormat(pageFormat, aset);

				printer = new JCAWTPrinter(pj, pageFormat, false);

				// Only the first range is applied, converted from the dialog's 1-based pages to
				// the printer's 0-based ones, e.g. pages 2-5 become start 1 and end 4.
				PageRanges pageRanges = (PageRanges) aset.get(PageRanges.class);
				if (pageRanges != null) {
					int[][] members = pageRanges.getMembers();
					printer.setOutputPageStart(members[0][0] - 1);
					printer.setOutputPageEnd(members[0][1] - 1);
				}

				// generateTemplate reads pageFormat and generateDocument reads template and
				// printer, so this order is required.
				generateTemplate();
				doc = generateDocument();

				systemFontName = "SansSerif";
			} else {
				throw new JCAWTPrinter.PrinterJobCancelledException();
			}
		} else {
			throw new PrinterException(I18n.getInstance().getI18n("PrinterExporter.NoPrinterDetail"));
		}
	}


    /**
     * Rejects double-sided printing.
     */
    private void validateUserSelection(PrintRequestAttributeSet aset) throws PrinterException {
        // Any Sides attribute other than one-sided is rejected; an absent one is accepted.
        Sides sides = (Sides) aset.get(Sides.class);

        if (sides != null && !Sides.ONE_SIDED.equals(sides)) {
            throw new PrinterException(I18n.getInstance().getI18n("PrinterExporter.DoubleSidedError"));
        }


    }


    /**
     * Fills the page format from the media, printable area and orientation the user selected.
     */
    private void populatePageFormat(PageFormat pageFormat, PrintRequestAttributeSet aset) throws PrinterException {
        // Reads the user's media choice and requires it to be a named size with a known printable
        // area, or it raises PrintingError.
        Media media = (Media) aset.get(Media.class);

        // With no media chosen, ISO C6 is added and read back, so media is a MediaSizeName from
        // here on.
        if (media == null) {
            aset.add(MediaSizeName.ISO_C6);
            media = (Media) aset.get(Media.class);

        }

        MediaSizeName mediaSizeName = null;

        // Tray or other non-size media choices leave mediaSizeName null and end in the
        // PrintingError at the bottom.
        if (media instanceof MediaSizeName) {
            mediaSizeName = (MediaSizeName) media;
        }

        if (mediaSizeName != null) {


            MediaSize mediaSize =
                    MediaSize.getMediaSizeForName(mediaSizeName);

            // A media name with no registered MediaSize cannot be converted to paper dimensions.
            if (mediaSize == null) {
                throw new PrinterException(I18n.getInstance().getI18n("PrinterExporter.PrintingError"));
            }

            MediaPrintableArea mediaArea = (MediaPrintableArea) aset.get(MediaPrintableArea.class);

            // No default printable area is assumed; the dialog must have supplied one.
            if (mediaArea == null) {
                throw new PrinterException(I18n.getInstance().getI18n("PrinterExporter.PrintingError"));
            }

            OrientationRequested orientation = (OrientationRequested) aset.get(OrientationRequested.class);

            // Orientation falls back to portrait when the dialog gave none.
            if (orientation == null) {
                orientation = OrientationRequested.PORTRAIT;
            }


            //now we should convert to points
            float width = mediaSize.getX(MediaSize.INCH) * 72;
            float height = mediaSize.getY(MediaSize.INCH) * 72;
            // Printable area is also converted at 72 points per inch, e.g. an 8.5 by 11 inch sheet
            // becomes 612 by 792 points.
            float imageableHeight = mediaArea.getHeight(MediaPrintableArea.INCH) * 72;
            float imageableWidth = mediaArea.getWidth(MediaPrintableArea.INCH) * 72;
            float startPointX = mediaArea.getX(MediaPrintableArea.INCH) * 72;
            float startPointY = mediaArea.getY(MediaPrintableArea.INCH) * 72;

            // PageFormat has no reverse-portrait constant, so reverse portrait prints as plain
            // portrait.
            if ((orientation == OrientationRequested.PORTRAIT) || (orientation == OrientationRequested.REVERSE_PORTRAIT)) {
                pageFormat.setOrientation(PageFormat.PORTRAIT);
            } else {
                if (orientation == OrientationRequested.REVERSE_LANDSCAPE) {
                    pageFormat.setOrientation(PageFormat.REVERSE_LANDSCAPE);
                } else {
                    if (orientation == OrientationRequested.LANDSCAPE) {
                        pageFormat.setOrientation(PageFormat.LANDSCAPE);
                    }
                }
            }

            // Paper holds the unrotated sheet; the PageFormat orientation set above is applied on
            // top of it.
            Paper paper = new Paper();

            paper.setSize(width, height);
            paper.setImageableArea(startPointX, startPointY, imageableWidth, imageableHeight);
            pageFormat.setPaper(paper);

        } else {
            throw new PrinterException(I18n.getInstance().getI18n("PrinterExporter.PrintingError"));
        }
    }


    /**
     * Any failure loading the template XML is wrapped as a localized generateDocError.
     */
    protected JCDocument generateDocument() throws DataExportingException {

        JCDocument doc = null;
        try {
            doc = new JCDocument(printer, JCPageTemplate.loadTemplates(new StringReader(template)));
        } catch (Exception exc) {
            throw new DataExportingException(new LocalizedMessage("generateDocError"), exc);
        }

        return doc;

    }


    /**
     * Prints to the page of the flow the header and footer, then the optional parameter block,
     * then the table, and prints the document once before disposing it.
     */
    protected void printTable(JTable table) throws DataExportingException {

        if (trace.isDebugEnabled()) {
            trace.debug("printTable...");
        }

        try {

            JCFlow flow = new JCFlow(doc);

            JCTextStyle headerStyle = getTextStyle(11.0F, 4, 1);

            generateHeader(flow.getCurrentPage(),dataSource.getDefaultSourceHeader(),headerStyle);


            //generate  footer..
            generateFooter(doc, flow.getCurrentPage(), false);


            // Cells are filled here, but the table is placed in the flow only after the additional
            // parameters so those appear above it.
            JCPageTable jcTable = createJCPageTable(doc, table);

            //check additional params for additional info to be displayed before the table
            if (dataSource.getAdditionalParameters() != null) {
                JCTextStyle style = getTextStyle(9.0F, 2, 2);

                printAdditionalParameters(flow, style);
            }

            flow.print(jcTable);
            doc.setFlushPolicy(2);
            // The document is printed and then disposed, so the same exporter cannot print a
            // second table through it.
            doc.print();
            doc.dispose();


        } catch (OutOfMemoryError e) {
            // Out-of-memory is reported with its own localized message instead of the generic
            // wrapper.
            LocalizedMessage message = new LocalizedMessage("PrinterExporter.OutOfMemoryError");
            throw new DataExportingException(message);

        } catch (Exception exc) {
            exc.printStackTrace();
            throw new DataExportingException(exc);
        } finally {
            // Runs on success and failure alike, cancelling the job and closing the printer's
            // output stream.
            if (printer != null) {
                ((JCAWTPrinter) printer).cancel();
                closeOutputStream(printer.getOutputStream());
            }
        }

    }

    /**
     * Builds a page table with one column per view column, filling header cells from model column
     * names and body cells from rendered text.
     */
    protected JCPageTable createJCPageTable(JCDocument doc, JTable table) throws EndOfFrameException {


        JCPageTable jcTable = new JCPageTable(doc, table.getColumnCount());
        JCPageTable headerTable = jcTable.createHeaders();

        // Header and body share the same widths so their columns line up.
        JCUnit.Measure measure[] = getColumnWidths(table);
        headerTable.setColumnWidths(measure);
        jcTable.setColumnWidths(measure);

        // Fits the table to the template's named frames, using bold metrics for the header frame
        // and normal metrics for the body.
        jcTable.fitToFrame(doc.getFlow().getCurrentPage().stringToFrame("header"), JCTextStyle.BOLD);
        jcTable.fitToFrame(doc.getFlow().getCurrentPage().stringToFrame("body"), JCTextStyle.NORMAL);


        // output the header cells
        JCTextStyle headerStyle = (JCTextStyle) JCTextStyle.BOLD.clone();
        headerStyle.setAlignment(2);
        for (int i = 0; i < table.getModel().getColumnCount(); i++) {
            JCFrame frame = headerTable.getCellFrame(0, i);
            frame.print(headerStyle, table.getModel().getColumnName(i));
        }

        // output the body cells
        JCTextStyle style = (JCTextStyle) JCTextStyle.NORMAL.clone();

        for (int i = 0; i < table.getModel().getRowCount(); i++) {
            for (int j = 0; j < table.getModel().getColumnCount(); j++) {
                Object value = table.getModel().getValueAt(i, j);
                // Each value goes through the column's renderer so printed text matches the
                // screen; a renderer that is not a JLabel throws ClassCastException, which
                // printTable wraps.
                Object renderer = getCellRenderer(j).getTableCellRendererComponent(table, value, false, false, i, j);

                JCFrame frame = jcTable.getCellFrame(i, j);
                frame.print(style, ((JLabel) renderer).getText());
            }
        }
        return jcTable;
    }

    /**
     * Builds the page template XML with header, body and footer frames
     * sized from the current page format.
     */
    private void generateTemplate() {

        //get dimensions in inches
        double width = pageFormat.getWidth() / 72.0;
        // Page measures are converted from points to inches, the unit the template uses.
        double height = pageFormat.getHeight() / 72.0;
        double leftMargin = pageFormat.getImageableX() / 72.0;
        double topMargin = pageFormat.getImageableY() / 72.0;
        double printableWidth = pageFormat.getImageableWidth() / 72.0;
        double printableHeight = pageFormat.getImageableHeight() / 72.0;
        // Fixed header band of one inch and footer band of a quarter inch, both taken from the
        // printable height.
        double headerHeight = 1.0;
        double footerHeight = 0.25;

        // E.g. a 7.5 by 10 inch printable area gives 7.5*72-20 = 520 by (10-1-0.25)*72-20 = 610
        // points.
        dimension = new Dimension((int) (printableWidth * 72) - 20, (int) ((printableHeight - headerHeight - footerHeight) * 72) - 20);

        //generate template XML
        StringBuffer buffer = new StringBuffer();
        buffer.append("<?xml version=\"1.0\"?><!DOCTYPE JCPAGETEMPLATE SYSTEM \"JCPageTemplate.dtd\">");

        buffer.append("<JCPAGETEMPLATE TITLE=\"paper\">");
        buffer.append("<PAGE NAME=\"paper\" UNIT=\"inches\">");
        buffer.append("<LOCATION X=\"0.0\" Y=\"0.0\"/>");
        buffer.append("<SIZE WIDTH=\"" + width + "\" HEIGHT=\"" + height + "\"/>");
        buffer.append("<FRAME NAME=\"header\" UNIT=\"inches\">");
        buffer.append("<LOCATION X=\"" + leftMargin + "\" Y=\"" + topMargin + "\"/>");
        buffer.append("<SIZE WIDTH=\"" + printableWidth + "\" HEIGHT=\"" + headerHeight + "\"/>");
        buffer.append("</FRAME>");
        buffer.append("<FRAME NAME=\"body\" UNIT=\"inches\">");
        // Body starts right under the header; with a 0.5 inch top margin the header spans 0.5 to
        // 1.5 and the body starts at 1.5.
        buffer.append("<LOCATION X=\"" + leftMargin + "\" Y=\"" + (topMargin + headerHeight) + "\"/>");
        buffer.append("<SIZE WIDTH=\"" + printableWidth + "\" HEIGHT=\"" + (printableHeight - headerHeight - footerHeight) + "\"/>");
        buffer.append("<COLUMN COUNT=\"1\"/>");
        buffer.append("</FRAME>");
        buffer.append("<FRAME NAME=\"footer\" UNIT=\"inches\">");
        // Footer ends at the bottom of the printable area, e.g. 0.5 + 10 - 0.25 = 10.25 inches
        // from the top.
        buffer.append("<LOCATION X=\"" + leftMargin + "\" Y=\"" + (topMargin + printableHeight - footerHeight) + "\"/>");
        buffer.append("<SIZE WIDTH=\"" + printableWidth + "\" HEIGHT=\"" + footerHeight + "\"/>");
        buffer.append("</FRAME>");
        // Only the body frame receives flowed content, and new pages reuse the same paper layout.
        buffer.append("<FLOWFRAME NAME=\"body\"/>");
        buffer.append("<FLOWPAGE NAME=\"paper\"/>");
        buffer.append("<FLOWSECTION NAME=\"paper\"/>");
        buffer.append("</PAGE>");
        buffer.append("</JCPAGETEMPLATE>");

        template = buffer.toString();
    }

    /**
     * Cancels the job and closes its output stream, logging a close failure instead of throwing
     * it.
     */
    public void cancelPrint() {
        ((JCAWTPrinter) printer).cancel();

        if (printer != null) {
            OutputStream out = printer.getOutputStream();
            if (out != null) {
                try {
                    out.close();
                } catch (Exception e) {
                    trace.error("could not close output stream for printing: ", e);
                }
            }
        }

    }



    /**
     * Any error, including Errors, cancels the printer job and is rethrown as a
     * DataExportingException.
     */
    protected void printComponent(JComponent component) throws DataExportingException {

        try {
            super.printComponent(component);
        } catch (Throwable t) {

            if (printer != null) {
                ((JCAWTPrinter) printer).cancel();
            }
            throw new DataExportingException(t);

        }

    }

    /**
     * Same cancel-and-wrap handling as printComponent, applied to a list of components.
     */
    protected void printMultipleComponents(ArrayList components) throws DataExportingException {

        try {
            super.printMultipleComponents(components);
        } catch (Throwable t) {

            if (printer != null) {
                ((JCAWTPrinter) printer).cancel();
            }
            throw new DataExportingException(t);

        }

    }


}
