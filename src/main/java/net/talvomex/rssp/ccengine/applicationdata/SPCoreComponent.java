package net.talvomex.rssp.ccengine.applicationdata;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.Inet6Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.net.UnknownHostException;
import java.sql.Connection;
import java.util.ArrayList;
import java.util.List;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.util.Date;
import java.util.Enumeration;
import java.util.GregorianCalendar;
import java.util.StringTokenizer;
import java.util.Vector;
import java.util.concurrent.Callable;
import java.util.concurrent.FutureTask;

import net.talvomex.rssp.ccengine.remote.SensorControllerServer;
import net.talvomex.rssp.config.ConfigBundle;
import net.talvomex.rssp.config.ConfigBundleFinder;
import net.talvomex.rssp.config.ConfigFinderFactory;
import net.talvomex.rssp.console.I18n;
import net.talvomex.rssp.console.analysis.io.PersistenceViewTranslationException;
import net.talvomex.rssp.console.analysis.io.XMLAnalysisExportScheduleReader;
import net.talvomex.rssp.console.export.AnalysisExportParameters;
import net.talvomex.rssp.console.export.DataExportingException;
import net.talvomex.rssp.console.export.ExportParameters;
import net.talvomex.rssp.console.export.ServerDataExportManager;
import net.talvomex.rssp.constants.ActionJobConstants;
import net.talvomex.rssp.constants.CommandConstants;
import net.talvomex.rssp.constants.ComponentConstants;
import net.talvomex.rssp.constants.LicenseConstants;
import net.talvomex.rssp.constants.OptionFlag;
import net.talvomex.rssp.constants.PropertyBundleConstants;
import net.talvomex.rssp.db.ActionDetailsDAO;
import net.talvomex.rssp.db.ActionJobDAO;
import net.talvomex.rssp.db.DBSException;
import net.talvomex.rssp.db.DBSManager;
import net.talvomex.rssp.db.IssComponentDAO;
import net.talvomex.rssp.db.JpaSessionManager;
import net.talvomex.rssp.db.ObservanceColumnDAO;
import net.talvomex.rssp.i18n.LocalizedMessage;
import net.talvomex.rssp.issdk.CoreComponent;
import net.talvomex.rssp.issdk.IssdkException;
import net.talvomex.rssp.issdk.XpuDefinition;
import net.talvomex.rssp.server.ServerSideRoleManager;
import net.talvomex.rssp.utils.DateTime;
import net.talvomex.util.BundleMessage;
import net.talvomex.util.IpConversion;
import net.talvomex.util.StringUtil;
import net.talvomex.util.XmlUtil;

import org.jdom.Document;
import org.jdom.Element;
import org.jdom.Namespace;

/**
 * SPCoreComponent represents a sp core instance on the console. It controls the SPCore's status
 */


public class SPCoreComponent extends IssComponent implements ThreadWatcher
{		

	/**
	 * Reports completion at once for any job ID; nothing here waits on a channel.
	 */
	@Override
	public boolean waitForOpenControlChannelComplete(int iActionJobID)
	{
		
		return true;
	}

	/**
	 * Reports the control channel as open unconditionally, so callers that gate work on it are
	 * never held back by this component.
	 */
	@Override
	public boolean isControlChannelOpened()
	{
		return true;
	}
	

    /**
     * Rebuilt by each successful createIssdkComponent call from the ISSDK key names and handed to
     * CCEngine.setPublicKeys, so the engine sees the latest list.
     */
    private Vector vecPublicKeys = null;

    
    /**
     * Builds and configures the ISSDK object that updateInfo reads, publishes its key names,
     * applies the configuration, and starts the background loops the first time through;
     * updateInfo also calls it lazily whenever the ISSDK object is still null.
     */
    public void createIssdkComponent()
    {
    	// The first component that gets here becomes the static instance, even when the early
    	// returns below then skip all ISSDK setup.
    	if (getInstance() == null)
   		{
   			setInstance(this);
   		}

   		if (isNotManaged())
   		{
   			return;
   		}
   		
    	// Implement a connection for the ISSDK CoreComponent object, which is used
        // to control data collecting and processing. This connection will allow data
        // transfer to and from the ISSDK.
   		
   		if (checkEmptyIpAddress())
    	{
    		return;
    	}
   		
        try
        {
            setPreviousState(8);
            
        	// The object is stored in the inherited issdkComponent field, which updateInfo,
        	// getUnitListVector and the superclass read afterwards.
        	issdkComponent = new CoreComponent("SP", getComponentID(), getIPAddress());
        	
        	// Registers this object as the callback target and has messages echoed to the Java
        	// side before the trace level is applied.
        	issdkComponent.setJNICallback(this, true);
        	issdkComponent.echoMessageToJava(true);
        	issdkComponent.setTraceLevel(getLoggingLevel());
        	
        	// The calendar is converted from milliseconds to whole seconds by integer division,
        	// e.g. 1700000000500 ms becomes 1700000000; with no stored date the ISSDK object gets
        	// 0.
        	if (componentDAO.getXPUDateCalendar() != null)
        	{
        		issdkComponent.setXpuContentDate(componentDAO.getXPUDateCalendar().getTimeInMillis()/1000L);
        	}
        	else
        	{
        		issdkComponent.setXpuContentDate(0L);        		
        	}
        	
    	    ((CoreComponent)issdkComponent).setProductVersion(CCEngine.getVersion(),CCEngine.getMicroUpdateVersion(),CCEngine.getServiceReleaseVersion());

        	
        	// A fresh vector per call keeps key names from an earlier ISSDK object out of the
        	// published list.
        	vecPublicKeys = new Vector();
        	
        	String[] strKeyNames = issdkComponent.getEncKeyNames();
			for (int i = 0; i < strKeyNames.length; i++)
			{
				vecPublicKeys.addElement(strKeyNames[i]);
			}
			
			CCEngine.setPublicKeys(vecPublicKeys);
			
	        // Runs after the keys are published and before the loops start, so the first update
	        // pass already works with the applied configuration.
	        onConfigChanged();

	    	// The lock and the null test on the static thread reference make the two loops start
	    	// at most once per class, even though updateInfo may call this method again; the
	    	// license loop is started beside the update loop, so no separate guard covers it.
	    	synchronized (updateThreadLock)
	    	{
	    		if (updateCoreStatusThread == null)
	    		{
			    	//starts thread to update itself
			    	startUpdateCoreStatusThread();
			    	
			    	//starts thread to check the license service status
			    	startCheckLicenseStatusThread();
		    	}
	    	}
        }
        catch (IssdkException e)
        {
            // The error is only displayed and not rethrown, so the caller goes on with whatever
            // issdkComponent held before the failing call.
            CCEngine.display(e.getMessage());
        }
   		
    }

    public SPCoreComponent() throws DBSException
    {
    }


    /**
     * Both argument forms only pass their input to the IssComponent constructor; this class adds
     * no setup of its own until createIssdkComponent runs.
     */
    public SPCoreComponent(int id) throws DBSException
    {
        super (id);
    }


