/*
 * Holds the criteria for a host search as a serializable value: IP range, group status, role, site
 * range, result limit and vulnerability days. Each constructor fills a different subset, and unset
 * numeric criteria default to -1 while group status defaults to 0.
 */
package net.talvomex.rssp.entity;

import java.io.Serializable;

import net.talvomex.util.IpComponent;

public class HostQuery implements Serializable {
    /**
     * Fixed, so serialized instances stay compatible across class changes that leave the fields
     * readable.
     */
    static final long serialVersionUID = -4449362698279780642L;

    /**
     * Default value of maxHostCount, used whenever no count is supplied.
     */
    public static final int NO_MAX_HOST_COUNT = -1;

    IpComponent ipRangeSelection = null;
    int groupStatus = 0;
    Role anyHostHavingRole = null;
    int maxHostCount = NO_MAX_HOST_COUNT;
    /**
     * siteRangeID has no setter, so it can be given only through a constructor; otherwise it stays
     * -1, as vulnDays does until set.
     */
    int siteRangeID = -1;
    int vulnDays = -1;

    public HostQuery() {
        groupStatus = 0;
    }

    public HostQuery(int aGroupStatus) {
        groupStatus = aGroupStatus;
    }

    public HostQuery(IpComponent anIpComponent, int aGroupStatus, Role aRole) {
        ipRangeSelection = anIpComponent;
        groupStatus = aGroupStatus;
        anyHostHavingRole = aRole;
    }

    public HostQuery(IpComponent anIpComponent, int aGroupStatus, Role aRole, int aSiteRangeID) {
        ipRangeSelection = anIpComponent;
        groupStatus = aGroupStatus;
        anyHostHavingRole = aRole;
        siteRangeID = aSiteRangeID;
    }

    public HostQuery(IpComponent anIpComponent, int aGroupStatus, Role aRole, int maxCount, int aSiteRangeID) {
        ipRangeSelection = anIpComponent;
        groupStatus = aGroupStatus;
        anyHostHavingRole = aRole;
        this.maxHostCount = maxCount;
        siteRangeID = aSiteRangeID;
    }

    /**
     * Delegates to the four-argument constructor with a null role, so maxHostCount keeps its
     * NO_MAX_HOST_COUNT default, and only then stores vulnDays.
     */
    public HostQuery(IpComponent anIpComponent, int aGroupStatus, int aSiteRangeID, int vulnDays) {
        this(anIpComponent, aGroupStatus, null, aSiteRangeID);
        this.vulnDays = vulnDays;
    }

    public IpComponent getIpRangeSelection() {
        return ipRangeSelection;
    }

    public int getGroupStatus() {
        return groupStatus;
    }

    public void setIpRangeSelection(IpComponent comp) {
        this.ipRangeSelection = comp;
    }

    public void setGroupStatus(int aGroupStatus) {
        groupStatus = aGroupStatus;
    }

    public void setRole(Role role) {
        anyHostHavingRole = role;
    }

    public Role getRole() {
        return anyHostHavingRole;
    }

    public void setMaxHostCount(int count) {
        this.maxHostCount = count;
    }

    public int getMaxHostCount() {
        return maxHostCount;
    }

    public void setVulnDays(int vulnDays) {
        this.vulnDays = vulnDays;
    }

    public int getVulnDays() {
        return vulnDays;
    }

    public int getSiteRangeID() {
        return siteRangeID;
    }


}
