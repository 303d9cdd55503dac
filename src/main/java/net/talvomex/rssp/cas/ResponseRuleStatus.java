/*
 * Tracks, for one rule, the matching events and the fired responses that fall inside their time
 * windows, and decides when the rule's responses should fire. Thresholds are read from the rule's
 * filter in CASPolicyContainer at construction and again on reset(String). onMatchingEventFound
 * first calls isToFireResponses, which queues the event and trims both windows. When that returns
 * true, it calls fireResponses, which runs the named global responses (email, SNMP trap, user
 * command) and the policy deployment jobs. A fire that reports success adds a timestamp to
 * m_generatedResponses, and the next isToFireResponses call checks that list against the response
 * threshold. The static helpers turn raw event field values into readable text for SNMP traps.
 */
package net.talvomex.rssp.cas;

import java.net.InetAddress;
import java.net.UnknownHostException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.Map;

import net.talvomex.rssp.audit.AuditConstant;
import net.talvomex.rssp.console.I18n;
import net.talvomex.rssp.constants.ComponentConstants;
import net.talvomex.rssp.db.AuditManager;
import net.talvomex.rssp.db.DeploymentJobDao;
import net.talvomex.rssp.db.JpaSessionManager;
import net.talvomex.rssp.entity.dash.User;
import net.talvomex.rssp.entity.policy.DeploymentJob;
import net.talvomex.rssp.entity.policy.DeploymentTarget;
import net.talvomex.rssp.entity.policy.PolicyVersion;
import net.talvomex.rssp.i18n.LocalizedMessage;
import net.talvomex.rssp.security.server.DefaultUserSecurityManagerFactory;
import net.talvomex.rssp.security.server.UserSecurityManager;
import net.talvomex.rssp.server.ServerSideRoleManager;

import org.apache.log4j.Logger;

@SuppressWarnings("unchecked")
public class ResponseRuleStatus
{
/**
 * Marks a threshold count or time that is unset. The getAndSet*ThresholdInfo methods also store -1
 * when the threshold string is empty, so an empty threshold reads as not initialized and its check
 * is skipped.
 */
public static final int _COUNT_NOT_INITIALIZED = -1;
	public static final int NO_RESPONSE = 0;	
	public static final int RESPONSE_FIRED_SUCCESSFULLY = 1;
	/**
	 * Shares the value -1 with _COUNT_NOT_INITIALIZED. fireResponses only counts a status above
	 * NO_RESPONSE, so a failed fire adds nothing to the response window.
	 */
	public static final int FAILED_TO_FIRE_RESPONSE	= -1;	// any response can't be fired successfully
	/**
	 * Shared by every instance. getFormatString and the SNMP timestamp both put the time before
	 * the date, giving HH:mm:ss yyyy-MM-dd.
	 */
	private static SimpleDateFormat s_dateFormat = new SimpleDateFormat("yyyy-MM-dd");
    private static SimpleDateFormat s_timeFormat = new SimpleDateFormat("HH:mm:ss");
    
	protected String m_ruleId;
	protected String m_ruleName;
	protected String m_ruleCoreString;		
	/**
	 * Long timestamps in epoch seconds for counted fires, oldest first. incrementThresholdCount
	 * creates the list on first use and isToFireResponses trims it from the head.
	 */
	protected LinkedList m_generatedResponses;	
	/**
	 * CAEvent objects that matched this rule inside the event window, appended in arrival order.
	 * The list stays null until the first call that has an event threshold.
	 */
	protected LinkedList m_matchingEvents;
	
	// event threshold information
	protected String m_eventThreshold;
	/**
	 * Parsed from m_eventThreshold by ThresholdConverter. A value of -1 in either this field or
	 * the time field disables the event-count check.
	 */
	protected int m_eventThresholdCount;
	protected int m_eventThresholdTimeInSecs;
	
	// response threshold information
	protected String m_responseThreshold;
	protected int m_responseThresholdCount;
	protected int m_responseThresholdTimeInSecs;
	
	protected transient Logger trace = Logger.getLogger("net.talvomex.rssp.cas");   

