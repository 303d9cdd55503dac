/*
 * Supplies the names of the properties files the program reads, through one static getter per
 * file. The names are bare file names with no directory, so the caller decides where each file is
 * looked up.
 */
package net.talvomex.rssp.constants;

public class PropertyBundleConstants
{
    /**
     * The constants stay private so callers go through the getters, and changing a value here
     * renames the file that every caller asks for.
     */
    private static final String LOG_PROPERTIES_FILE_STR = "log.properties";
    private static final String CONFIG_PROPERTIES_FILE_STR = "config.properties";
    private static final String SECURE_PROPERTIES_FILE_STR = "add.properties";
    private static final String SECURE_SC_PROPERTIES_FILE_STR = "sc.properties";
    private static final String CONSOLE_PROPERTIES_FILE_STR = "console.properties";
    private static final String WORKERS_PROPERTIES_FILE_STR = "workers.properties";
    private static final String CORE_VERISON = "CoreVersion.properties";
    private static final String JMS_JNDI_PROPERTIES = "jms-jndi.properties";

    public static String getJmsJndiProperties() 
    {
        return JMS_JNDI_PROPERTIES;
    }
    public static String getCoreVersionPropertiesFileName()
    {
        return CORE_VERISON;
    }
    public static String getLogPropertiesFileName()
    {
        return LOG_PROPERTIES_FILE_STR;
    }

    public static String getConfigPropertiesFileName()
    {
        return CONFIG_PROPERTIES_FILE_STR;
    }

    public static String getSecurePropertiesFileName()
    {
        return SECURE_PROPERTIES_FILE_STR;
    }

    public static String getSecureSCPropertiesFileName()
    {
        return SECURE_SC_PROPERTIES_FILE_STR;
    }

    public static String getConsolePropertiesFileName()
    {
        return CONSOLE_PROPERTIES_FILE_STR;
    }

    public static String getWorkersPropertiesFileName()
    {
        return WORKERS_PROPERTIES_FILE_STR;
    }
}
