package net.talvomex.rssp.entity;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * Holds one series value and a map from category names to values. Adding a category a second time
 * replaces its earlier value.
 */
public class SeriesData implements Serializable
{
	Comparable seriesValue;
	Map<String, Object> data = new HashMap<String, Object>();

	public SeriesData(Comparable seriesValue)
	{
		this.seriesValue = seriesValue;
	}

	public void addCategory(String category, Object value)
	{
		data.put(category, value);
	}

	public Object getCategoryValue(String category)
	{
		return data.get(category);
	}

	public Comparable getSeriesValue()
	{
		return seriesValue;
	}

	public Iterator<String> categoryIterator()
	{
		// Iteration follows HashMap order, which is not insertion order.
		return data.keySet().iterator();
	}
}
