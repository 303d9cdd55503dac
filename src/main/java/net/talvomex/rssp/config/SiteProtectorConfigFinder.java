package net.talvomex.rssp.config;

import java.util.HashMap;
import java.util.Map;

/**
 * This is a special version of ConfigBundleFinder only to be used by siteprotector.
 * It loads and saves bundles, and also turns on the VariableInterpreterBundle.
 * This class should only be used for configuration, otherwise a "caching" ConfigBundleFinder should be used.
 */
public class SiteProtectorConfigFinder implements ConfigBundleFinder
{
    PropertiesBundleFinder finder;
    Map bundles;

    /**
     * Constructor.
     * Creates the non caching PropertiesBundleFinder.
     */
    public SiteProtectorConfigFinder()
    {
        this.finder = new PropertiesBundleFinder();
        this.bundles = new HashMap();
    }

    /**
     * Looks for the bundle.
     * The bundle has already been wrapped with the VariableInterpreterBundle
     */
    public ConfigBundle find(String bundleName) throws ConfigBundleException
    {
        // Each name is loaded from the finder at most once; later calls return the same wrapped
        // instance, so edits made through it are kept until save.
        if (!bundles.containsKey(bundleName))
        {
            // If finder.find throws, nothing is put in the map and the next call tries again.
            bundles.put(bundleName, new VariableInterpreterBundle(finder.find(bundleName)));
        }

        return (ConfigBundle) bundles.get(bundleName);
    }

    /**
     * Saves the bundle.
     */
    public void save(String bundleName, ConfigBundle bundle) throws ConfigBundleException
    {
        // What gets saved is the cached wrapper for that name, or the bundle argument if find was
        // never called for it.
        ConfigBundle theBundle = (ConfigBundle) bundles.get(bundleName);
        if (theBundle == null)
        {
            theBundle = bundle;
        }
        finder.save(bundleName, theBundle);
    }
}
