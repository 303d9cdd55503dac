package net.talvomex.rssp.entity.health.data;

import java.util.Date;

/**
 * One point of a trend: a value at a time, either an hourly ("H") or a daily ("D") point. Points
 * sort by time.
 */
public class ValueTimeHealthData extends HealthData implements Comparable<ValueTimeHealthData>
{
	private static final long serialVersionUID = 1L;

	private static final String DAILY = "D";
	private static final String HOURLY = "H";

	private final int value;
	private final Date time;
	private final String type;

	public ValueTimeHealthData(int value, Date time, String type)
	{
		this.value = value;
		this.time = time;
		this.type = type;
		isEmpty = false;
	}

	@Override
	public Integer getCurrentValue()
	{
		return value;
	}

	public Date getTime()
	{
		return time;
	}

	public boolean isDaily()
	{
		return DAILY.equalsIgnoreCase(type);
	}

	public boolean isHourly()
	{
		return HOURLY.equalsIgnoreCase(type);
	}

	/**
	 * Points without a time sort first.
	 */
	public int compareTo(ValueTimeHealthData other)
	{
		if (time == null)
			return other.time == null ? 0 : -1;
		if (other.time == null)
			return 1;
		return time.compareTo(other.time);
	}
}
