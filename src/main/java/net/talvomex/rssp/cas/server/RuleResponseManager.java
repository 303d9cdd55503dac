package net.talvomex.rssp.cas.server;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

import net.talvomex.rssp.i18n.LocalizedMessage;
import net.talvomex.util.StringUtil;

import org.apache.log4j.Logger;

/**
 * This class manages a Rule/Response and its queues
 */
public class RuleResponseManager
{
	protected int eventThresholdCount;
	protected int eventThresholdTimeInSecs;
	protected int responseThresholdCount;
	protected int responseThresholdTimeInSecs;
	private LinkedList<CAEvent> eventQueue;
	private LinkedList<Long> responseTimeQueue;
	protected transient Logger logger = Logger.getLogger("net.talvomex.rssp.cas");
	Rule rule;

	/**
	 * Constructor for RuleResponseManager
	 * 
	 * @param rule
	 */
	public RuleResponseManager(Rule rule)
	{
		this.rule = rule;
		init();
	}

	/**
	 * Accessor to the rule object for this Rule/Response.
	 * 
	 * @return Returns the rule.
	 */
	public Rule getRule()
	{
		return rule;
	}

	/**
	 * Mutator to the rule object for this Rule/Response.
	 * 
	 * @param rule
	 *            The rule to set.
	 */
	public void setRule(Rule rule)
	{
		this.rule = rule;
		// Re-reading the thresholds keeps the existing queues, so old entries are then judged
		// against the new limits.
		init();
	}

	/**
	 * Initializes the Rule/Response Object.
	 */
	private void init()
	{
		initEventThreshold();
		initResponseThreshold();
	}

	private void initResponseThreshold()
	{
		// -1 marks unset. Both count and time must be set for the threshold to apply.
		responseThresholdCount = -1;
		responseThresholdTimeInSecs = -1;
		if (!StringUtil.isNullOrEmpty(rule.getResponseThreshold()))
		{
			ThresholdConverter responseThresholdConverter = new ThresholdConverter(
					rule.getResponseThreshold());
			responseThresholdCount = responseThresholdConverter.getCount();
			responseThresholdTimeInSecs = responseThresholdConverter.getTimeInSecs();
		}

		if(logger.isDebugEnabled()){
		// output logging information...
			LocalizedMessage msg = new LocalizedMessage("CAS.Debug.ResponseThresholdInfo", rule.getRuleId(),
					new Integer(responseThresholdCount), new Integer(responseThresholdTimeInSecs));
			logger.debug(msg);
		}
	}

	private void initEventThreshold()
	{
		eventThresholdCount = -1;
		eventThresholdTimeInSecs = -1;

		if (!StringUtil.isNullOrEmpty(rule.getRuleThreshold()))
		{
			ThresholdConverter eventThresholdConverter = new ThresholdConverter(
					rule.getRuleThreshold());
			eventThresholdCount = eventThresholdConverter.getCount();
			eventThresholdTimeInSecs = eventThresholdConverter.getTimeInSecs();
		}

		if(logger.isDebugEnabled()){
			// output logging information...
			LocalizedMessage msg = new LocalizedMessage("CAS.Debug.EventThresholdInfo", rule.getRuleId(), new Integer(
					eventThresholdCount), new Integer(eventThresholdTimeInSecs));
			logger.debug(msg);
		}
	}

	public boolean isEventThresholdInit()
	{
		// true only if both the count and the time are set
		if (eventThresholdCount != -1 && eventThresholdTimeInSecs != -1)
		{
			return true;
		}
		return false;
	}

	public boolean isResponseThresholdInit()
	{
		if (responseThresholdCount != -1  && responseThresholdTimeInSecs != -1)
		{
			return true;
		}
		return false;
	}

