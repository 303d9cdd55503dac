package net.talvomex.rssp.reporting;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.InputStream;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.logging.FileHandler;
import java.util.logging.Formatter;
import java.util.logging.Handler;
import java.util.logging.Level;
import java.util.logging.LogManager;
import java.util.logging.LogRecord;

import net.talvomex.rssp.config.ConfigBundle;
import net.talvomex.rssp.config.ConfigBundleException;
import net.talvomex.rssp.config.ConfigBundleFinder;
import net.talvomex.rssp.config.ConfigFinderFactory;
import net.talvomex.rssp.constants.PropertyBundleConstants;
import net.talvomex.rssp.server.ServerUtils;

import org.apache.log4j.Logger;
import org.eclipse.birt.core.exception.BirtException;
import org.eclipse.birt.core.framework.Platform;
import org.eclipse.birt.data.engine.api.DataEngine;
import org.eclipse.birt.report.engine.api.EngineConfig;
import org.eclipse.birt.report.engine.api.IReportEngine;
import org.eclipse.birt.report.engine.api.IReportEngineFactory;

/**
 * Wrapper class for IReportEngine.  This class implements a singleton pattern
 * to allow only one instance of the report engine per JVM.
 *
 */
public class BirtReportEngine {
	
    private static final Logger log =
            Logger.getLogger(BirtReportEngine.class);
	
    /**
     * Shared by every caller in the JVM; the first call to getInstance decides its report engine
     * home.
     */
    private static BirtReportEngine theInstance;
    private IReportEngine engine;
    private String reportEngineHome;
    
    private BirtReportEngine() {
        // setting engine to null indicates the engine is not started.
        // engine is non-null if the engine is started
    }
    
    /**
     * Not synchronized, so two threads racing on the first call can each build an instance. A
     * later call's reportEngineHome is ignored once the instance exists.
     */
    public static BirtReportEngine getInstance(String reportEngineHome) {
        if (theInstance == null) {
            theInstance = new BirtReportEngine();
            theInstance.setReportEngineHome(reportEngineHome);
        }
        return theInstance;
    }

    /**
     * Do all the necessary initialization to start up the platform and report
     * engine.
     * 
     * @throws BirtException
     */
    public void start() throws BirtException {
        // Order matters here: logging, resource path and BIRT home must all be on the config
        // before Platform.startup reads it, and the engine is created from that same config
        // afterwards.
        EngineConfig engineConfig = new EngineConfig();

        engineConfig.setBIRTHome(reportEngineHome);
        // Any failure while building the file handler (missing property, unwritable directory)
        // falls back to BIRT's own log directory at WARNING level, so startup never stops because
        // of logging.
        try {
            setupEngineLog(engineConfig);
        } catch (Exception e ) {
            log.error( "Failed to setup logging for the BIRT report engine " +
                    "to JAVAEE/var/log directory.  Setting to " +
                    reportEngineHome + "/log" , e);
            engineConfig.setLogConfig( reportEngineHome + "/log" , Level.WARNING );
        }
        setResourcePath( engineConfig );

        Platform.startup(engineConfig);
        
        IReportEngineFactory factory = (IReportEngineFactory) Platform
                .createFactoryObject(IReportEngineFactory.EXTENSION_REPORT_ENGINE_FACTORY);

        // Once engine is non-null, isStarted reports true, even though cache options are applied
        // on the following lines.
        engine = factory.createReportEngine(engineConfig);
        // let classes used in reports load through this class's loader
    	engine.getConfig().getAppContext().put("PARENT_CLASSLOADER", this.getClass().getClassLoader());   
        // Must run after createReportEngine, because it writes into the engine's own app context.
        setCacheOptions();
    }
    
    /**
     * Set up logging so that the report engine log messages get pushed all
     * the way to files in JAVAEE/var/log 
     * @param engineConfig The configuration to which we add a log for the
     * report engine.
     */
    private void setupEngineLog( EngineConfig engineConfig ) 
    throws Exception {
            // A missing logFilePattern or datetimePattern makes the calls below throw; start()
            // catches that and uses the fallback log directory.
            String j2eeBaseDir = ServerUtils.getConfigurationProperty("iss.j2ee.base");
            String logFilePattern = ServerUtils.getConfigurationProperty("iss.server.report.BIRT.logFilePattern");
            String datetimePattern = ServerUtils.getConfigurationProperty("iss.server.log.dateTimePattern");
            
            String startTimeForFile = new SimpleDateFormat("_yyyy_MM_dd_HH_mm").format(new Date());
            // Stamps the start minute into the file name, e.g. "birt.log" started at 14:05 on 3
            // March 2024 becomes "birt_2024_03_03_14_05.log". Only the first ".log" is left alone
            // if the pattern has none, so the name stays as given.
            logFilePattern = logFilePattern.replace(".log", startTimeForFile + ".log");
            String logDirectory = j2eeBaseDir + "/var/log/";
            // Read before the FileHandler is built, because FileHandler takes its append and size
            // limit (about 1 MB per file) from the LogManager at construction. readConfiguration
            // replaces the whole JVM logging configuration, not just these two keys.
            String settings = "java.util.logging.FileHandler.append=true\n java.util.logging.FileHandler.limit=1000000";
        	InputStream in = new ByteArrayInputStream(settings.getBytes());
        	LogManager.getLogManager().readConfiguration( in );
        	in.close();
        	
        	Handler birtHandler = new FileHandler( logDirectory + logFilePattern);
            
    		// One shared instance used inside format; SimpleDateFormat is not thread-safe, so this
    		// relies on the handler publishing records one at a time.
    		final SimpleDateFormat dateFormat = new SimpleDateFormat(datetimePattern);
    		Formatter formatter = new Formatter() {
    			final String lineSep = System.getProperty("line.separator");
    			@Override
    			public String format(LogRecord record) {
    				// Produces one line per record, "<date> <LEVEL> <class>.<method>: <message>",
    				// followed by the full stack trace when the record carries a throwable.
    				StringBuffer buf = new StringBuffer(180);
    				buf.append(dateFormat.format(new Date(record.getMillis())));
    				buf.append(' ');
    				buf.append(record.getLevel());
    				buf.append(' ');
    				buf.append(record.getSourceClassName() + ".");
    				buf.append(record.getSourceMethodName());
    				buf.append(": ");
    				buf.append(super.formatMessage(record));
    				buf.append(lineSep);
    				Throwable throwable = record.getThrown();
    				if (throwable != null) {
                        StringWriter sink = new StringWriter();
                        throwable.printStackTrace(new PrintWriter(sink, true));
                        buf.append(sink.toString());
    				}
    				return buf.toString();
    			}
    		};
    		
    		birtHandler.setFormatter(formatter);
    		Level logLevel = getLogLevel();
    		birtHandler.setLevel(logLevel);
    		
    		// Every call to start adds another handler to this named logger, so starting twice
    		// writes each record twice.
    		java.util.logging.Logger logger = java.util.logging.Logger.getLogger("BirtEngine");
    		logger.addHandler(birtHandler);
            engineConfig.setLogger( logger );
    }
    
