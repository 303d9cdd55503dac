package net.talvomex.rssp.config;

/**
 * Holds the ConfigBundleFinder of the program. A program that sets none gets a
 * ConfigBundleFinderImpl.
 */
public class ConfigFinderFactory
{
    private static ConfigBundleFinder finder = null;

    public static synchronized ConfigBundleFinder getConfigFinder() throws ConfigBundleException
    {
        if (finder == null)
        {
            finder = new ConfigBundleFinderImpl();
        }
        return finder;
    }

    public static synchronized void setConfigFinder(ConfigBundleFinder aFinder)
    {
        finder = aFinder;
    }
}
