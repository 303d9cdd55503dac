package net.talvomex.rssp.config.test;

import java.util.HashMap;
import java.util.Map;

import net.talvomex.rssp.config.ConfigBundle;
import net.talvomex.rssp.config.ConfigBundleException;
import net.talvomex.rssp.config.ConfigBundleFinder;
import net.talvomex.rssp.config.PropertiesBundleFinder;
import net.talvomex.rssp.config.VariableInterpreterBundle;

/**
 * The ConfigBundleFinder for tests: every bundle, the secure ones too, is read as a plain
 * properties (or xml) file from the class path, kept, and its variables interpreted.
 */
public class ConfigBundleFinderTestImpl implements ConfigBundleFinder
{
    private final PropertiesBundleFinder finder = new PropertiesBundleFinder();

    private final Map<String, ConfigBundle> bundles = new HashMap<String, ConfigBundle>();

    public synchronized ConfigBundle find(String bundleName) throws ConfigBundleException
    {
        ConfigBundle bundle = bundles.get(bundleName);
        if (bundle == null)
        {
            bundle = new VariableInterpreterBundle(finder.find(bundleName));
            bundles.put(bundleName, bundle);
        }
        return bundle;
    }

    public synchronized void save(String bundleName, ConfigBundle bundle) throws ConfigBundleException
    {
        finder.save(bundleName, bundle);
        bundles.put(bundleName, bundle);
    }
}
