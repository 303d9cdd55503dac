/*
 * Builds report filters for observance columns. Only columns whose database name is one of nine
 * fixed names keep the given value; every other column gets a filter with no value. The operator
 * argument does not affect the result.
 */
package net.talvomex.rssp.console.report.parameters;

import net.talvomex.rssp.entity.Filter;
import net.talvomex.rssp.entity.analysis.ObservanceColumn;

public class ReportFilterFactory 
{
	public static Filter createFilter(ObservanceColumn column, String value, String operator)
	{
		if (containsIds(column))
		{
			return new Filter(column, value);
		}
		else
		{
			return new Filter(column);
		}
	}
	
	/**
	 * Exact, case-sensitive match on the column's database name; a column with a null database
	 * name would throw here.
	 */
	private static boolean containsIds(ObservanceColumn column)
	{
		String databaseName = column.getDatabaseName();
		
		return 
		(
			databaseName.equals("Severity") ||
			databaseName.equals("Count") ||
			databaseName.equals("Attacking Hosts") ||
			databaseName.equals("Cleared Count") ||
			databaseName.equals("Targeted Hosts") ||
			databaseName.equals("User Count") ||
			databaseName.equals("Object Count") ||
			databaseName.equals("Tag Count") ||
			databaseName.equals("Observance Type")
		);
	}
	
}
