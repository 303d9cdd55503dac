/*
 * Holds one int as health data; the no-argument constructor leaves it empty with value 0, and the
 * value is returned boxed as an Integer.
 */
package net.talvomex.rssp.entity.health.data;

public class IntHealthData extends HealthData
{
	protected int value = 0;
	
	public IntHealthData()
	{
		
	}
	
	public IntHealthData(int value)
	{
		this.value = value;
		
		isEmpty = false;
	}
	
	@Override
	public Object getCurrentValue()
	{
		return this.value;
	}
}
