package net.talvomex.rssp.install;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Properties;
import java.util.StringTokenizer;

import net.talvomex.util.CustomFilenameFilter;

import org.apache.log4j.ConsoleAppender;
import org.apache.log4j.Layout;
import org.apache.log4j.Level;
import org.apache.log4j.Logger;
import org.apache.log4j.PatternLayout;

/**
 *
 * DBInstaller is a CLI utility that will install database tables, stored
 * procedures, and "seed" data.
 *
 */
public class DBInstaller {

    /** The properties. */
    protected static Properties properties = new Properties();

    /** The connection. */
    protected static Connection connection = null;

    /** The database. */
    protected static String database = null;

    /** The log. */
    protected static Logger log = null;

    /** The Constant EXIT_STATUS_NORMAL. */
    public static final int EXIT_STATUS_NORMAL = 0;

    /** The Constant EXIT_STATUS_UNABLE_TO_CONNECT_TO_DB. */
    public static final int EXIT_STATUS_UNABLE_TO_CONNECT_TO_DB = 1;

    /** The Constant EXIT_STATUS_UNABLE_TO_CREATE_TABLES. */
    public static final int EXIT_STATUS_UNABLE_TO_CREATE_TABLES = 2;

    /** The Constant EXIT_STATUS_UNABLE_TO_READ_PROPERTIES_FILE. */
    public static final int EXIT_STATUS_UNABLE_TO_READ_PROPERTIES_FILE = 3;

    /** The Constant EXIT_STATUS_UNABLE_TO_GET_DIRECTORY_FOR_SCRIPTS. */
    public static final int EXIT_STATUS_UNABLE_TO_GET_DIRECTORY_FOR_SCRIPTS = 4;

    /** The Constant EXIT_STATUS_BCP_ERROR. */
    public static final int EXIT_STATUS_BCP_ERROR = 5;

    /** The Constant EXIT_STATUS_UNABLE_TO_CREATE_DB. */
    public static final int EXIT_STATUS_UNABLE_TO_CREATE_DB = 6;

    /** The default database properties file. */
    protected static String DB_PROPERTIES = "databaseinstall.properties";

    /** The Constant ILLEGAL_SQL_CHARACTER is used as a batch delimiter in place of a 'go' line */
    protected static final String ILLEGAL_SQL_CHARACTER = "`";

    /** The Constant REQUIRED_PROPERTIES. */
    protected static final String[] REQUIRED_PROPERTIES =
    {
        "jdbcDriver",
        "jdbcUrl",
        "jdbcUser",
        "jdbcPassword",
        "database",
        "dbInstallPath",
        "installScript",
        "storedProcedureDir",
        "storedProcedureList",
        "seedDataDir",
        "seedDataList",
        "formatFileDir",
        "testDataDir",
        "testDataList",
        "mockInstallDataDir",
        "mockInstallDataList"
    };

    /**
     * main entry point for the application.
     *
     * @param args the command line arguments
     */
    public static void main(String args[]) throws Exception {

        System.out.println("DBInstaller : Current working directory is: "+System.getProperty("user.dir"));

        // initialize the application (i.e., connect to the database)
        initialize();

        // attempt to delete the corp database if it exists
        try {

        	// The order matters. The old database is dropped before cleanup and recreation. Any
        	// failure in this block ends the process with status 6 without logging the cause here.
        	deleteDatabase();
        	cleanupOldDatabases();
        	cleanupOrphanSQLAgentJobs();
        	createDatabase();

        } catch ( Exception e ) {

            // exit if the database could not be recreated
            System.exit( EXIT_STATUS_UNABLE_TO_CREATE_DB );

        }

        // Configure database settings, using same logic as install
        installScript ( properties.getProperty( "configureDatabaseSettings" ));

        // Run install script to create DB
        installScript( properties.getProperty( "installScript" ) );
        System.out.println( "Installing stored procedures" );
        // Create unit test stored procedures first
        createUnitTestStoredProcedures(properties.getProperty( "unitTestStoredProcedureDir" ), database)  ;

        // Installed stored procs with error handling
        createStoredProcedures( properties.getProperty( "storedProcedureList" ), database );

        // install stored procs in MASTER
        createStoredProcedures(
            properties.getProperty( "storedProcedureListForMaster" ),
            "MASTER" );

        // Now populate seed data
        System.out.println( "Seeding data" );
        createSeedData();

        // Now populate data that needs to be created at install-time
        System.out.println( "Creating mock install data" );
        createMockInstallData();

        // Install test data
        System.out.println( "Creating test data" );
        createTestData();

        // If needed, create bulk of hosts
        System.out.println( "Creating 50k hosts" );
        // This runs only when the moreHosts system property is set, and the bcp loads go into the
        // Hosts, GroupHostLinks and Component tables.
        create50kHosts();

        // close the database connection
        if ( connection != null ) {
            connection.close();
        }

        // exit the program
        System.exit( 0 );

    }

