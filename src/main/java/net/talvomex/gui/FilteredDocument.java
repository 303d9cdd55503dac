package net.talvomex.gui;

import java.util.Iterator;
import java.util.LinkedList;

import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.PlainDocument;

/**
 * A filtered document that uses a link list of {@link ValidationFilter}s to
 * perform filter operations.
 */
public class FilteredDocument extends PlainDocument {
    LinkedList filters; /* packege */

    {
        filters = new LinkedList();
    }

    public FilteredDocument() {
        super();
    }

    /*
     * (non-Javadoc)
     * 
     * @see javax.swing.text.PlainDocument#insertString(int,
     *      java.lang.String, javax.swing.text.AttributeSet)
     */
    @Override
    public void insertString(int offs, String str, AttributeSet a) throws BadLocationException {
        /* Transform input string through filter chain */
        String current = str;

        for (Iterator i = filters.iterator(); i.hasNext();) {
            ValidationFilter filter = (ValidationFilter) i.next();

            // Each filter receives the previous filter's output, so the order of addition matters.
            // A filter returning null fails at the length check below.
            current = filter.filterInsertion(this, offs, current, a);
        }

        /* Insert characters that passed filtering */
        if (current.length() > 0)
            super.insertString(offs, current, a);

    }

    /**
     * Adds a validation filter to the end of the filter chain.
     * 
     * @param filter
     *            validation filter to append to list of filters
     */
    public void addValidationFilter(ValidationFilter filter) {
        /* Append at the end of list validation filter */
        filters.add(filter);
    }

}
