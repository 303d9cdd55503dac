/*
 * Holds per-identity lifecycle counts from one license-type element of a license-summary response.
 * These are the expired and limit totals for licenses and maintenance, the in-use count, and how
 * many expire within 30, 60 and 90 days. One constructor reads all of these from XML attributes.
 * The other builds an entry from an identity and an in-use amount alone, leaving every other count
 * at zero, for allocations with no matching license type. The in-use count is the only value that
 * can change after construction, through setInuse.
 */
package net.talvomex.rssp.cml.licensingservice;

import java.io.IOException;

import net.talvomex.rssp.cml.LicenseBase;

import org.jdom.DataConversionException;
import org.jdom.Element;

/**
 * @see LicenseSummaryStats
 */
public class LicenseSummaryStat extends LicenseBase {
    private int licenseExpireCount;
    private int licenseLimits;

    private int maintExpireCount;
    private int maintLimits;
    
    private int inuse;
    
    private int expiresIn30;
    private int expiresIn60;
    private int expiresIn90;

    private int maintExpiresIn30;
    private int maintExpiresIn60;
    private int maintExpiresIn90;

    public LicenseSummaryStat(Element elm) throws IOException {
        // The identity attribute feeds the base class; both constructors pass null as the first
        // base argument.
        super(null, elm.getAttributeValue("identity"));
        try {
            licenseExpireCount = elm.getAttribute("license-expired").getIntValue();
            licenseLimits = elm.getAttribute("license-limit").getIntValue();
            
            maintExpireCount = elm.getAttribute("maintenance-expired").getIntValue();
            maintLimits = elm.getAttribute("maintenance-limit").getIntValue();
            
            inuse = elm.getAttribute("in-use").getIntValue();
            
            expiresIn30 = elm.getAttribute("expires-30").getIntValue();
            expiresIn60 = elm.getAttribute("expires-60").getIntValue();
            expiresIn90 = elm.getAttribute("expires-90").getIntValue();
            maintExpiresIn30 = elm.getAttribute("maintenance-expires-30").getIntValue();
            maintExpiresIn60 = elm.getAttribute("maintenance-expires-60").getIntValue();
            maintExpiresIn90 = elm.getAttribute("maintenance-expires-90").getIntValue();
            
        } catch (DataConversionException dce) {
            // An attribute that is not an integer fails the whole element, surfaced as an
            // IOException that keeps the conversion error as its cause.
            throw (IOException) new IOException("xml not understood").initCause(dce);
        }
    }
    
    public LicenseSummaryStat(String anIdentity, int inUse) {
        super(null, anIdentity);
        this.inuse = inUse;
    }
    
    public int getInuse() {
		return inuse;
	}

	public int getLicenseExpireCount() {
        return licenseExpireCount;
    }

    public int getLicenseLimits() {
        return licenseLimits;
    }

    public int getMaintExpireCount() {
        return maintExpireCount;
    }

    public int getMaintLimits() {
        return maintLimits;
    }

    public int getMaintExpiresIn30() {
        return maintExpiresIn30;
    }
    
    public int getExpiresIn30() {
        return expiresIn30;
    }
    
    public int getExpiresIn60() {
        return expiresIn60;
    }
    
    public int getExpiresIn90() {
        return expiresIn90;
    }

    public int getMaintExpiresIn60() {
        return maintExpiresIn60;
    }

    public int getMaintExpiresIn90() {
        return maintExpiresIn90;
    }

    /**
     * @param inuse The inuse to set.
     */
    public void setInuse(int inuse) {
        // LicenseSummaryStats uses this to add allocation amounts onto the parsed in-use count.
        this.inuse = inuse;
    }

}
