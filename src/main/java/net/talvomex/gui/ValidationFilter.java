package net.talvomex.gui;

import javax.swing.text.AttributeSet;
import javax.swing.text.Document;

/** Filters text based on certain validation rules.
 *
 *
 */
public interface ValidationFilter
{
    /** Filter the string
    *
    */
   String filterInsertion(Document document, int offset, String string, AttributeSet attributeSet);
}
