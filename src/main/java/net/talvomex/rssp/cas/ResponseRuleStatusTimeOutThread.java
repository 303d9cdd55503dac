/*
 * Runs a named CASThread at a fixed interval that logs CASProcessor statistics at info level.
 */
package net.talvomex.rssp.cas;

import javax.servlet.ServletException;

public class ResponseRuleStatusTimeOutThread extends CASThread
{
	/**
	 * Interval in milliseconds passed to CASThread.
	 */
	public static long _RESPONSE_RULE_STATUS_TIME_OUT_INTERVAL = 60000;	// 60 seconds
	private static ResponseRuleStatusTimeOutThread s_instance;
	
	protected ResponseRuleStatusTimeOutThread() throws ServletException
	{
		super(new String("ResponseRules timeout thread"), _RESPONSE_RULE_STATUS_TIME_OUT_INTERVAL);
	}

	/**
	 * Creates the single instance on the first call; the constructor may throw ServletException.
	 */
	public static ResponseRuleStatusTimeOutThread getInstance() throws ServletException
	{
		if(s_instance == null)
		{
			s_instance = new ResponseRuleStatusTimeOutThread();
		}

		return s_instance;
	}

	@Override
	protected void callbackOnInterval()
	{
		// log processor statistics on each interval
        trace.info(CASProcessor.getInstance().getStatisticsString());
	}
}