	/**
	 * The rule's filter must already be in CASPolicyContainer, because getAndSetResponseInfo looks
	 * it up by ruleId. The empty name set here is replaced there by the filter's filterName
	 * attribute.
	 */
	public ResponseRuleStatus(String ruleId, String ruleCoreString)
	{
		m_ruleId = ruleId;
		m_ruleName = new String("");
		
		// set as not initialized yet.
		m_eventThresholdCount = _COUNT_NOT_INITIALIZED;
		m_eventThresholdTimeInSecs = _COUNT_NOT_INITIALIZED;
		m_responseThresholdCount = _COUNT_NOT_INITIALIZED;
		m_responseThresholdTimeInSecs = _COUNT_NOT_INITIALIZED;
		
		// keep rule core string for equality comparison
		m_ruleCoreString = ruleCoreString;	// keep rule core string for equality comparison
		
		// get threshold information needed
		getAndSetResponseInfo();	// response and event threshold value
	}
	
    /**
     * Empties both windows so the next event starts counting from zero. Each stored CAEvent is
     * reset before the list is cleared, and the loaded thresholds are left as they are.
     */
    public void reset()
    {
    	if(m_generatedResponses != null)
    	{
    		m_generatedResponses.clear();	
    	}
    	
    	if(m_matchingEvents != null)
    	{
    		Iterator iterator = m_matchingEvents.iterator();
    		while(iterator.hasNext())
    		{
    			CAEvent caEvent = (CAEvent)iterator.next();
    			caEvent.reset();
    		}
    		m_matchingEvents.clear();
    	}
    }
    
    /**
     * Clears all state, stores the new core string, then reloads the name and both thresholds from
     * the container by m_ruleId.
     */
    public void reset(String ruleCoreString)
    {
    	reset();
    	m_ruleCoreString = ruleCoreString;
    	getAndSetResponseInfo();
    }
    
	/**
	 * Each step looks up the filter for m_ruleId on its own, so all three values reflect the
	 * container's current policy.
	 */
	public void getAndSetResponseInfo()
	{
		// set rule name
		getAndSetRuleName();
		
		// get and set event threshold
		getAndSetEventThresholdInfo();
		
		// get and set response threshold
		getAndSetResponseThresholdInfo();
	}
	
	/**
	 * Reads the filter's event threshold string and uses ThresholdConverter to split it into a
	 * count and a window in seconds. With no threshold both become -1, which isEventThresholdInit
	 * treats as unset, so every matching event passes the event check.
	 */
	public void getAndSetEventThresholdInfo()
	{
		m_eventThreshold = CASPolicyContainer.getInstance().getFilter(m_ruleId).getEventThreshold();
		if( (m_eventThreshold == null) || (m_eventThreshold == "") )
		{
			m_eventThresholdCount = -1;
			m_eventThresholdTimeInSecs = -1;
			LocalizedMessage msg = new LocalizedMessage("CAS.Debug.EventThresholdEmpty", m_ruleId);
			trace.debug(msg);
		}
		else
		{
			ThresholdConverter eventThresholdConverter = new ThresholdConverter(m_eventThreshold);
			m_eventThresholdCount = eventThresholdConverter.getCount();
			m_eventThresholdTimeInSecs = eventThresholdConverter.getTimeInSecs();
			LocalizedMessage msg = new LocalizedMessage("CAS.Debug.EventThresholdInfo", m_ruleId, new Integer(m_eventThresholdCount), new Integer(m_eventThresholdTimeInSecs));
			trace.debug(msg);
		}
	}
	
	/**
	 * Parses the same way as the event threshold, but for the limit on how many responses may fire
	 * within a window. A value of -1 in both fields turns the limit off.
	 */
	public void getAndSetResponseThresholdInfo()
	{
		m_responseThreshold = CASPolicyContainer.getInstance().getFilter(m_ruleId).getResponseThreshold();
		if( (m_responseThreshold == null) || (m_responseThreshold == "") )
		{
			m_responseThresholdCount = -1;
			m_responseThresholdTimeInSecs = -1;
			LocalizedMessage msg = new LocalizedMessage("CAS.Debug.ResponseThresholdEmpty", m_ruleId);
			trace.debug(msg);
		}
		else
		{
			ThresholdConverter responseThresholdConverter = new ThresholdConverter(m_responseThreshold);
			m_responseThresholdCount = responseThresholdConverter.getCount();
			m_responseThresholdTimeInSecs = responseThresholdConverter.getTimeInSecs();
			LocalizedMessage msg = new LocalizedMessage("CAS.Debug.ResponseThresholdInfo", m_ruleId, new Integer(m_responseThresholdCount), new Integer(m_responseThresholdTimeInSecs));
			trace.debug(msg);
		}
	}
	