    public SPCoreComponent(IssComponentDAO dao) throws DBSException
    {
        super (dao);
    }

    
	/**
	 * Static, so updateInfo passes from all instances run one at a time rather than only per
	 * object.
	 */
	private static Object updateLock = new Object();
   
    
    /**
     * Reads sensor state, XPU state, license state, version and description from the ISSDK object,
     * normalises the status codes, applies the health override, stores everything through the
     * setters, then calls update() and refreshes the engine's table row.
     */
    public void updateInfo(boolean bForce) //bforce not used
    {

    	if (checkEmptyIpAddress())
    	{
    		return;
    	}

    	synchronized(updateLock)
    	{	
        // The heartbeat is stamped before the stop check, so even a pass that returns early
        // records the contact time.
        componentDAO.setLastHeartBeatCalendar(new GregorianCalendar());
        String version = "";
		String availableXPU = XPU_AVAILABLE_NO_STRING;
        
		String lastInstalledXPU = ("None");

        String stateDescription = "";
        int xpuState = 0;
        int licenseStatus = 0;

        String master = "";
        
        int status = 7;

        if (CCEngine.isStopRequested())
		{
        	return;
		}
        
		// Create isdk component if it doesn't exist
		if (issdkComponent == null)
		{
			// Lazy creation; besides building the ISSDK object, the first successful call also
			// starts both background loops.
			createIssdkComponent();
		}

		// Cleared again only after the table row has been refreshed, so the flag covers every
		// setter below.
		m_bIsUpdatingInfoFromSensor = true; //prevent reloading the tree nodes between setlicensestate again.

		// Raw state 23 and 0 both become 7; a raw 10 also becomes 7 and, per the check below,
		// replaces the computed XPU state with 4.
		status = (int)issdkComponent.getSensorState();
		if (status == 23)
			status = 7;
		if (status == 0)
			status = 7;
		
		// The XPU state is computed before the 10 check on purpose, because that check overrides
		// it afterwards.
		xpuState = checkXpuStatus();
		if (status == 10) // previous state computing xpu
		{
			status = 7;
			xpuState = 4;
		}
		licenseStatus = checkLicenseState();
		
		availableXPU = ComponentConstants.getXpuStatusString(xpuState);
		lastInstalledXPU = issdkComponent.getLastXPUInstalled();
		stateDescription = issdkComponent.getStateDescription();
		
		// In this class checkSensorHealthStatus returns the slow-poll error and sets the health
		// status first, so a stuck slow-poll thread replaces the sensor status and is put in front
		// of the description.
		String healthStatus = checkSensorHealthStatus();
		if (!StringUtil.isNullOrEmpty(healthStatus))
		{
			status = getHealthStatus();
			stateDescription = healthStatus + stateDescription;
		}

			version =  issdkComponent.getVersion();
			
			// The master console name joins engine user and host with an underscore, e.g. user svc
			// on host node1 gives svc_node1.
			master = CCEngine.getEngineUserName() + "_" + CCEngine.getHostName();

		setVersion(version);

		// setStatus in this class maps 0 to 7 once more before handing the value to the
		// superclass.
		setStatus(status);
		setAvailableXPU(availableXPU);
        setLastInstalledXPU(lastInstalledXPU);
        setLicenseState(licenseStatus);
        setXPUState(xpuState);
        setMasterConsole(master);
        setStateDescriptionWithoutECError(stateDescription);

        // The setters fill the fields first, then update() runs, then the displayed table row is
        // refreshed from this object.
        update();
        //update the displaying table with version
        CCEngine.updateOneComponentInTable(this);

        m_bIsUpdatingInfoFromSensor = false;
    	}
   }


    /* (non-Javadoc)
     * @see net.talvomex.rssp.ccengine.applicationdata.IssComponent#processJob(net.talvomex.rssp.ccengine.applicationdata.ActionJob)
     */
    public int processJob(ActionJob job) throws DBSException
    {
        // Every job type is marked non-cancelable before dispatch, including those that end in the
        // invalid-type result.
        job.setCancelable(false);
        int iActionType = job.getActionType();

        // Of the common actions only 11, 8 and 9 go to processCommonActionJob; any other common
        // type falls through to the checks below and, unless it matches one of them, ends with the
        // invalid-type message and code 2.
        if (isCommonAction(iActionType))
        {
            if (iActionType == 11 ||
            	iActionType == 8 ||
            	iActionType == 9)
            {
                return processCommonActionJob(job);
            }
        }
        // Types 14 and 21 share processFileExport, where getExportParameters decides how
        // parameters are built.
        if (iActionType == 14)
        {
            return processFileExport(job);
        }
        if (iActionType == 15)
        {
        	return refreshLicenseInfo(job);
        }
        if (iActionType == 21)
        {
        	return processFileExport(job);
        }
        if (iActionType == 22)
        {
        	return processAutoGroupHosts(job);
        }
        if (iActionType == 24)
        {
        	return processActiveDirectoryGroup(job);
        }
		
        // The message names the role's sensor and the command, and code 2 is the same failure code
        // the other handlers here return.
        Object[] errors = { ServerSideRoleManager.getInstance().getSensor(getRoleID()).getName(),
                            CommandConstants.getName(iActionType)};
        BundleMessage message = new BundleMessage( CCEngine.getBundleFileName(),
                                                   "IssComponent.InvalidActionType",
                                                   errors);
        setActionJobResult(message.renderMessage());
        return 2;
    }

    /**
     * Delegates the refresh to CCEngine; code 0 yields the success text, any other code gets the
     * ISSDK license error text for that code and is turned into 2, and any exception also yields
     * 2.
     */
    private int refreshLicenseInfo(ActionJob job)
    {
    	int iReturnCode = 0;
    	try
		{
			CCEngine.debug(engineRes.getString("IssComponent.RefreshingLicense"));
			setActionJobResult(engineRes.getString("IssComponent.RefreshingLicense"));
			
			iReturnCode = CCEngine.getInstance().refreshLicenseInfo(job);
			if (iReturnCode == 0)
			{
				iReturnCode = 0;
				setActionJobResult(engineRes.getString("IssComponent.LicenseUpdatedSuccessfully"));
			}
			else
			{
				// The error text is looked up with the engine's own code before it is replaced by
				// 2, so the message matches the real failure.
				setActionJobResult(CCEngine.getIssdkLicense().getErrorMsg(iReturnCode));
				iReturnCode = 2;
			}
			
		}
		catch(DBSException dbse)
		{
			CCEngine.error(this, dbse.getMessage(), dbse);
			setActionJobResult(dbse.getMessage());
			iReturnCode = 2;
		}
		catch (Throwable t)
		{
			CCEngine.error(this, t.getMessage(), t);
			setActionJobResult(t.getMessage());
			iReturnCode = 2;
		}
		
		// Outside the try, so the license state is recomputed after success and after every
		// failure alike.
		setLicenseState(checkLicenseState());
		return iReturnCode;
    }

	/**
	 * A new processor handles each job, receives this component, and its return value is passed
	 * back unchanged as the job result code.
	 */
	private int processAutoGroupHosts(ActionJob job)
	{
		AutoGroupHostsCommandProcessor ac = new AutoGroupHostsCommandProcessor();
		return  ac.execute(job, this);
	}

	/**
	 * Builds the export parameters, resolves the output path, runs the export and then stores the
	 * parameters back into the job's action details; the result is 0 on success and 2 when any
	 * branch below catches a failure.
	 */
	private int processFileExport(ActionJob job)
    {
        CCEngine.debug("SPCoreComponent::processFileExport()...");
        boolean failed = false;
        try
        {
        	ExportParameters params = getExportParameters(job);

            checkOutputFilePathName(params);
            ServerDataExportManager manager = new ServerDataExportManager();
            manager.export(params);

            // Update ActionDetails with the xml string for exporting so that it can be used for scheduling
            ActionDetails details = job.getActionDetails();
            // The stored string is generated after checkOutputFilePathName, so it carries the
            // resolved absolute output path.
            details.setArguments(params.generateStringForStorage());
            details.update();

            String completeStr = CCEngine.getResourceBundle().getString("IssComponent.JobStatusCompleted");
            setActionJobResult(completeStr);
        }
        catch (DBSException exc)
        {
        	exc.printStackTrace();
            failed = true;
            // Database failures carry their own localized detail message, which is both logged and
            // used as the job result.
            LocalizedMessage msg = exc.getDetailMessage();
            CCEngine.error(this, msg.renderMessage(), exc);
            setActionJobResult(msg.renderMessage());
        }
        catch (DataExportingException exc)
        {
        	exc.printStackTrace();
            failed = true;
            // The nested exception's message is wrapped in the generic export error text for both
            // the log and the job result.
            Throwable internalExp = exc.getNestedException();
            Object[] error = {internalExp.getMessage()};
            BundleMessage msg =
                new BundleMessage(CCEngine.getBundleFileName(),
                                  "IssComponent.DataExportException",
                                  error);
            CCEngine.error(this, msg.renderMessage(), internalExp);
            setActionJobResult(msg.renderMessage());
        }
        catch (OutOfMemoryError err)
        {
        	failed = true;
        	BundleMessage msg =
                new BundleMessage(CCEngine.getBundleFileName(),
                                  "IssComponent.ExportTooManyRows");
        	
        	CCEngine.error(this, msg.renderMessage(), err);
            setActionJobResult(msg.renderMessage());
        }
        catch (Throwable exc)
        {
        	exc.printStackTrace();
            failed = true;

            Object[] error = {exc.getMessage()};
            BundleMessage msg =
                new BundleMessage(CCEngine.getBundleFileName(),
                                  "IssComponent.DataExportException",
                                  error);
            CCEngine.error(this, msg.renderMessage(), exc);
            // The log gets the wrapped bundle message, while the job result gets the bare
            // exception message.
            setActionJobResult(exc.getMessage());
        }

        return failed ? 2 : 0;
    }


