/*
 * Runs one scheduled analysis export. The schedule's stored XML is read back into
 * AnalysisExportParameters, using every observance column loaded from the database. The output
 * path is then made absolute: names without a folder go under the install base's Temp export
 * folder, and missing parent folders are created. The parameters are then passed to
 * ServerDataExportManager. Every failure is logged and rethrown unchanged. The export subfolder
 * name is static, so it is shared by all instances.
 */
package net.talvomex.rssp.console.export;

import java.io.ByteArrayInputStream;
import java.io.File;

import net.talvomex.rssp.config.ConfigBundleException;
import net.talvomex.rssp.console.analysis.io.PersistenceViewTranslationException;
import net.talvomex.rssp.console.analysis.io.XMLAnalysisExportScheduleReader;
import net.talvomex.rssp.db.DBSException;
import net.talvomex.rssp.db.JpaSessionManager;
import net.talvomex.rssp.db.ObservanceColumnDAO;
import net.talvomex.rssp.entity.analysis.AnalysisDataExportSchedule;
import net.talvomex.rssp.i18n.LocalizedMessage;
import net.talvomex.rssp.server.ServerUtils;
import net.talvomex.util.StringUtil;

import org.apache.log4j.Logger;

public class AnalysisExportProcessor {
	private AnalysisDataExportSchedule exportSchedule;
	private static Logger logger = Logger.getLogger(AnalysisExportProcessor.class.getName());
	
	public AnalysisExportProcessor(AnalysisDataExportSchedule exportSchedule) {
		this.exportSchedule = exportSchedule;
	}
	
	/**
	 * The only public entry point; any failure reaches the caller after it has been logged.
	 */
	public void processExport() throws Throwable {
		processFileExport(exportSchedule);
	}
	
	private void processFileExport(AnalysisDataExportSchedule exportSchedule) throws Throwable {
		try {			
			ExportParameters params = getExportParameters(exportSchedule);			
			
			// The path is rewritten before export, so the manager receives an absolute path whose
			// parent folder exists.
			checkOutputFilePathName(params);
			ServerDataExportManager manager = new ServerDataExportManager();
			manager.export(params);
		} catch (DBSException exc) {
	    	// A DBSException is also printed to standard error as well as logged.
	    	exc.printStackTrace();
	        logger.error(exc);			
			throw exc;
		} catch (DataExportingException exc) {
		    logger.error(exc);
		    throw exc;
	    } catch (OutOfMemoryError err) {
	        logger.error(err);
	        throw err;
	    } catch (Throwable exc) {
		    logger.error(exc);
		    throw exc;
	    }
	}	

    /**
     * Changing this through setExportFileSubDir affects every export that later builds a default
     * or relative path.
     */
    private static String							m_strExportFileSubDir			    = "ExportFiles";

    public static String getExportFileSubDir()
    {
        return m_strExportFileSubDir;
    }
	
    public static void setExportFileSubDir(String subDir)
    {
    	m_strExportFileSubDir = subDir;
    }
	
    private void checkOutputFilePathName(ExportParameters params) throws ConfigBundleException
    {
        String		strDefaultPath	= getInstallBaseDir() 
        						    	+ "Temp" + File.separator 
        						    	+ getExportFileSubDir() + File.separator;

        String strOutputFilePathName = params.getOutFilePathName();

        String strUpdatedFilePathName = strOutputFilePathName;
        // An empty path falls back to a fixed file name in the default folder. A bare name goes
        // straight into the default folder. Otherwise the folder part goes through checkPath and
        // the name is appended. For example, "reports/out.pdf" becomes "reports\out.pdf"; the
        // relative folder "reports" then maps to the base's Temp\ExportFiles\reports\ folder,
        // followed by out.pdf.
        if (StringUtil.isNullOrEmpty(strOutputFilePathName))
        {
            strUpdatedFilePathName = strDefaultPath + "LastestExportFile";
        }
        else
        {
            // Forward slashes are turned into backslashes, so one lastIndexOf finds where the
            // folder ends and the name begins.
            strOutputFilePathName = strOutputFilePathName.replace('/', '\\');   // use only '\'
            int         iLastIndexOfBackSlash = strOutputFilePathName.lastIndexOf('\\');
            if (iLastIndexOfBackSlash < 0)
            {
                strUpdatedFilePathName = strDefaultPath + strOutputFilePathName;
            }
            else
            {
                String   strParent = strOutputFilePathName.substring(0, iLastIndexOfBackSlash);
                String   strFile = strOutputFilePathName.substring(iLastIndexOfBackSlash+1);
                strUpdatedFilePathName = checkPath(strParent, getExportFileSubDir()) + strFile;
            }
        }

        File        file    = new File(strUpdatedFilePathName);
        // The parameters get the absolute form, so later steps do not depend on the working
        // directory.
        params.setOutputFilePathName(file.getAbsolutePath());
        
        // Create the parent directory if it does not exist
        File parent = file.getParentFile();
        // Missing parent folders, including intermediate ones, are created before the export
        // writes the file.
        if (parent != null)
        {
            if (!parent.exists())
            {
                parent.mkdirs();
            }
        }
    }
    