	public void getAndSetRuleName()
	{
		m_ruleName = CASPolicyContainer.getInstance().getFilter(m_ruleId).getPolicyElement().getAttributeValue("filterName");
	}
	
	/**
	 * Returns false when either part is -1, so a threshold takes effect only when it has both a
	 * count and a time.
	 */
	public boolean isEventThresholdInit()
	{
		if( (getEventThresholdCount() == _COUNT_NOT_INITIALIZED) || (getEventThresholdTimeInSecs() == _COUNT_NOT_INITIALIZED) )
		{
			return false; // not true, meaning not inited
		}
		else
		{
			return true;
		}
	}
	
	public boolean isResponseThresholdInit()
	{
		if( (getResponseThresholdCount() == _COUNT_NOT_INITIALIZED) || (getResponseThresholdTimeinSecs() == _COUNT_NOT_INITIALIZED) )
		{
			return false; // not true, meaning not inited
		}
		else
		{
			return true;
		}
	}
	
	public String getRuleId()
	{
		return m_ruleId;
	}
	
	public String getRuleName()
	{
		return m_ruleName;
	}
	
	public String getRuleCoreString()
	{
		return m_ruleCoreString;
	}
	
	public String getEventThreshold()
	{
		return m_eventThreshold;
	}
	
	public int getEventThresholdCount()
	{
		return m_eventThresholdCount;
	}
	
	public int getEventThresholdTimeInSecs()
	{
		return m_eventThresholdTimeInSecs;
	}

	public String getResponseThreshold()
	{
		return m_responseThreshold;
	}
	
	public int getResponseThresholdCount()
	{
		return m_responseThresholdCount;
	}
	
	public int getResponseThresholdTimeinSecs()
	{
		return m_responseThresholdTimeInSecs;
	}
			