    /**
     * Static and shared: used for the default export folder, passed to IssComponent.checkPath for
     * client paths, and shown in the detail rows.
     */
    private static String m_strExportFileSubDir = "ExportFiles";

	public static String getExportFileSubDir()
	{
		return m_strExportFileSubDir;
	}

	/**
	 * Taken as given; every later path built from it uses the new value.
	 */
	public static void setExportFileSubDir(String subDir)
	{
		m_strExportFileSubDir = subDir;
	}


	/**
     * Validates the full path and filename of the exported file.  This includes:
     * 1)  creating the client defined path if it doesn't already exist
     * @param params ExportParameters
     */
    private void checkOutputFilePathName(ExportParameters params)
    {
        // The install base directory is joined directly to Temp, so it must end with a separator;
        // e.g. C:\App\ gives C:\App\Temp\ExportFiles\.
        String strDefaultPath = CCEngine.getInstallBaseDir() + "Temp" + File.separator + getExportFileSubDir() + File.separator;
        String strUpdatedFilePathName;

        String strOutputFilePathName = params.getOutFilePathName();

        strUpdatedFilePathName = strOutputFilePathName;

        // With no name given, the export goes to the fixed file name LastestExportFile in the
        // default folder.
        if (StringUtil.isNullOrEmpty(strOutputFilePathName))
        {
            strUpdatedFilePathName = strDefaultPath + "LastestExportFile";
        }
        else
        {
            strOutputFilePathName = strOutputFilePathName.replace('/', '\\');

            int iLastIndexOfBackSlash = strOutputFilePathName.lastIndexOf('\\');

            // A bare name such as data.csv has no backslash and is placed in the default folder.
            if (iLastIndexOfBackSlash < 0)
            {
                strUpdatedFilePathName = strDefaultPath + strOutputFilePathName;
            }
            else
            {
                String strParent = strOutputFilePathName.substring(0, iLastIndexOfBackSlash);

                String strFile = strOutputFilePathName.substring(iLastIndexOfBackSlash + 1);

                // The result of IssComponent.checkPath is put directly in front of the file name,
                // so it has to end with a separator.
                strUpdatedFilePathName =  IssComponent.checkPath(strParent, getExportFileSubDir()) + strFile;

            }
        }

        File file = new File(strUpdatedFilePathName);

        // The absolute path is written back so both the exporter and the stored job arguments use
        // the resolved location.
        params.setOutputFilePathName(file.getAbsolutePath());

        File parent = file.getParentFile();

        // Missing parent folders are created before the exporter opens the file.
        if (parent != null && !parent.exists())
        {
            parent.mkdirs();
        }
    }

    /**
     * @param job
     * @return
     * @throws DBSException
     */
    private ExportParameters getExportParameters(ActionJob job) throws DBSException
    {
    	// Only the analysis export type builds parameters: the stored XML arguments are read back
    	// through the reader together with every observance column; any other type gets null.
    	if (job.getActionType() == CommandConstants.ANALYSIS_DATA_EXPORT)
        {
        	int actionDetailId = job.getActionDetailsID();
            ActionDetailsDAO actionDetailDao = new ActionDetailsDAO(actionDetailId);
        	String arguments = actionDetailDao.getArguments();
        	// getBytes uses the platform default charset, so the stored XML is decoded in that
        	// charset too.
        	ByteArrayInputStream bais = new ByteArrayInputStream(arguments.getBytes());

        	XMLAnalysisExportScheduleReader reader = new XMLAnalysisExportScheduleReader();
        	try
			{
				ObservanceColumnDAO observanceColumnDAO = new ObservanceColumnDAO(JpaSessionManager.getEntityManager());
				AnalysisExportParameters analysisExportParameters = reader.read(bais, observanceColumnDAO.findAll());

				return analysisExportParameters;
			}
			catch (PersistenceViewTranslationException e)
			{
				// The translation failure becomes a DBSException with a localized key, so
				// processFileExport reports it through its database branch.
				throw new DBSException(new LocalizedMessage("AnalysisExportParameters.PersistenceViewTranslationException"));
			}
        }
    	else
    	{
    		return null;
    	}
    }

	/**
	 * No master is held here, so the release does nothing and reports 0.
	 */
	public int releaseMaster()
	{
		return 0;
	}