	/**
	 * Process the response for this rule. <p/>There is no real synchronization here but we should
	 * guarantee that each "rule constraint check" is done atomically one at a time. This avoids
	 * race conditions in situations where two events occur very close to each other in time.
	 * 
	 * @param caEvent
	 *            The event for which these rules are processed.
	 * 
	 * 
	 */
	public void processResponse(CAEvent caEvent)
	{
		// Events are queued only while an event threshold applies, because without one every event
		// qualifies.
		if (isEventThresholdInit())
		{
			// Initialize the event queue if necessary
			if (eventQueue == null) {
				eventQueue = new LinkedList<CAEvent>();
			}
		
			// Store the new event into the event queue
			eventQueue.addLast(caEvent);
		}
		
		if (shouldFireResponse())
		{
			if(logger.isDebugEnabled()){
				logger.debug("<======== should generate response ====>\n");
				LocalizedMessage msg = new LocalizedMessage("CAS.Debug.FireResponses", caEvent.getId());
				logger.debug(msg);
			}
			
			// A fire time is recorded only if fireResponses reports success, so failed fires do
			// not count toward the response limit.
			if (fireResponses(caEvent))
			{
				// Initialize the responseTime queue if necessary
				
				if (responseTimeQueue == null)
				{
					responseTimeQueue = new LinkedList<Long>();
				}
	
				// Store the fire into the responseTime queue
				responseTimeQueue.add(new Long(System.currentTimeMillis() / 1000));
			}
		}
		else
		{
			if(logger.isDebugEnabled()){
				logger.debug("<======== should NOT generate response ====>\n");
			}
		}
	}

	/**
	 * Returns true if all the constraints are satisfied for this rule/response to fire.
	 * 
	 * @return True if all constraints are met. False otherwise.
	 */
	private boolean shouldFireResponse()
	{
		return isEventThresholdConstraintSatisfied() && isResponseThresholdConstraintSatisfied();
	}
	
	private boolean isEventThresholdConstraintSatisfied()
	{
		boolean constraintSatisfied = false;

		if(logger.isDebugEnabled()){
			logger.debug("  " + rule.getRuleId() + "  ==========>");
		}

		if (isEventThresholdInit())
		{
			// Remove events which have timed out since the event just
			// added to the Queue
			CAEvent latest = eventQueue.peekLast();
			int beforeSize = eventQueue.size();
			List<CAEvent> expiredEvents = new ArrayList<CAEvent>();
			// The last element, the event just added, is excluded. Events older than the window
			// relative to it are dropped, using event time rather than wall-clock time. For
			// example, with a 60 s window and the latest event at t=100, an event at t=39 is
			// dropped and one at t=40 is kept.
			for (int i = 0; i < eventQueue.size() - 1; i++)
			{
				CAEvent caEvent = eventQueue.get(i);
				long elapsedTimeInSecs = latest.getTime() - caEvent.getTime();
				if (elapsedTimeInSecs > eventThresholdTimeInSecs)
				{
					expiredEvents.add(caEvent);
				}
			}

			// Now remove the expired events from queue
			// Do this to avoid ConcurrentModificationExceptions.
			for (int i = 0; i < expiredEvents.size(); ++i)
			{
				eventQueue.remove(expiredEvents.get(i));
			}
			expiredEvents = null;

		
			int afterSize = eventQueue.size();
			if(logger.isDebugEnabled()){
				logger.debug(new LocalizedMessage("CAS.Debug.NumOfEventsExpired", new Integer(beforeSize - afterSize),
						new Integer(beforeSize), new Integer(afterSize)));
			}
			
			// check if we have more events than the threshold count
			// if we do, then yes we should generate an event
			if (eventQueue.size() >= eventThresholdCount)
			{
				constraintSatisfied = true;
				if(logger.isDebugEnabled()){
					logger.debug(new LocalizedMessage("CAS.Debug.EventThresholdCountMet",
						new Integer(eventQueue.size()), new Integer(eventThresholdCount)));
				}
			}
			else
			{
				if(logger.isDebugEnabled()){
					logger.debug(new LocalizedMessage("CAS.Debug.EventThresholdCountNotMet",
						new Integer(eventQueue.size()), new Integer(eventThresholdCount)));
				}
			}

		}
		else
		{
			// no event threshold was configured.. therefore condition automatically satisfied
			if(logger.isDebugEnabled()){
				logger.debug(new LocalizedMessage("CAS.Debug.NoEventThresholdSpecifiedMet"));
			}
			constraintSatisfied = true;
		}

		return constraintSatisfied;
	}
	
