package net.talvomex.rssp.db;

import java.net.BindException;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;

import javax.sql.DataSource;

import net.talvomex.rssp.config.ConfigBundleException;
import net.talvomex.rssp.i18n.LocalizedMessage;

import org.apache.log4j.Logger;

/*
 * Manages jdbc database connection properties and data source.
 * The data source factory class can be chosen with the
 * net.talvomex.rssp.db.dsfactory system property; if it is not set,
 * a basic data source factory is used.
 */
public class DBSManager
{
	private static DBSErrorHandler errorHandler = null;
	private static DataSource dataSource;
	private static final Logger	log = Logger.getLogger(DBSManager.class.getName());
	
	private static boolean ntAuthentication = false;
	
	private DBSManager()
	{}
	
	
	/**
	 * Sets up the connection information and the data source.
	 * 
	 * @param dbProperties the database manager properties.  If this
	 *  parameter is <code>null</code>, the default <code>DBProperties</code>
	 *  object will be created and used.
	 * @throws DBSException
	 * @throws ConfigBundleException
	 */
	public static void setup(DBProperties dbProperties) 
		throws DBSException, ConfigBundleException
	{
		if (null == dbProperties)
			dbProperties = DBProperties.createDefault();
		
		/* Check the credentials */
		init(dbProperties);
		
		/* Install the DataSource */
		setDataSource(dbProperties);
	}
	
	
	/**
	 * Without NT authentication, a blank user or password (after trimming) is rejected. With NT,
	 * both are nulled so that no empty strings reach the driver.
	 */
	private static void init(DBProperties dbProperties)
	{		
		ntAuthentication = dbProperties.getNtAuth();
		// verify empty user name and password here, 
		if (!ntAuthentication)
		{
		    // Assumes user and password are non-null when NT authentication is off; a null here
		    // throws NullPointerException.
		    if (dbProperties.getUser().trim().equals("") || dbProperties.getPassword().trim().equals(""))
		        throw new RuntimeException("Empty User or password for database connection.");
		}
		else
		{
		    // Just in case, make sure we don't pass anything in for user/password, since for NT we
		    // need them to be null, not empty strings;
		    dbProperties.setUser(null);
		    dbProperties.setPassword(null);
		}
	}
	
	
	/**
	 * Returns a connection to the DBSecurity DB after the server has been initialized.
	 *
	 * @see #getConnection(String, String)
	 * @see #getConnection(String, String, String)
	 * @throws SQLException
	 * @return {@link Connection} to the database
	 */
	public static Connection getConnection() 
		throws SQLException
	{
		checkState();
		return dataSource.getConnection();
	}
	

	/**
	 * Returns a connection to the DBSecurity DB after the server has been initialized
	 * using the specified user and password.  With NT authentication the user and
	 * password are ignored.
	 *
	 * @param user       DB user to connect as
	 * @param password   DB password to use for connection
	 * @see #getConnection()
	 * @see #getConnection(String, String, String)
	 * @throws SQLException
	 * @return							a connection to the database
	 */
	public static Connection getConnection(String user, String password) 
		throws SQLException
	{
		// Under NT authentication the arguments are ignored and the data source's default
		// credentials are used.
		checkState();
		// with NT authentication the given credentials are not used
		if (usesNtAuthentication())
			return dataSource.getConnection();
		return dataSource.getConnection(user, password);
	}
	
	/**
	 * Returns a connection to the DBSecurity DB after the server has been initialized
	 * using the specified user and password.
	 * Unlike getConnection(String, String), this method always uses the given
	 * user name and password, even with NT authentication.
	 *
	 * @param user       DB user to connect as
	 * @param password   DB password to use for connection
	 * @see #getConnection(String, String)
	 * @see #getConnection(String, String, String)
	 * @throws SQLException
	 * @return							a connection to the database
	 */
	public static Connection getConnectionWithSpecificUser(String user, String password) 
							throws SQLException
	{
		checkState();
		return dataSource.getConnection(user, password);
	}
	
	/**
	 * Returns a connection to the specified DBSecurity DB instance using the specified JDBC URL.
	 * 
	 * @param url        JDBC URL locating the database
	 * @param user       DB user to connect as
	 * @param password   DB password to use for connection
	 * @see #getConnection()
	 * @see #getConnection(String, String)
	 * @throws SQLException
	 * @return							a connection to the specified database
	 */
	public static Connection getConnection(String url, String user, String password) 
		throws SQLException
	{
		// Bypasses the pooled data source and opens a direct DriverManager connection. checkState
		// still requires that setup has completed.
		checkState();
		if (usesNtAuthentication())
			// With NT authentication pass null credentials so that the DB can figure it out.
			return DriverManager.getConnection(url, null, null);
			
		return DriverManager.getConnection(url, user, password);
	}

	/**
	 * Registers an error handler with the manager.
	 * 
	 * @param handler Error handler to install.
	 */
	public static void setDBSErrorHandler(DBSErrorHandler handler)
	{
		errorHandler = handler;
	}

	/**
	 * Accessor to retrieve the currently installed error handler, if any.
	 * 
	 * @return The current error handler instance, or null, if no handler has
	 *         been set.
	 */
	public static DBSErrorHandler getDBSErrorHandler()
	{
		return errorHandler;
	}
	
	
	private static void setDataSource(DBProperties dbProperties)
		throws DBSException
	{
		dataSource = createFactory(dbProperties).createDataSource();
	}
	
