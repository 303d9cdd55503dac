/*
 * Stand-in for the JClass PageLayout class of this name (the library is not served by any
 * registry): a value filled in when a page is drawn, only the macros the project prints.
 */
package com.klg.jclass.page;

public class TextMacro {

    /** The number of the page, counted from 1. */
    public static final TextMacro PAGE_NUMBER = new TextMacro();

    /** The number of pages of the document. */
    public static final TextMacro PAGE_TOTAL = new TextMacro();

    private TextMacro() {
    }

    String evaluate(int pageNumber, int pageTotal) {
        return String.valueOf(this == PAGE_NUMBER ? pageNumber : pageTotal);
    }
}