	/**
	 * Decides whether this event should fire responses, and updates state while doing so. The
	 * event is queued and expired events and responses are dropped, so every call changes later
	 * results even when it returns false.
	 */
	public boolean isToFireResponses(CAEvent latestCAEvent)
	{
		LocalizedMessage msg = null;
		boolean isEventThresholdCountMet = false;
		
		trace.debug("  " + m_ruleId + "  ==========>");

		if(isEventThresholdInit())
		{
			if(m_matchingEvents== null)
			{
				m_matchingEvents = new LinkedList();
			}

			//normal processing, add the latest one to the list of m_matchingEvents,
			//remove expired events from head of the list, then check if count is met.
			//true if count is met, otherwise false.
			m_matchingEvents.addLast(latestCAEvent); // append the latest one to the queue

			// calculate and update matching events
			int indexOfLatestExpiredEvent = -1;
			CAEvent caEvent = null;

			// find out the last event on the queue which should be expired in the above criteria
			for(int i=0; i<m_matchingEvents.size()-1; i++)
			{
				// The loop skips the last element, which is the latest event itself. Each earlier
				// event whose age exceeds the window moves the cut to its index, and the highest
				// such index wins. Example: window 60, events at 0, 30 and 100 in getTime units;
				// ages 100 and 70 both exceed 60, so the index becomes 1, two events are removed
				// and one remains.
				caEvent = (CAEvent)m_matchingEvents.get(i);
				long elapsedTimeInSecs = latestCAEvent.getTime() - caEvent.getTime(); // calculated assuming matching events are in increasing order of time
				if(elapsedTimeInSecs > getEventThresholdTimeInSecs() )
				{
					// in this case, some events are expired, truncate the queue from head
					indexOfLatestExpiredEvent = i;
				}
			}
				
			// update the m_matchingEvents, if there is any expired
			if(indexOfLatestExpiredEvent > -1)
			{
				int beforeSize = m_matchingEvents.size();
				// Removes indexes 0 through the cut from the head, which is
				// indexOfLatestExpiredEvent + 1 events. Any exception is ignored, and the sizes
				// logged afterwards show what was actually removed.
				try {
					for(int j=0; j<=indexOfLatestExpiredEvent; j++)
					{
						m_matchingEvents.removeFirst();
					}
				}
				catch(Exception e)
				{}
				int afterSize = m_matchingEvents.size();
				msg = new LocalizedMessage("CAS.Debug.NumOfEventsExpired",new Integer(indexOfLatestExpiredEvent + 1), new Integer(beforeSize), new Integer(afterSize));
				trace.debug(msg);
			}

			// The count is met when the surviving events, including the latest one, reach it. With
			// count 3, the example above keeps 1 event, so the count is not met.
			if(m_matchingEvents.size() >= getEventThresholdCount())
			{
				isEventThresholdCountMet = true;
				msg = new LocalizedMessage("CAS.Debug.EventThresholdCountMet", new Integer(m_matchingEvents.size()),new Integer(getEventThresholdCount()));
			}
			else
			{
				msg = new LocalizedMessage("CAS.Debug.EventThresholdCountNotMet", new Integer(m_matchingEvents.size()),new Integer(getEventThresholdCount()));
			}
		}
		else
		{	// no event threhold specified
			msg = new LocalizedMessage("CAS.Debug.NoEventThresholdSpecifiedMet");
			isEventThresholdCountMet = true;
		}
		
		trace.debug(msg);

		// processing for response threshold: 
		// if there is response threshold,
		// firstly get rid of timed out responses which are {current time - response threshold time is bigger than response time } responses, 
		// then check the response threshold.
		// if count is met, return false, which indicates that no response will be fired 
		// please note this check is crucial. even if matching event threshold is met here, it could be above the limit
		// after all timed out generated responses are removed.
		boolean isResponseThresholdExceeded = true;
		// The flag starts as true. Every path sets it to false except the one where the window is
		// full, so it stays true only when the limit is reached.
		if(isResponseThresholdInit()) // if there is response threshold
		{
			// No response has been counted yet, so the window is empty and cannot be exceeded.
			if(m_generatedResponses == null)
			{
				msg = new LocalizedMessage("CAS.Debug.ResponseThresholdNotExceeded", new Integer(0), new Integer(getResponseThresholdCount()));
				isResponseThresholdExceeded = false;
			}
			else
			{
				int indexOfLatestExpiredResponse = -1;
				// Wall-clock seconds, the same unit incrementThresholdCount stores, so the age
				// below compares directly with the threshold time.
				long currentTime = System.currentTimeMillis()/1000;	// in seconds

				// find out the last expired response
				for(int k=0; k<m_generatedResponses.size(); k++)
				{
					// As in the event scan, the highest index whose age exceeds the window sets
					// the cut, but here every entry is checked. Example: window 300, responses 400
					// and 100 seconds old; only index 0 has expired, so one entry is removed and
					// one stays.
					Long generatedResponse = (Long)m_generatedResponses.get(k);
					
					// check if expired: current time - response time in seconds is bigger than response threshold time
					long elapsedTimeInSecs = currentTime - generatedResponse.longValue(); // calculated assuming responses are in increasing order of time
					if(elapsedTimeInSecs > getResponseThresholdTimeinSecs())
					{
						// the last expired
						msg = new LocalizedMessage("CAS.Debug.ResponseShouldTimeOut", new Long(currentTime),new Long(generatedResponse), new Long(getResponseThresholdTimeinSecs()));
						trace.debug("   " + msg);
						indexOfLatestExpiredResponse = k;
					}
				}
					
				// update the m_generatedResponses, if there is expired responese
				if(indexOfLatestExpiredResponse > -1)
				{
					int beforeSize = m_generatedResponses.size();
					try {
						for(int l=0; l<=indexOfLatestExpiredResponse; l++)
						{
							m_generatedResponses.removeFirst();
						}
					}
					catch(Exception e){}
					int afterSize = m_generatedResponses.size();
					msg = new LocalizedMessage("CAS.Debug.NumOfResponsesExpired", new Integer(indexOfLatestExpiredResponse + 1), new Integer(beforeSize), new Integer(afterSize));
					trace.debug("   " + msg);
				}

				// then check whether the response threshold count is exceeded
				if(m_generatedResponses.size()<getResponseThresholdCount())
				{
					isResponseThresholdExceeded = false;
					msg = new LocalizedMessage("CAS.Debug.ResponseThresholdNotExceeded", new Integer(m_generatedResponses.size()), new Integer(getResponseThresholdCount()));
				}
				else
				{
					msg = new LocalizedMessage("CAS.Debug.ResponseThresholdExceeded", new Integer(m_generatedResponses.size()), new Integer(getResponseThresholdCount()));
				}
			}
		}
		else	// no response threshold
		{
			msg = new LocalizedMessage("CAS.Debug.NoResponseThresholdSpecifiedMet");
			isResponseThresholdExceeded = false;
		}
		
		trace.debug(msg);

		// Fires only when the event count is met and the response limit is not reached. Each of
		// these conditions holds when its threshold is unset.
		if( isEventThresholdCountMet == true  && isResponseThresholdExceeded == false)
		{
			trace.debug("<======== should generate response ====\n");		
			return true;
		}
		else
		{
			trace.debug("<======== should NOT generate response ====\n");		
			return false;
		}			
	}

