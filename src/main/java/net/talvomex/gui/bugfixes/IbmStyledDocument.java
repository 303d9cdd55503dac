package net.talvomex.gui.bugfixes;

import javax.swing.JTextPane;
import javax.swing.text.DefaultStyledDocument;
import javax.swing.text.StyleConstants;
import javax.swing.text.StyledDocument;

/**
 * This class acts as a wrapper for an undocumented IBM JVM bug that prevents the creation of JTextPanes and StyledDocuments.  The 
 * first time a JTextPane or DefaultStyledDocument (StyledDocument) is created, the
 * resolve attribute for the document elements is NULL and certain things like HTML highlighting fail.
 * Creation is therefore repeated until the resolve attribute is set.
 *
 */

public class IbmStyledDocument
{
    public static JTextPane createJTextPane()
    {
        // Loops until the paragraph resolves to a parent style. Nothing caps the retries, so if
        // the attribute never appears this never returns.
        while (true)
        {
            JTextPane textPane = new JTextPane();
            if (textPane.getStyledDocument().getParagraphElement(0).getAttributes().getAttribute(StyleConstants.ResolveAttribute) != null)
                return textPane;
        }
    }

    public static StyledDocument createStyledDocument()
    {
        while (true)
        {
            StyledDocument styledDocument = new DefaultStyledDocument();
            if (styledDocument.getParagraphElement(0).getAttributes().getAttribute(StyleConstants.ResolveAttribute) != null)
                return styledDocument;
        }
    }

    public static void main(String[] args)
    {
        // Runs both factories 35 times to exercise the retry loops.
        for (int i = 0; i < 35; i++)
        {
            createJTextPane();
            createStyledDocument();
        }
    }
}
