package net.talvomex.rssp.issdk;

import java.util.Vector;

/**
 * Deployment component whose native controller is created from a component ID alone.
 */
public class IssdkDeploymentManager extends IssdkComponent
{
	//--- Constructor -----------------------------------------------------------
	public IssdkDeploymentManager( long ComponentID ) throws IssdkException
	{
		// Set the instance variable by calling the native create Component method
		try
		{
			//--- Set our controller instance.
			long ControllerInstance = CreateController( ComponentID );

			//--- Call to our parent's method to initialize our controller instance.
			createComponent( ControllerInstance );
		}
		catch (UnsatisfiedLinkError linkError)
		{
			// Failed to load the dll or 
			// Failed to create the component properly
			System.out.println(linkError.getMessage());
		}

		// Zero means the native controller was not created; a prior link error was only printed.
		if ( 0 == GetControllerInstance() )
		{	
			String strer = "Bad type given ";
			System.out.println(strer);
			throw new IssdkException( strer );
		}
	}
	
	public String getAutoRegDir()
	{
		return GetAutoRegDir( this.GetControllerInstance() );
	}
	
	/**
	 * Always returns 0 whatever the native call returns; results arrive only through oRegRequest.
	 */
	public int getRegRequests( String SiteName, String SiteIP, Vector oRegRequest )
	{
		RegRequest sample = new RegRequest();
		GetRegRequests( this.GetControllerInstance(), SiteName, SiteIP, oRegRequest, sample );
		return 0;
	}
	
	/**
	 * Reports the VRMF form instead of the base version string.
	 */
	@Override
	public String getVersion()
	{
    return getVRMFVersion();
	}
	
	// ----------------- IssdkDeployment Native Methods ------------------------
	private native long CreateController( long ComponentID );
	private native String GetAutoRegDir( long controllerInstance );
	private native int GetRegRequests( long controllerInstance, String SiteName, String SiteIP, Vector oRegRequest, RegRequest sample  );
}