	/**
	 * Runs both kinds of response configured on the rule: named global responses and policy
	 * deployment jobs. If either one reports success, a fire is recorded in the response window; a
	 * failure (-1) or no response (0) leaves the window unchanged.
	 */
	public void fireResponses(CAEvent caEvent)		
	{	
		Object[] args = { m_ruleId };
		LocalizedMessage msg = null;
		msg = new LocalizedMessage("CAS.Debug.FireResponsesIsCalled",args);
		trace.debug(msg);
		
		int globalResponseStatus = NO_RESPONSE;
		int policyDeploymentStatus = NO_RESPONSE; 
		CARule rule = CASPolicyContainer.getInstance().getFilter(m_ruleId);
		// Stays true when the names list exists, even if it is empty, so the "no response defined"
		// message is logged only when both lists are missing.
		boolean isGlobalResponseFound = true;

		ArrayList keys = rule.getResponseNames();
		if (keys != null)
		{
			globalResponseStatus = fireGlobalResponses(keys, caEvent);
		}
		else
		{
			isGlobalResponseFound = false;
		}

		ArrayList<Integer> idList = rule.getPolicyDeploymentIdList();
		if (idList != null && idList.size()>0)
		{
			policyDeploymentStatus = firePolicyDeploymentResponses(idList, caEvent);
		}
		else if (!isGlobalResponseFound)
		{
			msg = new LocalizedMessage("CAS.Debug.ThereIsNoResponseDefinedWhenFireResponsesIsCalled",args);
			trace.debug(msg);
		}

		// Counts one fire per call, however many responses ran, and only when at least one side
		// returned success.
		if(globalResponseStatus > NO_RESPONSE || policyDeploymentStatus > NO_RESPONSE)
		{
			// some responses should be counted as generated, so update responses, required for fire responses (not for timeout)
			incrementThresholdCount();
		}	
	}

	/**
	 * Runs each deployment job by id, in list order. For every job it writes one audit entry per
	 * target, binds the scheduling user's token to this thread, executes the job and records the
	 * fire. The finally block then unbinds the token so later work on this thread does not run as
	 * that user. A failing job is logged and the loop continues with the rest, but a single
	 * failure makes the whole call return FAILED_TO_FIRE_RESPONSE.
	 */
	public int firePolicyDeploymentResponses(ArrayList<Integer> idList, CAEvent caEvent)
	{
		int status = RESPONSE_FIRED_SUCCESSFULLY;

		Iterator<Integer> iter = idList.iterator();
		while (iter.hasNext())
		{
			Integer integer = iter.next();
			// Builds a new DAO for each id, using the entity manager from JpaSessionManager.
			DeploymentJobDao dao = new DeploymentJobDao( JpaSessionManager.getEntityManager() );
			DeploymentJob job = dao.find(integer.intValue());
			try
			{
				PolicyDeploymentJob appServerJob = new PolicyDeploymentJob(trace);
				
                //for auditing 
                addAuditEntry(job);

                // match thread to token for scheduledjob
                User user = job.getScheduledBy();
                UserSecurityManager userSecurityManager = DefaultUserSecurityManagerFactory.createInstance();
                userSecurityManager.matchThreadToTokenForScheduledJob(user);

				try
				{
					appServerJob.execute(job);
					appServerJob.addEventFired(job);
				}
				finally
				{
					// unmatch token after executing the job
					userSecurityManager.unmatchThreadToToken();
				}

                
			}
			catch(Exception e)
			{
				trace.error("error:",e);
				status = ResponseRuleStatus.FAILED_TO_FIRE_RESPONSE;
			}
		}
		
		return status;
	}
	
	/**
	 * Runs before the job executes, so the audit entries are recorded even if execution then
	 * fails.
	 */
	private void addAuditEntry(DeploymentJob job){

        Iterator<DeploymentTarget> it = job.getTargets().iterator();
        while(it.hasNext()){
            DeploymentTarget target = it.next();
            addAuditDetails(job, target);
        }
    
    }
    