	private static String getInstallBaseDir() throws ConfigBundleException {
		String key = "iss.install.base";
		// A separator is appended, so callers can concatenate folder names directly.
		return ServerUtils.getConfigurationProperty(key) + File.separator;
	}	
	
    private ExportParameters getExportParameters(AnalysisDataExportSchedule exportSchedule) throws DBSException {
		String arguments = exportSchedule.getExportParameterXml();
		
	    // The XML text is turned into bytes with the platform default charset.
	    ByteArrayInputStream bais = new ByteArrayInputStream(arguments.getBytes());
	    XMLAnalysisExportScheduleReader reader = new XMLAnalysisExportScheduleReader();
	    try {
	        // Every observance column is loaded and handed to the reader along with the XML.
	        ObservanceColumnDAO observanceColumnDAO = new ObservanceColumnDAO(JpaSessionManager.getEntityManager());
	        AnalysisExportParameters analysisExportParameters = 
	                reader.read(bais, observanceColumnDAO.findAll());
	        return analysisExportParameters;
	    } catch (PersistenceViewTranslationException ex) {
	        logger.error(ex);
            // A translation failure is logged and reported as a DBSException with a localized
            // message.
            throw new DBSException(new LocalizedMessage("AnalysisExportParameters.PersistenceViewTranslationException"));
	    }
	}
    
    /*
     * @param strPath the directory part of the path provided by the console.<p>
     *        The result always ends with a separator. <br>
     *        An empty path maps to the export directory under the install base,
     *        a network path or a path with a drive is kept,
     *        a rooted path without a drive gets the install drive,
     *        and a relative path is placed under the export directory.
     */
    protected static String checkPath(String strPath, String strSubDir) throws ConfigBundleException
    {
        // The drive is everything up to and including the first colon of this folder, such as
        // "C:"; when there is no colon, indexOf gives -1 and the drive is empty.
        String strInstallDir = getInstallBaseDir() + "Temp" + File.separator + strSubDir + File.separator;
        if (StringUtil.isNullOrEmpty(strPath))
        {
            return strInstallDir;
        }

        // get drive from install dir
        String strInstallDrive = strInstallDir.substring(0, strInstallDir.indexOf(':') + 1);
        // A trailing separator is added, so the result always ends with one and the file name can
        // be appended.
        if (!strPath.endsWith("\\") && !strPath.endsWith("/"))
        {
            strPath += File.separator;
        }
        // Worked cases: "\\host\share\" is kept; "\out\" becomes "C:\out\"; "reports\" becomes the
        // install export folder plus "reports\"; "D:\out\" is kept; "D:out\" becomes "D:\out\".
        if (strPath.startsWith("\\\\"))
        {
            // it is a network path
        }
        else if (strPath.startsWith("\\") || strPath.startsWith("/"))
        {
            // prefix with install drive
            strPath = strInstallDrive + strPath;
        }
        else if (strPath.indexOf(':') < 0)
        {
            // place under the export directory
            strPath = strInstallDir + strPath;
        }
        else if (strPath.charAt(2) == '\\' || strPath.charAt(2) == '/')
        {
        }
        else
        {
            // insert a separator after the drive
            strPath = strPath.substring(0, 2) + File.separator + strPath.substring(2);
        }

        // Returns the folder only; the caller appends the file name.
        return strPath;
    }

}
