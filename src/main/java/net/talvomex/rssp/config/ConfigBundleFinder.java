package net.talvomex.rssp.config;

/**
 * Finds configuration bundles by name (e.g. "config.properties") and saves them back.
 */
public interface ConfigBundleFinder
{
    /**
     * @return the bundle of that name
     * @throws ConfigBundleException if it cannot be found or read
     */
    public ConfigBundle find(String bundleName) throws ConfigBundleException;

    /**
     * Writes the bundle back where the bundle of that name was found.
     */
    public void save(String bundleName, ConfigBundle bundle) throws ConfigBundleException;
}