    /**
     * Builds one EVENT_DRIVEN_POLICY_APPLY entry whose keys are localized labels. The values are
     * the scheduling user as domain\name when known, the source repository, the joined policy list
     * and the target's label.
     */
    private void addAuditDetails(DeploymentJob job, DeploymentTarget target){
        
        Map auditValues = new HashMap();
        
        // userName
        User user = job.getScheduledBy();
        if (user != null){
            String userName = user.getDomain() + "\\" + user.getName();
            auditValues.put(I18n.getInstance().getI18n("auditEntityUser"), userName);
        }
        
        // sourceWorkspace
        auditValues.put(I18n.getInstance().getI18n("auditSourceWorkspaceName"), job.getPolicyRepository());
        
        // policyName
        StringBuffer policiesStringBuilder = new StringBuffer();
        Iterator<PolicyVersion> it = job.getPolicyVersions().iterator();
        while(it.hasNext()){
            PolicyVersion version = it.next();

            String policyName = version.getPolicy().getName();
            // A named policy adds "name, ". An unnamed one adds its namespace and schema version
            // as labeled pairs, each followed by ", ".
            if (policyName != null){
                policiesStringBuilder.append(policyName).append(", ");
            }
            else{
                policiesStringBuilder.append(I18n.getInstance().getI18n("auditEntityNamespace")).append(" = ");
                policiesStringBuilder.append(version.getPolicy().getNamespace().getNamespace()).append(", ");
                
                policiesStringBuilder.append(I18n.getInstance().getI18n("auditEntitySchemaVersion")).append(" = ");
                policiesStringBuilder.append(version.getPolicy().getSchemaVersion()).append(", ");
            }
        }
        // The trim drops the final space and the check drops the final comma. Example: policies A
        // and B give "A, B, ", which is trimmed to "A, B," and cut to "A, B". No policies leave an
        // empty string.
        String policiesString = policiesStringBuilder.toString().trim();
        if(policiesString.length() > 0 && policiesString.charAt(policiesString.length() - 1) == ','){
            policiesString = policiesString.substring(0, policiesString.length() - 1); 
        }
        auditValues.put(I18n.getInstance().getI18n("auditEntityPolicyName"), policiesString);
        
        // deployTarget
        auditValues.put(I18n.getInstance().getI18n("auditEntityDeploymentTarget"), target.getLabel());
        
        AuditManager.addAuditEntry(AuditConstant.EVENT_DRIVEN_POLICY_APPLY, auditValues);

    }