    /**
     * Initializes this application by loading properties from
     * the configuration file and making a connection with the
     * database.
     */
    protected static void initialize() throws Exception {

        String propertyFileToUse = System.getProperty( "dbinstaller.properties.file" );
        System.out.println( "Using property file:" + propertyFileToUse );

        // The system property takes precedence over the default file in the working directory. The
        // null check below can never be true, because the default is assigned first.
        if ( propertyFileToUse == null ) {
            propertyFileToUse = DB_PROPERTIES;
        }

        // Logging must be set up before anything is logged, since handleException and
        // verifyRequiredProperties use log.
        setupLogging();


        if ( propertyFileToUse == null ) {
            System.exit( EXIT_STATUS_UNABLE_TO_READ_PROPERTIES_FILE );
        }

        // load the properties first
        try {
            // A missing file shows up as FileNotFoundException, an IOException, so it ends with
            // exit status 3. The stream is not closed.
            FileInputStream propertyFile = new FileInputStream ( propertyFileToUse );
            properties.load( propertyFile );
        }
        catch ( IOException ioe ) {
            handleException( "Unable to read properties file: " + ioe.toString(), ioe, true );
            System.exit( EXIT_STATUS_UNABLE_TO_READ_PROPERTIES_FILE );
        }

        // A missing or empty required key throws a RuntimeException, which ends main with a stack
        // trace rather than a specific exit status.
        verifyRequiredProperties();

        log.info( "Using DB URL: " + properties.getProperty( "jdbcUrl" ) );

        try {
            // A ClassNotFoundException for the driver is not caught here and propagates out of
            // main.
            connection = getConnection( properties );
        }
        catch ( SQLException sqle ) {
            // connection is always null on this path, because the assignment never completed.
            if ( connection == null ) {
                handleException( "Error connecting to database", sqle, true );
                System.exit( EXIT_STATUS_UNABLE_TO_CONNECT_TO_DB );
            }
        }
    }

    /**
     * Does appropriate setup for log4j logging.
     */
    protected static void setupLogging() {

        log = Logger.getLogger( DBInstaller.class );
        if ( System.getProperty( "dbinstaller.debug" ) != null ) {
            // The debug level applies only when the dbinstaller.debug property is set. Otherwise
            // only errors are printed.
            Logger.getRootLogger().setLevel( Level.DEBUG );
        } else {
            Logger.getRootLogger().setLevel( Level.ERROR );
        }

        Layout layout = new PatternLayout(
            "%d [%t] %-5p %c - %m%n" );

        ConsoleAppender console = new ConsoleAppender( layout );
        // The appender is added to this class's logger. If the root logger also has an appender,
        // messages may print twice.
        log.addAppender( console );

    }

    /**
     * Verify that each of the required property keys has a value.
     */
    protected static void verifyRequiredProperties() {
        log.debug( "Verifying required properties values" );
        for ( int i = 0; i < REQUIRED_PROPERTIES.length; i++ ) {
            String value = properties.getProperty( REQUIRED_PROPERTIES[i] );
            if ( value == null || value.length() == 0 ) {
                throw new RuntimeException( "Property key " + REQUIRED_PROPERTIES[i] + " must be defined" );
            }
        }
    }

    /**
     * Connects to the database using the passed in properties and returns the connection.
     *
     * @param properties the connection properties
     * @return the connection
     * @throws SQLException
     * @throws ClassNotFoundException
     */
    protected static Connection getConnection( Properties properties ) throws SQLException, ClassNotFoundException {
        Connection connection = null;

        // Load the JDBC driver
        String drivers = properties.getProperty( "jdbcDriver" );
        if ( drivers != null) {
            Class.forName( drivers );
        }

        String url = parseJtdsUrl(properties.getProperty( "jdbcUrl" ));
        String username = properties.getProperty( "jdbcUser" );
        String password = properties.getProperty( "jdbcPassword" );
        log.debug( "Obtaining database connection.  URL: " + url + ", username: " + username );

        connection = DriverManager.getConnection(
            url,
            username,
            password);

        // set the database from props
        database = properties.getProperty( "database" );

        return connection;
    }

