package net.talvomex.rssp.ccengine.applicationdata;

import java.io.File;
import java.util.GregorianCalendar;
import java.util.Vector;

import net.talvomex.rssp.constants.ComponentConstants;
import net.talvomex.rssp.constants.OptionFlag;
import net.talvomex.rssp.db.DBSException;
import net.talvomex.rssp.db.IssComponentDAO;
import net.talvomex.rssp.issdk.IssdkException;
import net.talvomex.util.StringUtil;

/**
 * This class represents the SP appliance (firmware) component. 
 * 
 */
public class SPApplianceComponent extends IssComponent
{

	/**
	 * This type string is passed to the ISSDK component when it is created.
	 */
	private static final String CORE_COMPONENT_TYPE_STRING_APPLIANCE = "FIRMWARE";
	
	private long m_lLastRefreshAt = 0;
	public long getLastRefreshAt() {
		return m_lLastRefreshAt;
	}
	
	public void setLastRefreshAt(long timeinmillis) {
		m_lLastRefreshAt = timeinmillis;
	}

	/**
	 * This is shared by all instances. It is set once by the first createIssdkComponent call and
	 * never cleared.
	 */
	private static IssComponent instance = null;
	
	public SPApplianceComponent( ) throws DBSException
	{
		super( );				
	}
	
	public SPApplianceComponent( int id ) throws DBSException
	{
		super( id );				
	}
	
	public SPApplianceComponent( IssComponentDAO dao ) throws DBSException
	{
		super( dao );						
	}	
		
	private static void setInstance(IssComponent component){
		instance = component;
	}
	
	public static IssComponent getInstance(){
		return instance;
	}
	
		
	/**
	 * Returns immediately; no waiting is done for this component.
	 * @see net.talvomex.rssp.ccengine.applicationdata.IssComponent#waitForOpenControlChannelComplete(int)
	 */
	public boolean waitForOpenControlChannelComplete( int iActionJobID )
	{
		return true;
	}
	
	/**
	 * This method creates the corresponding ISSDK SPApplianceComponent and
	 * attaches it to this component. <br>
	 * 
	 */
	public void createIssdkComponent()
	{	
		// The first created component becomes the shared instance.
		if(getInstance()==null)
			setInstance(this);
		
		// Unmanaged components and components without an IP get no ISSDK component, so
		// issdkComponent stays null.
		if ( isNotManaged() )
		{
			return;
		}
		
		if ( checkEmptyIpAddress() )
		{
			return;
		}
		
		try 
		{	
			setPreviousState( 8 );
			
			issdkComponent = new net.talvomex.rssp.issdk.SPApplianceComponent(   
					CORE_COMPONENT_TYPE_STRING_APPLIANCE,
					getComponentID(),
					getIPAddress());
			issdkComponent.setTraceLevel( getLoggingLevel());			
			issdkComponent.setJNICallback(this,true);
			issdkComponent.echoMessageToJava(true);
			// The XPU content date is passed in seconds since the epoch, e.g. 1000000000000 ms
			// gives 1000000000. A missing date is sent as 0.
			if (componentDAO.getXPUDateCalendar() != null)
				issdkComponent.setXpuContentDate(
					componentDAO.getXPUDateCalendar().getTimeInMillis()/1000);
			else
				issdkComponent.setXpuContentDate(0);
				
			// Setting the refresh time at creation delays the first periodic refresh in updateInfo
			// by a full interval.
			setLastRefreshAt(System.currentTimeMillis());
		}
		catch ( IssdkException e )
		{
			CCEngine.display( e.getMessage() );			
		}
		
	}
	
		
	/**
	 * This method polls and gets the latest information of the component.
	 * It refreshes the component when the firmware refresh interval has passed.
	 */
	public void updateInfo( boolean bForce )
	{
		if ( checkEmptyIpAddress() )
		{
			return;
		}		
		
		componentDAO.setLastHeartBeatCalendar( new GregorianCalendar() );	
		
		String version = "";
		String availableXPU = XPU_AVAILABLE_NO_STRING;
		String lastInstalledXPU = "None";
		String stateDescription = "";
		
		int xpuState = 0;
		String master = "";	
		int status = 7;
		
		// This flag is not reset on the early returns below, so it stays true if a stop is
		// requested or creation fails.
		m_bIsUpdatingInfoFromSensor = true;
		
		if ( CCEngine.isStopRequested() )
		{
			return;
		}
				
		// make sure not create more than one IssdkComponent
		if ( issdkComponent == null )
		{
			createIssdkComponent( );			
			if ( issdkComponent == null )
			{
				return;
			}
		}
		// The interval is configured in seconds. The difference is measured in milliseconds, hence
		// the multiplication by 1000.
		if ( System.currentTimeMillis() - getLastRefreshAt() >= CCEngine.getFirmwareRefreshInterval() * 1000 )
		{
			refresh( );
		}
	
		status = (int)issdkComponent.getSensorState();
		xpuState = checkXpuStatus( );
		// Sensor state 10 is reported as status 7 with XPU state 4, overriding the result of
		// checkXpuStatus.
		if ( status == 10 )
		{
			status = 7;			
			xpuState = 4;
		}				
				
		availableXPU = ComponentConstants.getXpuStatusString( xpuState ); 

		lastInstalledXPU = issdkComponent.getLastXPUInstalled( );
		stateDescription = issdkComponent.getStateDescription( );
		
		version = issdkComponent.getVersion( );
		
		master = CCEngine.getEngineUserName() + "_" + CCEngine.getHostName( );
							
		setVersion( version );
		setStatus( status );	
		setAvailableXPU(availableXPU);
		setLastInstalledXPU(lastInstalledXPU);
		// The license state is always written as 0 for this component.
		setLicenseState( 0 );
		setXPUState( xpuState );
		setMasterConsole(master);	
		setStateDescriptionWithoutECError( stateDescription );
		
	
		update( );

		CCEngine.updateOneComponentInTable( this );
		
		m_bIsUpdatingInfoFromSensor = false;
	}
	