	/**
	 * Fires each named global response according to its type from CASPolicyContainer. A key whose
	 * response object is missing, or whose type is not handled, is skipped by continue without
	 * changing the status. The status starts as success and becomes FAILED_TO_FIRE_RESPONSE when
	 * the local address cannot be resolved for a trap or a user command throws; it never changes
	 * back.
	 */
	public int fireGlobalResponses(ArrayList keys, CAEvent caEvent)
	{
		Object[] args = { m_ruleId };
		LocalizedMessage msg = null;
		int status = RESPONSE_FIRED_SUCCESSFULLY;
		
		for (Iterator itr = keys.iterator(); itr.hasNext(); )
		{
			String key = (String)itr.next();

			int type = CASPolicyContainer.getInstance().getGlobalResponseType(key);
			switch (type)
			{
				case GlobalResponsesPolicy.EMAIL_TYPE:	// e-mail
					GlobalResponseEmail grEmail = CASPolicyContainer.getInstance().getGlobalResponseEmail(key);
					if (grEmail == null)
					{
						continue;	// this also continues the for loop
					}
					else
					{
						String sender  = grEmail.getSender();					
						String server = grEmail.getGateway();
						String account = grEmail.getAccount();
						String subject = caEvent.getFormattedString(grEmail.getSubject(),grEmail.getInfoFields());
						
						// Replaces newlines with spaces so the formatted subject stays on one
						// line.
						subject = subject.replace('\n',' ');
						String content = caEvent.getFormattedString( grEmail.getBody(), grEmail.getInfoFields() );
						
						// fire the response
						msg = new LocalizedMessage("CAS.Debug.FireResponsesIsGeneratingEmail",args);
						trace.debug(msg);
						CASProcessor.getInstance().sendMail( server, sender, account, subject, content,getRuleName() );
					}
					// falls through to the SNMP case
				case GlobalResponsesPolicy.SNMP_TYPE:	// SNMP
					GlobalResponseSNMP grSNMP = CASPolicyContainer.getInstance().getGlobalResponseSNMP(key);
					if (grSNMP == null)
					{
						continue;	// this also continues the for loop
					}
					else
					{
						String manager = grSNMP.getManager();
						String community = grSNMP.getCommunity();
						String responseName = getRuleName();
						
						// Puts the time before the date, the same layout as getFormatString.
						String currentTime  = s_timeFormat.format( new Date() ) + " " + s_dateFormat.format( new Date() );
						String trapVersion = grSNMP.getVersion();
						
						// The first required field is the alert priority, which is sent as a
						// separate int. If its value cannot be parsed as an integer, the exception
						// is logged and 0 is sent.
						int snmpRequiredFieldsIndex = 0; // alert priority
						int alertPriority = 0;
						try
						{
							alertPriority = new Integer( caEvent.getPropertyValueFromConvertingInfoKeyToAVPKey( GlobalResponseSNMP.SNMP_RequiredFields[snmpRequiredFieldsIndex] ) ).intValue();
						}
						catch(Exception e)
						{
							trace.debug("Error in converting alert priority integer string to int",e);
						}
						
						// The array has the same length as the required field list. Slot 0 stays
						// null because the priority travels separately; the slots from 1 hold the
						// processed values.
						String[] snmpFieldValue = new String[GlobalResponseSNMP.SNMP_RequiredFields.length];
						
						for(snmpRequiredFieldsIndex=1 ;snmpRequiredFieldsIndex< GlobalResponseSNMP.SNMP_RequiredFields.length; snmpRequiredFieldsIndex++)
						{	
							String snmpFieldName = GlobalResponseSNMP.SNMP_RequiredFields[snmpRequiredFieldsIndex];
							// Only the lookup name changes for this field;
							// snmpFieldValueSpecialProcessing still receives the original name
							// from the array.
							if( snmpFieldName.equals("Source_Port") )
							{
								snmpFieldName = "SourcePort";
							}
							snmpFieldValue[snmpRequiredFieldsIndex] = this.snmpFieldValueSpecialProcessing( GlobalResponseSNMP.SNMP_RequiredFields[snmpRequiredFieldsIndex], caEvent.getPropertyValueFromConvertingInfoKeyToAVPKey(snmpFieldName) );
						}
						
						try
						{
							// fire the response
							msg = new LocalizedMessage("CAS.Debug.FireResponsesIsGeneratingSNMPTrap",args);
							trace.debug(msg);
							// Only UnknownHostException from resolving the local address is caught
							// here, and it marks the call as failed.
							CASProcessor.getInstance().sendSNMPTrap( manager,  community, InetAddress.getLocalHost().getHostAddress(), responseName, currentTime, alertPriority, snmpFieldValue, trapVersion );
						}
						catch (UnknownHostException e){
							trace.debug("Error in getting local host IP address",e);
							status = ResponseRuleStatus.FAILED_TO_FIRE_RESPONSE; 	
						}
						break;
					}			
				case GlobalResponsesPolicy.USER_SPECIFIED_TYPE:	// user specified, handled after the switch
					break;
				default:
					continue;
			}

			// user specified command
			try
			{
				// Reached when the switch exits by break. The key is looked up again as a
				// user-specified response, and a missing one is skipped. Any exception while
				// building the argument string or running the command marks the call as failed,
				// and the loop goes on.
				GlobalResponseUserSpecified grUserSpecified = CASPolicyContainer.getInstance().getGlobalResponseUserSpecified(key);
				if (grUserSpecified == null)
				{
					continue;	// this also continues the for loop
				}
				String command = grUserSpecified.getCommand();
				msg = new LocalizedMessage("CAS.Debug.FireResponsesIsGeneratingUserDefinedResponseTrap",args);
				trace.debug(msg);

				String content = caEvent.getArgumentString( grUserSpecified.getArguments(), grUserSpecified.getInfoFields() );
				CASProcessor.getInstance().sendUserSpecifiedCommand( command, content );
			}
			catch(Exception e)
			{
				trace.debug("Error in executing user specified command",e);
				status = ResponseRuleStatus.FAILED_TO_FIRE_RESPONSE; 	
			}
		}
		return status;
	}
	
