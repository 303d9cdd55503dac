package net.talvomex.rssp.cas.server;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Observable;
import java.util.Observer;

import net.talvomex.rssp.i18n.LocalizedMessage;

import org.apache.log4j.Logger;

/**
 * This class is to execute the basic rule logic and then hand it off to the
 * RuleResponseManager class to properly deal with the response if it is time to
 * do so.
 */
public class CentralAlertingEventProcessor implements Observer
{
  /*
   * Singleton processor
   */
  private static CentralAlertingEventProcessor processor = null;

  /** The logger. */
  private static Logger logger = Logger.getLogger("net.talvomex.rssp.cas");

  /** The start time. */
  private Date startTime = new Date();

  /** Map of event id to managed instance of RuleResponseManager objects. */
  private Map<String, RuleResponseManager> responseManagerMap = 
    Collections.synchronizedMap(new HashMap<String, RuleResponseManager>());

	/**
	 * Gets the single instance of CentralAlertingEventProcessor.
	 * 
	 * @return single instance of CentralAlertingEventProcessor
	 */
	public static CentralAlertingEventProcessor getInstance()
  {
    // The lazy creation is not synchronized, so concurrent first calls could create two
    // processors, each registered as an observer.
    if (processor == null)
    {
      processor = new CentralAlertingEventProcessor();
    }
    return processor;
  }

  /**
   * Instantiates a new central alerting event processor.
   */
  private CentralAlertingEventProcessor()
  {
    // Registering here makes update() run whenever the central alerting policy notifies its
    // observers.
    CentralAlertingPolicyRepository.getInstance().getCentralAlertingPolicy().addObserver(this);
  }

	/**
	 * Gets the start time.
	 * 
	 * @return the start time
	 */
	public Date getStartTime() 
  {
    return startTime;
  }

  /**
   * Sets the start time.
   * 
   * @param startTime the new start time
   */
  public void setStartTime(Date startTime) 
  {
    // Stored as a copy, so later changes to the caller's Date do not affect it.
    this.startTime = new Date(startTime.getTime());
  }

  /**
   * This is the "reactor" to an CAInfo event (for the purposes of the rules) It
   * executes the rule, gets the right instance of RuleResponseManager and
   * executes the response (if needed).
   * 
   * @param caEvent the ca event
   */
  public void processEvent(CAEvent caEvent)
  {
    if (logger.isDebugEnabled())
    {
      logger.debug(new LocalizedMessage("CAS.Debug.CASProcessorOnEvent"));
    }    
    
    // The event id doubles as the rule id for lookup and as the key of the response manager map.
    Rule rule = CentralAlertingPolicyRepository.getInstance().getEventRulesPolicy().getRule(caEvent.getId());
    //Check if the rule has been found, and also if it meets the aux constraints
    if (rule == null)
    {
      //Remove the event id if we have it in the map...
      synchronized(responseManagerMap) {
        // Dropping the manager discards its response count, so a matching event later starts from
        // a fresh manager.
        if(responseManagerMap.containsKey(caEvent.getId()))
        {
          responseManagerMap.remove(caEvent.getId());
        }
      }
      
      logger.info(new LocalizedMessage("CAS.Info.NoMatchingRuleCAInfo", caEvent.getId()));
      return;
    }
    
    //See if we meet aux constraints
    if (!rule.areAuxiliaryRuleConstraintsSatisfied(caEvent))
    {
      //Remove the event id if we have it in the map...
      synchronized(responseManagerMap)
      {
        if(responseManagerMap.containsKey(caEvent.getId()))
        {
          responseManagerMap.remove(caEvent.getId());
        }
      }
      
      logger.info( new LocalizedMessage("CAS.Info.AuxillaryConstraintsFailedCAInfo", caEvent.getId(), "Auxiliary conditions were not satisfied" ) );
      
      return;
    }
    
    //Get the rule response manager
    RuleResponseManager ruleResponseManager = null;
    // Lookup and creation happen under one lock so that two threads cannot create separate
    // managers for the same id.
    synchronized(responseManagerMap)
    {
      ruleResponseManager = responseManagerMap.get(caEvent.getId());

      //Check if we have a ruleResponseManager for this event, create one if not; the second time thru the 
      //response should happen
      if (ruleResponseManager == null)
      {
        ruleResponseManager = new RuleResponseManager(rule);
        responseManagerMap.put(caEvent.getId(), ruleResponseManager);
      }
    }//synchronized(responseManagerMap)
    
    //Handle the response (this is where the response counter is incremented, and 
    //where the response action is issued)
    ruleResponseManager.processResponse(caEvent);
  }//processEvent(CAEvent)
 
  /**
   * Gets the response statistics.
   * 
   * @return the response statistics
   */
  public String getResponseStatistics()
  {
    StringBuffer sb = new StringBuffer();
    // The format is "<active managers>, <pending CAInfo count>".
    sb.append(responseManagerMap.size());
    sb.append(", ");
    sb.append(CentralAlertingInfoProcessingService.getCAInfoListSize());
    return sb.toString();
  }//getResponseStatistics()
  
  /*
   * (non-Javadoc)
   * 
   * @see java.util.Observer#update(java.util.Observable, java.lang.Object)
   */
  public void update(Observable observable, Object o)
  {
    // Since the CAS policy file or response change here we will iterate through
    // the rule map registered here and use the Rule Id for each entry and
    // refresh the rules from the policy and then update the response manager
    // rule with the new rule object.
    logger.debug(new LocalizedMessage("CAS.Debug.CASProcessorStartUpdateAllRuleResponseStatus"));
    
    // Removals are collected first, because removing entries while iterating values() would throw
    // ConcurrentModificationException.
    List<String> removeList = new ArrayList<String>();
    
    synchronized(responseManagerMap) {
      for(RuleResponseManager ruleResponseManager : responseManagerMap.values()) {
        String ruleId = ruleResponseManager.getRule().getRuleId();
        Rule rule = CentralAlertingPolicyRepository.getInstance().getEventRulesPolicy().getRule(ruleId);
        if (rule == null)
        {
          // The map is keyed by event id and this adds the rule id, so the removal below only
          // works when the two are equal.
          removeList.add(ruleId);//Added for deleted rules
          continue;
        }//if
        
        // Check to see if the policy has changed. 
        // If yes then update the Rule and reset the response manager
        if (!RuleFactory.isSame(rule, ruleResponseManager.getRule()))
        {
          ruleResponseManager.setRule(rule);
          // A changed rule restarts its response count; unchanged rules keep theirs.
          ruleResponseManager.reset();
          
          if (logger.isDebugEnabled()) {
            logger.debug(new LocalizedMessage("CAS.Debug.ResetCountOnModifiedRule", rule.getRuleId()));
          }
        }//if
      }//for
      
      for(String id: removeList) {
        if(responseManagerMap.containsKey(id)) {
          RuleResponseManager ruleManager = responseManagerMap.remove(id);
          if (logger.isDebugEnabled()) {
            logger.debug(new LocalizedMessage("CAS.Debug.RemovedDeletedRule", ruleManager.getRule().getRuleId()));
          }//if
        }//if
      }//for(String id: removeList)
      
      if (logger.isDebugEnabled()) {
        logger.debug(new LocalizedMessage("CAS.Debug.CASProcessorDoneUpdateAllRuleResponseStatus"));
      }//if
    }//synchronized(responseManagerMap)
  }

}//class
