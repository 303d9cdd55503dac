package net.talvomex.rssp.config;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;

import net.talvomex.rssp.constants.PropertyBundleConstants;
import net.talvomex.rssp.i18n.LocalizedMessage;

import org.apache.log4j.Logger;

/**
 * The caching ConfigBundleFinder of the programs. Each bundle is read once, with its ${...}
 * variables interpreted, and kept. The secure bundles (add.properties, sc.properties) are
 * decrypted with config.key, read from the directory that iss.config.dir of config.properties
 * names, or else from the class path.
 */
public class ConfigBundleFinderImpl implements ConfigBundleFinder
{
    private static final Logger log = Logger.getLogger(ConfigBundleFinderImpl.class);

    private static final String KEY_FILE = "config.key";

    private final Map<String, ConfigBundle> bundles = new HashMap<String, ConfigBundle>();

    private final PropertiesBundleFinder plainFinder = new PropertiesBundleFinder();

    private SecurePropertyConfigBundleFinder secureFinder = null;

    /**
     * Reads nothing yet; as the programs create it, creating it may fail with a ConfigBundleException.
     */
    public ConfigBundleFinderImpl() throws ConfigBundleException
    {
    }

    public synchronized ConfigBundle find(String bundleName) throws ConfigBundleException
    {
        ConfigBundle bundle = bundles.get(bundleName);
        if (bundle == null)
        {
            bundle = load(bundleName);
        }
        return bundle;
    }

    /**
     * Reads the bundle of that name (again) and keeps it.
     */
    public synchronized void addBundle(String bundleName) throws ConfigBundleException
    {
        load(bundleName);
    }

    public synchronized void save(String bundleName, ConfigBundle bundle) throws ConfigBundleException
    {
        getFinder(bundleName).save(bundleName, bundle);
        bundles.put(bundleName, bundle);
    }

    private ConfigBundle load(String bundleName) throws ConfigBundleException
    {
        ConfigBundle bundle = new VariableInterpreterBundle(getFinder(bundleName).find(bundleName));
        bundles.put(bundleName, bundle);
        return bundle;
    }

    private PropertiesBundleFinder getFinder(String bundleName) throws ConfigBundleException
    {
        if (bundleName.equals(PropertyBundleConstants.getSecurePropertiesFileName())
            || bundleName.equals(PropertyBundleConstants.getSecureSCPropertiesFileName()))
        {
            if (secureFinder == null)
            {
                InputStream keyIs = openKey();
                try
                {
                    secureFinder = new SecurePropertyConfigBundleFinder(keyIs);
                }
                finally
                {
                    try
                    {
                        keyIs.close();
                    }
                    catch (IOException e)
                    {
                        log.debug("close failed", e);
                    }
                }
            }
            return secureFinder;
        }
        return plainFinder;
    }

    private InputStream openKey() throws ConfigBundleException
    {
        String configDir =
            find(PropertyBundleConstants.getConfigPropertiesFileName()).getConfigProperty("iss.config.dir");
        if (configDir != null)
        {
            File keyFile = new File(configDir, KEY_FILE);
            if (keyFile.isFile())
            {
                try
                {
                    return new FileInputStream(keyFile);
                }
                catch (FileNotFoundException e)
                {
                    log.warn("Cannot open " + keyFile, e);
                }
            }
        }
        InputStream is = null;
        ClassLoader loader = Thread.currentThread().getContextClassLoader();
        if (loader != null)
        {
            is = loader.getResourceAsStream(KEY_FILE);
        }
        if (is == null)
        {
            is = ConfigBundleFinderImpl.class.getClassLoader().getResourceAsStream(KEY_FILE);
        }
        if (is == null)
        {
            throw new ConfigBundleException(new LocalizedMessage("ConfigBundleFinder.BundleNotFound", KEY_FILE));
        }
        return is;
    }
}
