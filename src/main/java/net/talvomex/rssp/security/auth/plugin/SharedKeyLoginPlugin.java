package net.talvomex.rssp.security.auth.plugin;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.Serializable;
import java.security.Key;
import java.util.Arrays;
import java.util.Map;

import javax.crypto.Cipher;

import net.talvomex.rssp.config.ConfigBundle;
import net.talvomex.rssp.config.ConfigFinderFactory;
import net.talvomex.rssp.config.EncryptionFile;
import net.talvomex.rssp.console.I18n;
import net.talvomex.rssp.constants.PropertyBundleConstants;

import org.apache.log4j.Logger;

/**
 * Logs in the programs of the same installation (the sensor controller, SharedKeyLoginRetrievalStrategy):
 * the login is valid when field 0 holds the server's challenge (field -1) encrypted with the shared
 * key of the installation, config.key in iss.config.dir.
 */
public class SharedKeyLoginPlugin implements AuthenticationPlugin
{
    private static final Logger log = Logger.getLogger(SharedKeyLoginPlugin.class);

    private Key key;

    public String getName()
    {
        return I18n.getInstance().getI18n("iss.auth.plugin.sharedkey.name");
    }

    public synchronized void startup(Map<String, String> configData) throws Exception
    {
        ConfigBundle bundle =
            ConfigFinderFactory.getConfigFinder().find(PropertyBundleConstants.getConfigPropertiesFileName());
        String path = bundle.getConfigProperty("iss.config.dir") + File.separator + "config.key";
        InputStream is = new FileInputStream(path);
        try
        {
            key = EncryptionFile.readEncodedKey(is);
        }
        finally
        {
            is.close();
        }
    }

    public void reconfigure(Map<String, String> configData) throws Exception
    {
        startup(configData);
    }

    public synchronized void shutdown() throws Exception
    {
        key = null;
    }

    public boolean authenticate(Map<Integer, Serializable> loginData) throws Exception
    {
        Key sharedKey;
        synchronized (this)
        {
            sharedKey = key;
        }
        if (sharedKey == null)
        {
            throw new IllegalStateException("Plugin not started");
        }
        byte[] challenge = (byte[]) loginData.get(fieldSpChallenge);
        byte[] response = (byte[]) loginData.get(fieldUserNameDirect);
        if (challenge == null || response == null)
        {
            return false;
        }
        Cipher cipher = Cipher.getInstance(sharedKey.getAlgorithm() + "/ECB/PKCS5Padding");
        cipher.init(Cipher.ENCRYPT_MODE, sharedKey);
        boolean valid = Arrays.equals(cipher.doFinal(challenge), response);
        if (!valid)
        {
            log.warn("Shared key login refused");
        }
        return valid;
    }
}