	/**
	 * Override to convert value 0 to value 7
	 */
	public void setStatus(int iStatus)
	{
		int status = iStatus;
		if (status == 0)
		{
			status = 7;
		}
		
		super.setStatus(status);
	}


	
	/**
	 * Builds the rows of detailed information about the SPCore component
	 * @return java.util.Vector
	 */
	public Vector getDetailedInfo()
	{
		Vector vecData = new Vector();
		//license state
		addRowToVector(vecData, engineRes.getString("OtherInfoDialog.LicenseState"), LicenseConstants.getLicenserStatusString(getLicenseState()));
		//status
		String strStatus = ComponentConstants.getSensorStatusString(getStatus());
		// The text grows in pieces, e.g. status text, then " - " and the waiting message, then " -
		// " and the state description.
		if (isWaitForUserInteraction())
		{
			strStatus += " - " + m_strWaitingMessage;
		}
		if (!StringUtil.isNullOrEmpty(getStateDescription()))
		{
			strStatus += " - " + getStateDescription();
		}
		addRowToVector(vecData, engineRes.getString("OtherInfoDialog.Status"), strStatus);

        // Adding the version of the ISS component
		addRowToVector(vecData, engineRes.getString("OtherInfoDialog.Version"), getVersion());

		addXpuStatusToDetailInfo(vecData);
        
		addRowToVector(vecData, engineRes.getString("OtherInfoDialog.LastInstalledXPU"), getLastInstalledXPU());

		if (!StringUtil.isNullOrEmpty(getXpuDateString()))
		{
			addRowToVector(vecData, DETAILS_INFO_XPU_DATE, getXpuDateString());
		}

		// Both counters start at 0; a non-zero status shows the offline text with the error, and a
		// non-positive catalog date shows the none text.
		Integer nStatus = new Integer(0);
		Integer nCatalogDate = new Integer(0);
		String strXPUerror = CCEngine.getIssdkXPUManager().getExpressUpdateStatus(nStatus, nCatalogDate);
		if (nStatus.intValue() != 0)
		{
			addRowToVector(vecData, engineRes.getString("OtherInfoDialog.XPUSystemStatus"), ComponentConstants.getSensorStatusString(ComponentConstants.STATUS_OFFLINE) + " - " + strXPUerror);
		}
		else
		{
			addRowToVector(vecData, engineRes.getString("OtherInfoDialog.XPUSystemStatus"), ComponentConstants.getSensorStatusString(ComponentConstants.STATUS_ACTIVE));
		}
		if (nCatalogDate.intValue() <= 0)
		{
			addRowToVector(vecData, engineRes.getString("OtherInfoDialog.XPUCatalogDate"), engineRes.getString("OtherInfoDialog.XPUCatalogDateNone"));
		}
		else
		{
			//Output as UTC time.
			GregorianCalendar cal = new GregorianCalendar();
			// The long literal keeps the multiplication from overflowing int, e.g. 1700000000
			// seconds becomes 1700000000000 ms.
			long lValue = nCatalogDate.intValue() * 1000L;
			cal.setTimeInMillis(lValue);
			addRowToVector(vecData, engineRes.getString("OtherInfoDialog.XPUCatalogDate"), DateTime.getGMTDBDateFormat().format(cal.getTime()) + " (GMT)");
		}
		
		// Status and error come from the static license-service fields, so every instance shows
		// the same values.
		String strLicenseServiceStatus = ComponentConstants.getSensorStatusString(getLicenseServiceStatus());
		if (!StringUtil.isNullOrEmpty(getLicenseServiceError()))
		{
			strLicenseServiceStatus += " - " + getLicenseServiceError();
		}
		addRowToVector(vecData, engineRes.getString("OtherInfoDialog.LicenseServiceStatus"), strLicenseServiceStatus);
		// The interval is shown in seconds, e.g. the default 1800000 ms shows as 1800.
		addRowToVector(vecData, engineRes.getString("OtherInfoDialog.CheckLicenseServiceInterval"), String.valueOf(getCheckLicenseServiceStatusInterval() / 1000));
		
		int licenseLoggingLevel = (int)CCEngine.getIssdkLicense().getTraceLevel();
		// The integer trace level forms the resource key, e.g. level 3 looks up
		// SensorLoggingLevel.3.
		addRowToVector(vecData, engineRes.getString("OtherInfoDialog.LicenseLoggingLevel"),  I18n.getInstance().getI18n("SensorLoggingLevel." + licenseLoggingLevel));
		
		addRowToVector(vecData, engineRes.getString("OtherInfoDialog.OptionFlag"),  OptionFlag.getShortDescriptionByOption(getOptionFlag()));		
		
		addRowToVector(vecData, engineRes.getString("OtherInfoDialog.UpdateManagerRegistryPort"), String.valueOf(SensorControllerServer.getRegistryPort()));
		addRowToVector(vecData, engineRes.getString("OtherInfoDialog.UpdateManagerServerPort"), String.valueOf(SensorControllerServer.getServerPort()));
		addRowToVector(vecData, engineRes.getString("OtherInfoDialog.MaximumConcurrentConnections"), String.valueOf(ConnectionPool.getInstance().getMaxNumberOfConnections()));
		addRowToVector(vecData, engineRes.getString("OtherInfoDialog.AvailableConnections"), String.valueOf(ConnectionPool.availableConnections()));
		addRowToVector(vecData, engineRes.getString("OtherInfoDialog.SlowPollInterval"), String.valueOf(CCEngine.getSlowPollInterval() / 1000));
		addRowToVector(vecData, engineRes.getString("OtherInfoDialog.MaxQueuedJobNumber"), String.valueOf(IssComponent.getMaxQueuedJobNumber()));		
		// Both folders are built the same way as the default export path, from the install base
		// directory plus Temp.
		addRowToVector(vecData, engineRes.getString("OtherInfoDialog.DefaultDownloadLogDir"), CCEngine.getInstallBaseDir() + "Temp" + File.separator + IssComponent.getDefaultDownloadLogSubDir());
		addRowToVector(vecData, engineRes.getString("OtherInfoDialog.DefaultExportFileDir"), CCEngine.getInstallBaseDir() + "Temp" + File.separator + getExportFileSubDir());
		addRowToVector(vecData, engineRes.getString("OtherInfoDialog.MasterConsole"), getMasterConsole());

		addRowToVector(vecData, engineRes.getString("OtherInfoDialog.LastModifiedBy"), getLastModifiedBy() + " at " + getLastModifiedAt() + "(GMT)");
		addRowToVector(vecData, engineRes.getString("OtherInfoDialog.ServerCurrentTime"),  CCEngine.getDateFormat().format(new Date()) + " (GMT)");

		return vecData;
	}


	/**
	 * Returns the temporary directory of the given job, for files being exchanged.
	 * @param jobID int
	 * @return String
	 */
	public String getTempDirectory(int jobID)
	{
		// The result ends with a separator, e.g. job 42 gives the base temp folder followed by
		// Job_42 and a separator; processActiveDirectoryGroup passes it as the reconciler's log
		// path.
		return getTempDirectory() + "Job_" + jobID + File.separator;
	}

    /**
     * On success the pool size is synced to the ISSDK maximum concurrent connections, this
     * component is refreshed and SPDatabase is flagged to refresh; a non-zero code is returned
     * without these steps.
     */
    public int applyPropertyFile(int propertyFileID, int actionJobID) throws DBSException, IOException
    {
        int returnCode = super.applyPropertyFile(propertyFileID, actionJobID);

        if (returnCode == 0)
		{
			//set the dbsmanager parameter here:
			if (ConnectionPool.getInstance().getMaxNumberOfConnections() != CCEngine.getIssdkInterface().getMaxConcurrentConnections())
			{
				ConnectionPool.getInstance().setMaxNumberOfConnections(CCEngine.getIssdkInterface().getMaxConcurrentConnections());//change db connections.
			}
			
			refresh();
			
			notifySPDatabaseToRefresh();

			
		}

        return returnCode;
    }

	//singleton pattern object
	private static IssComponent instance = null;
	/**
	 * Static, so the guard in createIssdkComponent and interruptUpdateCoreThread see one thread
	 * for the whole class.
	 */
	private static Thread updateCoreStatusThread = null;
	private WatchDog updateCoreStatusWatchdog = null;
	/**
	 * Fixed when the update loop starts, so later interval changes do not alter the running
	 * watchdog.
	 */
	private static long CORE_STATUS_WATCHDOG_INTERVAL;


	private static void setInstance(IssComponent component)
	{
		instance = component;
	}


	/**
	 * @return ISS Component
	 */
	public static IssComponent getInstance()
	{
		return instance;
	}

	/**
	 * The thread name UpdateCoreStatus is what onThreadError matches; the watchdog is created with
	 * this object as its watcher and assigned before start, so the loop's heartbeats reach it from
	 * the first pass.
	 */
	private void startUpdateCoreStatusThread()
	{
		updateCoreStatusThread = ThreadPool.getInstance().getNewThread(
			new Runnable()
			{
				public void run()
				{
					updateCoreStatus_run();
				}
			}, "UpdateCoreStatus");
		
		// Twice the update interval leaves room for one updateInfo pass plus the refresh wait of
		// one interval, e.g. 30000 ms gives a 60000 ms watchdog.
		CORE_STATUS_WATCHDOG_INTERVAL = 2 * getUpdateStatusInterval();
		updateCoreStatusWatchdog = new WatchDog(updateCoreStatusThread, CORE_STATUS_WATCHDOG_INTERVAL, this);
		updateCoreStatusThread.start();
		CCEngine.setUpdateCoreStatusWatchdog(updateCoreStatusWatchdog);
		CCEngine.debug(this, "UpdateCoreStatus thread started");
	}
	
	private static Thread checkLicenseStatusThread = null;
	private WatchDog checkLicenseStatusWatchdog;
	/**
	 * The license loop's watchdog timeout is twice the check interval, e.g. 3600000 ms by default;
	 * it is built without a watcher argument and is not registered with CCEngine.
	 */
	private void startCheckLicenseStatusThread()
	{
		checkLicenseStatusThread = ThreadPool.getInstance().getNewThread(
				new Runnable()
				{
					public void run()
					{
						checkLicenseStatus_run();
					}
				}, "CheckLicenseServiceStatus");
		
		checkLicenseStatusWatchdog = new WatchDog(checkLicenseStatusThread, 2 * getCheckLicenseServiceStatusInterval());
		checkLicenseStatusThread.start();
		CCEngine.debug(this, "CheckLicenseServiceStatus thread started");
	}
	
