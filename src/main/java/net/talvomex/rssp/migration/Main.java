/*
 * Starts the migration wizard and holds static helpers that the wizard calls. main first rotates
 * the previous log and reads the SSL option, then configures log4j, then runs a
 * MigrationWizardController. That order matters because the file appender appends to
 * migration.log, so the old log must be renamed before logging opens it. The log lives in the
 * working directory, while the config file, the Temp folder and the ISSDK home are taken from that
 * directory's parent. loadIssdk fills the shared issdkinterface, which getSchemaDirectory and
 * loadSiteInfo read, so it has to run before them.
 */
package net.talvomex.rssp.migration;

import java.awt.Component;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Properties;

import javax.swing.JOptionPane;
import javax.swing.UIManager;

import net.talvomex.gui.JOptionPaneMultiLine;
import net.talvomex.logging.LoggingException;
import net.talvomex.logging.LoggingService;
import net.talvomex.rssp.console.ErrorDialog;
import net.talvomex.rssp.console.I18n;
import net.talvomex.rssp.i18n.I18nCommon;
import net.talvomex.rssp.issdk.IssdkException;
import net.talvomex.rssp.issdk.IssdkInterface;

import org.apache.log4j.Level;
import org.apache.log4j.Logger;

public class Main
{
    /**
     * Set only by loadIssdk and null until then.
     */
    protected static IssdkInterface issdkinterface;

    /**
     * SSL setting taken from the config file's ssl key; it stays "off" when the file is absent or
     * cannot be read.
     */
    private static String strSSLoption = "off";

    private static Logger log = Logger.getLogger(Main.class);
    private static MigrationWizardController controller;
    
    public static String getSSLOption()
    {
        return strSSLoption;
    }    

    public static void main(String[] args) throws Exception
    {
        initialize();
        
        setupLogging();
        
        controller = new MigrationWizardController();
        controller.run();
    }

    private static void initialize()
    {
        String currentDir = System.getProperty("user.dir");
        File logfile = new File(currentDir + File.separator + "migration.log");
        // getName drops the directory, so the relative backup name resolves against the working
        // directory and gives migration.log.backup beside the log.
        File backupFile = new File(logfile.getName() + ".backup");
        if (backupFile.exists())
        {
            // Clears the target name so the rename below does not collide with an older backup;
            // only one previous log is kept.
            backupFile.delete();
        }
        if (logfile.exists())
        {
            logfile.renameTo(backupFile);
        }

        File currentDirFile = new File(currentDir);
        // For a working directory inside a parent P, this reads P/config/migration.properties.
        String configFilename = currentDirFile.getParent() + File.separator + "config" + 
                        File.separator + "migration.properties";
        File configFile = new File(configFilename);
        if (configFile.exists()) 
        {
            Properties properties = new Properties();
            
            try
            {
                properties.load(new FileInputStream(configFile));
                // A file without an ssl key sets the option to null; a read failure is ignored and
                // leaves the earlier value.
                strSSLoption = properties.getProperty("ssl");
            }
            catch (IOException ioe)
            {
            }
        }
    }
    
    protected static void checkTempDirectory()
    {
        String currentDir = System.getProperty("user.dir");
        File currentFile = new File(currentDir);
        // Temp sits under the parent of the working directory, and mkdir creates only that last
        // level.
        String tempDir = currentFile.getParent() + File.separator + "Temp";
        
        File tempFile = new File(tempDir);
        if (!tempFile.exists()) 
        {
            tempFile.mkdir();
        }
    }
    
    protected static void loadIssdk() throws MigrationException
    {
        try
        {
            String currentDir = System.getProperty("user.dir");
            String parentDir = new File(currentDir).getParent();
            issdkinterface = new IssdkInterface(parentDir, "migration", false);
        } 
        catch (IssdkException issdke)
        {
            throw new MigrationException(issdke);
        }
    }

    public static void loadDatabaseDriver() throws MigrationException
    {
        try
        {
            // Loading the class runs its static initialiser, which by JDBC convention registers
            // the jTDS driver with DriverManager; any failure, including a missing class, becomes
            // a MigrationException.
            Class.forName("net.sourceforge.jtds.jdbc.Driver");
        }
        catch (Exception e) 
        {
            throw new MigrationException(e);
        }
    }