    /**
     * Replaces the database in a jTDS url with master, so the connection goes to the database engine.
     * A MariaDB url loses its database instead, MariaDB having no master database.
     * @param url the jdbc url
     * @return the url pointing at master
     */
    private static String parseJtdsUrl(String url)  {
    	if (isMariaDB()) {
    		int slash = url.indexOf('/', url.indexOf("//") + 2);
    		int optionsIndex = url.indexOf('?');
    		return slash == -1 ? url : url.substring(0, slash + 1) + (optionsIndex == -1 ? "" : url.substring(optionsIndex));
    	}
    	if (url.startsWith("jdbc:jtds")) {
    		StringBuilder builder = new StringBuilder();
    		// If the URL has no "/", lastIndexOf returns -1, so nothing of the URL is kept before
    		// "master".
    		builder.append(url.substring(0, url.lastIndexOf('/') +1));
    		builder.append("master");
    		int optionsIndex = url.lastIndexOf(';');
    		if (optionsIndex != -1) {
    			builder.append(url.substring(optionsIndex, url.length()));
    		}
    		return builder.toString() ;
    	}
    	return url;
    }

    /**
     * Whether the database is MariaDB (a jdbc:mariadb url) rather than SQL Server.
     */
    private static boolean isMariaDB() {
        return properties.getProperty( "jdbcUrl" ).startsWith( "jdbc:mariadb:" );
    }

	private static void performActionOnDatabase(String query) throws Exception {
		try {
			Statement statement = connection.createStatement();
			statement.execute(query);
			// The statement is not closed if execute throws.
			statement.close();
		} catch (SQLException e) {
			handleException("Error executing statement on database", e, true);
		}
	}
	
	private static void setConnectionToUseDatabase(String db) throws Exception {

		Statement statement = connection.createStatement();
		statement.execute("USE " + db);
		statement.close();
	}

    /**
     * Performs given action on master database.
     *
     * @param query the sql action
     * @param squelchException whether or not to suppress rethrowing the exception
     * @param reconnectToDb whether or not to restore database connection to normal db
     *
     * @throws Exception
     */
    private static void performActionOnMaster( String query, boolean squelchException, boolean reconnectToDb ) throws Exception {
        // "USE master" runs outside the try, so a failure here always propagates, whatever
        // squelchException says.
        Statement statement = connection.createStatement();
        statement.execute( "USE master" );
        statement.close();
        try {

            log.debug( "Executing statement on MASTER: " + query );
            statement = connection.createStatement();
            statement.execute(query);
            statement.close();

        } catch ( SQLException e ) {
            // With squelchException set, a failing statement is only logged, and the reconnect
            // step below still runs.
            handleException( "Error executing statement on MASTER", e, !squelchException);
        }

        // switch back to the installed database, if so directed
        if ( reconnectToDb ) {
            statement = connection.createStatement();
            statement.execute( "USE " + database );
            statement.close();
        }
    }
    
    private static void cleanupOldDatabases() throws Exception {

        // MariaDB keeps no old databases of the install
        if ( isMariaDB() ) {
            return;
        }

        StringBuffer sql = new StringBuffer();
        
        try {
        	
        	// remove databases older than 90 days
            log.info( "Attempting to remove any database older than 90 days." );
            sql.append( "exec master..iss_OldDB_Cleanup" );
            // Exceptions from performActionOnDatabase are rethrown by handleException, so the
            // catch here applies. Failure of this optional procedure does not stop the install.
            performActionOnDatabase(sql.toString());
        } catch (SQLException e) {
        	log.info("Failure running master..iss_OldDB_Cleanup. Not a required step, used to remove unused databases, older than 90 day, will continue install");
			System.out.println("Failure running master..iss_OldDB_Cleanup. Not a required step, used to remove unused databases, older than 90 day, will continue install");
        }

    }
    
    private static void cleanupOrphanSQLAgentJobs() throws Exception {

        // MariaDB has no SQL Agent jobs
        if ( isMariaDB() ) {
            return;
        }

        StringBuffer sql = new StringBuffer();
        
        try {
        	
        	// Remove orphaned SQL Agent Jobs from jobs table
            log.info( "Attempting to cleanup orphaned SQLAgent jobs for databases which were improperly removed." );
            sql.append( "exec master..iss_AgentJob_Cleanup" );
            // Like the old-database cleanup, this step is optional, and its failure is only
            // reported.
            performActionOnDatabase(sql.toString());
        } catch (SQLException e) {
        	log.info("Failure running master..iss_AgentJob_Cleanup. Not a required step, used to clean up orphaned jobs, will continue install");
			System.out.println("Failure running master..iss_AgentJob_Cleanup. Not a required step, used to clean up orphaned jobs, will continue install");
        }

    }

