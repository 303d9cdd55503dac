/*
 * Background helper whose interval callback writes the event processor's response statistics to
 * the log at info level; getInstance lazily creates and reuses one instance.
 */
package net.talvomex.rssp.cas.server;

public class RuleResponseManagerTimeoutThread extends CentralAlertingThread
{
	private static RuleResponseManagerTimeoutThread s_instance = null;
	
	protected RuleResponseManagerTimeoutThread() { super(new String("ResponseRules timeout thread"), 60000L); }
	
	public static RuleResponseManagerTimeoutThread getInstance()
	{
		if (s_instance == null)
		{
			s_instance = new RuleResponseManagerTimeoutThread();
		}
		return s_instance;
	}
	
	// Logs the response statistics at every interval
	@Override
	protected void callbackOnInterval()
	{
		logger.info(CentralAlertingEventProcessor.getInstance().getResponseStatistics());
	} 
}
