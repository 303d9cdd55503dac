package net.talvomex.gui.table.filter;

/**
 *
 * A default implementation for times when no custom filter comparison strategy is required.
 *
 */
public class DefaultFilterComparisonStrategy implements FilterComparisonStrategy {

    /**
     * Identity: the table value is passed to filters unchanged.
     */
    public Object getComparisonValue(Object obj) {
        return obj;
    }
}
