package net.talvomex.rssp.entity;

import java.io.Serializable;

/**
 * helper class to store version updates
 */

public class SPVersionUpdate extends SPVersion implements Serializable {

    /**
     * Shadows the SPVersion version fields; the getters here override the parent ones, so toString
     * and compare read these values.
     */
    private String updateTag;
    private int updateType;
    /**
     * These hide the parent's private fields with the same names, which are therefore always 0
     * through this class.
     */
    private int majorVersion;
    private int minorVersion;
    private int yearPointRelease;
    private int buildNumber;
    private String updateCmdLine;
    private String updateFile;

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