    /**
     * Any value Level.parse rejects, including a missing one, falls back to WARNING instead of
     * failing startup.
     */
    private Level getLogLevel() throws ConfigBundleException
    {
        log.info("Reading server configuration for the java logging log level.");
        String logLevel = ServerUtils.getConfigurationProperty("iss.server.report.BIRT.loglevel");
        try
        {
            return Level.parse(logLevel);
        }
        catch( Exception e )
        {
            log.error( "reading log level from server configuration failed: iss.server.report.BIRT.loglevel" );
            return Level.WARNING;
        }
    }
    
    /**
     * Set the data engine memory buffer size from the server configuration.
     */
    private void setCacheOptions() {
        // The property is keyed by BIRT's own MEMORY_BUFFER_SIZE name and stored as an Integer;
        // the log message treats it as megabytes.
        try {
            String memory = ServerUtils
                    .getConfigurationProperty(DataEngine.MEMORY_BUFFER_SIZE);
            // A missing or non-numeric value ends up here as a NumberFormatException, which leaves
            // BIRT's default buffer size in place.
            Integer memoryBuffer = Integer.valueOf(memory);
            
            engine.getConfig().getAppContext().put(
                    DataEngine.MEMORY_BUFFER_SIZE, memoryBuffer);
            log.info("Set the BIRT memory buffer size to " + memoryBuffer
                            + " MB.");
        } catch (NumberFormatException e) {
            // this is acceptable, just use the default
        } catch (ConfigBundleException e) {
            log.error(
                    "Failed to look up the value for key "
                            + DataEngine.MEMORY_BUFFER_SIZE, e);
        }
    }
    
    /**
     * Intentionally empty.
     */
    private void setClassPath() {
    }

    /**
     * @return true if the report engine has been started.
     */
    public boolean isStarted() {
        return engine != null;
    }

    public void shutdown() {
        // Throws NullPointerException if start was never called or failed before the engine was
        // created.
        engine.destroy();
        Platform.shutdown();
    }
    
    /**
     * Set report engine home directory.
     * 
     * @param reportEngineHome - refers to where BIRT resides
     */
    public void setReportEngineHome(String reportEngineHome) {
    	this.reportEngineHome = reportEngineHome;
    }
    
    /**
     * Point the engine's resource path and resource locator at the
     * reporttemplates folder in the configuration directory, so report
     * templates and additional images can be dropped into that one folder.
     */
    private void setResourcePath( EngineConfig engineConfig ) {
        // If the config bundle can't be found, the engine starts with no resource path or locator,
        // so templates and images outside the report can't be resolved.
        try {
            ConfigBundleFinder finder = ConfigFinderFactory.getConfigFinder();
            ConfigBundle configBundle = finder.find(PropertyBundleConstants.getConfigPropertiesFileName());
            String configDir = configBundle.getConfigProperty("iss.config.dir");
            File reportTemplatesDir = new File(configDir, "reporttemplates");
            engineConfig.setResourcePath( reportTemplatesDir.getAbsolutePath() );
            engineConfig.setResourceLocator( new BirtResourceLocator(reportTemplatesDir) );
        } catch (ConfigBundleException e) {
            log.error( e.getMessage(), e );
        }
    }
    
    public IReportEngine getEngine() {
        return engine;
    }
    
    /**
     * Stand-alone entry point that starts the engine from the iss.birt.home property; it never
     * calls shutdown.
     */
    public static void main( String[] args ) throws Exception {
        File reportEngineHome = new File( ServerUtils.getConfigurationProperty("iss.birt.home") );
        BirtReportEngine engine = BirtReportEngine.getInstance( reportEngineHome.getAbsolutePath() );
        engine.start();
    }
}