    protected static void setLookAndFeel()
    {
        try
        {
            UIManager.setLookAndFeel(UIManager.getSystemLookAndFeelClassName());
        } 
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }
    
    /**
     * Builds a Site from the given connection details in this order: host info, then database file
     * sizes and logins queried through dbInfo, then the schema path from the ISSDK, which needs
     * loadIssdk to have run.
     */
    protected static Site loadSiteInfo(DBInfo dbInfo) throws MigrationException
    {
        Site site = new Site();
        site.setDBInfo(dbInfo);
        Utils.retrieveSiteHostInfo(site);
        site.setDatabaseFiles(Utils.getDatabaseFilenamesSizes(dbInfo));
        site.DbLogins(Utils.getDatbaseLogins(dbInfo));
        site.setSchemaLocation(getSchemaDirectory());
        
        return site;
    }
    
    public static String getSchemaDirectory()
    {
        return issdkinterface.getSchemaLocation();
    }
    
    /**
     * With no throwable, logs the message and shows a plain error box; with one, logs it and shows
     * ErrorDialog with an extra button that opens the log through OpenFileAction.
     */
    public static void showError(Component parent, String message, String title, Throwable e)
    {
        if (e == null) 
        {
            log.error(message);
            JOptionPaneMultiLine.showMessageDialog(parent, message, title, JOptionPane.ERROR_MESSAGE);
        }
        else 
        {
            log.error(e);
            ArrayList extraAction = new ArrayList();
            extraAction.add(new OpenFileAction(I18n.getInstance().getI18n("migration.openLog")));
            ErrorDialog.showError(parent, title, message, e, extraAction);
            e.printStackTrace();
        }
    }

    public static void showError(Component parent, Throwable e)
    {
        showError(parent, e.getMessage(), I18nCommon.ERROR.getString(), e);
    }
    
    public static void showError(Component parent, String message)
    {
        showError(parent, message, I18nCommon.ERROR.getString(),  null);
    }


    
    private static void setupLogging()
    {
        try
        {
            LoggingService.setupProvider("net.talvomex.logging.LoggingServiceLog4jImpl");
                             
            Properties properties = getLoggingProperties();
            LoggingService.ensureRequiredProperties(properties);
            LoggingService.configureLogging(properties);
        } 
        catch (LoggingException e)
        {
            e.printStackTrace();
        }
    }    

    protected static Properties getLoggingProperties() 
    {
        Properties properties = new Properties();
        // Everything from DEBUG up goes to both the rolling file and standard output until
        // turnOffDebug raises the level.
        properties.setProperty("log4j.rootLogger","DEBUG, Text_File,Standard_Output");
           
        //standard output appender
        properties.setProperty("log4j.appender.Standard_Output", "org.apache.log4j.ConsoleAppender");
        properties.setProperty("log4j.appender.Standard_Output.Target","System.out");
        properties.setProperty("log4j.appender.Standard_Output.layout.ConversionPattern", "%d [%t] %-5p - %m%n");
        properties.setProperty("log4j.appender.Standard_Output.layout", "org.apache.log4j.PatternLayout");
                                      
        //rolling file appender in the working directory
        properties.setProperty("log4j.appender.Text_File", "org.apache.log4j.RollingFileAppender");
        // log4j substitutes ${user.dir} from the system properties, so this is the same
        // migration.log that initialize rotated.
        properties.setProperty("log4j.appender.Text_File.File", "${user.dir}/migration.log");
        properties.setProperty("log4j.appender.Text_File.Append", "true");
        properties.setProperty("log4j.appender.Text_File.MaxBackupIndex","7");
        // Rolls at about 50 MB and keeps up to 7 numbered backups, separate from the single
        // .backup copy made at startup.
        properties.setProperty("log4j.appender.Text_File.MaxFileSize", "50000KB");
        properties.setProperty("log4j.appender.Text_File.layout", "org.apache.log4j.PatternLayout");
        properties.setProperty("log4j.appender.Text_File.layout.ConversionPattern", "%d [%t] %-5p - %m%n");

        return properties;
    }

    private static void turnOnDebug()
    {
        Logger.getRootLogger().setLevel(Level.DEBUG);
    }
    
    public static void turnOffDebug()
    {
        // Raising the root level to ERROR silences debug, info and warn output on both appenders.
        Logger.getRootLogger().setLevel(Level.ERROR);
    }
}
