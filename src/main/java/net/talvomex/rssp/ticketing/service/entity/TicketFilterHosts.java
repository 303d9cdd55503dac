package net.talvomex.rssp.ticketing.service.entity;

import java.util.List;

/**
 * This subclass represents a list of Host IDs that are used to build a filter
 * list for Ticket queries.
 *
 * @see TicketFilterIDList
 */
public class TicketFilterHosts extends TicketFilterIDList
{
  /**
   * The given list is kept as the ID list, not copied, so later changes to it show up in the
   * filter.
   */
  public TicketFilterHosts(List<Integer> hIds)
  {
    // A null list is replaced by an empty one in the parent constructor.
    super(hIds);
  }

  public TicketFilterHosts()
  {
    super();
  }
  
  @Override
  public String getObjectType()
  {
    return "host";
  }
}
