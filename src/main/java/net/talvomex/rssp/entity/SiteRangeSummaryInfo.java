package net.talvomex.rssp.entity;

import java.io.Serializable;

/**
 * Holds the IP-address range summary information for a Site: roll up values for the number of
 * hosts and the number of active and inactive sensors in a given IP-address range.
 */

public class SiteRangeSummaryInfo implements Serializable {

   private String addressRange;
   private int hostCount;
   private int activeSensors;
   private int inactiveSensors;

   /**
    * Counts are kept as ints and returned boxed.
    */
   public SiteRangeSummaryInfo(String addressRange, int hostCount, int activeSensors, int inactiveSensors) {
      this.addressRange = addressRange;
      this.hostCount = hostCount;
      this.activeSensors = activeSensors;
      this.inactiveSensors = inactiveSensors;
   }

   public String getAddressRange() {
      return addressRange;
   }

   public Integer getHostCount() {
      return new Integer(hostCount);
   }

   public Integer getActiveSensors() {
      return new Integer(activeSensors);
   }

   public Integer getInactiveSensors() {
      return new Integer(inactiveSensors);
   }

   /**
    * Sum of active and inactive sensors. For example, 3 active and 2 inactive give 5; int overflow
    * is not checked.
    */
   public Integer getTotalSensors() {
      return new Integer(activeSensors + inactiveSensors);
   }

}
