/*
 * Base for command-line install and uninstall programs. execute parses -i or -u plus any options a
 * subclass adds. On install it takes six positional arguments, starts logging in the uninstall
 * directory, loads config/config.properties from the app-server directory, and then calls the
 * subclass's install. Subclasses can call initDb to find the Geronimo connector descriptor beside
 * the app server, read its ConnectionURL and bootstrap the JPA session manager. Every path through
 * execute ends in System.exit, with a status that separates success, missing arguments, missing
 * command and a thrown error.
 */
package net.talvomex.rssp.install.xpu;

import jargs.gnu.CmdLineParser;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.List;

import net.talvomex.rssp.config.ConfigBundle;
import net.talvomex.rssp.config.ConfigBundleException;
import net.talvomex.rssp.config.PropertiesBundle;
import net.talvomex.rssp.config.VariableInterpreterBundle;
import net.talvomex.rssp.db.JpaSessionManager;
import net.talvomex.rssp.install.InstallUtil;
import net.talvomex.rssp.utils.XPathAdaptor;
import net.talvomex.util.XmlUtil;

import org.apache.log4j.Logger;
import org.jaxen.NamespaceContext;
import org.jaxen.SimpleNamespaceContext;
import org.jdom.Document;
import org.jdom.Element;

public abstract class Xpulet {

	private final static Logger logger = Logger.getLogger(Xpulet.class);
	/**
	 * Shared parser: the install and uninstall flags are registered when the object is built, and
	 * subclasses add theirs in addArguments before execute parses.
	 */
	protected CmdLineParser parser = new CmdLineParser();
	private CmdLineParser.Option installOption = parser.addBooleanOption('i', "install");
	private CmdLineParser.Option uninstallOption = parser.addBooleanOption('u', "uninstall");
	/**
	 * Holds only a file name; execute resolves it inside the uninstall directory given on the
	 * command line.
	 */
	private String logfile;
	/**
	 * Null until the install path of execute loads it, which happens just before install is
	 * called.
	 */
	private ConfigBundle properties;

	protected Xpulet()
	{
		this("xpulet.log");
	}
	
	public Xpulet(String logfile) {
		this.logfile = logfile;
	}

	/**
	 * Hook that execute calls just before parsing; the default registers nothing.
	 */
	public void addArguments(CmdLineParser parser) {
	}

	/**
	 * Receives the six positional arguments in command-line order, after logging and properties
	 * are set up.
	 */
	protected abstract void install(File unzippedDirectory, File appServerDirectory, File uninstallDirectory, String dsn, String user, String password) throws Exception;
	protected abstract void uninstall() throws Exception;
	/**
	 * Printed before exiting when the command is missing or there are too few arguments.
	 */
	protected void printUsage() {
		System.out.println("You should overide the usage so you can tell your users how to run your program. :-)");
	}

	public void initDb(String dbUrl, String driver, String user, String password) throws Exception 
	{
		// The last flag is true only when both strings are empty, e.g. "" and "" gives true, "sa"
		// and "" gives false.
		InstallUtil.initDb(dbUrl, driver, user, password, user.isEmpty() && password.isEmpty());
		JpaSessionManager.bootstrap();
	}
	
	private void initializeProperties(File appserverDirectory) throws IOException, ConfigBundleException
	{
		// getConfigParam reads through this wrapper rather than through the plain properties
		// bundle.
		properties = new VariableInterpreterBundle(new PropertiesBundle());
		File configFile = new File(appserverDirectory, "config/config.properties");
		InputStream is = new FileInputStream(configFile);
		// Closing in finally keeps a failed load from leaving the file open.
		try {
			properties.load(is);
		} finally {
			is.close();
		}
	}

	public void initDb(File appserverDir, String username, String password) throws Exception
	{
		// Resolved relative to the app-server directory, going one level up.
		File geronimoXml = new File(appserverDir, "../JavaEE/Geronimo2.1.7/repository/iss/SPDataSource/1.0/SPDataSource-1.0.rar/rar/META-INF/geronimo-ra.xml");
		if (geronimoXml.exists()) {
			logger.info("Found " + geronimoXml.getAbsolutePath());
			initGeronimoDB(geronimoXml, username, password);
		} else {
			// Only logs: the method returns normally and no database is set up.
			logger.fatal("Couldn't find the database configuration.  This doesn't appear to have Geronimo.");
		}
	}

