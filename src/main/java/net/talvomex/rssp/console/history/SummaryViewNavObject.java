/*
 * An entry for the summary view, named after the summary factory class. It never counts as equal
 * to any object, itself included.
 */
package net.talvomex.rssp.console.history;

import net.talvomex.rssp.console.summary.SummaryContentControllerFactory;

public class SummaryViewNavObject extends NavigationObject {
    public SummaryViewNavObject()
    {
        super( SummaryContentControllerFactory.class.getName() );
    }

    public boolean equals(Object obj)
    {
        return false;
    }
}