    /**
     * Performs all operations to delete the database.
     *
     * @throws Exception
     */
    private static void deleteDatabase() throws Exception {

        if ( isMariaDB() ) {
            log.info( "Drop database " + database );
            performActionOnDatabase( "DROP DATABASE IF EXISTS " + database );
            return;
        }

        StringBuffer sql = new StringBuffer();

        try {
            // stop jobs of the database
            sql.append( "exec " + database + "..iss_unInstallJobs" );
            performActionOnDatabase(sql.toString());
        }
        catch ( SQLException e ) {

            // error 911: the database does not exist yet, nothing to drop
            if ( e.getErrorCode() == 911 ) {
                return;
            }
            
            log.info("Failure running iss_unInstallJobs, but will proceed to drop database anyway...");
        }

        log.info("Set " + database + " to single_user mode");
        // Single-user mode with immediate rollback disconnects other sessions so the drop is not
        // blocked. Errors here are logged and ignored.
        performActionOnMaster( "ALTER DATABASE [" + database + "] SET SINGLE_USER WITH ROLLBACK IMMEDIATE;", true, false);

        try {
        	
            log.info("Drop database " + database);
            // reconnectToDb is false because the database is gone after this. The connection stays
            // on master until createDatabase switches to the new database.
            performActionOnMaster( "DROP DATABASE [" + database + "];", false, false );
            
        } catch (Exception e ) {
        	
        	log.info("Setting database back to multi_user");
        	// If the drop fails, the database is put back into multi-user mode before the original
        	// error is rethrown.
        	performActionOnMaster( "ALTER DATABASE [" + database + "] SET MULTI_USER;", false, false );
        	throw e;
        	
        }
    }

    /**
     * Wraps a sql string so it is only executed when a given stored procedure exists
     * in sysobjects.
     *
     * @param procedureName the procedure name that needs to exist before asql statement
     * can be executed
     * @param sql the sql to be executed when the stored procedure exists
     * @return sql string with IF statement wrapped around sql parameter
     */
    private static String wrapInIfExists(
        String procedureName,
        String sql
    ) {
        // The name is concatenated into the SQL without quoting, so it must not contain a single
        // quote. type 'p' restricts the match to stored procedures.
        return
            "IF EXISTS (SELECT * FROM sysobjects WHERE name = '" + procedureName + "' and type = 'p')" +
            " BEGIN " +
            sql +
            " END";
    }

    /**
     * Creates the RSS database on the SQL server.
     *
     * @throws Exception
     */
    private static void createDatabase() throws Exception {

        if ( isMariaDB() ) {
            performActionOnDatabase( "CREATE DATABASE " + database );
            setConnectionToUseDatabase( database );
            return;
        }

        // The data and log files are named after the database inside dbInstallPath, e.g.
        // <dbInstallPath>/corp_Data.MDF and corp_Log.LDF. Both start at 150 MB and grow by 10%.
        String filePath = new File(properties.getProperty("dbInstallPath"), database).getAbsolutePath();

        String sql =
            " CREATE DATABASE [" + database + "] " +
            " ON (NAME = N'" + database + "_Data', FILENAME = N'" + filePath + "_Data.MDF' , SIZE = 150, FILEGROWTH = 10%)" +
            " LOG ON (NAME = N'"+ database +"_Log', FILENAME = N'" + filePath + "_Log.LDF' , SIZE = 150, FILEGROWTH = 10%)" +
            " WITH TRUSTWORTHY ON;";

        // After creation the connection switches to the new database, so the scripts that follow
        // run there.
        performActionOnMaster(sql, false, true );
    }

    /**
     * Handles an exceptions by logging it and optionally rethrowing it.
     *
     * @param msg the message for the log
     * @param e the exception
     * @param rethrow whether or not to rethrow the original exception
     * @throws Exception
     */
    protected static void handleException( String msg, Exception e, boolean rethrow ) throws Exception {
        // The error is always logged, even when it is not rethrown.
        log.error( msg, e );
        if ( rethrow ) {
            throw e;
        }
    }

    /**
     * Installs a sql script.
     *
     * @param filename the filename of .sql file
     */
    private static void installScript(String filename) throws Exception {
        File script = new File(filename);
        if (script.exists()) {
            log.info("Installing database via script: " + filename);
            executeSqlScript(script, false);
        }
        else {
            handleException("Missing installation script: " + filename, new IOException(), true);
        }
    }

    /**
     * Reads a file list.
     *
     * @param parentDir parent directory that files exist in
     * @param ext extension of files to read in
     * @return a list a of files
     */
    private static List<File> readFileList( File parentDir, String ext ) {

        // create the list of files to read
        return Arrays.asList( parentDir.listFiles(new CustomFilenameFilter(ext) ) );

    }