	private boolean isResponseThresholdConstraintSatisfied()
	{
		boolean constraintSatisfied = false;

		if (isResponseThresholdInit())
		{
			if (responseTimeQueue == null)
			{
				if(logger.isDebugEnabled()){
					logger.debug(new LocalizedMessage("CAS.Debug.ResponseThresholdNotExceeded", new Integer(0),
						new Integer(responseThresholdCount)));
				}
				constraintSatisfied = true;
			}
			else
			{
				// Go over all the existing elements in the responseTimeQueue
				// and remove the ones that are responseThresholdExpired.
				int beforeSize = responseTimeQueue.size();
				long currentTime = System.currentTimeMillis() / 1000;
				List<Long> expiredResponses = new ArrayList<Long>();
				// Unlike the event queue, responses expire against the current wall-clock time in
				// seconds.
				for (int i = 0; i < responseTimeQueue.size(); i++)
				{
					Long generatedResponse = responseTimeQueue.get(i);
					long elapsedTimeInSecs = currentTime - generatedResponse;
					if (elapsedTimeInSecs > responseThresholdTimeInSecs)
					{
						expiredResponses.add(generatedResponse);
						if(logger.isDebugEnabled()){
							logger.debug(new LocalizedMessage("CAS.Debug.ResponseShouldTimeOut", new Long(currentTime), new Long(generatedResponse
								.longValue()), new Long(responseThresholdTimeInSecs)));
						}
					}
				}

				// Now remove the expired responses from queue
				// Do this to avoid ConcurrentModificationExceptions.
				for (int i = 0; i < expiredResponses.size(); ++i)
				{
					responseTimeQueue.remove(expiredResponses.get(i));
				}
				expiredResponses = null;

				int afterSize = responseTimeQueue.size();
				if(logger.isDebugEnabled()){
					logger.debug(new LocalizedMessage("CAS.Debug.NumOfResponsesExpired", new Integer(beforeSize - afterSize),
						new Integer(beforeSize), new Integer(afterSize)));
				}
				
				// check if we have more responses than the threshold count
				// if we do, then we should NOT generate a response/// otherwise we can generate it.
				if (responseTimeQueue.size() < responseThresholdCount)
				{
					constraintSatisfied = true;
					if(logger.isDebugEnabled()){
						logger.debug(new LocalizedMessage("CAS.Debug.ResponseThresholdNotExceeded", new Integer(responseTimeQueue
							.size()), new Integer(responseThresholdCount)));
					}
				}
				else
				{
					if(logger.isDebugEnabled()){
						logger.debug(new LocalizedMessage("CAS.Debug.ResponseThresholdExceeded", new Integer(responseTimeQueue.size()),
							new Integer(responseThresholdCount)));
					}
				}

			}
		}
		else
		{
			// no response threshold was configured.. therefore condition automatically satisfied
			if(logger.isDebugEnabled()){
				logger.debug(new LocalizedMessage("CAS.Debug.NoResponseThresholdSpecifiedMet"));
			}
			constraintSatisfied = true;
		}

		return constraintSatisfied;
	}

	/**
	 * Fires the global responses and, for event rules, the policy deployment responses
	 * defined for this rule.
	 * 
	 * 
	 * @return The combined result of firing the responses.
	 */
	public boolean fireResponses(CAEvent caEvent)
	{
		boolean successfullyFired = true;

		if(logger.isDebugEnabled()){
			LocalizedMessage msg = new LocalizedMessage("CAS.Debug.FireResponsesIsCalled", rule.getRuleId());
			logger.debug(msg);
		}
		List<String> responses = rule.getResponses();
		if (responses != null)
		{
			successfullyFired = fireGlobalResponses(responses, caEvent);
		}
		
		if (rule instanceof EventRule) {
			List<String> idList = ((EventRule)rule).getPolicyDeploymentResponses();
			if (idList != null && idList.size()>0) {
				// With |=, the result is true if either group reports success, so one failure does
				// not make the whole result false.
				successfullyFired |= PolicyDeploymentJobUtil.firePolicyDeploymentResponses(idList);
			}
		}

		return successfullyFired;
	}

	/**
	 * Starts from true, and |= can never make it false, so this returns true whenever called.
	 * Response ids missing from the global policy are skipped.
	 */
	public boolean fireGlobalResponses(List<String> responses, CAEvent caEvent) 
	{
		boolean successfullyFired = true;
		GlobalResponsesPolicy responsesPolicy = CentralAlertingPolicyRepository.getInstance().getGlobalResponsesPolicy();
		for (String responseId : responses)
		{

			Response globalResponse = responsesPolicy.getResponse(responseId);
			if (globalResponse != null)
			{
				successfullyFired |= globalResponse.fire(caEvent);
			}
		}
		return successfullyFired;
	}

	/**
	 * Resets the queues created for this Rule/Response
	 */
	public void reset()
	{
		if (eventQueue != null)
		{
			eventQueue.clear();
		}
		if (responseTimeQueue != null)
		{
			responseTimeQueue.clear();
		}
	}

}
