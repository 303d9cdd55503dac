package net.talvomex.rssp.config;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Properties;
import java.util.Set;

/**
 * A ConfigBundle kept in a properties file, written back with its keys sorted.
 */
public class PropertiesBundle implements ConfigBundle
{
    protected Properties properties = new SortedProperties();

    public Set keys()
    {
        return properties.keySet();
    }

    public String getConfigProperty(String key)
    {
        return properties.getProperty(key);
    }

    public String getConfigProperty(String key, String defaultValue)
    {
        String value = getConfigProperty(key);
        return (value == null) ? defaultValue : value;
    }

    public int getConfigPropertyInt(String key, int min, int max, int defaultValue)
    {
        int result = defaultValue;
        String str = getConfigProperty(key);
        if (str != null && !str.trim().equals(""))
        {
            try
            {
                result = Integer.parseInt(str.trim());
            }
            catch (NumberFormatException nfe)
            {
                // keep the default
            }
        }
        if (result < min) { result = min; }
        if (result > max) { result = max; }
        return result;
    }

    public void setConfigProperty(String key, String value)
    {
        if (value == null)
        {
            properties.remove(key);
        }
        else
        {
            properties.setProperty(key, value);
        }
    }

    public String removeConfigProprety(String key)
    {
        return (String) properties.remove(key);
    }

    public Properties getProperties()
    {
        Properties props = new Properties();
        for (Object key : keys())
        {
            props.setProperty((String) key, getConfigProperty((String) key));
        }
        return props;
    }

    public void load(InputStream is) throws IOException, ConfigBundleException
    {
        properties.load(is);
    }

    public void store(OutputStream os) throws IOException, ConfigBundleException
    {
        properties.store(os, null);
    }
}