	/**
	 * Waits 300000 ms before the first check; an interrupt during that wait is ignored, while an
	 * interrupt during a later wait ends the loop.
	 */
	public void checkLicenseStatus_run()
	{
		try
		{
			Thread.sleep(300000L);
		}
		catch (InterruptedException ie)
		{
			// nothing to do
		}
		while(!CCEngine.isStopRequested())
		{
			try
			{
				// A heartbeat is sent before each check, and any error is logged so the loop keeps
				// going.
				if (checkLicenseStatusWatchdog != null)
				{
					checkLicenseStatusWatchdog.heartbeat();
				}
				
				CCEngine.debug(this, "Checking LicenseService status");
				CCEngine.checkLicenseServiceStatus();
				CCEngine.debug(this, "Check LicenseService status completed");
			}
			catch (Throwable t)
			{
				CCEngine.error(this, "Exception while checking LicenseService status. "
						+ t.getClass().getName() + ":" + t.getMessage(), t);
				t.printStackTrace();
			}
			
			try
			{
				// The interval is read on each pass, so a setter call takes effect at the next
				// wait.
				Thread.sleep(getCheckLicenseServiceStatusInterval());
			}
			catch (InterruptedException ie)
			{
				CCEngine.debug("CheckLicenseServiceStatus thread is interruppted");
				return;
			}
		}

	}
	
	/**
	 * Keeps running until the engine is stopped.
	 * Checks that a database connection can be opened, then updates the SPCore status.
	 */
	String updateCoreStatusProgress;
	public void updateCoreStatus_run()
	{
		// onThreadError reads this field, so each stage records its name before it starts and a
		// stuck thread is reported with the last stage reached.
		updateCoreStatusProgress = "Begin";
		// Carried between passes through checkSlowPollThread so it can tell whether the engine
		// heartbeat moved.
		long lLastSlowPollHeartBeat = 0;
		// A failure is logged once per outage; a successful connection resets the flag, so the
		// next outage is logged again.
		boolean bConnectionFailureLogged = false;
		while(true)
		{
			if (CCEngine.isStopRequested())
			{
				// The engine's watchdog reference is cleared before the loop exits so it no longer
				// watches a finished thread.
				CCEngine.setUpdateCoreStatusWatchdog(null);
				return;
			}

			Connection testConnection = null;
			
			try
			{
				// First, just open a connection, and see if we can, if not
				// then sleep a while, and continue.
				testConnection = DBSManager.getConnection();
				bConnectionFailureLogged = false;
				// got a good connection
			}
			catch (Throwable t)
			{
				// problem opening the connection
				if (!bConnectionFailureLogged)
				{
					CCEngine.fatal("Exception getting a database connection", t);
					bConnectionFailureLogged = true;
				}
			}
			finally
			{
				// With no connection the loop waits one update interval, sends a heartbeat and
				// starts over, so the watchdog does not flag the thread while the database is
				// down; an interrupt also leads back to the loop, which ends only on a stop
				// request.
				if (testConnection == null)
				{
					// could not get a connection, wait, then continue the loop
					// so that we don't drain the CPU
		            try
		            {
			            Thread.sleep(getUpdateStatusInterval());
		            }
		            catch (InterruptedException e)
		            {
		            	if (updateCoreStatusWatchdog != null)
		            	{
		            		updateCoreStatusWatchdog.heartbeat();
		            	}
		            	continue; // main while loop
		            }
		            catch (Throwable t)
		            {
		            	if (updateCoreStatusWatchdog != null)
		            	{
		            		updateCoreStatusWatchdog.heartbeat();
		            	}
		            	continue; // main while loop
		            }

	            	if (updateCoreStatusWatchdog != null)
	            	{
	            		updateCoreStatusWatchdog.heartbeat();
	            	}
		            continue; // main while loop
				}
				else
				{
					// got a connection, so close it
					try
					{
						// The test connection only proves the database is reachable and is closed
						// at once; a failure to close is left for the next pass to show.
						testConnection.close();
						testConnection = null;
					}
					catch (Throwable t)
					{
						// just continue
						// if there was a problem closing the connection, we'll catch on the
						// next pass.
					}						
				}
			}
			
			try
			{
				// The heartbeat comes before the work, so one pass of updateInfo plus the refresh
				// wait must fit inside twice the update interval.
				if (updateCoreStatusWatchdog != null)
				{
					updateCoreStatusWatchdog.heartbeat();
				}
				updateCoreStatusProgress = "calling updateCoreStatus()";
				updateCoreStatus();
				updateCoreStatusProgress = "calling checkSlowPollThread()";
				lLastSlowPollHeartBeat = checkSlowPollThread(lLastSlowPollHeartBeat);
				updateCoreStatusProgress = "calling refreshSPCoreComponent()";
				// Besides handling refresh requests, this call is the pause between passes,
				// lasting one update interval.
				refreshSPCoreComponent();
			}
			catch (Throwable t)
			{
				CCEngine.error(this, "Exception while SPCore updating its status. "
					+ t.getClass().getName() + ":" + t.getMessage(), t);
			}		
		}
	}
	/**
	 * Called through ThreadWatcher when a watchdog flags a thread; only the UpdateCoreStatus
	 * thread gets the extra progress line, and every flagged thread gets a stack dump.
	 */
	public void onThreadError(Thread thread, long lastHeartbeat, String errorMsg)
	{
		CCEngine.error(errorMsg);
		if ("UpdateCoreStatus".equals(thread.getName()))
		{
			CCEngine.error("UpdateCoreStatus thread last reported " + updateCoreStatusProgress);
		}
		dumpThreadStackTrace(thread);
	}

	/**
	 * Logs the thread's name, state and one frame per line as one error entry; a null thread is
	 * ignored.
	 */
	private void dumpThreadStackTrace(Thread thread)
	{
		if (thread != null)
		{
			StringBuffer sbTrace = new StringBuffer();
			sbTrace.append("Thread name:" + thread.getName() + "\n");
			sbTrace.append("State:" + thread.getState().toString() + "\n");
			StackTraceElement[] trace = thread.getStackTrace();
			for (int i = 0; i < trace.length; i++)
			{
				sbTrace.append(trace[i].toString());
				sbTrace.append("\n");
			}
			CCEngine.error(sbTrace.toString());
		}
	}

    /**
     * The elapsed time is computed and logged only in debug mode.
     */
    private void updateCoreStatus()
	{
		CCEngine.debug(this, "Updating SPCore status");
		long lStart = System.currentTimeMillis();
		updateInfo(false);
		if (CCEngine.DEBUG())
		{
			CCEngine.debug(this, "Update SPCore status completed in " + (System.currentTimeMillis() - lStart) + " milli seconds");
		}
		
	}

	/**
	 * If the engine heartbeat moved since the last pass, it is stored and any error is cleared; if
	 * not and the value is non-zero, an age above the stuck timeout plus 120000 ms raises the
	 * error, e.g. a timeout of 600000 gives a 720000 ms limit. The returned value is fed into the
	 * next call.
	 */
	private long checkSlowPollThread(long lLastSlowPollHeartBeat)
	{
		CCEngine.debug(this, "Checking slowPoll thread");
		long heartBeat = CCEngine.getLastHeartBeat();
		if (lLastSlowPollHeartBeat != heartBeat)
		{
			lLastSlowPollHeartBeat = heartBeat;
			if (!StringUtil.isNullOrEmpty(strSlowPollError))
			{
				strSlowPollError = "";
			}
		}
		else if (lLastSlowPollHeartBeat != 0)
		{
			if (System.currentTimeMillis() - lLastSlowPollHeartBeat > (CCEngine.getControlChannelStuckTimeOut() + 120000L))
			{
				// The error is raised once per stall: while it is set no further logs or dumps
				// happen, and it is cleared only when the heartbeat moves; checkSensorHealthStatus
				// turns it into the health status.
				if (StringUtil.isNullOrEmpty(strSlowPollError))
				{
					String error = "SlowPoll thread has not reported any activity since " + new Date(lLastSlowPollHeartBeat) + ". it might be stuck, please check database connection, CPU and memory usage etc.";
					setSlowPollError(error);
					CCEngine.error(error);
					CCEngine.dumpSlowPollThreadStackTrace();
				}
			}
		}
		return lLastSlowPollHeartBeat;
	}
	
