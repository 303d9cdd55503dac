/*
 * Holds the failover agent's main, service release and micro update versions, with the defaults
 * "1.0", "0.0" and "0.0". The constructor overrides these defaults from FailoverAgent.properties
 * in a config directory beside the parent of the working directory. execute returns the three
 * values as a comma-separated list, while getFullVersion and toString format them for display.
 */
package net.talvomex.rssp.failover;

import java.io.File;
import java.io.FileInputStream;
import java.util.Properties;

import net.talvomex.rssp.ccengine.applicationdata.ActionJob;
import net.talvomex.util.StringUtil;

public class FO_Version {
   private String m_sFO_Main = "1.0";
   private final String FO_MAIN = "FailoverAgent.Main";
   private final String FO_SP = "FailoverAgent.SP";
   private final String FO_XPU = "FailoverAgent.XPU";
   public final String PROPERTIES_FILE = "FailoverAgent.properties";
   private String m_sServiceReleaseVersion = "0.0";
   private String m_sMicroUpdateVersion = "0.0";
   
   public FO_Version() {
      loadExternalVersionSettings();
   }
   
   private void loadExternalVersionSettings() {
      // A missing file or any read failure lands in the catch, which leaves the defaults
      // unchanged.
      try {
         String strVersion = null;
         File fileCurrentDir = new File(System.getProperty("user.dir"));
         // For example, a working directory of /opt/app/bin resolves to
         // /opt/app/config/FailoverAgent.properties.
         File fileProperties = new File(fileCurrentDir.getParent() + File.separator + "config" + File.separator + PROPERTIES_FILE);
         Properties properties = new Properties();
         properties.load(new FileInputStream(fileProperties));
         strVersion = properties.getProperty(FO_MAIN);
         String serviceRelease = properties.getProperty(FO_SP);
         String microUpdate = properties.getProperty(FO_XPU);
         // The service release and micro update values are applied only when a main version is
         // present, so a file without FailoverAgent.Main keeps every default even if SP or XPU are
         // set.
         if (strVersion != null && strVersion.length() > 0)
         {
            m_sFO_Main = strVersion;
            m_sServiceReleaseVersion = (StringUtil.isNullOrEmpty(serviceRelease)) ? "0.0" : serviceRelease;
            m_sMicroUpdateVersion = (StringUtil.isNullOrEmpty(microUpdate)) ? "0.0" : microUpdate;
         }
      }
      catch (Exception e) {
         // Keep the default versions
      }
   }
   
   public String execute(ActionJob actionJob) 
   {
      // The action job is ignored; with the defaults this returns "1.0,0.0,0.0".
      return getMainVersion() + "," 
             + getServiceReleaseVersion() + ","
             + getMicroUpdateVersion();
   }

   
   public void setArguments(String strArguments) {

   }
   
   public String getMainVersion() {
      return m_sFO_Main; 
   }
   
   public String getServiceReleaseVersion()
   {
	  return m_sServiceReleaseVersion;
   }

   public String toString() {
      return getFullVersion();
   }

   
   /**
    * For example, main 2.1 with SP 3 and XPU 0.0 gives "2.1 (SP 3)"; with XPU 1 as well it gives
    * "2.1 (SP 3:XPU 1)"; with both parts empty it gives just "2.1".
    */
   public String getFullVersion()
   {
      StringBuffer sbFullVersion = new StringBuffer();
      sbFullVersion.append(getMainVersion());
      
      boolean bHasServiceRelease = !isEmptyVersion(getServiceReleaseVersion());
      boolean bHasMicroUpdate    = !isEmptyVersion(getMicroUpdateVersion()); 
      
      if (bHasServiceRelease || bHasMicroUpdate)
      {
         sbFullVersion.append(" (");      
         if (bHasServiceRelease)
         {
            sbFullVersion.append("SP ");
            sbFullVersion.append(getServiceReleaseVersion());
         }
         if (bHasMicroUpdate)
         {
            if (bHasServiceRelease)
            {
               sbFullVersion.append(":");
            }
            sbFullVersion.append("XPU ");
            sbFullVersion.append(getMicroUpdateVersion());
         }
         sbFullVersion.append(")");
      }
      
      return sbFullVersion.toString();
   }
   
   
   /**
    * A part counts as absent when it is null or empty, equals "0.0", or is "None" in any letter
    * case.
    */
   private boolean isEmptyVersion(String strVersion)
   {
      return (StringUtil.isNullOrEmpty(strVersion) || strVersion.equals("0.0") || strVersion.equalsIgnoreCase("None"));
   }
   
   
   public String getMicroUpdateVersion()
   {
	   return m_sMicroUpdateVersion;
   }
}
