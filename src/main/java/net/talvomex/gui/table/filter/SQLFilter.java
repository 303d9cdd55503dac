package net.talvomex.gui.table.filter;

/**
 * A filter that can also be applied by the database, as a where clause.
 */
public interface SQLFilter {

	/**
	 * Returns the condition of a where clause restricting the given column the way this filter
	 * does.
	 */
	String getWhereClause(String aColumnIdentifier);
}
