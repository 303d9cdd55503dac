package net.talvomex.rssp.constants;

import java.util.HashMap;
import java.util.Iterator;
import java.util.MissingResourceException;
import java.util.TreeSet;

import net.talvomex.rssp.console.I18n;
import net.talvomex.rssp.i18n.LocalizedMessage;

/**
	A class containing constants for Command Types supported by the RemoteAgent
	<br>
	<br>Sensor Controller Commands (1-36)
	<br>Desktop Controller Commands (100-104)
	<br>
	<br> For backwards compatibility, the constants use the Sensor Controller
	<br> Command ID's as base.  The first Desktop Controller Command ID's are 
	<br> incremented 100 to prevent conflicts
 **/
public class CommandConstants
{

	/** Invalid command. */
	public static final int INVALID_COMMAND = 0;

	/** Sensor Controller Commands */
	public static final int REMOTE_SCAN = 1;
	public static final int START = 2;
	public static final int PAUSE = 3;
	public static final int RESUME = 4;
	public static final int SHUTDOWN = 5;
	public static final int APPLY_POLICY = 6;
	public static final int REVOKE_MASTER_CONTROLLER = 7;
	public static final int XPRESSUPDATE = 8;
	public static final int UNINSTALL_XPRESSUPDATE = 9;
	public static final int APPLY_RESPONSE_FILE = 10;
	public static final int APPLY_PROPERTY_FILE = 11;
	public static final int LOAD_SITE_DATA = 12;
	public static final int REGISTER_SENSOR = 13;
	public static final int METRICS_DATA_EXPORT = 14;
	public static final int REFRESH_LICENSE = 15;
	public static final int ACQUIRE_MASTER_CONTROLLER = 16;
	public static final int RELEASE_MASTER_CONTROLLER = 17;
	public static final int SEND_USER_DEFINED_FILE = 18;
	public static final int GET_EVIDENCE_LOG = 19;
	public static final int REFRESH_STATUS = 20;
	public static final int ANALYSIS_DATA_EXPORT = 21;
	public static final int AUTO_GROUP_HOSTS = 22;
	public static final int RESTART = 23;
	public static final int AD_GROUP_POPULATION = 24;
	public static final int REPORT = 25;
	public static final int POLICY_DEPLOYMENT_JOB = 35;
	public static final int BLOCK_INTRUDER = 36;

	public static final int APPLY__CENTRAL_ALERTING_RESPONSE_FILE = 26;
	public static final int FO_EXPORT = 27;
	public static final int FO_IMPORT = 28;
	public static final int KEY_DISTRIBUTION = 29;
	public static final int RELEASE_SENSORS = 30;
	public static final int MANAGE_SENSORS = 31;
	public static final int HOST_IMPORT = 32;
	public static final int MIGRATE_POLICIES = 33;
	public static final int FORCE_UPDATE = 34;

//---------------------------------------------------------------------------//

	/** Desktop Controller Commands (USE VALUES FROM 100) */
	public static final int SEND_PHONE_HOME = 100;
	public static final int PROVENTIA_AGENT_BUILD = 101;
	public static final int AGENT_BUILD = 102;
	public static final int TASK_COMMAND = 103;

	public static final int CASCADE_AGENT_BUILD = 104;

//---------------------------------------------------------------------------//

	/** Arguments for license jobs. */
	public static final String LICENSE_JOB_ARG_REFRESH = "refresh";
	public static final String LICENSE_JOB_ARG_ADD = "add";	

//---------------------------------------------------------------------------//

