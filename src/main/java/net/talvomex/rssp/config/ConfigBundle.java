package net.talvomex.rssp.config;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Properties;
import java.util.Set;

/**
 * A set of named configuration values, loaded from and stored to a stream.
 * Found by name through a ConfigBundleFinder.
 */
public interface ConfigBundle
{
    /**
     * @return the keys of the bundle.
     */
    public Set keys();

    /**
     * @return the value of the key, or null if it has none.
     */
    public String getConfigProperty(String key);

    /**
     * @return the value of the key, or defaultValue if it has none.
     */
    public String getConfigProperty(String key, String defaultValue);

    /**
     * @return the int value of the key, defaultValue if it has none or it is no number,
     *         limited to min and max.
     */
    public int getConfigPropertyInt(String key, int min, int max, int defaultValue);

    public void setConfigProperty(String key, String value);

    /**
     * Removes the key.
     * @return the value it had
     */
    public String removeConfigProprety(String key);

    /**
     * @return the values of the bundle as properties.
     */
    public Properties getProperties();

    public void load(InputStream is) throws IOException, ConfigBundleException;

    public void store(OutputStream os) throws IOException, ConfigBundleException;
}
