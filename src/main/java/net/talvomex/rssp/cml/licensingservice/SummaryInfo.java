package net.talvomex.rssp.cml.licensingservice;

import java.util.Iterator;
import java.util.List;

import net.talvomex.rssp.cml.LicenseAllocation;
import net.talvomex.rssp.db.DBSException;
import net.talvomex.rssp.db.HostDAO;
import net.talvomex.rssp.entity.Host;

import org.apache.log4j.Logger;

/**
 * Sums license allocations and turns the agent ids of those allocations into a display list of
 * host names.
 */
public class SummaryInfo {
  private int totalAllocation = 0;
  private StringBuffer hostNames = new StringBuffer();

  private final Logger logCategory = Logger.getLogger(SummaryInfo.class.getPackage().getName());

  public SummaryInfo () {
    super();
  }

  public void init (List allocations) {

    //
    // 1. Pass allocations list
    // 2. Extract totals and hostnames
    //
    if (allocations == null)
      return;

    Iterator iter = allocations.iterator();

    while (iter.hasNext()) {

      LicenseAllocation licenseAllocation = (LicenseAllocation)iter.next();

      // With a null list the total stays 0 and no host lookup is made.
      totalAllocation += licenseAllocation.getAllocation();

      //
      // Collect the component ids; they are converted to host names afterwards
      //
      String sensorName = licenseAllocation.getAgentId();
      // Every id, including the last, is followed by a comma; this comma-joined string is what the
      // host query receives.
      hostNames.append(sensorName).append(',');
    }

    // Replaces the id list with host names, so getHostNames returns names only after this
    // succeeds.
    convertComponentIdsToHostNames();
  }

  public String getHostNames () {
    return hostNames.toString();
  }

  public int getTotalAllocation () {
    return totalAllocation;
  }

  /**
   * Converts component id's to hostnames in one query
   * Calls getHostsListForComponentIds to make the query based on an id list
   */
  protected void convertComponentIdsToHostNames () {
    try {
      // If the query fails, hostNames keeps the raw comma-joined ids and the error is only logged.
      hostNames = converToDelimited(getHostsListForComponentIds());
    } catch (DBSException e) {
      logCategory.error("Could not convert component ids and guids to host names.", e);
    }
  }

  /**
   * Called by convertComponentIdsToHostNames to get list of Host objects given the comma separated
   * id list.
   * @return list of hosts asscoated with the ids from the hosts/components list passed
   */
  protected List getHostsListForComponentIds() throws DBSException {
    return HostDAO.getHostsForComponentIds(hostNames.toString());
  }

  public StringBuffer converToDelimited(List hosts) {
    // The capacity of 10 characters per host is only an initial size; the buffer grows as needed.
    StringBuffer hostNames = new StringBuffer(hosts.size() * 10);

    //
    // Convert Hosts to names
    //
    Iterator iterator = hosts.iterator();
    while (iterator.hasNext()) {
      Host host = (Host) iterator.next();
      hostNames.append(host.getBestHostName());
      // The output separator is ", " and also follows the last name, for example "a, b, ".
      hostNames.append(", ");
    }

    return hostNames;
  }
}