	/**
		Returns the command name for the given command ID.  If an unknown
		command ID, "Unknown" will be returned
		
	   @param iCommandId the ID of the command that the name is retrieved for
		
	   @return the command name for the given command ID
	 */
	public static String getName( int iCommandId )
	{

		// Names are loaded lazily on first use with no locking, so concurrent first calls may each
		// load them; the result is the same strings either way.
		if( !bLoadedNames )
			loadNameStrings();

		// IDs 100 and above are desktop controller commands and index dcArrNameString after
		// subtracting 100, e.g. 103 maps to slot 3. An ID above 104 falls outside that array and
		// returns the Unknown name.
		if( iCommandId < 100 )
		{

			// Sensor controller command
			if( iCommandId > 0 && iCommandId < SC_ARR_NAME_KEYS.length )
				return scArrNameString[ iCommandId ];

			return scArrNameString[ 0 ];
		}

		// Shift desktop controller command spaces down 100 to use array
		if( iCommandId - 100 < DC_ARR_NAME_KEYS.length )
			return dcArrNameString[ iCommandId - 100 ];

		return scArrNameString[ 0 ];
	}

	private static boolean bLoadedNames = false;

	/**
	 *  Loads the I18 names.  This is called the first time the names
	 * are needed.
	 */
	private static void loadNameStrings()
	{
		// A key with no localized text falls back to the raw key string, so every slot is non-null
		// once loading finishes.
		LocalizedMessage msg;

		// Initialize the Sensor Controller Command Names
		for( int i = 0;i < SC_ARR_NAME_KEYS.length;i++ )
		{

			try
			{
				msg = new LocalizedMessage( SC_ARR_NAME_KEYS[ i ] );
				scArrNameString[ i ] = msg.renderMessage();
			}

			catch( MissingResourceException mre )
			{
				scArrNameString[ i ] = SC_ARR_NAME_KEYS[ i ];
			}
		} // end for


		// Initialize the Desktop Controller Command Names
		for( int i = 0;i < DC_ARR_NAME_KEYS.length;i++ )
		{

			try
			{
				msg = new LocalizedMessage( DC_ARR_NAME_KEYS[ i ] );
				dcArrNameString[ i ] = msg.renderMessage();
			}

			catch( MissingResourceException mre )
			{
				dcArrNameString[ i ] = DC_ARR_NAME_KEYS[ i ];
			}
		} // end for
		  
		// The flag is set only after both arrays are filled, so a failure other than a missing
		// resource leaves it false and the next call loads again.
		bLoadedNames = true;
	} // end loadNameStrings

//---------------------------------------------------------------------------//

	/** HashMap for command names to command IDs */
	private static HashMap mapNameToID; // <String, Integer>

	// Has the Name to ID map been loaded
	private static boolean bLoadMap = false;

	/**
		Returns the command ID associated with a command name
		
	   @param commandName The name of the command
		
	   @return the command ID, or INVALID_COMMAND if no command ID matches the name
	 */
	public static int IdFromName( String commandName )
	{
		Integer iVal;

		// If the map has not been loaded, load it
		if( !bLoadMap )
		{
			if( !bLoadedNames )
				loadNameStrings();

			// The reverse map is built from the localized names, so IdFromName matches display
			// text in the current locale, not resource keys.
			mapNameToID = new HashMap();

			for( int i = 0; i < SC_ARR_NAME_KEYS.length; i++ )
			{
				String sVal = new String( scArrNameString[i] );
				// Duplicate names overwrite earlier entries, so the later index wins. The key at
				// 104 repeats the key at 102, so its name maps back to 104.
				mapNameToID.put( sVal, i );
			} // end for


			for( int i = 0; i < DC_ARR_NAME_KEYS.length; i++ )
			{
				String sVal = new String( dcArrNameString[i] );
				mapNameToID.put( sVal, ( i + 100 ) );
			} // end for
			bLoadMap = true;
		}

		// Return the ID (or INVALID_COMMAND) for the given command name
		iVal = (Integer) mapNameToID.get( commandName );
		// An unknown name, including null (HashMap accepts null keys), returns INVALID_COMMAND
		// rather than throwing.
		return ( iVal == null ) ? INVALID_COMMAND : iVal;
	}	// end IdFromName

//---------------------------------------------------------------------------//

