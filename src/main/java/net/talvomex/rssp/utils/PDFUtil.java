package net.talvomex.rssp.utils;

import java.awt.image.BufferedImage;
import java.io.IOException;

import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.rendering.PDFRenderer;

/**
 * Renders pages of a PDF document (through PDFBox).
 */
public class PDFUtil
{
    /**
     * @param pdf the document
     * @param pageNumber the page, counted from 1
     * @return the page as an image
     */
    public static BufferedImage getPageAsImage(byte[] pdf, int pageNumber) throws IOException
    {
        PDDocument document = PDDocument.load(pdf);
        try
        {
            return new PDFRenderer(document).renderImage(pageNumber - 1);
        }
        finally
        {
            document.close();
        }
    }
}
