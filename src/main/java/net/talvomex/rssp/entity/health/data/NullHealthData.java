/*
 * Health data with no value: getCurrentValue returns null, and the constructor never clears
 * isEmpty.
 */
package net.talvomex.rssp.entity.health.data;

public class NullHealthData extends HealthData
{
	public NullHealthData()
	{
	}

	@Override
	public Object getCurrentValue()
	{
		return null;
	}
}