	/**
	 * Release the master hold on this sensor.
	 * 
	 * @return int		The error code.
	 */
	public int releaseMaster( )
	{				
		return 0;
	}
	
	/**
	 * Get the detailed information of the component.
	 * This information is viewed in the "Other Info" dialog.
	 * 
	 * @return Vector;
	 */
	public Vector getDetailedInfo( ) 
	{
		Vector vecData = new Vector();

		String strStatus = ComponentConstants.getSensorStatusString( getStatus( ) );
		
		if ( isWaitForUserInteraction( ) )
		{
			strStatus += " - " + m_strWaitingMessage;
		}
		
		if ( !StringUtil.isNullOrEmpty( getStateDescription() ) )
		{
			strStatus += " - " + getStateDescription( );
		}
		
		addRowToVector( vecData,engineRes.getString( "OtherInfoDialog.Status" ) ,strStatus );	
		
		addRowToVector( vecData,engineRes.getString( "OtherInfoDialog.Version" ) ,getVersion( ) );
		
		// add XPU status
		addXpuStatusToDetailInfo( vecData );
		
		addRowToVector( vecData,engineRes.getString( "OtherInfoDialog.LastInstalledXPU" ) ,getLastInstalledXPU( ) );
				
		if (!StringUtil.isNullOrEmpty(getXpuDateString()))
			addRowToVector(vecData, DETAILS_INFO_XPU_DATE, getXpuDateString());

		
		addRowToVector( vecData,engineRes.getString( "OtherInfoDialog.OptionFlag" ) ,OptionFlag.getShortDescriptionByOption( getOptionFlag( ) ) );
		
		// This cast requires the ISSDK component created by createIssdkComponent. If it is null,
		// the rows below are skipped.
		net.talvomex.rssp.issdk.SPApplianceComponent spApplianceComponent = (net.talvomex.rssp.issdk.SPApplianceComponent)getIssdkComponent( );
		
		if ( spApplianceComponent != null )
		{
			addRowToVector( vecData,engineRes.getString( "OtherInfoDialog.OSUpdateRebootState" ) ,spApplianceComponent.getOSUpdateState( ) );
			
			addRowToVector( vecData,engineRes.getString( "OtherInfoDialog.NonOSUpdateRebootState" ) ,spApplianceComponent.getNonOSUpdateState( ) );
			
			addRowToVector( vecData,engineRes.getString( "OtherInfoDialog.DiskUsage" ) ,spApplianceComponent.getDiskUsageDescription( ) );
		}
		
				
		return vecData;
	}
	
	/**
	 * Returns the temp directory of the given job for this component.<br>
	 * 
	 * @return java.lang.String    the directory location.
	 */
	public String getTempDirectory( int jobID )
	{			
		// E.g. job 12 gives "<tempdir>Job_12/" on systems using "/". The base temp directory must
		// already end with a separator.
		return ( getTempDirectory() + "Job_" + jobID + File.separator );
	}	
	
	/**
	 * Processes a job for this component. Common actions of type 8 and 9
	 * are processed directly and reset the refresh time on success.
	 * @param job created for the sensor 
	 * @return error code
	 */
	public int processJob( ActionJob job ) throws DBSException 
	{
		int iActionType = job.getActionType( );
		
		if ( isCommonAction( iActionType ) )
		{
			// Only common actions 8 and 9 take this path. A zero return code counts as success and
			// restarts the refresh interval. All other jobs go to the superclass.
			if ( iActionType == 8 || iActionType == 9 ) 
			{
				int returnCode = super.processCommonActionJob(job);
				if (returnCode == 0)
					setLastRefreshAt( System.currentTimeMillis() ); 
				return returnCode;
			}
		}
				
		return super.processJob( job );
		
	}
	
	/**
	 * Each refresh restarts the interval measured in updateInfo.
	 */
	public void refresh() {
		super.refresh();
		setLastRefreshAt(System.currentTimeMillis());
	}

}