	/**
	 * Sleeps in 1000 ms steps until one update interval has passed, e.g. 30 steps for 30000 ms,
	 * and returns early on a stop request; an interrupted sleep still counts as a full step.
	 */
	private void refreshSPCoreComponent()
	{
		int lMilliSeconds = 0;
		while (lMilliSeconds < SPCoreComponent.getUpdateStatusInterval())
		{
			if (CCEngine.isStopRequested())
			{
				return;
			}
			try
			{
				Thread.sleep(1000); //pull the status every 1 seconds.
			}
			catch (InterruptedException e)
			{
			}

			lMilliSeconds += 1000;
			
			// The flag is cleared before refresh runs, so a request that arrives during the
			// refresh stays set for a later step.
			if (isNotified() && !isBusy())
			{
				updateCoreStatusProgress = "calling notifyToRefresh() from within refreshSPCoreComponent()";
				notifyToRefresh(false);
				CCEngine.debug(this, "SPCore is notified to refresh");
				updateCoreStatusProgress = "calling refresh() from within refreshSPCoreComponent()";
				refresh();
			}
		}
	}

	/**
	 * Default 30000 ms, changed only through the clamped setter.
	 */
	private static long m_lUpdateStatusInterval = 30000L;

	/**
	 * Clamped to 10 to 290 seconds and stored in ms, e.g. 5 gives 10000 and 600 gives 290000; an
	 * already started watchdog keeps its old limit.
	 */
	public static void setUpdateStatusInterval(int iSeconds)
	{
		if (iSeconds > 290)
			iSeconds = 290;
		
		if (iSeconds < 10) 
			iSeconds = 10;
	
		m_lUpdateStatusInterval = iSeconds * 1000;
	}
	public static long getUpdateStatusInterval()
	{
		return m_lUpdateStatusInterval;
	}
	
	/**
	 * Default 1800000 ms, i.e. 30 minutes.
	 */
	private static long m_lCheckLicenseServiceStatusInterval = 1800000L;
	
	/**
	 * Only a lower bound of 300 seconds applies, e.g. 120 gives 300000 ms.
	 */
	public static void setCheckLicenseServiceStatusInterval(int iSeconds)
	{
		if (iSeconds < 300)
			iSeconds = 300;
		
		m_lCheckLicenseServiceStatusInterval = iSeconds * 1000;
	}
	public static long getCheckLicenseServiceStatusInterval()
	{
		return m_lCheckLicenseServiceStatusInterval;
	}

	/**
	 * The update loop goes on after an interrupt unless a stop has been requested, since its
	 * sleeps catch it; the license loop returns if the interrupt lands in its periodic wait.
	 */
	public static void interruptUpdateCoreThread()
	{
		if (updateCoreStatusThread != null)
		{
			CCEngine.setUpdateCoreStatusWatchdog(null);
			updateCoreStatusThread.interrupt();
		}
		if (checkLicenseStatusThread != null)
		{
			checkLicenseStatusThread.interrupt();
		}
	}


	/**
	 * Guards the one-time start of both loops in createIssdkComponent.
	 */
	private static Object updateThreadLock = new Object();
	/**
	 * Static license service state shown in the detail rows; it starts at 5 with the not-attempted
	 * text until the setters replace them.
	 */
	private static int m_iLicenseServiceStatus = 5;
	/**
	 * Read during class initialisation, so the engine's resource bundle must be available when
	 * this class loads.
	 */
	private static String m_strLicenseServiceError = CCEngine.getResourceBundle().getString("CCEngine.LicenseServiceNotAttempted");

	public static void setLicenseServiceStatus(int status)
	{
		m_iLicenseServiceStatus = status;
	}

	public static void setLicenseServiceErrorMessage(String error)
	{
		m_strLicenseServiceError = error;
	}

	public static int getLicenseServiceStatus()
	{
		return m_iLicenseServiceStatus;
	}

	public static String getLicenseServiceError()
	{
		return m_strLicenseServiceError;
	}

