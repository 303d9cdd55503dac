/*
 * Holds one address range as start and end SingleIpComponents plus an optional CIDR label, and
 * throws InvalidSiteRangeException for any change that would put the end below the start. An id
 * equal to UNASSIGNED marks an item with no stored id, and such an item always reports dirty. The
 * single-end setters check against the current opposite end and set the dirty flag, while the
 * setIpRange overloads replace both ends together.
 */
package net.talvomex.rssp.entity;

import java.io.Serializable;
import java.math.BigInteger;
import java.net.InetAddress;

import net.talvomex.rssp.entity.exceptions.InvalidSiteRangeException;
import net.talvomex.util.IpComparator;
import net.talvomex.util.IpComponent;
import net.talvomex.util.IpConversion;
import net.talvomex.util.IpRangeComponent;
import net.talvomex.util.SingleIpComponent;

/**
 * An address range associated with a Site. Each has a dirty flag which is set after
 * the address(es) are changed, and reset when the range is marked clean.
 *
 */
public class SiteRangeItem implements Serializable, Versionable {
    /**
     * Sentinel id -1 for items without an assigned id; isAssigned and isDirty compare against it
     * with equals.
     */
    public static final Integer UNASSIGNED = new Integer(-1);
    public static final String RANGE_DISPLAY_SEP = " - ";

    private Integer siteRangeId;

    private SingleIpComponent startIpAddress;
    private SingleIpComponent endIpAddress;

    private boolean isDirty,
                    deleted;

    /**
     * Optional label that toString shows instead of the start-end pair and that getIpRange passes
     * on; null when unset.
     */
    private String cidr;

    /**
     * Builds an unassigned zero-to-zero range; equal ends pass validation, so these arguments
     * never reach the RuntimeException branch.
     */
    public SiteRangeItem() {
        try {
            doConstruction(UNASSIGNED, new SingleIpComponent((BigInteger.ZERO)), new SingleIpComponent((BigInteger.ZERO)));
        } catch (InvalidSiteRangeException e) {
            throw new RuntimeException();
        }
    }

    public SiteRangeItem(BigInteger start, BigInteger end) throws InvalidSiteRangeException {
        this(UNASSIGNED, start, end);
    }

    public SiteRangeItem(Integer id, BigInteger start, BigInteger end) throws InvalidSiteRangeException {
        this(id, new SingleIpComponent(start), new SingleIpComponent(end));
    }

    public SiteRangeItem(Integer id, SingleIpComponent start, SingleIpComponent end) throws InvalidSiteRangeException {
        doConstruction(id, start, end);
    }

    /**
     * An item built with UNASSIGNED starts dirty, one built with a real id starts clean. The id
     * and start are stored before the check, so a failing call on an existing item still leaves
     * them changed.
     */
    public void doConstruction(Integer id, SingleIpComponent start, SingleIpComponent end) throws InvalidSiteRangeException {
        isDirty = id.equals(UNASSIGNED);
        siteRangeId = id;

        startIpAddress = start;

        if (!isValidSiteRange(startIpAddress, end)) {
            throw new InvalidSiteRangeException();
        }
        endIpAddress = end;
        deleted = false;
    }

    /**
     * Equal ends are valid, so a single-address range such as 10 to 10 passes; only an end
     * strictly below the start fails.
     */
    private boolean isValidSiteRange(SingleIpComponent startAddr, SingleIpComponent endAddr) {
        if (endAddr.compareTo(startAddr) < 0) {
            return false;
        }
        return true;
    }

    /**
     * An unassigned item reports dirty even after markClean, because the id test does not depend
     * on the flag.
     */
    public boolean isDirty() {
        return isDirty || !isAssigned();
    }

    public void markClean() {
        this.isDirty = false;
    }

    public boolean isAssigned() {
        return !siteRangeId.equals(UNASSIGNED);
    }

    public boolean isDeleted() {
        return deleted;
    }

    /**
     * Compares only the two endpoints; id, dirty, deleted and CIDR are ignored, so items with
     * different ids but the same range are equal. hashCode uses the same two fields.
     */
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        SiteRangeItem that = (SiteRangeItem) o;

        if (endIpAddress != null ? !endIpAddress.equals(that.endIpAddress) : that.endIpAddress != null) return false;
        if (startIpAddress != null ? !startIpAddress.equals(that.startIpAddress) : that.startIpAddress != null) return false;

