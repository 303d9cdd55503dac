package net.talvomex.rssp.entity;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/** 
 * version information
 */

public class SPVersionInfoV2 implements Serializable {

    public static final int STATUS_NO_UPDATES = 0;
    public static final int STATUS_UPDATE_AVAILABLE = 1;
    
    public static final int OS_UNKNOWN = 0;
    public static final int OS_WINNT = 1;
    public static final int OS_WIN2K = 2;
    
    private SPVersion clientVersion;
    /**
     * Server version stays null unless setServerVersion is called.
     */
    private SPVersion serverVersion;
    
    private int os;
    private int javaVersion;
    private int javaMicroVersion;
    private int javaUpdateVersion;
    private int updateType;
    private int status;
    /**
     * Ordinal of this upgrade, set through setOrdinal; zero by default.
     */
    private int ordinal;
    /**
     * Stays null until a download is added, so getDownloads returns null before then.
     */
    private List downloadList = null;
    
    public SPVersionInfoV2()
    {
    }
    
    public SPVersionInfoV2(SPVersion clientVersion,int os,int updateType)
    {
        this.clientVersion = clientVersion;
        this.os = os; 
        this.updateType = updateType;
    }
    
    /**
     * set the client version
     * @param version   SiteProtector client version
     */
    public void setClientVersion(SPVersion version)
    {
        this.clientVersion  = version;
    }

    /**
     * get the client version
     * @return SPVersion 
     */
    public SPVersion getClientVersion()
    {
        return this.clientVersion;
    }
    
    public void setServerVersion(SPVersion version) 
    {
        this.serverVersion = version;
    }
    
    public SPVersion getServerVersion()
    {
        return this.serverVersion;
    }

    /**
     * Set the OS member to the specified value
     * @param val   value to set
     */
    public void setOS(int val)
    {
        this.os = val;
    }

    /**
     * Get the OS value
     * 
     * @return int  OS value
     */
    public int getOS()
    {
        return this.os;
    }

    /**
     * Set the javaVersion member to specified value
     * 
     * @param val    value to set
     */
    public void setJavaVersion(int val)
    {
        this.javaVersion = val;
    }
    
    /**
     * Get the java major version number
     * 
     * @return int   java major version     
     */
    public int getJavaVersion()
    {
        return this.javaVersion;
    }    

    public void setJavaMicroVersion(int val)
    {
        this.javaMicroVersion = val;
    }
    
    /**
     * get java micro version
     * @return int
     */
    public int getJavaMicroVersion()
    {
        return this.javaMicroVersion;
    }

    public void setJavaUpdateVersion(int val)
    {
        this.javaUpdateVersion = val;
    }
    
    /**
     * get java update version
     * @return int
     */
    public int getJavaUpdateVersion()
    {
        return this.javaUpdateVersion;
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
     * Set the updateType member
     * 
     * @param val    value to set    
     */    
    public void getUpdateType(int val)
    {
        this.updateType = val;
    }

    /**
     * Set the status value
     * @param val    value to set    
     */    
    public void setStatus(int val)
    {
        this.status = val;
    }

    /**
     * get status member
     * @return int
     */
    public int getStatus()
    {
        return this.status;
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
    
    public void addDownload(SPVersionUpdateV2 download)
    {
        if (downloadList == null)
        {
            downloadList = new ArrayList(1);
        }
        downloadList.add(download); 
    }
    
    /**
     * The first call copies the collection; a null collection throws NullPointerException. Entries
     * are not deduplicated, even when their ordinals match.
     */
    public void addDownloads(Collection col)
    {
        if (downloadList == null)
        {
            downloadList = new ArrayList(col);
        }
        else
        {
            downloadList.addAll(col);
        }
    }
    
    /**
     * Returns the internal list itself, or null if nothing was added.
     */
    public List getDownloads()
    {
        return downloadList;        
    }    
}
