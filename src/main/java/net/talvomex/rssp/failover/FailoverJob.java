/*
 * Abstract base for failover jobs; subclasses implement execute. setActionJob must be called
 * first: it stores the job, takes the assigned failover agent and opens a per-job log file named
 * from that agent's sensor name and IP. Result and progress are written back onto the stored
 * ActionJob, and progress is also published through the sensor controller JMS adapter. Config and
 * secure properties are looked up through the config finder on every call. checkIfJobMatchSite
 * compares the site flag from VersionDAO with the bIsPrimaryJob field.
 */
package net.talvomex.rssp.failover;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

import net.talvomex.rssp.ccengine.applicationdata.ActionJob;
import net.talvomex.rssp.ccengine.applicationdata.CCEngine;
import net.talvomex.rssp.ccengine.applicationdata.IssComponent;
import net.talvomex.rssp.ccengine.applicationdata.SensorControllerJMSAdapter;
import net.talvomex.rssp.config.ConfigBundle;
import net.talvomex.rssp.config.ConfigBundleException;
import net.talvomex.rssp.config.ConfigBundleFinder;
import net.talvomex.rssp.config.ConfigFinderFactory;
import net.talvomex.rssp.console.I18n;
import net.talvomex.rssp.constants.PropertyBundleConstants;
import net.talvomex.rssp.db.VersionDAO;
import net.talvomex.rssp.entity.FailoverJobStatus;

import org.apache.log4j.FileAppender;
import org.apache.log4j.Level;
import org.apache.log4j.Logger;
import org.apache.log4j.PatternLayout;

public abstract class FailoverJob 
{
    protected ActionJob theJob = null;
    protected IssComponent theFailoverAgent = null;
    /**
     * Static, so each setupJobLogging call removes the appenders and redirects output for every
     * FailoverJob instance in the JVM.
     */
    protected static final Logger log = Logger.getLogger("SecureSyncJob");
    protected String CONFIG_GUID = "SecureSyncConfigGuid";
    protected String FILE_EXTENSION = ".iss";
    protected String COLUMN_SEPARATOR = "~!";
    protected String ACTION_DETAILS_COLUMN_SEPARATOR = "!!~";
    protected String ROW_SEPARATOR = "~eor";
    protected String VERSION = "Failover_Version.properties";
    protected String SITEINFO = "Failover_SiteInfo.txt";
    protected String SENSOR_DATA_LIST = "Failover_SensorDataList";
    protected String ACTION_DETAILS = "Failover_ActionDetails";
    protected String REPORT_PARAMETER = "Failover_ReportParameter";
    protected ArrayList<String> configFiles = new ArrayList<String>();
    protected String SENSOR_DATA_AVP = "Failover_SensorDataAVP";
    protected ArrayList eventFiles = new ArrayList<String>();
    
    public abstract String execute(ActionJob actionJob);
    
    protected void setFailoverAgent(IssComponent component) 
    {
        theFailoverAgent = component;
    }
    
    /**
     * Does nothing if no job is set; the update runs while holding the job's monitor.
     */
    protected void setActionJobResult(String strMsg) 
    {
        if (theJob != null) 
        {
            synchronized (theJob) 
            {
                theJob.setResult(strMsg);
                theJob.update();
            }
        }
    }
    
    /**
     * Has no null check, so setActionJob must run first; the status is published before the
     * progress is stored as text in the job's information field.
     */
    protected void setActionJobProgress(FailoverJobStatus status) 
    {
        SensorControllerJMSAdapter.getInstance().publishFailoverJobStatusMessage(status);
        Integer progress = status.getProgress();
        theJob.setInformation(String.valueOf(progress));
        theJob.update();
    }
    
    /**
     * setupJobLogging reads theFailoverAgent, so the job needs an assigned component, or an agent
     * must have been set earlier.
     */
    protected void setActionJob(ActionJob actionJob) 
    {
        theJob = actionJob;
        if (actionJob.getComponentAssigned() != null) 
        {
           setFailoverAgent(actionJob.getComponentAssigned());
        }
       
        setupJobLogging(actionJob);
    }
    
    public ActionJob getActionJob() 
    {
        return theJob;
    }
    
    public IssComponent getFailoverAgent() 
    {
        return theFailoverAgent;
    }
    
    /**
     * Quotes each backslash-separated path segment that contains a space; for example, C:\Program
     * Files\App becomes C:\"Program Files"\App. A path with no whitespace is returned unchanged.
     */
    protected String resolveSpace(String dirPath)
    {
       String[] firstCheck = dirPath.split("\\s");
       // If there is no space we don't need to check any further.
       if (firstCheck.length == 1) 
       {
          return dirPath;
       }
       String resolvedPath = "";
       String[] secondCheck = dirPath.split("\\\\");
       ArrayList list = new ArrayList();
       for (int i = 0; i < secondCheck.length; i++)
       {
          String subString = secondCheck[i];
          if (subString.indexOf(" ") != -1) 
          {
             subString = "\"" + subString + "\"";
          }
          
          list.add(subString);
       }
       
       for (int j = 0; j < list.size() - 1; j++)
       {
          resolvedPath += list.get(j) + "\\";
       }
       
       resolvedPath += list.get(list.size() - 1);
       return resolvedPath;
    }
    
