/*
 * Shared helpers for install tools: log4j setup, database initialisation, argument printing and a
 * parser for database options. setupLogging points the packaged log4j.xml at a caller's log file,
 * or falls back to a built-in console-and-file setup. The three initDb overloads turn positional
 * arguments, parsed options or explicit values into DBProperties and pass them to
 * DBSManager.setup, after installing a global config finder. DBCommandLineParser registers its
 * options on construction, and parse must run before its getters return values.
 */
package net.talvomex.rssp.install;

import jargs.gnu.CmdLineParser;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Properties;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.xpath.XPath;
import javax.xml.xpath.XPathConstants;
import javax.xml.xpath.XPathFactory;

import net.talvomex.rssp.config.ConfigBundle;
import net.talvomex.rssp.config.ConfigBundleFinder;
import net.talvomex.rssp.config.ConfigBundleFinderImpl;
import net.talvomex.rssp.config.ConfigFinderFactory;
import net.talvomex.rssp.constants.PropertyBundleConstants;
import net.talvomex.rssp.db.DBProperties;
import net.talvomex.rssp.db.DBSManager;

import org.apache.log4j.Logger;
import org.apache.log4j.PropertyConfigurator;
import org.apache.log4j.xml.DOMConfigurator;
import org.w3c.dom.Document;
import org.w3c.dom.Node;

public class InstallUtil
{
    private static final Logger logger = Logger.getLogger(InstallUtil.class);
	
    public static void setupLogging(String logFile) 
    {
        try 
        {
            // For package net.talvomex.rssp.install this yields net/talvomex/rssp/install, so the
            // resource read is /net/talvomex/rssp/install/log4j.xml.
            String pack = InstallUtil.class.getPackage().getName().replace('.', '/');
            DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
            DocumentBuilder builder = factory.newDocumentBuilder();
            Document document = builder.parse(InstallUtil.class.getResourceAsStream("/" + pack + "/" + "log4j.xml"));
            
            XPathFactory xpathFactory = XPathFactory.newInstance();
            XPath xpath = xpathFactory.newXPath();
            // Only the first appender param named File is changed; its value attribute is created
            // if absent and set to logFile with backslashes turned into slashes.
            Node fileNode = (Node)xpath.evaluate("/configuration/appender/param[@name='File']", document, XPathConstants.NODE);
            
            Node fileattr = fileNode.getAttributes().getNamedItem("value");
            if (fileattr==null) 
            {
                fileattr = document.createAttribute("value");
                fileNode.getAttributes().setNamedItem(fileattr);
            }
            fileattr.setNodeValue(logFile.replace("\\", "/"));
            DOMConfigurator.configure(document.getDocumentElement());
        } 
        catch (Exception ioe) 
        {
            // Any exception above, such as a missing resource or no File param, switches to this
            // properties setup: INFO level, or DEBUG when the iss.install.debug system property is
            // set to any value, sent to the console and appended to logFile.
            String base = "INFO, Console1, LogFile1";
            String debug = System.getProperty("iss.install.debug");
            if(debug != null)
            {
                base = "DEBUG, Console1, LogFile1";
            }
            
            Properties props = new Properties();
            props.setProperty("log4j.rootLogger", base);
   
            props.setProperty("log4j.appender.Console1", "org.apache.log4j.ConsoleAppender");
            props.setProperty("log4j.appender.Console1.Target", "System.out");
            props.setProperty("log4j.appender.Console1.layout", "org.apache.log4j.PatternLayout");
            props.setProperty("log4j.appender.Console1.layout.ConversionPattern", "%-p: %m%n"); 
   
            props.setProperty("log4j.appender.LogFile1", "org.apache.log4j.FileAppender");
            props.setProperty("log4j.appender.LogFile1.File", logFile);
            props.setProperty("log4j.appender.LogFile1.Append", "true");
            props.setProperty("log4j.appender.LogFile1.layout", "org.apache.log4j.PatternLayout");
            props.setProperty("log4j.appender.LogFile1.layout.ConversionPattern", "%d %-5p %C:%-4L - %m%n");
            
            PropertyConfigurator.configure(props);
            // Logged only after the fallback is configured, so the cause reaches the new appenders
            // when debug is on.
            logger.debug(ioe.getMessage(), ioe);
        }
    }
    
    /**
     * Replaces the global config finder with ConfigBundleFinderImpl, which stays in effect for
     * later callers. A null ntAuth is read from iss.db.ntauth in the config file, defaulting to
     * false, and each other null argument leaves the matching container-file value unchanged.
     * Returns the URL and password exactly as passed, so either may be null.
     */
    public static String[] initDb(String dbUrlArg, String dbDriverArg, String dbUserArg, String dbPasswdArg, Boolean ntAuth)
        throws Exception
    {
        ConfigFinderFactory.setConfigFinder(new ConfigBundleFinderImpl());
        ConfigBundleFinder finder = ConfigFinderFactory.getConfigFinder();
        ConfigBundle bundle = finder.find(PropertyBundleConstants.getConfigPropertiesFileName());
        ntAuth = (ntAuth==null) ? Boolean.valueOf(bundle.getConfigProperty("iss.db.ntauth", "false")) : ntAuth;
		DBProperties dbProperties = null; 
		dbProperties = DBProperties.createContainerFileBasedProperties();
        dbProperties.setUseNtAuthentication(ntAuth);
        
        if(dbUrlArg != null)
            dbProperties.setUrl(dbUrlArg);
        if(dbDriverArg != null)
            dbProperties.setDriver(dbDriverArg);
		if (dbUserArg != null)
		{
            dbProperties.setUser(dbUserArg);
		}
        if (dbPasswdArg != null)
		{
            dbProperties.setPassword(dbPasswdArg);
		}

        DBSManager.setup(dbProperties);
        
        return new String[]{dbUrlArg, dbPasswdArg};
    }

