/*
 * Starts persistence as a Geronimo GBean. Start configures the database manager from the default
 * properties, boots the JPA session manager, and checks a connection by logging the database
 * version; stop closes the JPA factory. A configuration failure is reported and stops the start.
 */
package net.talvomex.rssp.server.geronimo;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.Statement;

import net.talvomex.rssp.config.ConfigBundleException;
import net.talvomex.rssp.constants.PropertyBundleConstants;
import net.talvomex.rssp.db.DBProperties;
import net.talvomex.rssp.db.DBSManager;
import net.talvomex.rssp.db.JpaSessionManager;
import net.talvomex.rssp.i18n.LocalizedMessage;
import net.talvomex.rssp.server.PersistenceStartupMBean;
import net.talvomex.rssp.server.ServiceModule;

import org.apache.geronimo.gbean.GBeanInfo;
import org.apache.geronimo.gbean.GBeanInfoBuilder;
import org.apache.geronimo.gbean.GBeanLifecycle;
import org.apache.log4j.Logger;

public class PersistenceStartup implements PersistenceStartupMBean, GBeanLifecycle
{
	private final static Logger logCategory = Logger.getLogger( PersistenceStartup.class );
	
	private final static GBeanInfo GBEAN_INFO;
	static {
		GBeanInfoBuilder infoFactory = GBeanInfoBuilder.createStatic( PersistenceStartup.class );
		infoFactory.addInterface( PersistenceStartupMBean.class );
		GBEAN_INFO = infoFactory.getBeanInfo( );
	}
	public static GBeanInfo getGBeanInfo( )
	{
		return GBEAN_INFO;
	}
	
	public void start() throws Exception
	{
		/*
			Load the local connection properties
		*/
		try
		{
			DBProperties dbProp = DBProperties.createDefault( );
			// Unless both a URL and a driver class are set, the container's data source is used
			// instead of a direct connection.
			if ( dbProp.getUrl( ) == null || dbProp.getDriverClass( ) == null )
			{
				// We instruct DBSManager to use the container data source
				dbProp.setUseContainerDataSource( true );
			}

			DBSManager.setup( dbProp );
			JpaSessionManager.bootstrap( );
			Connection connection = DBSManager.getConnection( );
			Statement callable = connection.createStatement( );
			// This one-row query proves a connection can be obtained and used, and its first
			// column is logged at info level.
			ResultSet resultSet = 
				callable.executeQuery("select @@version"); 

			if ( resultSet.next() )
			{
				logCategory.info( resultSet.getObject( 1 ) );
			}
			resultSet.close();
			callable.close( );
			connection.close( );
		}
		catch ( ConfigBundleException cbe )
		{
			// The message names both property files so the log shows where the settings were
			// sought. The failure is also reported to ServiceModule and rethrown, so the GBean
			// does not start. Other exceptions pass through without this reporting.
			Object [] args = { cbe.toString(), 
				PropertyBundleConstants.getConfigPropertiesFileName( ),
				PropertyBundleConstants.getSecurePropertiesFileName( ) };
			LocalizedMessage msg = new LocalizedMessage( "Server.FailedFindingDBProps", args );
			logCategory.fatal( msg );
			ServiceModule.getInstance().reportFailureMessage( msg.toString( ) );
			logCategory.debug( new LocalizedMessage( "Common.StackTrace" ), cbe );
			throw cbe;
		}
	}

	public void stop() throws Exception
	{	
		/*
			Close the entity manager factory.
		*/
		JpaSessionManager.closeFactory( );
	}
	public void doStart() throws Exception
	{
		start( );
	}
	public void doStop() throws Exception
	{
		stop( );
	}
	/**
	 * No cleanup is done on failure.
	 */
	public void doFail( )
	{
	}
}