    /**
     * Reads a file list.  File list used contains
     * list of stored procedures or sql script files to read in
     * for execution.
     *
     * @param directory directory that the file list is located in
     * @param filename name of the file listing the files
     * @param appendExtension whether or not to append extension to each file name
     * @param ext extension to append to each file name
     * @return a list of files
     */
    private static List readFileList(
        String directory,
        String filename,
        boolean appendExtension,
        String ext
    ) throws Exception {

        List files = null;

        // read in the file with the list of files
        File file = new File( directory + File.separator + filename );
        log.debug( "Reading filelist: " + file.getAbsolutePath() );
        BufferedInputStream bis = new BufferedInputStream( new FileInputStream( file ) );
        // available() is treated as the whole file size, and a single read() is assumed to fill
        // the buffer. The stream is never closed. Whitespace of any kind separates the names.
        byte[] contents = new byte[bis.available()];
        bis.read( contents );
        StringTokenizer strtk = new StringTokenizer( new String( contents ) );
        files = new ArrayList();

        while ( strtk.hasMoreElements() ) {

            // convert the file to a File object
            String currentFile = directory + File.separator + (String)strtk.nextElement();
            if ( appendExtension ) {
                // The extension is appended with a dot, so list entries must be bare names, e.g.
                // "iss_foo" becomes "iss_foo.sql".
                currentFile += ("."+ ext);
            }
            log.debug( "Found file in list: " + currentFile );
            files.add( new File( currentFile ) );
        }
        return files;
    }
    
    /**
     * Installs DB unit tests stored procedures.  These are located in a separate directory.
     *
     */
    private static void createUnitTestStoredProcedures(String parent, String dbToCreateIn) throws Exception {
    	// The unit test directory is resolved against the working directory, not against
    	// storedProcedureDir.
    	File parentDir = new File(System.getProperty("user.dir") + File.separator + parent);
    	List<File> files = readFileList(parentDir, ".sql");

        log.info( "Creating DB unit test StoredProcedures" );
        createStoredProcedures( files, dbToCreateIn );
    }
    

    /**
     * Creates the stored procedures.
     *
     * @param fileListingProcedures the name of the file containing the list of stored procedures to create
     * @throws Exception
     */
    private static void createStoredProcedures( String fileListingProcedures, String dbToCreateIn ) throws Exception {

        List files = readFileList( properties.getProperty( "storedProcedureDir" ), fileListingProcedures, true, "sql" );

        log.info( "Creating StoredProcedures" );

        createStoredProcedures( files, dbToCreateIn );

    }

    /**
     * Installs stored procedures found in a list of files.
     *
     * @param storedProcedures procedures to install
     *
     * @throws Exception
     */
    private static void createStoredProcedures( List storedProcedures, String dbToCreateIn ) throws Exception {

        boolean caughtException = false;

        // create each stored procedure
        for ( int i=0; i < storedProcedures.size(); i++ ) {

            // explicitly set connection to database (in case it has changed due to exception)
            setConnectionToUseDatabase(dbToCreateIn);

            boolean caughtLocalException = false;

            File file = (File)storedProcedures.get( i );
            log.debug( "Installing stored procedure: " + file.getName() );

            // call utility method to execute the script from the file
            try
            {
            	executeSqlScript(file, true);
            }
            catch ( Exception e )
            {
            	// its possible to catch an exception here, but we want to continue
            	// on to install subsequent stored procedures and then throw an
            	// exception at the end of this routine.  thus, do nothing here...
            	caughtLocalException = true;
            }

            // remove the file extension and grant user access to the stored procedure
            if ( !caughtLocalException )
            {
                String storedProcedureName = file.getName();
                // DO NOT set permissions for trigger or function names

                if (storedProcedureName.toLowerCase().indexOf("iss_trg_") != -1)
                {
                    // skip trigger
                } else if (storedProcedureName.toLowerCase().indexOf("iss_fnc_") != -1)
                {
                    // skip function
                } else if (storedProcedureName.toLowerCase().indexOf("iss_stubs") != -1)
                {
                    // skip stubs
                } else
                {
                    // only executes for strings not containing trigger or function names
                    storedProcedureName = storedProcedureName.substring(0, storedProcedureName.indexOf("."));
                    // execute the sql for granting permissions to this procedure
                    String sqlCommand = "grant exec on " + storedProcedureName + " to public";
                    if ( isMariaDB() ) {
                        sqlCommand = "grant execute on procedure " + storedProcedureName + " to public";
                    }

                    try {

                        // This statement is never closed.
                        Statement stmnt = connection.createStatement();
                        stmnt.execute( sqlCommand );

                    } catch ( SQLException sqle ) {

                        // as long as this is not a fatal error, we will just log the exception and not rethrow...

                        handleException( "Error granting permission on " + storedProcedureName, sqle, false );
                    }
                }
            }

            if ( caughtLocalException && !caughtException ) caughtException = true;
        }

        // explicitly set connection to database (in case it has changed due to exception)
        setConnectionToUseDatabase(database);

        // if we get here, then we had at least one stored procedure install fail, so
        // throw an exception
        if ( caughtException ) throw new Exception( "Installation aborted due to errors" );

    }

