/*
 * Holds a named priority with a default maximum latency and an active flag. Priorities are ordered
 * by that latency.
 */
package net.talvomex.rssp.ticketing.service.entity;

import java.io.Serializable;

/**
 * This class holds priority names used in the Ticketing database.
 * 
 * @see TicketingConfigInstance
 */
public class TicketPriority extends TicketingConfigInstance implements Serializable, Comparable
{
  protected Integer defaultMaximumLatency;
  protected int activeBit = 0;

  public TicketPriority()
  {
    
  }
  public TicketPriority(Integer defaultMaximumLatency, String priorityName)
  {
    this.defaultMaximumLatency = defaultMaximumLatency;
    setName(priorityName);
  }

  public int getMaximumLatency()
  {
    // A latency must be set first; unboxing throws NullPointerException if the no-argument
    // constructor was used and setMaximumLatency was never called.
    return defaultMaximumLatency.intValue();
  }
  public void setMaximumLatency(int maximumLatency)
  {
    defaultMaximumLatency = new Integer(maximumLatency);
  }
  public void setActiveBit(int activeBit)
  {
	  this.activeBit = activeBit;
  }
  public int getActiveBit()
  {
	  return activeBit;
  }
  
  @Override
  public String toString()
  {
    return name;
  }
  
  public int compareTo(Object o)
  {
    // A non-TicketPriority argument throws ClassCastException. For example, latencies 24 and 48
    // give a negative result, so 24 sorts first.
    TicketPriority tp = (TicketPriority)o;
    return(defaultMaximumLatency.compareTo(tp.defaultMaximumLatency));
  }
}