	/**
	 * Runs the external ADReconciler process with the settings of the job.
	 * Passwords are masked in the logged command line.
	 */
	public int processActiveDirectoryGroup(ActionJob job)
	{
		// The last entry of the job's principal list, or null when the list is empty.
		String userId = evaluateUserId(job);
		// Starts at 2 so that any exception below ends the job with 2; a process that runs yields
		// 3.
		int iReturn = 2;
		StringBuffer sbCommandLineMsg = new StringBuffer("ADReconciler");
		try
		{
			// This local variable hides the static field of the same name; the child lookups below
			// need it because the job's XML elements are namespaced.
			Namespace NAME_SPACE = Namespace.getNamespace("http://www.talvomex.net/rssp/entity/GenericCommand");
			setActionJobResult(CCEngine.getResourceBundle().getString("SPCoreComponent.ADGroupJobLoadingConfig"));

			ConfigBundleFinder finder = ConfigFinderFactory.getConfigFinder();
			// Settings come from the secure properties file; a missing value becomes an empty
			// string, and a missing page size becomes 10.
			ConfigBundle secureBundle = finder.find(PropertyBundleConstants.getSecurePropertiesFileName());

			String strADDBLogin = secureBundle.getConfigProperty("ROLLogin");
			if (strADDBLogin == null)
			{
				strADDBLogin = "";
			}
			String strADDBPassword = secureBundle.getConfigProperty("ROLPswd");
			if (strADDBPassword == null)
			{
				strADDBPassword = "";
			}
			String pageSizeStr = secureBundle.getConfigProperty("AD.PageSize");
			if (pageSizeStr == null)
			{
				pageSizeStr = "10";
			}
			String adLoginName = secureBundle.getConfigProperty("AD.User");
			if (adLoginName == null)
			{
				adLoginName = "";
			}
			String adLoginPasswd = secureBundle.getConfigProperty("AD.Password");
			if (adLoginPasswd == null)
			{
				adLoginPasswd = "";
			}
			String serverName = secureBundle.getConfigProperty("AD.ServerName");
			if (serverName == null)
			{
				serverName = "";
			}

			String strArguments = job.getArguments();
			// The job XML must hold ForcePolicy, GrowEntireForest and StartingDomain children with
			// a Value attribute; if one is absent the lookup throws and the catch below reports a
			// launch failure.
			Document doc = XmlUtil.parse(new ByteArrayInputStream(strArguments.getBytes()));
			Element jobElement = doc.getRootElement();
			String strForcePolicy = jobElement.getChild("ForcePolicy", NAME_SPACE).getAttribute("Value").getValue();
			String strGrowEntireForest = jobElement.getChild("GrowEntireForest", NAME_SPACE).getAttribute("Value").getValue();
			String strStartingDomain = jobElement.getChild("StartingDomain", NAME_SPACE).getAttribute("Value").getValue();
			// Only the text true, in any case, gives true; anything else gives false.
			boolean bForcePolicy = Boolean.valueOf(strForcePolicy);
			boolean bGrowEntireForest = Boolean.valueOf(strGrowEntireForest);

			setActionJobResult(CCEngine.getResourceBundle().getString("SPCoreComponent.ADGroupJobInProcess"));

			// commandArgs are executed, sbCommandLineMsg is the same line with masked passwords for logging
			List<String> commandArgs = new ArrayList<String>();
			commandArgs.add("ADReconciler");
			String strLogPath = getTempDirectory(job.getActionJobID());

			// Database credentials are passed only when NT authentication is off; in the logged
			// line the password shows one asterisk per character, e.g. abc shows as three
			// asterisks.
			if (!DBSManager.usesNtAuthentication())
			{
				commandArgs.add("-DBLogin");
				commandArgs.add(singleArgument(strADDBLogin));
				sbCommandLineMsg.append(" -DBLogin ");
				sbCommandLineMsg.append(strADDBLogin);

				commandArgs.add("-DBPswd");
				commandArgs.add(singleArgument(strADDBPassword));
				sbCommandLineMsg.append(" -DBPswd ");
				for (int i = 0; i < strADDBPassword.length(); i++)
				{
					sbCommandLineMsg.append("*");
				}
			}

			commandArgs.add("-Domain");
			sbCommandLineMsg.append(" -Domain ");
			// A starting domain from the job takes precedence over the server name from the
			// properties file.
			if (!StringUtil.isNullOrEmpty(strStartingDomain))
			{
				commandArgs.add(singleArgument(strStartingDomain));
				sbCommandLineMsg.append(strStartingDomain);
			}
			else
			{
				commandArgs.add(singleArgument(serverName));
				sbCommandLineMsg.append(serverName);
			}

			commandArgs.add("-PageSize");
			commandArgs.add(singleArgument(pageSizeStr));
			sbCommandLineMsg.append(" -PageSize ");
			sbCommandLineMsg.append(pageSizeStr);

			commandArgs.add("-ADLogin");
			commandArgs.add(singleArgument(adLoginName));
			sbCommandLineMsg.append(" -ADLogin ");
			sbCommandLineMsg.append(adLoginName);

			commandArgs.add("-ADPswd");
			commandArgs.add(singleArgument(adLoginPasswd));
			sbCommandLineMsg.append(" -ADPswd ");
			for (int i = 0; i < adLoginPasswd.length(); i++)
			{
				sbCommandLineMsg.append("*");
			}

			commandArgs.add("-LogPath");
			// The path already ends with a separator, and a further backslash is added before the
			// closing quote; under the usual Windows quoting rule this doubled backslash stands
			// for one, so the quote still ends the argument.
			commandArgs.add("\"" + singleArgument(strLogPath) + "\\\"");
			sbCommandLineMsg.append(" -LogPath ");
			sbCommandLineMsg.append("\"" + strLogPath + "\\\"");

			commandArgs.add("-MaxConn");
			commandArgs.add(String.valueOf(ConnectionPool.getInstance().getMaxNumberOfConnections()));
			sbCommandLineMsg.append(" -MaxConn ");
			sbCommandLineMsg.append(String.valueOf(ConnectionPool.getInstance().getMaxNumberOfConnections()));

			commandArgs.add("-DefltTimeout");
			commandArgs.add(String.valueOf(CCEngine.getIssdkInterface().getDefaultTimeout()));
			sbCommandLineMsg.append(" -DefltTimeout ");
			sbCommandLineMsg.append(String.valueOf(CCEngine.getIssdkInterface().getDefaultTimeout()));

			// Optional flags are added only when the job asks for them, while NoDuplicationHosts
			// is passed as 1 on every run.
			if (bForcePolicy)
			{
				commandArgs.add("-ForcePolicy");
				commandArgs.add("1");
				sbCommandLineMsg.append(" -ForcePolicy 1 ");
			}

			commandArgs.add("-NoDuplicationHosts");
			commandArgs.add("1");
			sbCommandLineMsg.append(" -NoDuplicationHosts 1 ");

			if (bGrowEntireForest)
			{
				commandArgs.add("-GF");
				commandArgs.add("1");
				sbCommandLineMsg.append(" -GF 1 ");
			}

			commandArgs.add("-JobID");
			commandArgs.add(String.valueOf(job.getActionJobID()));
			sbCommandLineMsg.append(" -JobID ");
			sbCommandLineMsg.append(String.valueOf(job.getActionJobID()));

			commandArgs.add("-LL");
			commandArgs.add(String.valueOf(CCEngine.getLoggingLevel()));
			sbCommandLineMsg.append(" -LL ");
			sbCommandLineMsg.append(CCEngine.getLoggingLevel());

			// The user ID is passed only when evaluateUserId found a non-empty value.
			if (!StringUtil.isNullOrEmpty(userId))
			{
				commandArgs.add("-UserID");
				commandArgs.add(singleArgument(userId));
				sbCommandLineMsg.append(" -UserID ");
				sbCommandLineMsg.append(userId);
			}

			String commandLineMsg = sbCommandLineMsg.toString();
			CCEngine.debug(this, commandLineMsg);

			// Each list element reaches the process as one argument; no shell is involved.
			Process p = Runtime.getRuntime().exec(commandArgs.toArray(new String[commandArgs.size()]));

			// Standard error is collected on a thread of its own while standard output is read
			// here, so a child that fills the error pipe first cannot block both sides.
			final BufferedReader errorReader = new BufferedReader(new InputStreamReader(p.getErrorStream()));
			FutureTask<List<String>> errorLines = new FutureTask<List<String>>(new Callable<List<String>>()
			{
				public List<String> call() throws IOException
				{
					List<String> lines = new ArrayList<String>();
					String errorLine;
					while ((errorLine = errorReader.readLine()) != null)
					{
						lines.add(errorLine);
					}
					return lines;
				}
			});
			new Thread(errorLines).start();

			CCEngine.debug(this, " === standard output === ");
			BufferedReader reader = new BufferedReader(new InputStreamReader(p.getInputStream()));
			String line;
			while ((line = reader.readLine()) != null)
			{
				CCEngine.debug(this, line);
			}

			CCEngine.debug(this, "=== standard error ===");
			// get waits until the error thread has read the stream to its end, so error lines are
			// logged after all output lines.
			for (String errorLine : errorLines.get())
			{
				CCEngine.error(this, errorLine);
			}
			errorReader.close();

			// waitFor runs after both streams are drained; exit code 0 changes nothing here, a
			// positive code marks the job failed, and a negative code publishes a group change and
			// marks the job completed, each time only if the stored state differs.
			int iReturnCode = p.waitFor();
			if (iReturnCode != 0)
			{
				// The stored job state is read fresh from the database rather than taken from the
				// in-memory job before it is compared.
				ActionJobDAO jobTemp = new ActionJobDAO(job.getActionJobID());
				if (iReturnCode > 0)
				{
					if (jobTemp.getJobState() != ActionJobConstants.STATUS_FAILED)
					{
						job.setJobState(ActionJobConstants.STATUS_FAILED);
						job.setResult(CCEngine.getResourceBundle().getString("SPCoreComponent.ADGroupJobUnexpectedFailure"));
						job.update();
					}
				}
				else
				{
					SensorControllerJMSAdapter.getInstance().publishGroupChangeMessage();
					if (jobTemp.getJobState() != ActionJobConstants.STATUS_COMPLETED)
					{
						job.setJobState(ActionJobConstants.STATUS_COMPLETED);
						job.setResult(ActionJobConstants.getJobStatusString(ActionJobConstants.STATUS_COMPLETED));
						job.update();
					}
				}
			}
			// 3 is returned whenever the process has run, whatever its exit code.
			iReturn = 3;
		}
		catch (Throwable t)
		{
			// The logged message uses the masked command line, so passwords appear as asterisks.
			String errorMsg = "Failed to launch process for ADReconciler with command line: " + sbCommandLineMsg.toString();
			CCEngine.error(this, errorMsg);
			setActionJobResult(errorMsg);
			iReturn = 2;
		}
		return iReturn;
	}

	/**
	 * Returns the value for use as one command line argument; a double quote would split it.
	 */
	private static String singleArgument(String value)
	{
		// The exception reaches the catch-all in processActiveDirectoryGroup, so a quote in any
		// value ends the job with 2 and the launch-failure message.
		if (value.indexOf('"') >= 0)
		{
			throw new IllegalArgumentException("Command line argument contains a double quote");
		}
		return value;
	}

