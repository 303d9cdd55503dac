/*
 * Stores a usage reading as a maximum, an absolute amount and a whole percent. Each of the three
 * constructors validates its inputs and throws IllegalArgumentException when they are out of
 * range. Where one of the three values is missing, the constructor derives it from the other two.
 * getCurrentValue reports the percent, and getDeltaValue reports the remaining amount.
 */
package net.talvomex.rssp.entity.health.data;

public class PercentHealthData extends HealthData
{
	protected int percentValue = 0;
	protected long maxValue = 0;
	protected long absoluteValue = 0;
	
	public PercentHealthData()
	{
		
	}
	
	public PercentHealthData(long maxValue, long absoluteValue)
	{
		// maxValue should always be >= 0 and absoluteValue <= maxValue:
		if (maxValue >= 0 && absoluteValue >= 0 && absoluteValue <= maxValue)
		{
		    this.maxValue = maxValue;
		    this.absoluteValue = absoluteValue;
		    if (maxValue > 0)
		    {
		        // The percent is truncated toward zero, so 1 of 3 gives 33. A maximum of 0 is
		        // accepted, but it leaves the percent at 0 and the data empty.
		        percentValue = (int) (((float) absoluteValue / (float) maxValue) * 100);

		        isEmpty = false;
		    }
		}
		else
			throw new IllegalArgumentException("Invalid arguments passed: maxValue(" + maxValue + "), absoluteValue(" + absoluteValue + ")");
	}
	
	/**
	 * A second argument of type int selects this overload over (long, long), so callers must pass
	 * a long to get the max and absolute form.
	 */
	public PercentHealthData(long absoluteValue, int percentValue)
	{
		// percentValue should always be [0..100]:
		if (absoluteValue >= 0 && percentValue >= 0 && percentValue <= 100)
		{
			this.absoluteValue = absoluteValue;
			this.percentValue = percentValue;
			
			// calculate the max:
			this.maxValue = absoluteValue;
			// The maximum is inferred with integer division: 50 at 40% gives 125, and 10 at 30%
			// gives 33. A percent of 0 or an absolute amount of 0 leaves the maximum equal to the
			// absolute amount.
			if (maxValue > 0 && percentValue != 0)
			    this.maxValue = maxValue * 100 / percentValue;
			    
			isEmpty = false;
		}
		else
			throw new IllegalArgumentException("Invalid arguments passed: absoluteValue(" + absoluteValue + "), percentValue(" + percentValue + ")");
	}
	
	/**
	 * The three values are stored as given, with no check that they agree, and isEmpty is never
	 * cleared.
	 */
	public PercentHealthData(long maxValue, long absoluteValue, int percentValue)
	{
		// maxValue should always be >= 0 and absoluteValue <= maxValue:
		if (maxValue >= 0 && absoluteValue >= 0 && absoluteValue <= maxValue && 
			percentValue >= 0 && percentValue <= 100)
		{
			this.maxValue = maxValue;
			this.absoluteValue = absoluteValue;
			this.percentValue = percentValue;
		}
		else
			throw new IllegalArgumentException("Invalid arguments passed: maxValue(" + maxValue + "), absoluteValue(" + 
					absoluteValue + "), percentValue(" + percentValue + ")");
	}
	
	@Override
	public Object getCurrentValue() 
	{
		return this.percentValue;
	}
	
	public int getPercentValue()
	{
		return percentValue;
	}
	
	public long getMaxValue()
	{
		return maxValue;
	}
	
	public long getAbsoluteValue()
	{
		return absoluteValue;
	}
	
	public long getDeltaValue()
	{
		// For example, a maximum of 200 and an absolute amount of 150 give 50.
		return maxValue - absoluteValue;
	}
}