	/**
		Returns whether the commandId is a valid command
		
	   @param commandId the ID of the command to validate
		
	   @return true if valid or false if not valid
	 */
	public static boolean isValidCommand( int commandId )
	{

		boolean bRetVal;

		switch( commandId )
		{

			// LOAD_SITE_DATA, REPORT and POLICY_DEPLOYMENT_JOB have names but are not listed here,
			// so they are treated as invalid.
			case REMOTE_SCAN:
			case START:
			case PAUSE:
			case RESUME:
			case SHUTDOWN:
			case APPLY_POLICY:
			case REVOKE_MASTER_CONTROLLER:
			case XPRESSUPDATE:
			case UNINSTALL_XPRESSUPDATE:
			case APPLY_RESPONSE_FILE:
			case APPLY_PROPERTY_FILE:
			case REGISTER_SENSOR:
			case REFRESH_LICENSE:
			case ACQUIRE_MASTER_CONTROLLER:
			case RELEASE_MASTER_CONTROLLER:
			case SEND_USER_DEFINED_FILE:
			case GET_EVIDENCE_LOG:
			case REFRESH_STATUS:
			case ANALYSIS_DATA_EXPORT:
			case AUTO_GROUP_HOSTS:
			case RESTART:
			case APPLY__CENTRAL_ALERTING_RESPONSE_FILE:
			case SEND_PHONE_HOME:
			case AGENT_BUILD:
			case PROVENTIA_AGENT_BUILD:
			case TASK_COMMAND:
			case CASCADE_AGENT_BUILD:
			case METRICS_DATA_EXPORT:
			case FO_EXPORT:
			case FO_IMPORT:
			case KEY_DISTRIBUTION:
			case RELEASE_SENSORS:
			case MANAGE_SENSORS:
			case HOST_IMPORT:
			case AD_GROUP_POPULATION:
			case MIGRATE_POLICIES:
			case FORCE_UPDATE:
			case BLOCK_INTRUDER:
				bRetVal = true;

				break;

			default:
				bRetVal = false;
		} // end switch


		return ( bRetVal );
	} // end isValidCommand

//---------------------------------------------------------------------------//

	/**
		Returns if the command can be sent to a sensor controller
		
	   @param commandId the ID of the command to validate
		
	   @return true if valid or false if not valid
	 */
	public static boolean forSensorController( int commandId )
	{

		boolean bRetVal;

		switch( commandId )
		{

			// This is a subset of isValidCommand. Desktop IDs (100+), HOST_IMPORT,
			// MIGRATE_POLICIES, FORCE_UPDATE and BLOCK_INTRUDER are valid commands but return
			// false here.
			case REMOTE_SCAN:
			case START:
			case PAUSE:
			case RESUME:
			case SHUTDOWN:
			case APPLY_POLICY:
			case REVOKE_MASTER_CONTROLLER:
			case XPRESSUPDATE:
			case UNINSTALL_XPRESSUPDATE:
			case APPLY_RESPONSE_FILE:
			case APPLY_PROPERTY_FILE:
			case REGISTER_SENSOR:
			case REFRESH_LICENSE:
			case ACQUIRE_MASTER_CONTROLLER:
			case RELEASE_MASTER_CONTROLLER:
			case SEND_USER_DEFINED_FILE:
			case GET_EVIDENCE_LOG:
			case REFRESH_STATUS:
			case ANALYSIS_DATA_EXPORT:
			case AUTO_GROUP_HOSTS:
			case RESTART:
			case AD_GROUP_POPULATION:
			case APPLY__CENTRAL_ALERTING_RESPONSE_FILE:
			case METRICS_DATA_EXPORT:
			case FO_EXPORT:
			case FO_IMPORT:
			case KEY_DISTRIBUTION:
			case RELEASE_SENSORS:
			case MANAGE_SENSORS:
				bRetVal = true;
				break;

			default:
				bRetVal = false;
		} // end switch


		return ( bRetVal );
	} // end forSensorController

//---------------------------------------------------------------------------//

