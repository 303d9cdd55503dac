/*
 * Unit counter key strategy that returns an empty key for any arguments.
 */
package net.talvomex.rssp.licensing;

public class GetNoUnitCounterKeyStrategy	
		implements GetUnitCounterKeyStrategy
{
	public String getUnitCounterKey( String productType, 
	 String modelType, 
	 String moduleType, 
	 String moduleGroupType, 
	 String licensingModel )
	{
		return "";
	}
}
