/*
 * Works out where a console's per-site files live on disk, starting from one base directory plus
 * the site name. The base directory is the configured "@dir" value. When that is unset or empty,
 * it is the AllUsersProfile environment variable followed by "/SiteProtector/SiteData/". The Tmp,
 * SupportFiles, CmlRepository and config subfolders all hang off that base. Binary data types are
 * mapped to files or file names through configuration keys, most of them under SupportFiles. The
 * CmlRepository object is built on first request and kept for the life of the instance.
 */
package net.talvomex.rssp.console;

import java.io.File;

import net.talvomex.policy.CmlRepository;
import net.talvomex.rssp.constants.BinaryDataConstants;
import net.talvomex.rssp.entity.BinaryData;

public class SiteProtectorRepository
{
    /**
     * Every path below is read from this configuration again on each call, so a configuration
     * change shows up in later results, apart from the cached CmlRepository.
     */
    private AppContext context;
    private String site;
    /**
     * Null until getCmlRepository is first called, then reused.
     */
    private CmlRepository cmlRepository;

    public SiteProtectorRepository(final AppContext context, final String site)
    {
        this.context = context;
        this.site = site;
    }

    public static String getConsoleRepositoryBaseDir(final AppContext context, final String site)
    {
        final StringBuilder fileName = new StringBuilder();
        // For customers who do not want to use default "All Users profile" location
        String overrideDefaultLocation = 
            context.getConfig("/iss/console/repository/location/@dir");
        // An empty "@dir" value means no alternate location was given, so the
        // default location is used.
        if (overrideDefaultLocation != null && !overrideDefaultLocation.equals(""))
        {
            fileName.append(overrideDefaultLocation);
        }
        else
        {
            fileName.append(System.getenv("AllUsersProfile"));
            fileName.append("/SiteProtector/SiteData/");
        }
        fileName.append(site); 
        return fileName.toString();
    }
    
    public String getCmlRepositoryDir() {
        // This is plain string concatenation, so it gives "<base>/CmlRepository", for example
        // "D:/Data/alpha/CmlRepository".
        return getConsoleRepositoryBaseDir(context, site).concat("/CmlRepository");
    }

    public File getTempDirectory() {
      // relocate with respect to site
      return new File(getConsoleRepositoryBaseDir(context, site), "Tmp");
    }

    public File getSupportFilesDirectory() {
    	  // relocate with respect to site
        return new File(getConsoleRepositoryBaseDir(context, site), "SupportFiles");
    }

    public CmlRepository getCmlRepository() {
        // The directory is fixed when the repository is first built, so a later change to the
        // configured location does not move an existing instance.
        if (cmlRepository == null)
            cmlRepository = new CmlRepository(getCmlRepositoryDir());
        return cmlRepository;
    }

    public File getReportTemplatesDirectory() {
    	  // relocate with respect to site
        return new File(getConsoleRepositoryBaseDir(context, site), "/config/reporttemplates");
    }

    public File getCustomActionsDirectory() {
      // relocate with respect to site
      return new File(getConsoleRepositoryBaseDir(context, site), "/config/customActions");
    }

    public File getAnalysisDirectory() {
      // relocate with respect to site
      return new File(getConsoleRepositoryBaseDir(context, site), "/config/analysis");
    }
    
    /**
     * Most types join a configured file name onto the SupportFiles directory. The help map and CHM
     * types and their master variants instead use the configured value as the whole path, so it is
     * resolved from the working directory unless it is absolute. The two desktop controller global
     * types fall back to a fixed XML name when their key is unset. Any type without a case here
     * yields null, so callers must check.
     */
    public File getBinaryDataTypeFile(int binaryDataType) {
    	switch (binaryDataType) {
    	case BinaryDataConstants.GLOBAL_RESPONSE_FILE:
    		return new File(
    				getSupportFilesDirectory(),
    				context.getConfig("/iss/console/repository/binaryData/GlobalResponse/@filename"));
      case BinaryDataConstants.NETIDS_GROUP_FILE:
      	return new File(
      			getSupportFilesDirectory(),
      			context.getConfig("/iss/console/repository/binaryData/NetIdsGroup/@filename"));
      case BinaryDataConstants.HOSTIDS_GROUP_FILE:
      	return new File(
      			getSupportFilesDirectory(),
      			context.getConfig("/iss/console/repository/binaryData/HostIdsGroup/@filename"));
      case BinaryDataConstants.INLINEIDS_GROUP_FILE:
      	return new File(
      			getSupportFilesDirectory(),
      			context.getConfig("/iss/console/repository/binaryData/InlineIdsGroup/@filename"));	
      case BinaryDataConstants.HELPMAP_FILE:
      	return new File(
      			context.getConfig("/iss/console/repository/helpmap/@value"));
      case BinaryDataConstants.CHM_FILE:
        return new File(
        		context.getConfig("/iss/console/repository/chm/@value"));
      case BinaryDataConstants.SERVER_PROTECTION_VERSION:
        return new File(
        		getSupportFilesDirectory(),
        		context.getConfig("/iss/console/repository/binaryData/ServerProtectionVersions/@filename"));
      case BinaryDataConstants.DESKTOP_AGENT_VERSION:
        return new File(
        		getSupportFilesDirectory(),
        		context.getConfig("/iss/console/repository/binaryData/DesktopAgentVersions/@filename"));
      case 18:
        return new File(
        		getSupportFilesDirectory(),
        		context.getConfig("/iss/console/repository/binaryData/DesktopLicenseKeys/@filename"));
      case BinaryDataConstants.DESKTOP_CONTROLLER_ENUM:
        return new File(
        		getSupportFilesDirectory(),
        		context.getConfig("/iss/console/repository/binaryData/DesktopControllerEnum/@filename"));
      case BinaryDataConstants.DESKTOP_CONTROLLER_PROP:
        return new File(
        		getSupportFilesDirectory(),
        		context.getConfig("/iss/console/repository/binaryData/DesktopControllerProp/@dir"));
      case BinaryDataConstants.DESKTOP_APP_LIST:
        return new File(getSupportFilesDirectory(),
        		context.getConfig("/iss/console/repository/binaryData/DesktopControllerGlobalApplications/@filename", "DesktopControllerGlobalApplications.xml"));
      case BinaryDataConstants.DESKTOP_ACTION_FILE:
        return new File(getSupportFilesDirectory(),
        		context.getConfig("/iss/console/repository/binaryData/DesktopControllerGlobalActions/@filename", "DesktopControllerGlobalActions.xml"));
      case BinaryDataConstants.MASTER_HELPMAP_FILE:
      	return new File(
      			context.getConfig("/iss/console/repository/masterhelpmap/@value"));
      case BinaryDataConstants.MASTER_CHM_FILE:
        return new File(
        		context.getConfig("/iss/console/repository/masterchm/@value"));
      case BinaryDataConstants.FUSION_CPE_HOST_GROUPS:
      	return new File(
      			getSupportFilesDirectory(),
      			context.getConfig("/iss/console/repository/binaryData/FusionHostGroups/@filename"));	
    	}
    	return null;
    }
    
