/*
 * Stand-in for the JClass PageLayout class of this name (the library is not served by any
 * registry): prints a JCDocument as a PDF file, through iText. Only the members the project calls.
 */
package com.klg.jclass.page.adobe.pdf;

import java.awt.Graphics2D;
import java.io.IOException;
import java.io.OutputStream;
import java.util.List;

import com.klg.jclass.page.JCPage;
import com.klg.jclass.page.JCPrinter;
import com.lowagie.text.Document;
import com.lowagie.text.DocumentException;
import com.lowagie.text.Rectangle;
import com.lowagie.text.pdf.PdfWriter;

public class JCPDFPrinter extends JCPrinter {

    private final OutputStream out;

    /**
     * @param out where the PDF file is written (it is closed when the document has been printed)
     */
    public JCPDFPrinter(OutputStream out) {
        this.out = out;
    }

    public OutputStream getOutputStream() {
        return out;
    }

    protected void printPages(List<JCPage> pages) throws IOException {
        Document document = new Document();
        try {
            PdfWriter writer = PdfWriter.getInstance(document, out);
            boolean first = true;
            for (JCPage page : pages) {
                float width = (float) getPageWidth(page);
                float height = (float) getPageHeight(page);
                document.setPageSize(new Rectangle(width, height));
                if (first) {
                    document.open();
                    first = false;
                } else {
                    writer.setPageEmpty(false);
                    document.newPage();
                }
                Graphics2D g = writer.getDirectContent().createGraphics(width, height, getFontMapper());
                try {
                    paintPage(page, g);
                } finally {
                    g.dispose();
                }
            }
            if (first) {
                // no page in the range: the file gets one empty page
                document.open();
                writer.setPageEmpty(false);
            }
            document.close();
        } catch (DocumentException e) {
            throw new IOException("Could not write the PDF file: " + e.getMessage(), e);
        }
    }
}