    protected String getConfigProperty(String configKey) throws ConfigBundleException 
    {
        ConfigBundleFinder finder = ConfigFinderFactory.getConfigFinder();
        ConfigBundle bundle = finder.find(PropertyBundleConstants.getConfigPropertiesFileName());
        
        return bundle.getConfigProperty(configKey);
    }
    
    /**
     * Unlike the one-argument form, this returns defaultValue when the key is missing.
     */
    protected String getConfigProperty(String configKey, String defaultValue) throws ConfigBundleException 
    {
        return this.getConfigBundle().getConfigProperty(configKey, defaultValue);
    }
    
    /**
     * Reads the secure properties file instead of the config properties file.
     */
    protected String getSecureProperty(String configKey) throws ConfigBundleException 
    {
        ConfigBundleFinder finder = ConfigFinderFactory.getConfigFinder();
        ConfigBundle bundle = finder.find(PropertyBundleConstants.getSecurePropertiesFileName());
        
        return bundle.getConfigProperty(configKey);
    }
    
    /**
     * Loads the bundle, changes one key and saves the whole bundle back to the same file.
     */
    protected void setConfigProperty(String configKey, String value) throws ConfigBundleException 
    {
        ConfigBundleFinder finder = ConfigFinderFactory.getConfigFinder();
        ConfigBundle bundle = finder.find(PropertyBundleConstants.getConfigPropertiesFileName());
        bundle.setConfigProperty(configKey, value);
        finder.save(PropertyBundleConstants.getConfigPropertiesFileName(), bundle);
    }
    
    protected ConfigBundle getConfigBundle() throws ConfigBundleException 
    {
        ConfigBundleFinder finder = ConfigFinderFactory.getConfigFinder();
        ConfigBundle configBundle = finder.find(PropertyBundleConstants.getConfigPropertiesFileName());
        
        return configBundle;
    }
    
    /**
     * Writes to a file such as <installBase>Temp/Sensor
     * Controller/<sensor>@<ip>/Job_<id>/SecureSync.log at DEBUG level; the parent directories are
     * created before the appender opens the file. An IOException is logged, and the job goes on
     * with no appender attached.
     */
    protected void setupJobLogging(ActionJob actionJob) 
    {
        log.removeAllAppenders();
        log.setLevel(Level.DEBUG);
        PatternLayout layout = new PatternLayout();
        layout.setConversionPattern("%d [%t] %-5p - %m%n");
        String logfile = CCEngine.getInstallBaseDir() 
                       + "Temp" + File.separator 
                       + "Sensor Controller" + File.separator 
                       + theFailoverAgent.getSensorName() + "@" + theFailoverAgent.getIPAddress()
                       + File.separator
                       + "Job_" + actionJob.getActionJobID()
                       + File.separator
                       + "SecureSync.log";
        
        try 
        {
            File file = new File(logfile);
            file.getParentFile().mkdirs();
            FileAppender secureSecureAppender = new FileAppender(layout, logfile);
            log.addAppender(secureSecureAppender);
        } 
        catch (IOException ioe) 
        {
            log.error("Error create log file for job", ioe);
        }
    }
    
    /**
     * Returns an empty string when the site and job agree; for example, a primary site running a
     * secondary job returns the primary-site message.
     */
    protected String checkIfJobMatchSite() 
    {
        if (isPrimarySite() && !isPrimaryJob()) 
        {
            return I18n.getInstance().getI18n("FailoverJob.jobNotMatchSite.primarySiteSecondaryJob");  
        } 
        else if (isSecondarySite() && isPrimaryJob()) 
        {   
            return I18n.getInstance().getI18n("FailoverJob.jobNotMatchSite.secondarySitePrimaryJob");
        }
        
        return "";
    }
    
    protected boolean isPrimarySite() 
    {
        return !isSecondarySite();
    }
    
    /**
     * Any failure reading the site flag is treated as not secondary, which makes isPrimarySite
     * true.
     */
    protected boolean isSecondarySite() 
    {
        try 
        {
            return VersionDAO.isSecondarySite();
        } 
        catch (Exception e) 
        {
            return false;
        }
    }
    
    /**
     * Defaults to false, so a job counts as a secondary job until setIsPrimaryJob(true) is called.
     */
    protected boolean bIsPrimaryJob = false;
    
    protected boolean isSecondaryJob() 
    {
        return !bIsPrimaryJob;
    }
    
    protected boolean isPrimaryJob() 
    {
        return bIsPrimaryJob;
    } 
    
    protected void setIsPrimaryJob(boolean isPrimary)
    {   
        bIsPrimaryJob = isPrimary;
    }    
}
