/*
 * Wraps an integer processing-state code and maps it to a display label.
 */
package net.talvomex.rssp.ticketing.service.entity;

import java.io.Serializable;

public class ResponseStatus implements Serializable
{
	public static final int NOT_PROCESSED = 0;
	public static final int PROCESSED_FAIL = 1;
	public static final int PROCESSED_SUCCEED = 2;
	public static final int DONT_PROCESS = 3;

	private int status;
	
	public String value()
	{
		// The constructor accepts any int. Codes outside 0 to 3 fall to the default branch, so new
		// ResponseStatus(7).value() gives "Unknown value".
		switch (status)
		{
			case NOT_PROCESSED:
				return "Not Processed";
			case PROCESSED_FAIL:
				return "Process Failed";
			case PROCESSED_SUCCEED:
				return "Process Success";
			case DONT_PROCESS:
				return "Don't Process";
			default:
				return "Unknown value";
		}
	}

	public int getIntValue()
	{
		return this.status;
	}

	public ResponseStatus(int status)
	{
		this.status = status;
	}

}
