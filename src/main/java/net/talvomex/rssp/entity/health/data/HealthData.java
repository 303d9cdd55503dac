package net.talvomex.rssp.entity.health.data;

import java.io.Serializable;

/**
 * The data a health check reads (a count, a date, a percentage...), empty until a value is set,
 * with the error message of a failed read.
 */
public abstract class HealthData implements Serializable
{
	private static final long serialVersionUID = 1L;

	/** Subclasses clear this when they are given a value. */
	protected boolean isEmpty = true;

	private String errorMessage;

	/**
	 * @return the value that the check compares with its thresholds
	 */
	public abstract Object getCurrentValue();

	public boolean isEmpty()
	{
		return isEmpty;
	}

	public String getErrorMessage()
	{
		return errorMessage;
	}

	public void setErrorMessage(String errorMessage)
	{
		this.errorMessage = errorMessage;
	}

	public boolean hasErrorMessage()
	{
		return errorMessage != null && errorMessage.length() > 0;
	}
}
