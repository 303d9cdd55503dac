/*
 * Pairs a display text with an icon for a table cell, and orders such values by their text using
 * the default locale's Collator.
 */
package net.talvomex.rssp.console.commandjob;

import java.text.Collator;

import javax.swing.Icon;

public class CommandJobObject implements Comparable {

    private Icon icon;
    private String text;

    public CommandJobObject(String aText, Icon anIcon) {
        super();
        icon = anIcon;
        text = aText;
    }

    public void setText(String aText) {
        text = aText;
    }

    public Icon getIcon() {
        return icon;
    }

    public String toString() {
        return text;
    }

    /**
     * Nulls are settled first: a null argument or a null other text sorts after this one, and a
     * null own text sorts before, even when both texts are null.
     */
    public int compareTo(Object o) {
        if (o == null) {
            return Integer.MAX_VALUE;
        }
        if (toString() == null) {
            return Integer.MIN_VALUE;
        }
        if (o.toString() == null) {
            return Integer.MAX_VALUE;
        }
        Collator c = Collator.getInstance();
        return c.compare(toString(), o.toString());
    }
}