	public static boolean usesNtAuthentication()
	{
		return ntAuthentication;
	}
	
	
	/**
	 * Returns the data source created by the configured data source factory.
     * 
	 * @return the data source, or null if setup has not completed
	 */
	public static DataSource getDataSource()
	{
		return dataSource;
	}

	
	private static DataSourceFactory createFactory(DBProperties dbProperties)
		throws DBSException
	{
		try 
		{
			String prop = System.getProperty("net.talvomex.rssp.db.dsfactory");
			
			DataSourceFactory factory = null;
			if (prop == null)
			{
				log.warn("net.talvomex.rssp.db.dsfactory system property not set. Basic data source factory chosen. ");
				factory = new BasicDataSourceFactory();
			}
			else
			{
                log.info("Using data source factory: " + prop);
				//read the class name and create the the factory
				ClassLoader loader = Thread.currentThread().getContextClassLoader();

				// The class must be visible to the context class loader and have a public no-arg
				// constructor. Any reflection failure is wrapped as a DBSException that names the
				// configured URL.
				Class<DataSourceFactory>clazz = (Class<DataSourceFactory>) Class.forName(prop, true, loader);
				factory = clazz.newInstance();
			}
			
			// init runs for both the default and the reflectively loaded factory before the
			// factory is returned.
			factory.init(dbProperties);
			
			return factory;
		}
		catch (RuntimeException e)
		{
			// Runtime exceptions pass through
			throw e;
		}
		catch (DBSException e)
		{
			// Just pass on straight through
			throw e;
		}
		catch (Exception e)
		{
			LocalizedMessage msg = new LocalizedMessage("Server.CreatedJDBCURL", dbProperties.getUrl());
			throw new DBSException(msg, e);
		}
	}
	
	
	/**
	 * dataSource is only assigned when setDataSource succeeds, so every connection call fails fast
	 * until setup has finished.
	 */
	private static void checkState()
	{
		if (dataSource == null)
		{
			throw new IllegalStateException("DBSManager was not initialized successfully. Check the logs for failures");
		}
	}
	
	
	//
	// Database test routine
	//
	public static void main(String args[]) throws Exception
	{
		// Stress test that runs N threads, each opening and closing M connections. A BindException
		// cause is reported specially.
		if (args.length < 2)
		{
			System.out.println("Usage: DBTest <# of Parallel Threads> <# of Connections to open> [DB_SERVER[:PORT]] [NT|DB_USER/DB_PASSWD] [SSL]\n (Note: if server/userName/passwd are not passed in, it uses SiteProtector settings"); 
			return;
		}
		
		DBProperties dbProperties = null;
		if (args.length < 4)
		{
			dbProperties = DBProperties.createContainerFileBasedProperties();
		}
		else
		{			
			String server = args[2];
			// now set user and password
			boolean ntAuth = false;
			String user = null;
			String passwd = null;
			if (args[3].equalsIgnoreCase("NT"))
				ntAuth = true;
			else
			{
				// Expects the form user/password; without a slash, indexOf returns -1 and
				// substring throws.
				int slash = args[3].indexOf("/");
				user = args[3].substring(0, slash);
				passwd = args[3].substring(slash+1);
			}
			String ssl = "off";
			if (args.length > 4)
			{
				String tmp = args[4];
				if (tmp.equalsIgnoreCase("SSL"))
					ssl = "require";
			}
			
			String dbUrl = "jdbc:jtds:sqlserver://"+server+";ssl=" + ssl;
			String driver = "net.sourceforge.jtds.jdbc.Driver";
			if (ntAuth)
				dbProperties = DBProperties.createFromExternalValues(dbUrl, user, passwd, driver, new Boolean(ntAuth));
			else
				dbProperties = DBProperties.createFromExternalValues(dbUrl, user, passwd, driver, new Boolean(ntAuth));
		}
		
		setup(dbProperties);

		int threadNumber = 40;
		Integer testNumber = new Integer(10);		
		// If parsing fails partway, the defaults (40 threads, 10 connections) are kept for
		// whichever value did not parse.
		try
		{
			threadNumber = Integer.parseInt(args[0]);
			testNumber =  Integer.parseInt(args[1]);
		}
		catch (NumberFormatException ignored) {}
		
		final int testConections = testNumber;
		int i = 0;
		for (i = 0; i< threadNumber; i++)
		{
			Thread t = new Thread ( new Runnable(){
				public void run ()
				{
					Connection con = null;
					String tName = Thread.currentThread().getName();
					int count = 0;
					int failures = 0;
					for (int i = 0; i < testConections; i++)
					{
						try
						{
							con = DBSManager.getConnection();
							con.close();
							System.out.println("Thread ["+tName+"] - OK " + i);
							count++;
						}
						catch ( SQLException sqle)
						{
							failures++;
							System.out.println("Thread ["+tName+"] e = " +  sqle);
							Throwable e = sqle.getCause();
							if (e instanceof BindException)
							{
								System.out.println("Thread ["+tName+"] HERE, BAD....");
								e.printStackTrace();
							}
						}
					}
					if (count == testConections)
						System.out.println("Thread ["+tName+"] Test OKKKKKKKKKKKKKKK");
					else 
					{
						System.out.println("Thread ["+tName+"] !!!Test BADDDDDDDDDDDDDDDD !!!");
						System.out.println("Thread ["+tName+"] Failed connections = " + failures);
					}
				}
				},"Thread-"+i);
			t.start();
		}
	}	
	
} //DBSManager
