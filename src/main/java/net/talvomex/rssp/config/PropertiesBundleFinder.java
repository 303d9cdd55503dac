package net.talvomex.rssp.config;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URISyntaxException;
import java.net.URL;

import net.talvomex.rssp.console.config.ConfigXMLBundle;
import net.talvomex.rssp.i18n.LocalizedMessage;

import org.apache.log4j.Logger;

/**
 * Finds bundles by name on the class path (the config directory is on it), or else as a file of
 * that path, and loads each anew on every find: it keeps nothing. Names ending in ".xml" are read
 * as ConfigXMLBundles, the others as properties. Save writes the bundle back to the file it was
 * found in.
 */
public class PropertiesBundleFinder implements ConfigBundleFinder
{
    private static final Logger log = Logger.getLogger(PropertiesBundleFinder.class);

    private static final String XML_SUFFIX = ".xml";

    public ConfigBundle find(String bundleName) throws ConfigBundleException
    {
        URL url = locate(bundleName);
        if (url == null)
        {
            throw new ConfigBundleException(
                new LocalizedMessage("ConfigBundleFinder.BundleNotFound", bundleName));
        }
        ConfigBundle bundle =
            bundleName.endsWith(XML_SUFFIX) ? new ConfigXMLBundle() : createBundleForLoad();
        InputStream is = null;
        try
        {
            is = url.openStream();
            bundle.load(is);
        }
        catch (IOException e)
        {
            throw new ConfigBundleException(
                new LocalizedMessage("ConfigBundleFinder.BundleNotRead", bundleName), e);
        }
        finally
        {
            close(is);
        }
        log.debug("Loaded " + bundleName + " from " + url);
        return bundle;
    }

    public void save(String bundleName, ConfigBundle bundle) throws ConfigBundleException
    {
        File file = getFile(bundleName);
        OutputStream os = null;
        try
        {
            os = new FileOutputStream(file);
            bundle.store(os);
            os.flush();
        }
        catch (IOException e)
        {
            throw new ConfigBundleException(
                new LocalizedMessage("ConfigBundleFinder.BundleNotSaved", bundleName), e);
        }
        finally
        {
            close(os);
        }
    }

    /**
     * Creates an empty bundle for a properties file before it is loaded.
     */
    protected ConfigBundle createBundleForLoad() throws ConfigBundleException
    {
        return new PropertiesBundle();
    }

    /**
     * @return the file the bundle of that name is read from and saved to
     * @throws ConfigBundleException if it is not found or is no file
     */
    protected File getFile(String bundleName) throws ConfigBundleException
    {
        URL url = locate(bundleName);
        if (url == null)
        {
            throw new ConfigBundleException(
                new LocalizedMessage("ConfigBundleFinder.BundleNotFound", bundleName));
        }
        if (!"file".equals(url.getProtocol()))
        {
            throw new ConfigBundleException(
                new LocalizedMessage("ConfigBundleFinder.BundleNotSaved", bundleName));
        }
        try
        {
            return new File(url.toURI());
        }
        catch (URISyntaxException e)
        {
            throw new ConfigBundleException(
                new LocalizedMessage("ConfigBundleFinder.BundleNotSaved", bundleName), e);
        }
    }

    /**
     * @return the class path resource of that name, else the file of that path, else null
     */
    protected URL locate(String bundleName)
    {
        String resource = bundleName.startsWith("/") ? bundleName.substring(1) : bundleName;
        URL url = null;
        ClassLoader loader = Thread.currentThread().getContextClassLoader();
        if (loader != null)
        {
            url = loader.getResource(resource);
        }
        if (url == null)
        {
            url = PropertiesBundleFinder.class.getClassLoader().getResource(resource);
        }
        if (url == null)
        {
            File file = new File(bundleName);
            if (file.isFile())
            {
                try
                {
                    url = file.toURI().toURL();
                }
                catch (IOException e)
                {
                    log.warn("Bad file name " + bundleName, e);
                }
            }
        }
        return url;
    }

    private static void close(java.io.Closeable c)
    {
        if (c != null)
        {
            try
            {
                c.close();
            }
            catch (IOException e)
            {
                log.debug("close failed", e);
            }
        }
    }
}