	private void initGeronimoDB(File geronimoXml, String username, String password) throws Exception 
	{
		String xpath = "/c:connector/c:resourceadapter/c:outbound-resourceadapter/c:connection-definition/c:connectiondefinition-instance/c:config-property-setting[@name='ConnectionURL']";
		SimpleNamespaceContext context = new SimpleNamespaceContext(); 
		// The c prefix used in every step of the path must map to this namespace, or the path
		// matches nothing.
		context.addNamespace("c","http://geronimo.apache.org/xml/ns/j2ee/connector-1.2");
		initDbFromXml(geronimoXml, xpath, username, password, context);
	}

	private void initDbFromXml(File xml, String xpathJdbcUrl, String username, String password, NamespaceContext context) throws Exception
	{
		InputStream is = new BufferedInputStream(new FileInputStream(xml));
		try {
			Document doc = XmlUtil.parse(is);
			// Takes the first matching element and the text of its first content node as the JDBC
			// URL; with no match, get throws and the error reaches the caller.
			List elements = XPathAdaptor.selectNodes(doc.getRootElement(), xpathJdbcUrl, context);
			Element element = (Element) elements.get(0);
			String url = element.getContent(0).getValue();
			logger.info("Connecting to DB: " + url); 
			// The driver is always the jTDS class, whatever the URL holds.
			initDb(url, "net.sourceforge.jtds.jdbc.Driver", username, password);
		} finally {
			is.close();
		}		
	}
	
	public String getConfigParam(String key)
	{
		// Valid only after the install path of execute has loaded the properties; before that the
		// field is null.
		return properties.getConfigProperty(key);
	}

	public void execute(String[] args) throws CmdLineParser.UnknownOptionException, CmdLineParser.IllegalOptionValueException 
	{
		try 
		{
			// Subclass options must be registered before parse so that their flags are recognised.
			addArguments(parser);
			parser.parse(args);

			// Install is checked first, so giving both -i and -u runs only install.
			if (parser.getOptionValue(installOption) != null) 
			{
				String[] remainingArgs = parser.getRemainingArgs();
				// Example: "-i a b c d e f" leaves six remaining arguments and goes on; with five,
				// the program exits with status 3 before any array access.
				if (remainingArgs.length < 6) 
				{
					System.out.println("Missing required arguments.");
					printUsage();
					System.exit(MISSING_REQUIRED_ARGS);
				}		
				File unzippedDirectory = new File(remainingArgs[0]);
				File appServerDirectory = new File(remainingArgs[1]);
				File uninstallDirectory = new File(remainingArgs[2]);
				String dsn = remainingArgs[3];
				String user = remainingArgs[4];
				String passwd = remainingArgs[5];

				// Logging starts before properties and install, so their output goes to
				// uninstallDirectory/logfile.
				InstallUtil.setupLogging(new File(uninstallDirectory, logfile).getAbsolutePath());
				initializeProperties(appServerDirectory);
				install(unzippedDirectory, appServerDirectory, uninstallDirectory, dsn, user, passwd);
			}
			else if (parser.getOptionValue(uninstallOption) != null) 
			{
				// Uninstall takes no positional arguments and skips logging and property setup.
				uninstall();
			}
			else 
			{
				System.out.println("You must specify one of -i or -u.  Command not recognized.");
				printUsage();
				System.exit(MISSING_COMMAND_ARG);
			}

			System.exit(FINISHED);
		} catch (Throwable  t) {
			logger.fatal(t.getMessage(), t);
			System.exit(EXCEPTION_THROWN);
		}
	}

	/**
	 * Exit statuses: 3 means too few arguments, 2 any thrown error, -1 no command, 0 success.
	 */
	private final static int MISSING_REQUIRED_ARGS = 3;
	private final static int EXCEPTION_THROWN = 2;
	private final static int MISSING_COMMAND_ARG = -1;
	private final static int FINISHED = 0;
}