    /**
     * Reads positional arguments from index 2 and never reads indexes 0 and 1. Length 4 gives URL
     * and driver with NT authentication; length 5 gives URL and driver without it; length 6 or
     * more also takes user and password, without NT authentication; length 3 or less passes nulls
     * and false. ntAuth is never null here, so iss.db.ntauth is not consulted on this path.
     */
    public static String[] initDb(String[] args)
        throws Exception
   	{
        String dbUrlArg = null;
        String dbDriverArg = null;
        String dbUserArg = null;
        String dbPasswdArg = null;
        Boolean ntAuth = null;
        if (args.length > 3)
        {
            // Means run against SQL Server instead of SCE container
            dbUrlArg = args[2];
            dbDriverArg = args[3];
        }

        if (args.length > 3 && args.length < 5)  // Use Windows NT Authentication
            ntAuth = true; 
        else
            ntAuth = false;
		if (args.length > 5)
		{
            dbUserArg = args[4];
            dbPasswdArg = args[5];
		}
        
        return InstallUtil.initDb(dbUrlArg, dbDriverArg, dbUserArg, dbPasswdArg, ntAuth);
   	}
    
    public static DBCommandLineParser createDatabaseCommandLineParser()
    {
        DBCommandLineParser parser = new DBCommandLineParser();
        
        return parser;
    }
    
    public static String[] initDb(DBCommandLineParser parser)
        throws Exception
    {
        // FALSE as the default means an absent -n turns NT authentication off rather than falling
        // back to iss.db.ntauth.
        return initDb(parser.getUrl(), parser.getDriver(), parser.getUser(), parser.getPassword(), parser.isNtAuth(Boolean.FALSE));
    }
    
    public static void printArgs(String[] args)
    {
        // An empty mask prints every argument in full.
        printArgs(args, new ArrayList());        
    }
    
    /**
     * Indices in mask print as *****, so a mask holding 5 hides the password at position 5; the
     * int index is boxed to Integer for contains.
     */
    public static void printArgs(String[] args, Collection<Integer> mask)
    {
        for(int i = 0; i < args.length; i++)
        {
            if(mask.contains(i))
            {
                System.out.println("Arg "+i+": *****");
            }
            else
            {
                System.out.println("Arg "+i+": "+args[i]);
            }
        }
    }
    
    
    /**
     * Each instance owns its own CmdLineParser, with the options registered in field initialisers;
     * the getters return null until parse has run.
     */
    public static class DBCommandLineParser
    {
        CmdLineParser parser = new CmdLineParser();
        
        /**
         * Each option has a short and a long form, for example -l or --url.
         */
        CmdLineParser.Option helpOption = parser.addBooleanOption('h', "help");
        
        CmdLineParser.Option dbUrlOption = parser.addStringOption('l', "url");
        CmdLineParser.Option dbDriverOption = parser.addStringOption('d', "driver");
        CmdLineParser.Option dbUserOption = parser.addStringOption('u', "user");
        CmdLineParser.Option dbPasswdOption = parser.addStringOption('p', "password");
        CmdLineParser.Option ntAuthOption = parser.addBooleanOption('n', "nt");
        
        public String getUrl()
        {
            return (String)parser.getOptionValue(dbUrlOption);
        }
        
        public String getDriver()
        {
            return (String)parser.getOptionValue(dbDriverOption);
        }
        
        public String getUser()
        {
            return (String)parser.getOptionValue(dbUserOption);
        }
        
        public String getPassword()
        {
            return (String)parser.getOptionValue(dbPasswdOption);
        }
        
        /**
         * Returns defaultValue when -n or --nt was not given.
         */
        public Boolean isNtAuth(Boolean defaultValue)
        {
            Boolean ntAuth = (Boolean)parser.getOptionValue(ntAuthOption);
            if(ntAuth == null)
            {
                return defaultValue;
            }
            return ntAuth;
        }
        
        /**
         * True only when the help flag was present.
         */
        public boolean isHelp()
        {
            Boolean help = (Boolean)parser.getOptionValue(helpOption);
            if(help != null && help)
            {
                return help;
            }
            return false;
        }
        
        public CmdLineParser getParser()
        {
            return parser;
        }
        
        /**
         * Unknown options and bad values are thrown as jargs exceptions for the caller to report.
         */
        public void parse(String[] args)
            throws CmdLineParser.UnknownOptionException, CmdLineParser.IllegalOptionValueException
        {
            parser.parse(args);
        }
    }
}