        return true;
    }

    public int hashCode() {
        int result;
        result = (startIpAddress != null ? startIpAddress.hashCode() : 0);
        result = 31 * result + (endIpAddress != null ? endIpAddress.hashCode() : 0);
        return result;
    }

    public Integer getId() {
        return siteRangeId;
    }

    public void setId(Integer id) {
        this.siteRangeId = id;
        isDirty = true;
    }

    public BigInteger getStartIpNbr() {
        return startIpAddress.getBigInteger();
    }

    public void setStartIpNbr(BigInteger startIpNbr) throws InvalidSiteRangeException {
        setStartIpAddress(new SingleIpComponent(startIpNbr));
    }

    public SingleIpComponent getStartIpAddress() {
        return startIpAddress;
    }

    /**
     * Checked against the current end, so moving range 10-20 to 30-40 must set the end first;
     * setting start 30 while the end is still 20 throws.
     */
    public void setStartIpAddress(SingleIpComponent newStartIp) throws InvalidSiteRangeException {
        if (!isValidSiteRange(newStartIp, endIpAddress)) {
            throw new InvalidSiteRangeException();
        }
        this.startIpAddress = newStartIp;
        this.isDirty = true;
    }

    /**
     * Checks the two new values against each other rather than against the current ends, so a
     * range can move in one call; unlike the single-end setters it leaves the dirty flag
     * unchanged.
     */
    public void setIpRange(BigInteger newStartIp, BigInteger newEndIp) throws InvalidSiteRangeException {
        if (newEndIp.compareTo(newStartIp) < 0) {
            throw new InvalidSiteRangeException();
        }
        SingleIpComponent start = new SingleIpComponent(newStartIp);
        SingleIpComponent end = new SingleIpComponent(newEndIp);

        this.startIpAddress = start;
        this.endIpAddress = end;
    }

    /**
     * Both strings are parsed by IpConversion.toInetAddress and ordered with IpComparator; equal
     * addresses are accepted.
     */
    public void setIpRange(String newStartIp, String newEndIp) throws InvalidSiteRangeException {
        IpComparator comparator = new IpComparator();
        InetAddress startIPv6 = IpConversion.toInetAddress(newStartIp);
        InetAddress endIPv6 = IpConversion.toInetAddress(newEndIp);
        if (comparator.compare(startIPv6, endIPv6) > 0) {
            throw new InvalidSiteRangeException();
        }
        SingleIpComponent start = new SingleIpComponent(newStartIp);
        SingleIpComponent end = new SingleIpComponent(newEndIp);

        this.startIpAddress = start;
        this.endIpAddress = end;
    }


    public BigInteger getEndIpNbr() {
        return endIpAddress.getBigInteger();
    }

    public void setEndIpNbr(BigInteger endIpNbr) throws InvalidSiteRangeException {
        setEndIpAddress(new SingleIpComponent(endIpNbr));
    }

    public void setEndIpAddress(SingleIpComponent newEndIp) throws InvalidSiteRangeException {
        if (!isValidSiteRange(startIpAddress, newEndIp)) {
            throw new InvalidSiteRangeException();
        }
        this.endIpAddress = newEndIp;
        this.isDirty = true;
    }

    public SingleIpComponent getEndIpAddress() {
        return endIpAddress;
    }

    public void setDeleted() {
        deleted = true;
    }

    /**
     * A set CIDR label takes precedence; otherwise prints start and end joined by
     * RANGE_DISPLAY_SEP.
     */
    public String toString() {
        if (cidr != null) {
            return cidr;
        }
        return getStartIpAddress() + RANGE_DISPLAY_SEP + getEndIpAddress();
    }

    public IpComponent getIpRange() {
        return new IpRangeComponent(startIpAddress, endIpAddress, cidr);
    }

    /**
     * Difference of the two ends, not the address count: 10 to 12 gives 2 though it spans three
     * addresses, and a single address gives 0.
     */
    public BigInteger lengthOfRange() {
        return endIpAddress.getBigInteger().subtract(startIpAddress.getBigInteger());
    }

    /**
     * Only stores the label; start and end are not recomputed from it.
     */
    public void setCIDRforIPv6(String cidr) {
        this.cidr = cidr;
    }

    public String getCIDRforIPv6() {
        return cidr;
    }
}
