package net.talvomex.rssp.server;

import java.io.File;
import java.io.FileInputStream;
import java.util.Date;
import java.util.List;

import net.talvomex.rssp.config.ConfigBundle;
import net.talvomex.rssp.config.ConfigFinderFactory;
import net.talvomex.rssp.config.Property;
import net.talvomex.rssp.constants.PropertyBundleConstants;
import net.talvomex.rssp.db.ProtectionChecksDAO;
import net.talvomex.util.XmlUtil;

import org.apache.log4j.Logger;
import org.jdom.Document;

/**
 * This class reads the risk index file and stores its issue tag names
 * as protection checks whenever the file changes.
 */

public class RiskIndexManager {
    
	/**
	 * This config property holds the path to the risk index file.
	 */
	private final static String    PATH_RISK_INDEX                             = "iss.server.cri.path";
    /**
     * Zero means no file has been loaded yet, so the first check always reads the file when it
     * exists.
     */
    private               long     lastModifiedRiskIndex     = 0;
    private               File     fileRiskIndex             = null;

    /**
     * Private constructor: the single instance is created only through checkForUpdateStatic.
     */
    private RiskIndexManager() {
        super();
        // For the logging
        Logger trace = Logger.getLogger(this.getClass().getName());
        // Nothing loaded yet
        lastModifiedRiskIndex = 0;
        try {
            // Reads the config properties
			String config = PropertyBundleConstants.getConfigPropertiesFileName();
			ConfigBundle bundle = ConfigFinderFactory.getConfigFinder().find(
					config);
			// gets the path
			fileRiskIndex = new File(bundle
					.getConfigProperty(PATH_RISK_INDEX));
        } catch (Exception e) {
            // Any config failure is only logged; fileRiskIndex then stays null and later checks do
            // nothing.
            trace.error(e);
        }
        // Logs the path
		trace.debug(PATH_RISK_INDEX + " = " + fileRiskIndex);
    }

    /**
     * Stores the issue tag names of the risk index file as protection checks
     * if the file has changed since the last check.
     */
    private void checkForUpdate() {
        // If no path, no work
        if ( fileRiskIndex == null ) return;
        // Gets the LastModified
        final long lastModified = fileRiskIndex.lastModified();
        // If unchanged since the last check, we are all set
        if ( lastModifiedRiskIndex == lastModified ) return;
        // For the logging
        Logger trace = Logger.getLogger(this.getClass().getName());
        // The new time is stored before the file is parsed, so a file that fails to parse is not
        // tried again until it changes.
        try {
            // Remembers the modification time
            lastModifiedRiskIndex = lastModified;
            // new File input
            try (FileInputStream fisXML = new FileInputStream(fileRiskIndex)) {
			// Parse the xml
			Document documentXML = XmlUtil.parse(fisXML);
			// Gets the issue.tagname required
			List listTagname = XmlUtil.getValues(documentXML.getRootElement(), 
					XPATH_ISSUE_TAGNAME);
			// The tag names are joined into one comma-separated string to be saved.
			Property issues = new Property(listTagname);
			//Set new List	
			ProtectionChecksDAO.saveNewProtectionChecks(issues.toString(),"," );
            }
        } catch (Exception e) {
            // Failures are logged and not thrown, so callers of the update check never see them.
            trace.error(e);
        }
        // For a missing file, lastModified is 0, which matches the starting value, so a missing
        // file is never read.
        trace.debug(fileRiskIndex + "..." + new Date(lastModifiedRiskIndex));
    }

    private final static String XPATH_ISSUE_TAGNAME = "/policy/issue.tagname";

    private static RiskIndexManager instance = null;

    /**
     * Creates the manager on first use and checks the risk index for changes.
     */	
    public static synchronized void checkForUpdateStatic() {
        // Synchronized, so the instance is created only once and checks never run at the same
        // time.
        if ( instance == null ) instance = new RiskIndexManager();
        instance.checkForUpdate();
    }


}
