package net.talvomex.rssp.ccengine.applicationdata;

import net.talvomex.rssp.config.ConfigBundle;
import net.talvomex.rssp.config.ConfigBundleFinder;
import net.talvomex.rssp.config.ConfigFinderFactory;
import net.talvomex.rssp.constants.PropertyBundleConstants;
import net.talvomex.util.StringUtil;

/**
 * The defaults below are used when the config file cannot be read or has an empty main version.
 */
public class SPCoreVersion 
{
	// internal versions, used when no external settings are available
	private String m_sMainVersion = "2.0";
	private String m_sServiceReleaseVersion = "8.1";
	private String m_sMicroUpdateVersion = "0.0";
	private static final String CORE_MAIN = "Core.Main";
	private static final String CORE_SP = "Core.SP";
	private static final String CORE_XPU = "Core.XPU";

	public SPCoreVersion()
	{
		loadExternalVersionSettings();

	}

	/**
	 * 
	 * load the SPCore Version Settings from an external properties file,
	 * if connect to the file fails, it get the internal version settings.
	 */
    private void loadExternalVersionSettings()
    {
		try
		{
			// external version settings in core version configuration file.
			ConfigBundleFinder finder = ConfigFinderFactory.getConfigFinder();
			ConfigBundle bundle = finder.find(PropertyBundleConstants.getCoreVersionPropertiesFileName());
			
			String mainVersion = bundle.getConfigProperty(CORE_MAIN);
			String serviceRelease = bundle.getConfigProperty(CORE_SP);
			String microUpdate = bundle.getConfigProperty(CORE_XPU);
			
			//Get "Core.Main" value from file. if empty, keep the internal values;				
			if(isEmptyVersion(mainVersion))
			{
				CCEngine.error("SPCore main version is empty, use internal versions.");
			}
			else
			{
			    m_sMainVersion = mainVersion;		
			    // The service release and micro update are taken from the file only when a main
			    // version is present. Missing values become "0.0", which toString treats as
			    // absent.
			    m_sServiceReleaseVersion = StringUtil.isNullOrEmpty(serviceRelease)? "0.0": serviceRelease;
			    m_sMicroUpdateVersion = StringUtil.isNullOrEmpty(microUpdate)? "0.0": microUpdate;
			}
		}
		catch( Exception e )
		{
			// Any failure, including a missing bundle, keeps the internal defaults.
			CCEngine.error( "Exception loading core versions, use interval versions.", e );
		}
	}

	/**
	 * This method returns the core main version.
	 */
	public String getMainVersion()
	{
		return m_sMainVersion;
	}
	
	/**
	 * SP version. This method returns the core service release version. 
	 */
	public String getServiceReleaseVersion()
	{
		return m_sServiceReleaseVersion;
	}
	
	/**
	 * This method returns the core full version string.
	 */
	public String getFullVersion()
	{				
		return toString();
	}
	
	/**
	 * This method returns the core microupdate version.
	 */
	public String getMicroUpdateVersion()
	{	

		return m_sMicroUpdateVersion;
	}
	
	public String toString()
	{
		StringBuffer sbFullVersion = new StringBuffer();
		
		sbFullVersion.append( m_sMainVersion );
		
		boolean bHasServiceRelease = !isEmptyVersion( m_sServiceReleaseVersion );		
		boolean bHasMicroUpdate = !isEmptyVersion( m_sMicroUpdateVersion );	
		
		// E.g. "2.0 (SP 8.1)", "2.0 (SP 8.1:XPU 1.2)", "2.0 (XPU 1.2)", or just "2.0" when both
		// are empty.
		if (  bHasServiceRelease || bHasMicroUpdate 
			)
		{
			sbFullVersion.append( " (" );			
			
			if (  bHasServiceRelease 
				)
			{				
				sbFullVersion.append( "SP " );
				sbFullVersion.append( m_sServiceReleaseVersion );		
			}
			

			if (  bHasMicroUpdate
				)
			{	
				if ( bHasServiceRelease )
				{
					sbFullVersion.append( ":" );
				}
				
				sbFullVersion.append( "XPU " );
				sbFullVersion.append( m_sMicroUpdateVersion );
			}

			sbFullVersion.append( ")" );
		}
		
		return sbFullVersion.toString();
	}
	
	private boolean isEmptyVersion( String strVersion )
	{
		// "0.0" and "None" (case-insensitive) count as empty, just like null or "".
		return StringUtil.isNullOrEmpty( strVersion ) ||
			   (strVersion.equals( "0.0" ) || strVersion.equalsIgnoreCase("None") );
	}
	
}