	private static final String SC_ARR_NAME_KEYS[] =
	{
		"CommandConstants.Name.Unknown",
		"CommandConstants.Name.RemoteScan",
		"CommandConstants.Name.Start",
		"CommandConstants.Name.Pause",
		"CommandConstants.Name.Resume",
		"CommandConstants.Name.Shutdown",
		"CommandConstants.Name.ApplyPolicy",
		"CommandConstants.Name.RevokeMasterController",
		"CommandConstants.Name.XPU",
		"CommandConstants.Name.UninstallXPU",
		"CommandConstants.Name.ApplyResponseFile",
		"CommandConstants.Name.ApplyPropertyFile",
		"CommandConstants.Name.LoadSiteData",
		"CommandConstants.Name.RegisterSensor",
		"CommandConstants.Name.MetricsDataExport",
		"CommandConstants.Name.RefreshLicense",
		"CommandConstants.Name.AcquireMasterController",
		"CommandConstants.Name.ReleaseMasterController",
		"CommandConstants.Name.SendUserDefinedFile",
		"CommandConstants.Name.GetEvidenceLog",
		"CommandConstants.Name.RefreshStatus",
		"CommandConstants.Name.AnalysisDataExport",
		"CommandConstants.Name.AutoGroupHosts",
		"CommandConstants.Name.Restart",
		"CommandConstants.Name.AdGroupPopulation",
		"CommandConstants.Name.CreExecReport",
		"CommandConstants.Name.ApplyCentralAlertingResponse",
		"CommandConstants.Name.FOExportAgent",
		"CommandConstants.Name.FOImportAgent",
		"CommandConstants.Name.KeyDistribution",
		"CommandConstants.Name.ReleaseSensors",
		"CommandConstants.Name.ManageSensors",
		"CommandConstants.Name.HostImport",
		"CommandConstants.Name.MigratePolicies",
		"CommandConstants.Name.ForceUpdate",
		"CommandConstants.Name.PolicyDeployment",
		"CommandConstants.Name.BlockIntruder"
	};

	// Desktop controller command keys
	private static final String DC_ARR_NAME_KEYS[] =
	{
		"CommandConstants.Name.SendPhoneHomeAction",
		"CommandConstants.Name.GenerateProventiaBuild",
		"CommandConstants.Name.GenerateAgentBuild",
		"CommandConstants.Name.TaskCommand",
		"CommandConstants.Name.GenerateAgentBuild"
	};

	// Sensor controller names
	private final static String[] scArrNameString
	 = new String[ SC_ARR_NAME_KEYS.length ];

	// Desktop controller names
	private final static String[] dcArrNameString
	 = new String[ DC_ARR_NAME_KEYS.length ];

	/**
	 * Cached on first call and returned as the same shared array each time, so callers that modify
	 * it change later results.
	 */
	private static String[] allCommandKeys = null;

	//---------------------------------------------------------------------------//

	/**
	 * Returns the I18N'd names for all commands that can be performed.
	 * The commands are if CommandController type and DCController type.
	 * Do not rely on this function for a count of all CommandController
	 * commands and another separate one for DC commands as duplicate commands
	 * may exist.
	 */
	public static String[] getAllCommandNames()
	{
		// A TreeSet both sorts the names and drops duplicates, so the array can be shorter than
		// the two key arrays combined.
		if( allCommandKeys == null )
		{
			// get a sorted set of all command names
			TreeSet set = new TreeSet();
			for( int i = 0;i < SC_ARR_NAME_KEYS.length;i++ )
			{
				set.add( I18n.getInstance().getI18n( SC_ARR_NAME_KEYS[ i ] ) );
			}
			for( int i = 0;i < DC_ARR_NAME_KEYS.length;i++ )
			{
				set.add( I18n.getInstance().getI18n( DC_ARR_NAME_KEYS[ i ] ) );
			}
			// convert back to array
			allCommandKeys = new String[ set.size() ];
			int i = 0;
			for( Iterator iterator = set.iterator();iterator.hasNext();i++ )
			{
				allCommandKeys[ i ] = (String)iterator.next();
			}
		}
		return allCommandKeys;
	}

	//---------------------------------------------------------------------------//
} // end CommandConstants