    /**
     * An explicit file name on the BinaryData wins. Otherwise the name comes from the same keys
     * that getBinaryDataTypeFile uses, so a new type needs a case in both methods to resolve
     * consistently. For the help map and CHM types this is the full configured path rather than a
     * bare name.
     */
    public String getBinaryDataFileName(BinaryData binaryData){
    	if (binaryData.getFileName() != null) {
    		return binaryData.getFileName();
    	}
    	else {
    		switch (binaryData.getBinaryDataType()) {
    		case BinaryDataConstants.GLOBAL_RESPONSE_FILE:
    			return context.getConfig("/iss/console/repository/binaryData/GlobalResponse/@filename");
    		case BinaryDataConstants.NETIDS_GROUP_FILE:
    			return context.getConfig("/iss/console/repository/binaryData/NetIdsGroup/@filename");
    		case BinaryDataConstants.HOSTIDS_GROUP_FILE:
    			return context.getConfig("/iss/console/repository/binaryData/HostIdsGroup/@filename");
    		case BinaryDataConstants.INLINEIDS_GROUP_FILE:
    			return context.getConfig("/iss/console/repository/binaryData/InlineIdsGroup/@filename");
    		case BinaryDataConstants.HELPMAP_FILE:
    			return context.getConfig("/iss/console/repository/helpmap/@value");
    		case BinaryDataConstants.CHM_FILE:
    			return context.getConfig("/iss/console/repository/chm/@value");
    		case BinaryDataConstants.SERVER_PROTECTION_VERSION:
    			return context.getConfig("/iss/console/repository/binaryData/ServerProtectionVersions/@filename");
    		case BinaryDataConstants.DESKTOP_AGENT_VERSION:
    			return context.getConfig("/iss/console/repository/binaryData/DesktopAgentVersions/@filename");
    		case 18:
    			return context.getConfig("/iss/console/repository/binaryData/DesktopLicenseKeys/@filename");
    		case BinaryDataConstants.DESKTOP_CONTROLLER_ENUM:
    			return context.getConfig("/iss/console/repository/binaryData/DesktopControllerEnum/@filename");
    		case BinaryDataConstants.DESKTOP_CONTROLLER_PROP:
    			return context.getConfig("/iss/console/repository/binaryData/DesktopControllerProp/@dir");
    		case BinaryDataConstants.DESKTOP_APP_LIST:
    			return context.getConfig("/iss/console/repository/binaryData/DesktopControllerGlobalApplications/@filename", "DesktopControllerGlobalApplications.xml");
    		case BinaryDataConstants.DESKTOP_ACTION_FILE:
    			return context.getConfig("/iss/console/repository/binaryData/DesktopControllerGlobalActions/@filename", "DesktopControllerGlobalActions.xml");
    		case BinaryDataConstants.MASTER_HELPMAP_FILE:
    			return context.getConfig("/iss/console/repository/masterhelpmap/@value");
    		case BinaryDataConstants.MASTER_CHM_FILE:
    			return context.getConfig("/iss/console/repository/masterchm/@value");
    		case BinaryDataConstants.FUSION_CPE_HOST_GROUPS:
    			return context.getConfig("/iss/console/repository/binaryData/FusionHostGroups/@filename");
    		}
    	}
    	// Null for a type without a case above when the BinaryData has no file name of its own.
    	return null;
    }    
}
