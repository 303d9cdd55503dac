package net.talvomex.rssp.entity;

import java.io.Serializable;

/**
 * helper class to store version updates
 */

public class SPVersionUpdateV2 extends SPVersion implements Serializable {

    /**
     * Shadows the SPVersion version fields; overridden getters make toString and compare read
     * these values.
     */
    private String updateTag;
    private int ordinal; 
    private int updateType;
    private int majorVersion;
    private int minorVersion;
    private int yearPointRelease;
    private int buildNumber;
    /**
     * Size in bytes; long, so sizes over 2 GB fit.
     */
    private long updateSizeBytes;
    private String updateCmdLine;
    private String updateFile;
    
    /**
     * Equality rests only on ordinal; two updates with different versions or files but the same
     * ordinal compare equal.
     */
    public boolean equals(Object obj)
    {
    	if(obj==null || !(obj instanceof SPVersionUpdateV2))
    		return false;
    	
    	SPVersionUpdateV2 update = (SPVersionUpdateV2)obj;
    	
    	return (this.ordinal==update.getOrdinal());
    }
    
    /**
     * Kept consistent with equals by returning the ordinal itself.
     */
    public int hashCode()
    {
    	return ordinal;
    }

    /**
     * Set the updateType member to the specified value
     * 
     * @param val   value to set
     */
    public void setUpdateType(int val)
    {
      this.updateType = val;
    }

    /**
     * Get the updateType value
     * 
     * @return int  updateType value
     */    
    public int getUpdateType()
    {  
      return this.updateType;
    }

    /**
     * Set the majorVersion member to the specified value
     * 
     * @param val   value to set
     */     
    public void setMajorVersion(int val)
    {
      this.majorVersion = val;
    }
    
    /**
     * Get the major version value
     * 
     * @return int  major version value
     */    
    public int getMajorVersion()
    {  
      return this.majorVersion;
    }
    
    /**
     * Set the minorVersion member to the specified value
     * 
     * @param val   value to set
     */     
    public void setMinorVersion(int val)
    {
      this.minorVersion = val;
    }
    
    /**
     * Get the minor version value
     * 
     * @return int  minor version value
     */    
    public int getMinorVersion()
    {  
      return this.minorVersion;
    }    
    
    /**
     * Set the yearPointRelease member to the specified value
     * 
     * @param val   value to set
     */    
    public void setYearPointRelease(int val)
    {
      this.yearPointRelease = val; 
    }

    /**
     * Get the yearPointRelease member
     * 
     * @return int  yearPointRelease value
     */    
    public int getYearPointRelease()
    {  
      return this.yearPointRelease;
    }
    
    /**
     * Set the buildNumber member to the specified value
     * 
     * @param val   value to set
     */    
    public void setBuildNumber(int val)
    {
      this.buildNumber = val; 
    }

    /**
     * Get the buildNumber member
     * 
     * @return int  buildNumber value
     */
    public int getBuildNumber()
    {  
      return this.buildNumber;
    }
        
    /**
     * Set the updateTag member to the specified value
     * 
     * @param val   value to set
     */    
    public void setUpdateTag(String val)
    {
      this.updateTag = val;
    }

    /**
     * Get the updateTag value
     * 
     * @return String  updateTag value
     */
    public String getUpdateTag()
    {  
      return this.updateTag;
    }
    
    /**
     * Sets the ordinal of this upgrade
     * 
     * @param val the ordinal
     */    
    public void setOrdinal(int val)
    {
        this.ordinal = val;
    }
    
    /**
     * gets the ordinal of this upgrade
     * 
     * @return the ordinal
     */
    public int getOrdinal()
    {
        return this.ordinal;
    }
    
    /**
     * Sets the update size in byte
     * 
     * @param val the size in byte
     */     
    public void setUpdateSizeBytes(long val)
    {
        this.updateSizeBytes = val;
    }
    
    /**
     * gets the update size in byte
     * 
     * @return the size in byte
     */     
    public long getUpdateSizeBytes()
    {
        return this.updateSizeBytes;
    }
    
    /**
     * Set the updateFile member to the specified value
     * 
     * @param val   value to set
     */    
    public void setUpdateFile(String val)
    {
      this.updateFile = val;
    }

    /**
     * Get the updateFile member
     * 
     * @return String  updateFile value
     */
    public String getUpdateFile()
    {  
      return this.updateFile;
    }
    
    /**
     * Set the updateCmdLine member to the specified value
     * 
     * @param val   value to set
     */    
    public void setUpdateCmdLine(String val)
    {
      this.updateCmdLine = val;
    }

    /**
     * Get the updateCmdLine member
     * 
     * @return String  updateCmdLine value
     */
    public String getUpdateCmdLine()
    {  
      return this.updateCmdLine;
    }
    
}
