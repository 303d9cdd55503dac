/*
 * Trend granularity parsed case-insensitively from a one-letter code, "H" or "D". Null or any
 * other input gives None.
 */
package net.talvomex.rssp.server.health.system;

public enum TrendDataType
{
	None,
	Hourly,
	Daily;
	
	public static TrendDataType get(String type)
	{
		if(type != null)
		{
			type = type.toUpperCase();
			if(type.equals("H"))
			{
				return Hourly;
			}
			else if(type.equals("D"))
			{
				return Daily;
			}
		}
		
		return None;
	}
}