	/**
	 * Appends the current time in seconds only when a response threshold is set, so without one
	 * m_generatedResponses stays null.
	 */
	private void incrementThresholdCount()
	{
		if(isResponseThresholdInit()) // if there is response threshold
		{
			if(m_generatedResponses == null)
			{
				m_generatedResponses = new LinkedList();
			}
			m_generatedResponses.addLast(new Long( System.currentTimeMillis()/1000));	// time in seconds

			LocalizedMessage msg = new LocalizedMessage("CAS.Debug.ReportResponseCount", m_ruleId, new Integer(m_generatedResponses.size()));
			trace.debug(msg);
		}
	}


	/**
	 * Entry point for each event that matches this rule. The threshold check always runs, and
	 * responses fire only when it returns true.
	 */
	public void onMatchingEventFound(CAEvent caEvent)
	{
		if (isToFireResponses(caEvent))
		{
			Object[] args = { this.m_ruleId };
			LocalizedMessage msg = null;
			msg = new LocalizedMessage("CAS.Debug.FireResponses",args);
        	trace.debug(msg);

			fireResponses(caEvent);
		}
	}
	
	/**
	 * Returns false in every case.
	 */
	public boolean isToTimeOut()
	{
		return false;	// do nothing for now
	}

	/**
	 * Turns a raw field value into display text for the trap. Null stays null; time, status, role
	 * and vulnerability fields are reformatted; and a value left unchanged is then tried as an
	 * object type. Example: ObjectType "5" passes through reformatFieldIfNeeded unchanged and then
	 * goes to getObjectTypeString.
	 */
	public String snmpFieldValueSpecialProcessing(String fieldName, String fieldValue){
		if(fieldValue == null){
			return null;
		}
		
		String returnString = reformatFieldIfNeeded(fieldName, fieldValue);
		if(returnString.equals(fieldValue)){
			returnString = getObjectTypeString(fieldName,fieldValue);
		}
		
		return returnString;
	}

	/**
	 * Converts the value based on the field name and keeps the raw value whenever parsing or
	 * lookup throws. Time fields hold epoch seconds and are multiplied by 1000 for Date. For
	 * example, "90" becomes 90000 ms after the epoch, formatted as HH:mm:ss yyyy-MM-dd in the
	 * JVM's default time zone.
	 */
	public static String reformatFieldIfNeeded(String fieldName, String fieldValue){
		String returnString = fieldValue;
		if(fieldValue != null && (fieldName.equals("AlertDateTime") || fieldName.equals("LastContactTime")) ){
			try{
				Date timeValue = new Date(Long.valueOf(fieldValue).longValue() * 1000);
				returnString = getFormatString(timeValue);
			}catch(Exception e){}
		}else if(fieldValue != null && (fieldName.equals("NewStatusID") || fieldName.equals("OldStatusID")) ){
			try{
				// Maps status codes to text through ComponentConstants.
				int status = Integer.valueOf(fieldValue).intValue();
				returnString = ComponentConstants.getSensorStatusString(status);
			}catch(Exception e){}
		}else if(fieldValue != null && fieldName.equals("SensorRoleID") ){
			try{
				int roleId = Integer.valueOf(fieldValue).intValue();
				// Maps role ids to the sensor's name from ServerSideRoleManager.
				returnString = ServerSideRoleManager.getInstance().getSensor(roleId).getName();
			}catch(Exception e){}
		}else if(fieldValue != null && fieldName.equals("VulnStatus") ){
			try{
				returnString = CASProcessor.getInstance().getVulnStatusStringForCode(Integer.valueOf(fieldValue).intValue());
			}catch(Exception e){}
		}
		return returnString;
	}

	public static String getObjectTypeString(String fieldName, String objectTypeValue){
		String returnString = objectTypeValue;
		// Empty values and other field names come back unchanged. A failed conversion is logged as
		// an error and the raw value is returned.
		if( objectTypeValue != null && !objectTypeValue.equals("") && fieldName.equals("ObjectType") ){
			try{
				returnString = CASProcessor.getInstance().getObjectTypeDescFromObjectType( Integer.valueOf(objectTypeValue).intValue() );
			}catch(Exception e){
				CASProcessor.getInstance().getTraceObject().error("Error in objectType integer string to objectType text",e);
			}
		}
		return returnString;
	}

	public static String getFormatString(Date date)
	{
	   return s_timeFormat.format(date) + " " + s_dateFormat.format(date);
	}
}
