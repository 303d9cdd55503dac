package net.talvomex.rssp.console;

import java.io.File;

import net.talvomex.policy.CmlRepository;
import net.talvomex.rssp.entity.BinaryData;

/**
 * Resolves per-site directories and files of the console repository; every path is built from the
 * base directory for the site given at construction.
 */
public class SiteProtectorRepository
{
    private AppContext context;
    private String site;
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
            // If AllUsersProfile is not set, System.getenv returns null and the path starts with
            // the text "null".
            fileName.append(System.getenv("AllUsersProfile"));
            fileName.append("/SiteProtector/SiteData/");
        }
        // The site is appended directly, so an override directory needs its own trailing
        // separator; "C:/data" with site "s1" gives "C:/datas1".
        fileName.append(site); 
        return fileName.toString();
    }
    
    public String getCmlRepositoryDir() {
        // Uses a forward slash on every platform; java.io.File accepts it on Windows as well.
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

    /**
     * Created once on first call and reused afterwards; the directory is read at that moment, so
     * later config or site changes do not move an existing instance.
     */
    public CmlRepository getCmlRepository() {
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
     * Maps a binary data type code to its file, or returns null for an unlisted code. Most types
     * live under SupportFiles, but 5, 6, 9 and 10 use the configured value as a full path on its
     * own.
     */
    public File getBinaryDataTypeFile(int binaryDataType) {
    	switch (binaryDataType) {
    	case 4:
    		return new File(
    				getSupportFilesDirectory(),
    				context.getConfig("/iss/console/repository/binaryData/GlobalResponse/@filename"));
      case 7:
      	return new File(
      			getSupportFilesDirectory(),
      			context.getConfig("/iss/console/repository/binaryData/NetIdsGroup/@filename"));
      case 8:
      	return new File(
      			getSupportFilesDirectory(),
      			context.getConfig("/iss/console/repository/binaryData/HostIdsGroup/@filename"));
      case 24:
      	return new File(
      			getSupportFilesDirectory(),
      			context.getConfig("/iss/console/repository/binaryData/InlineIdsGroup/@filename"));	
      case 9:
      	return new File(
      			context.getConfig("/iss/console/repository/helpmap/@value"));
      case 10:
        return new File(
        		context.getConfig("/iss/console/repository/chm/@value"));
      case 23:
        return new File(
        		getSupportFilesDirectory(),
        		context.getConfig("/iss/console/repository/binaryData/ServerProtectionVersions/@filename"));
      case 17:
        return new File(
        		getSupportFilesDirectory(),
        		context.getConfig("/iss/console/repository/binaryData/DesktopAgentVersions/@filename"));
      case 18:
        return new File(
        		getSupportFilesDirectory(),
        		context.getConfig("/iss/console/repository/binaryData/DesktopLicenseKeys/@filename"));
      case 20:
        return new File(
        		getSupportFilesDirectory(),
        		context.getConfig("/iss/console/repository/binaryData/DesktopControllerEnum/@filename"));
      // Type 22 reads a "@dir" key rather than "@filename", so the result may name a directory.
      case 22:
        return new File(
        		getSupportFilesDirectory(),
        		context.getConfig("/iss/console/repository/binaryData/DesktopControllerProp/@dir"));
      // Types 14 and 15 fall back to a fixed file name when the key is missing; the other types
      // have no default here.
      case 14:
        return new File(getSupportFilesDirectory(),
        		context.getConfig("/iss/console/repository/binaryData/DesktopControllerGlobalApplications/@filename", "DesktopControllerGlobalApplications.xml"));
      case 15:
        return new File(getSupportFilesDirectory(),
        		context.getConfig("/iss/console/repository/binaryData/DesktopControllerGlobalActions/@filename", "DesktopControllerGlobalActions.xml"));
      case 5:
      	return new File(
      			context.getConfig("/iss/console/repository/masterhelpmap/@value"));
      case 6:
        return new File(
        		context.getConfig("/iss/console/repository/masterchm/@value"));
      case 27:
      	return new File(
      			getSupportFilesDirectory(),
      			context.getConfig("/iss/console/repository/binaryData/FusionHostGroups/@filename"));	
    	}
    	return null;
    }
    
    /**
     * A file name stored on the BinaryData wins; otherwise the same per-type keys as
     * getBinaryDataTypeFile are used, so both switches must list the same codes and keys. Returns
     * null for unlisted codes.
     */
    public String getBinaryDataFileName(BinaryData binaryData){
    	if (binaryData.getFileName() != null) {
    		return binaryData.getFileName();
    	}
    	else {
    		switch (binaryData.getBinaryDataType()) {
    		case 4:
    			return context.getConfig("/iss/console/repository/binaryData/GlobalResponse/@filename");
    		case 7:
    			return context.getConfig("/iss/console/repository/binaryData/NetIdsGroup/@filename");
    		case 8:
    			return context.getConfig("/iss/console/repository/binaryData/HostIdsGroup/@filename");
    		case 24:
    			return context.getConfig("/iss/console/repository/binaryData/InlineIdsGroup/@filename");
    		case 9:
    			return context.getConfig("/iss/console/repository/helpmap/@value");
    		case 10:
    			return context.getConfig("/iss/console/repository/chm/@value");
    		case 23:
    			return context.getConfig("/iss/console/repository/binaryData/ServerProtectionVersions/@filename");
    		case 17:
    			return context.getConfig("/iss/console/repository/binaryData/DesktopAgentVersions/@filename");
    		case 18:
    			return context.getConfig("/iss/console/repository/binaryData/DesktopLicenseKeys/@filename");
    		case 20:
    			return context.getConfig("/iss/console/repository/binaryData/DesktopControllerEnum/@filename");
    		case 22:
    			return context.getConfig("/iss/console/repository/binaryData/DesktopControllerProp/@dir");
    		case 14:
    			return context.getConfig("/iss/console/repository/binaryData/DesktopControllerGlobalApplications/@filename", "DesktopControllerGlobalApplications.xml");
    		case 15:
    			return context.getConfig("/iss/console/repository/binaryData/DesktopControllerGlobalActions/@filename", "DesktopControllerGlobalActions.xml");
    		case 5:
    			return context.getConfig("/iss/console/repository/masterhelpmap/@value");
    		case 6:
    			return context.getConfig("/iss/console/repository/masterchm/@value");
    		case 27:
    			return context.getConfig("/iss/console/repository/binaryData/FusionHostGroups/@filename");
    		}
    	}
    	return null;
    }    
}
