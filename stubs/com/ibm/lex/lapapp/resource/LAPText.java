/*
 * Part of the stand-in for the licence-acceptance library com.ibm.lex.lapapp (not served by any
 * registry): the English texts of the licence dialog. Other languages are added as
 * LAPText_<locale> classes.
 */
package com.ibm.lex.lapapp.resource;

import java.util.ListResourceBundle;

public class LAPText extends ListResourceBundle {

    protected Object[][] getContents() {
        return new Object[][] {
            { "title", "Software License Agreement" },
            { "heading", "Please read the following license agreement carefully." },
            { "accept", "I accept" },
            { "decline", "I do not accept" },
            { "print", "Print" },
            { "non_ibm_key", "Read third-party terms" },
            { "language", "English" },
            { "yes", "Yes" },
            { "no", "No" },
            { "declinedMsgA", "You have chosen not to accept the terms of the license agreement. The software cannot be used unless you accept them." },
            { "declinedMsgB", "Do you want to decline the license agreement?" },
            { "declinedMessage", new String[] {
                "You have chosen not to accept the terms of the license agreement.",
                "The software cannot be used unless you accept them. Go back to read the agreement again." } },
            { "fontSize", "12" },
        };
    }
}