    /**
     * Creates default seed data for database.
     *
     */
    private static void createSeedData() throws Exception {

        log.info( "Storing seed data" );
        List files = readFileList(
            properties.getProperty( "seedDataDir" ),
            properties.getProperty( "seedDataList" ),
            false,
            null );

        for ( int i = 0; i < files.size(); i++ ) {

            // execute the sql script from the file, rethrow exception if one occurs
            File file = (File)files.get(i);
            log.debug( "Installing seed data file: " + file.getName() );
            executeSqlScript( file, true );

        }
    }

    
    /**
     * Installs mock data listed in the mock install data list.
     *
     */
    private static void createMockInstallData() throws Exception {

        log.info( "Storing mock install data" );
        List files = readFileList(
            properties.getProperty( "mockInstallDataDir" ),
            properties.getProperty( "mockInstallDataList" ),
            false,
            null );

        for ( int i = 0; i < files.size(); i++ ) {

            // execute the sql script from the file, rethrow exception if one occurs
            File file = (File)files.get(i);
            log.debug( "Installing mock install data file: " + file.getName() );
            executeSqlScript( file, true );

        }
    }

    /**
     * Creates the additional test data utilizing the
     * file names in the testDataList file. .iss files will have corresponding
     * format files in the FormatFile directory used by BCP to load the data.
     */
    private static void createTestData() throws Exception {

        log.info( "Loading test data" );
        List files = readFileList(
            properties.getProperty( "testDataDir" ),
            properties.getProperty( "testDataList" ),
            false,
            null );

        if ( files != null ) {
            for ( int i = 0; i < files.size(); i++ ) {

                // execute the sql script from the file, rethrow exception if one occurs
                File file = (File)files.get(i);
                log.debug( "Installing test data from file: " + file.getName() );
                executeSqlScript( file, true );
            }
        }
    }

    /**
     * Tests to see if the System property targeting 50k node tests
     * has been set. If so, it creates 50k test hosts, along with the
     * group host links and 10k components
     */
    private static void create50kHosts() throws Exception {

        // if this system property is set, install 50k hosts
        if ( System.getProperty("moreHosts") != null ) {
            File file = new File(properties.getProperty("testDataDir"), "Hosts50k.iss");
            File formatFile = new File(properties.getProperty("formatFileDir"), "Hosts.fmt");
            executeBCPSqlScript(file, formatFile, "Hosts", true);

            file = new File(properties.getProperty("testDataDir"), "GroupHostLinks50k.iss");
            formatFile = new File(properties.getProperty("formatFileDir"), "GroupHostLinks.fmt");
            executeBCPSqlScript(file, formatFile, "GroupHostLinks", true);

            file = new File(properties.getProperty("testDataDir"), "Component10k.iss");
            formatFile = new File(properties.getProperty("formatFileDir"), "Component.fmt");
            executeBCPSqlScript(file, formatFile, "Component", true);
        }
    }

    /**
     * Utility method that uses either bcp or jdbc to run the given sql script.
     *
     * @param sqlScriptFile script file to execute
     * @param exitOnFailure whether or not to exit the application on failure
     * @throws Exception
     */
    private static void executeSqlScript( File sqlScriptFile, boolean exitOnFailure ) throws Exception {

        log.debug( "Handling script file: " + sqlScriptFile );

        // handle the file based on its extension
        // TODO: test the .ddl scripts more -- there may be a problem with
        // processing data included in the ddl files where bcp is actually better

        if ( sqlScriptFile.getName().endsWith( ".sql" ) || sqlScriptFile.getName().endsWith( ".txt" ) ) {
            executeJDBCSqlScript( sqlScriptFile, exitOnFailure );
        }

        else if ( sqlScriptFile.getName().endsWith( ".iss" ) ) {

            File formatFile = getFormatFile(sqlScriptFile);
            // The table name is everything before ".iss", e.g. "Component.iss" loads into table
            // Component.
            int indexOfExt =  sqlScriptFile.getName().indexOf(".iss");
            String tableName = sqlScriptFile.getName().substring(0, indexOfExt);

            executeBCPSqlScript( sqlScriptFile, formatFile, tableName, exitOnFailure );

        } else if ( sqlScriptFile.getName().endsWith( ".ddl" ) ) {
            executeJDBCSqlScript( sqlScriptFile, exitOnFailure );
        }

    }

