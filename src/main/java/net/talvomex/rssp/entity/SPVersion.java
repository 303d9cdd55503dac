package net.talvomex.rssp.entity;

import java.io.Serializable;

/**
 * Four-part version: major, minor, year point release and build, printed dotted, for example
 * 8.1.2011.5.
 */
public class SPVersion implements Serializable {

    private int majorVersion = 0;
    private int minorVersion = 0;
    private int yearPointRelease = 0;
    private int buildNumber = 0;
    
    static final long serialVersionUID = -4656471665400920188L;
    
    public SPVersion(){    
    }
    
    /**
     * No range checks; negative numbers are stored as given.
     */
    public SPVersion(int majorVersion,int minorVersion,int yearPointRelease,int buildNumber)
    {
        this.majorVersion = majorVersion;
        this.minorVersion = minorVersion;
        this.yearPointRelease = yearPointRelease;
        this.buildNumber = buildNumber;
    }
    
    /**
     * Get the major version number
     * 
     * @return int
     */
    public int getMajorVersion() {
        return majorVersion;
    }

    /**
     * Get the minor version number
     * 
     * @return int
     */
    public int getMinorVersion() {
        return minorVersion;
    }

    /**
     * Get the year point release
     * 
     * @return int
     */
    public int getYearPointRelease() {
        return yearPointRelease;
    }

    /**
     * Get the build number
     * 
     * @return int
     */
    public int getBuildNumber() {
        return buildNumber;
    }

    /**
     * convert version information to a string
     * 
     * @return the dotted version string
     */
    public String toString() {
        return (getMajorVersion()+"."+getMinorVersion()+"."+getYearPointRelease()+"."+getBuildNumber()); 

    }
    
    /**
     * Compare local instance with right
     * 
     * @param right Compares local object with this one.   
     * @return An integer value. >0 indicates that local object is above right. 
     */
    public int compare(SPVersion right)
    {
        if(getMajorVersion() != right.getMajorVersion())
            return(getMajorVersion() - right.getMajorVersion()); 
        if(getMinorVersion() != right.getMinorVersion())
            return(getMinorVersion() - right.getMinorVersion());
        if(getYearPointRelease() != right.getYearPointRelease())
            return(getYearPointRelease() - right.getYearPointRelease());
        if(getBuildNumber() != right.getBuildNumber())
            return(getBuildNumber() - right.getBuildNumber()) ;
        
        return 0;
    }

}
