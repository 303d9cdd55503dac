/*
 * Collects labelled values for a report header in two lists that stay aligned by index.
 * addParameter is the only way to change them, so both lists always have the same length and index
 * i in one matches index i in the other.
 */
package net.talvomex.rssp.console.report.parameters;

import java.util.ArrayList;
import java.util.List;

public class ReportHeader 
{
	private List<String> parameterLabels = new ArrayList<String>();
	private List<Object> parameterValues = new ArrayList<Object>();
	
	public void addParameter(String label, Object value)
	{
		this.parameterLabels.add(label);
		this.parameterValues.add(value);
	}
	
	public int parameterCount()
	{
		return this.parameterLabels.size();
	}
	
	public Object getParameterValue(int index)
	{
		return this.parameterValues.get(index);
	}
	
	public String getParameterLabel(int index)
	{
		return this.parameterLabels.get(index);
	}
}