    /**
     * Returns the format file from the format file directory based on a file's name prefix and the
     * .fmt extension.
     *
     * @param sqlScriptFile the sql script file to find a corresponding format file
     * @return the format file, i.e., .fmt, corresponding to the sqlScriptFile
     * @throws Exception if the file does not exist
     */
    private static File getFormatFile(File sqlScriptFile) throws Exception {
        String scriptName = sqlScriptFile.getName();

        // The prefix runs up to the first dot, so "Hosts.v2.iss" looks for "Hosts.fmt".
        String prefix = scriptName.substring( 0, scriptName.indexOf(".") );

        String formatDir = properties.getProperty("formatFileDir");
        File formatFile = new File( formatDir + File.separator + prefix+ ".fmt" );
        log.debug( "Format file for " + sqlScriptFile.getName() + " is: " + formatFile.getAbsolutePath() );
        if ( !formatFile.exists() ) {
            throw new IOException( "Missing format file: " + formatFile );
        }
        return formatFile;
    }

    /**
     * Parses the server name out of the JDBC url.  The server name is the text
     * after "sqlserver://" up to the first ":" (or "/" if there is no port).
     *
     * @return the server name
     */
    private static String getServerName() {
        String url = properties.getProperty( "jdbcUrl" );

        // e.g. jdbc:microsoft:sqlserver://localhost:7154
        int index = url.indexOf("sqlserver://");
        if ( index == -1 ) {
            throw new RuntimeException( "Could not parse the host name from the URL: " + url );
        }
        index = url.indexOf("sqlserver://");
        String sub = url.substring(index + 12, url.length() );
        index = sub.indexOf(":");
        // If there is no port, the host ends at "/", else at ";", else at the end of the url.
        if ( index == -1 ) {
        	index = sub.indexOf("/");
        }
        if ( index == -1 ) {
        	index = sub.indexOf(";");
        }
        if ( index == -1 ) {
        	index = sub.length();
        }
        return sub.substring(0, index).trim();
    }

    /**
     * Output passed in stream to standard error, preceded by
     * passed in prefix.
     *
     * @param prefix to use on the lines
     * @param stream to process
     */
    private static void printStream(String prefix, InputStream stream) throws IOException {
        byte[] bytes = new byte[stream.available()];
        stream.read(bytes);
        stream.close();
        System.err.println(prefix + ":\n" + new String(bytes));
    }

    /**
     * Utility method.  Installs the sql script using BCP.  Note that BCP must
     * be installed for this to work.
     *
     * @param sqlScriptFile to execute
     * @param formatFile to use
     * @param tableName the table name for which to insert.  can include schema.
     * @param exitOnFailure whether to stop on exception
     * @throws Exception if an error in reading required INI files, or getting server name
     */
    private static void executeBCPSqlScript( File sqlScriptFile, File formatFile, String tableName, boolean exitOnFailure ) throws Exception {

        // only install the file if the accompanying format file has been found
        if ( formatFile.exists() ) {

            // create the command line for bcp

            /*
                -f   <File>     // format file
                -E              // keeps the identity value
                -U   <User>     // specify user
                -P   <Password> // specify password
                -S   <Server>   // specify server, parsed from the jdbc url
             */

            StringBuffer cmd = new StringBuffer( "bcp " );

            // The "db..table" form uses the default schema. tableName may itself include a schema.
            cmd.append( database );
            cmd.append( ".." );
            cmd.append( tableName );
            cmd.append( " in " );
            cmd.append( sqlScriptFile );
            cmd.append( " -f " );
            cmd.append( formatFile );

            // keep identity value for preserving keys in seed data
            cmd.append( " -E" );

            cmd.append(" -U ");
            cmd.append(properties.getProperty( "jdbcUser" ));

            cmd.append(" -P ");
            cmd.append(properties.getProperty( "jdbcPassword" ));

            cmd.append(" -S ");
            cmd.append(getServerName());

            cmd.append(" ");

            // execute the command and capture its output
            try {
                // The password is masked only where it appears between " -P " and a space. That is
                // why a trailing space is appended after the server name.
                log.debug( "Executing: " + cmd.toString().replace( " -P " + properties.getProperty( "jdbcPassword" ) + " ", " -P **** " ) );

                // Runtime.exec splits the command on whitespace. A path, table name or password
                // containing a space would break the arguments.
                Process process = Runtime.getRuntime().exec(cmd.toString());
                
                // drain the process output streams on separate threads
                Thread outThread = new Thread(new TextVacuum(sqlScriptFile, process.getInputStream(), System.out));
                outThread.start();
                Thread errThread = new Thread(new TextVacuum(sqlScriptFile, process.getErrorStream(), System.err));
                errThread.start();

                // Both streams are drained by the TextVacuum threads while waiting, so bcp cannot
                // block on a full pipe. By the time of the printStream calls, the threads may
                // already have taken most of the output.
                int exit = process.waitFor();
                if (exit != 0) {
                    System.err.println("Error running bcp!\n");
                    printStream("stdout", process.getInputStream());
                    printStream("stderr", process.getErrorStream());
                    // A bcp failure ends the whole process only when exitOnFailure is set.
                    // Otherwise it is reported and the install continues.
                    if (exitOnFailure) System.exit(EXIT_STATUS_BCP_ERROR);
                  }
              } catch (Exception exc) {
                  System.err.println("Caught exception doing bcp: " + exc);
                  if (exitOnFailure) System.exit(EXIT_STATUS_BCP_ERROR);
              }
        }
        else {
            // A missing format file is reported but does not stop the install and does not throw.
            System.err.println(
                "Error processing script: " +
                sqlScriptFile +
                ", format file: " +
                formatFile +
                " not found" );
        }
    }

