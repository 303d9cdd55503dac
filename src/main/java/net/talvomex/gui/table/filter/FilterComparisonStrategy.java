package net.talvomex.gui.table.filter;

/**
 * Allows a filter to compare something else than the exact table values, like convert to <code>BigDecimal</code>s, do regular expression applications and similar.
 *
 */
public interface FilterComparisonStrategy {

    /**
     * Transforms the data object into a different data object that can be filtered by the filters belonging to the
     * given column.
     * @param obj a value object from the table model
     * @return an object that can be filtered by filters belonging to the comparison strategy
     */
    public Object getComparisonValue(Object obj);
}
