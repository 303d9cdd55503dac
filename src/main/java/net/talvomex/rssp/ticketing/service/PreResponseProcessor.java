/*
 * A lazily created singleton worker thread that drains a static queue of multi-ticket update
 * filters. Each call to processResponseQueue takes one filter, bumps each ticket's revision id by
 * one, and hands the tickets to TicketingResponseManager in batches of at most 20. Producers in
 * addToQueue and the consumer coordinate through responseQueueMutex using wait and notifyAll.
 * stopThread wakes a blocked consumer so it can observe the stop flag.
 */
package net.talvomex.rssp.ticketing.service;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

import net.talvomex.rssp.i18n.LocalizedMessage;
import net.talvomex.rssp.ticketing.service.entity.MultiTicketUpdateFilter;
import net.talvomex.rssp.ticketing.service.entity.TicketBrief;
import net.talvomex.rssp.ticketing.service.entity.TicketRevisionIdentifier;

import org.apache.log4j.Logger;

/**
 * PreResponseProcessor 
 *
 * Singleton Class which queues the response rules based on the tickets qualified  
 */

public class PreResponseProcessor extends TicketingResponseThread
{		
	private static Logger log = Logger.getLogger(ResponseProcessor.class.getName());
	private static PreResponseProcessor m_instance = null;
	/**
	 * Raw list holding MultiTicketUpdateFilter objects; additions and removals happen only while
	 * holding responseQueueMutex.
	 */
	protected static LinkedList responseQueue = new LinkedList();
	protected static Object responseQueueMutex = new Object();
	/**
	 * Batch size; 367 sets the pause in milliseconds between full batches.
	 */
	public static final int MAX_NUMBER_TICKETS_IN_RESPONSE = 20;
	public static final int SLEEP_INTERVAL_IN_MILLISECONDS = 20;
	
	private PreResponseProcessor()
    {
        super(new String("Ticketing PreResponse Process thread"));
        init();
    }

    /**
     * Creates the instance on first use, and on every call restarts the thread if it is not alive.
     */
    public static PreResponseProcessor getInstance()
    {
        if(null == m_instance)
        {
        	m_instance = new PreResponseProcessor();
        }
        if(!m_instance.isAlive())
        {
        	m_instance.startThread();
        }
        return m_instance;
    }
    
    protected void init()
    {
    	return;
    }
    
    public void startThread()
    {
    	super.startThread();
    }
    
    /**
     * Wakes any thread blocked in processResponseQueue's wait before the base class stops the
     * thread.
     */
    public void stopThread()
    {
    	synchronized(responseQueueMutex)
    	{
    		responseQueueMutex.notifyAll();
    	}
     	super.stopThread();
    }

    protected void processResponseQueue()
    {
    	MultiTicketUpdateFilter multiTicketUpdateFilter = null;
    	synchronized(responseQueueMutex)
		{
			// A loop rather than an if, so the consumer rechecks after any wakeup or swallowed
			// interrupt and waits until an item exists or a stop is requested.
			while(responseQueue.size() <=0 && m_isToStopThread == false)
			{
				try
				{
					responseQueueMutex.wait();
				}
				catch (InterruptedException ie)
				{
					
				}
				
			}
			// When a stop is requested nothing is removed, even if items are queued, and the
			// filter stays null.
			if(m_isToStopThread == false)
			{
				multiTicketUpdateFilter = (MultiTicketUpdateFilter)responseQueue.removeFirst();
			}
        }
        if(multiTicketUpdateFilter != null)
        {
        	// A non-null field marks that attribute as changed; the same four flags go with every
        	// batch of this filter.
        	boolean responsibilityChanged = null != multiTicketUpdateFilter.getResponsibility();
        	boolean priorityChanged = null != multiTicketUpdateFilter.getPriority();
        	boolean statusChanged = null != multiTicketUpdateFilter.getStatus();
        	boolean dueDateChanged = null != multiTicketUpdateFilter.getDueDate();
        	
        	List<TicketRevisionIdentifier> tickets = new ArrayList<TicketRevisionIdentifier>();
        	try
        	{
        		int ticketCount=0;
        		for(TicketBrief ticket  : multiTicketUpdateFilter.getTicketList())
        		{
        			// A non-numeric revision id throws NumberFormatException. It is caught below,
        			// which ends this filter; batches already sent stay sent. Example: revision
        			// "4" becomes "5".
        			int revID = Integer.parseInt(ticket.getRevisionId());
        			tickets.add(new TicketRevisionIdentifier(ticket.getTicketId(), String.valueOf(revID+1)));
        			// Example: 45 tickets are sent as 20, then 20, and the last 5 go out after the
        			// loop.
        			if(++ticketCount >= MAX_NUMBER_TICKETS_IN_RESPONSE)
        			{
        				//Queue the Tickets in response queue
        				TicketingResponseManager.getInstance().createAndProcessTicketChangeResponseList(tickets, statusChanged, responsibilityChanged, dueDateChanged, priorityChanged);
        				Thread.sleep(SLEEP_INTERVAL_IN_MILLISECONDS);
        				tickets = new ArrayList<TicketRevisionIdentifier>();
        				ticketCount = 0;
        			}
        		}
        		// Sends the partial last batch; a filter with no tickets sends nothing.
        		if(ticketCount > 0)
        		{
        			//Queue the tickets in response queue
	        		TicketingResponseManager.getInstance().createAndProcessTicketChangeResponseList(tickets, statusChanged, responsibilityChanged, dueDateChanged, priorityChanged);
        		}
        	}
        	catch(Exception e)
        	{
        		// Any failure is only logged, and the rest of this filter is dropped.
        		log.error(e);
        	}
        }
    }

    /*
	 * Adds a multi-ticket update to the queue; it is dropped
	 * when the queue has reached its size limit
	 */
	public void addToQueue(MultiTicketUpdateFilter multiTicketFitlerWrapper)
	{
		synchronized(responseQueueMutex)
		{
			// The limit is ResponseProcessor's RESPONSE_QUEUE_SIZE_LIMIT; an over-limit filter is
			// logged through trace and not queued.
			if(responseQueue.size() >= ResponseProcessor.RESPONSE_QUEUE_SIZE_LIMIT)
			{
				LocalizedMessage msg = new LocalizedMessage("Ticketing.Info.responseQueueLimitExceeded");
				trace.error(msg);
				return;
			}
			responseQueue.addLast(multiTicketFitlerWrapper);
			// Wakes the consumer waiting in processResponseQueue.
			responseQueueMutex.notifyAll();
		}
	}

    /**
     * A filter that has been removed but is still being batched already counts as complete.
     */
    public boolean isResponseProcessingComplete()
    {
    	return responseQueue.isEmpty();
    }
}