	/**
	 * Element, attribute and property names matching those the directory group job handling works
	 * with.
	 */
	public static String FORCE_POLICY = "ForcePolicy";
	public static String RESTRICT_DUPLICATION = "RestrictDuplication";
	protected static final Namespace NAME_SPACE = Namespace.getNamespace("http://www.talvomex.net/rssp/entity/GenericCommand");
	protected static final String VALUE = "Value";
	public static final String GROW_ENTIRE_FOREST = "GrowEntireForest";
	public static final String ROL_LOGIN = "ROLLogin";
	public static final String ROL_PASSWORD = "ROLPswd";
	public static final String AD_RECONCILER = "ADReconciler";

	/**
	 * Reports cleanup as allowed at all times, with no check.
	 */
	@Override
	protected boolean safeToCleanup()
	{
		return true;
	}

	/**
	 * The output vector is cleared first, so a non-zero code leaves it empty; on 0 the unfiltered
	 * list passes through SPDatabase's filter manager with the SECOND reorder type, and the ISSDK
	 * code is returned unchanged.
	 */
	@Override
	public int getUnitListVector(String strXpuType, Vector vecDependency, Vector vecXpuList)
	{
		vecXpuList.clear();
		Vector<XpuDefinition> unfilteredXpuList = new Vector<XpuDefinition>();
		int result = issdkComponent.getUnitListVector(strXpuType, vecDependency, unfilteredXpuList);
		if (result == 0)
		{
			vecXpuList.addAll(SPDatabase.m_xpuFilterManager.filter(unfilteredXpuList, XpuFilter.FilterReorderType.SECOND));
		}
		return result;
	}

	/**
	 * Delegates to the superclass variant that filters out the IAVA update type.
	 */
	@Override
	public int getUpdateAvailableTypes(Vector vecTypes)
	{
		return filterIavaUpdateType(vecTypes);
	}

	/**
	 * Delegates to the superclass variant that applies the IAVA filter to the XPU state.
	 */
	@Override
	public String getIssdkXpuState(Integer nResult, Integer nXpuState)
	{
		return getIssdkXpuStateWithIavaFilter(nResult, nXpuState);
	}

	/**
	 * Static and shared: set by notifyToRefresh and polled each second by refreshSPCoreComponent,
	 * which clears it before refreshing.
	 */
	private static SynchronizedBoolean m_bNotifiedToRefresh = new SynchronizedBoolean(false);

	public static void notifyToRefresh(boolean trueOrFalse)
	{
		m_bNotifiedToRefresh.setValue(trueOrFalse);
	}

	public static boolean isNotified()
	{
		return m_bNotifiedToRefresh.getValue();
	}

	@Override
	public int processCommonActionJob(ActionJob job) throws DBSException
	{
		// The update message is published before common processing, so it goes out even if the job
		// then fails.
		if (job.getActionType() == CommandConstants.XPRESSUPDATE)
		{
			SensorControllerJMSAdapter.getInstance().publishSPCoreUpdateMessage();
		}
		return super.processCommonActionJob(job);
	}

	@Override
	public String checkSensorHealthStatus()
	{
		// A non-empty slow-poll error sets the health status to active with errors; updateInfo
		// then uses that status and puts the text in front of the description.
		if (!StringUtil.isNullOrEmpty(strSlowPollError))
		{
			setHealthStatus(ComponentConstants.STATUS_ACTIVE_WITH_ERRORS);
			return strSlowPollError;
		}
		return "";
	}

	/**
	 * Set by checkSlowPollThread on the update loop and read by checkSensorHealthStatus during the
	 * same loop's updateInfo pass.
	 */
	private String strSlowPollError = "";

	public String getSlowPollError()
	{
		return strSlowPollError;
	}

	private void setSlowPollError(String errorMsg)
	{
		strSlowPollError = errorMsg;
	}

	private void notifySPDatabaseToRefresh()
	{
		// Raises SPDatabase's own refresh flag, separate from the flag on this class.
		SPDatabase.notifyToRefresh(true);
	}

	/**
	 * Returns the last id of the comma separated principal id list of the job, or null if there is none.
	 */
	private String evaluateUserId(ActionJob job)
	{
		// With commas the last token wins, e.g. u1,u2,u3 gives u3; StringTokenizer skips empty
		// tokens, so u1, gives u1, while a lone comma gives an empty string.
		String userIds = job.getActionDetails().getPrincipalIdList();
		if (!StringUtil.isNullOrEmpty(userIds))
		{
			if (userIds.contains(","))
			{
				StringTokenizer tokenizer = new StringTokenizer(userIds, ",");
				String saveLastId = "";
				while (tokenizer.hasMoreElements())
				{
					saveLastId = tokenizer.nextToken();
				}
				return saveLastId;
			}
			return userIds;
		}
		return null;
	}

	/**
	 * Returns true at the first IPv6 address on any local interface, and false when none exists or
	 * the interfaces cannot be listed.
	 */
	private boolean isIPv6Supported()
	{
		try
		{
			Enumeration netInterfaces = NetworkInterface.getNetworkInterfaces();
			while (netInterfaces.hasMoreElements())
			{
				NetworkInterface ni = (NetworkInterface) netInterfaces.nextElement();
				Enumeration<InetAddress> addresses = ni.getInetAddresses();
				while (addresses.hasMoreElements())
				{
					InetAddress address = addresses.nextElement();
					if (address instanceof Inet6Address)
					{
						return true;
					}
				}
			}
			return false;
		}
		catch (SocketException se)
		{
			return false;
		}
	}

	/**
	 * Resolves the stored IPv4 address and finds the local interface that holds it; the first IPv6
	 * address on that interface is written to the database. An address not bound locally gives no
	 * interface, so nothing is written, and any exception is logged.
	 */
	private void checkIPv6Run()
	{
		try
		{
			String strIPv4 = componentDAO.getIPAddress();
			String strIPv6 = null;
			NetworkInterface netInterface = NetworkInterface.getByInetAddress(InetAddress.getByName(strIPv4));
			if (netInterface != null)
			{
				Enumeration<InetAddress> addresses = netInterface.getInetAddresses();
				while (addresses.hasMoreElements())
				{
					InetAddress address = addresses.nextElement();
					if (address instanceof Inet6Address)
					{
						strIPv6 = address.getHostAddress();
						break;
					}
				}
				if (!StringUtil.isNullOrEmpty(strIPv6))
				{
					updateNetworkInterface(strIPv4, strIPv6);
				}
			}
		}
		catch (Exception e)
		{
			CCEngine.error("Exception checking IPv6.", e);
		}
	}

	/**
	 * Fills only rows whose IPv6 column is still NULL, so a stored IPv6 address is never
	 * overwritten; values are bound as parameters, and the statement is closed before the
	 * connection.
	 */
	private void updateNetworkInterface(String strIPv4, String strIPv6) throws SQLException, DBSException, UnknownHostException
	{
		Connection conn = null;
		PreparedStatement stmt = null;
		try
		{
			conn = DBSManager.getConnection();
			IpConversion.toLongArray(strIPv6);
			stmt = conn.prepareStatement("UPDATE NetworkInterface SET IPv6Address = ? WHERE IPv4Address = ? AND IPv6Address IS NULL");
			stmt.setString(1, strIPv6);
			stmt.setString(2, strIPv4);
			stmt.executeUpdate();
		}
		finally
		{
			if (stmt != null)
			{
				stmt.close();
			}
			if (conn != null)
			{
				conn.close();
			}
		}
	}

	/**
	 * Runs on a new thread, outside the thread pool, so the caller does not wait for the interface
	 * lookup or the database update.
	 */
	private void checkIPv6()
	{
		new Thread(new Runnable()
		{
			public void run()
			{
				checkIPv6Run();
			}
		}).start();
	}
}