    /**
     * Installs a sql script using jdbc.  This method assumes that the file is a .sql file
     * that contains the sql and parses out the files GO rows.  As such, any line
     * that starts with "go" causes a row break.
     *
     * @param sqlScriptFile the sql script file
     * @param exitOnFailure whether or not to exit if the file cannot be opened
     * @throws Exception
     */
    private static void executeJDBCSqlScript( File sqlScriptFile, boolean exitOnFailure ) throws Exception {

        BufferedReader in = null;
        String sqlScript = "";
        String sqlCommand= "";

            log.debug( "Executing SQL file: " + sqlScriptFile );

            try {
                in = new BufferedReader(new FileReader(sqlScriptFile));
            } catch (FileNotFoundException fnf) {
                // The file was listed earlier but is opened only now. When exitOnFailure is false,
                // a missing file is skipped silently apart from this message.
                System.err.println("DBInstaller: File returned by 'listFiles' no longer exists: " + sqlScriptFile.getAbsolutePath());
                if (!exitOnFailure) return;
                System.exit(EXIT_STATUS_UNABLE_TO_CREATE_TABLES);
            }


            try {
                // read in the file
                boolean isBlockComment = false;
                String inLine = null;
                while ( (inLine = in.readLine()) != null ) {
                    // isBlockComment is never set to true here, so this check never skips a line.
                    // Only lines starting with "--" in the first column are skipped below;
                    // indented comments are kept and sent to the server.
                    if (isBlockComment) continue;
                    if (inLine.startsWith("--")) continue;

                        // is this row "GO"?  if so, signifies a row break
                        if ( inLine.toLowerCase().startsWith( "go" ) ) {
                            sqlScript += (ILLEGAL_SQL_CHARACTER);
                        }
                        else {
                            // Lines are rejoined with CRLF regardless of the platform, so
                            // statements spanning lines keep their breaks when executed.
                            sqlScript += ( inLine + "\r\n" );
                        }

                }
            }
            catch ( IOException ioe ) {
                handleException( "Error reading from file " + sqlScriptFile.getAbsolutePath(), ioe, true );
            }

            // now execute the script either as a whole or in parts
            Statement statement = null;
            // Each "go" line was replaced by a backtick, so splitting on it yields one batch per
            // former "go" block. StringTokenizer drops empty tokens, so consecutive "go" lines
            // give no empty statements. A backtick anywhere else in the script would also split a
            // batch.
            StringTokenizer st = new StringTokenizer( sqlScript, ILLEGAL_SQL_CHARACTER );
            while ( st.hasMoreTokens() ) {
                try {
                    sqlCommand = st.nextToken();
                    // Blank batches, such as text after the last "go" that is only whitespace, are
                    // skipped instead of being sent as empty statements.
                    if ( sqlCommand.trim().length() > 0 ) {
                        log.debug( "Running SQL script: " + sqlCommand );
                        statement = connection.createStatement();
                        statement.execute( sqlCommand );
                        statement.close();
                    }
                }
                catch ( SQLException sqle ) {
                    // The first failing batch rethrows and stops the rest of the file. Batches
                    // that already ran stay applied, since each is executed on its own.
                    handleException( "ERROR executing sql in file: " + sqlScriptFile, sqle, true );
                }
            }

    }

}
