package net.talvomex.rssp.entity;

/**
 * Provides methods for retrieving information about a component.
 */
public interface ComponentInfo {

    public int getComponentID();

    public int getEventCollectorID();

    public int getEventPort();
    
    public int getEventSourcePort();

    public int getDaemonPort();

    public String getLastInstalledXPU();
    
    public int getLastPushedPolicyID();
    
    public int getLastResponseID();

    public String getLastModifiedBy();

    public String getLastModifiedAt();

    public String getSensorName();

    /**
     * Get the description of this component's state.
     * 
     **/
    public String getStateDescription();
    
    /**
     * Get the version of this component.
     */
    public String getVersion();
    
    /**
     * Get the IP address of this component.
     */
    public String getIPAddress();
    
    /**
     * Get the sensor type of this component.
     */
    public int getSensorType();

    /**
     * Get the master console of this component.
     */
    public String getMasterConsole();

    /**
     * Get the status of this component.
     */
    public int getStatus();
    
    /**
     * Get the file name of this component's policy.
     */
    public String getPolicyFileName();

    /**
     * Get the file name of this component's response.
     */
    public String getResponseFileName();

    /**
     * Get all applicable XpressUpdate packages available for this component.
     */
    public String getAvailableXPU();

    /**
     * Get the status of this component's license
     */
    public int getLicenseState();
    
    public int getLoggingLevel();
    
    public int getHostID();
    
    public int getRoleID();
    
    public int getECStatus();
    
    public String getECStateDescription();
    
    public int getOptionFlag();
    
    public String getEventCollectorName();

    /**
     * Get the Role object of this component.
     *
     * @return Role - the Role of this component.
     */
    public Role getRole() throws IllegalAccessException, InstantiationException, ClassNotFoundException;    

    public long getXpuContentDate();
    
    public String getGUID();
    
    /**
     * Presumably gives the GUID when one exists and the component ID otherwise.
     */
    public String getGuidOrComponentID();
    
    public String getCoreGUID();

    public boolean isGigabitSensor();
}
