package net.talvomex.rssp.config;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.Key;
import java.util.Properties;

import javax.crypto.Cipher;

import net.talvomex.rssp.i18n.LocalizedMessage;
import net.talvomex.rssp.utils.Base64;

/**
 * A properties bundle whose values are kept encrypted in its file (add.properties, sc.properties):
 * each value is encrypted with the key and written in Base64. The keys stay plain. Values are
 * decrypted when the bundle is loaded and encrypted again when it is stored.
 */
public class SecurePropertyConfigBundle extends PropertiesBundle
{
    private static final String SUFFIX = "/ECB/PKCS5Padding";

    private final Key key;

    public SecurePropertyConfigBundle(Key key) throws ConfigBundleException
    {
        if (key == null)
        {
            throw new ConfigBundleException(new LocalizedMessage("SecurePropertyConfigBundle" + ".InvalidKey"));
        }
        this.key = key;
    }

    public void load(InputStream is) throws IOException, ConfigBundleException
    {
        Properties encrypted = new Properties();
        encrypted.load(is);
        try
        {
            Cipher cipher = createCipher(Cipher.DECRYPT_MODE);
            for (String name : encrypted.stringPropertyNames())
            {
                String value = encrypted.getProperty(name);
                byte[] plain = cipher.doFinal(Base64.base64ToByteArray(value));
                properties.setProperty(name, new String(plain, StandardCharsets.UTF_8));
            }
        }
        catch (GeneralSecurityException | IllegalArgumentException e)
        {
            throw new ConfigBundleException(new LocalizedMessage("SecurePropertyConfigBundle" + ".InvalidKey"), e);
        }
    }

    public void store(OutputStream os) throws IOException, ConfigBundleException
    {
        Properties encrypted = new SortedProperties();
        try
        {
            Cipher cipher = createCipher(Cipher.ENCRYPT_MODE);
            for (String name : properties.stringPropertyNames())
            {
                byte[] secret = cipher.doFinal(properties.getProperty(name).getBytes(StandardCharsets.UTF_8));
                encrypted.setProperty(name, Base64.byteArrayToBase64(secret));
            }
        }
        catch (GeneralSecurityException e)
        {
            throw new ConfigBundleException(new LocalizedMessage("SecurePropertyConfigBundle" + ".InvalidKey"), e);
        }
        encrypted.store(os, null);
    }

    private Cipher createCipher(int mode) throws GeneralSecurityException
    {
        Cipher cipher = Cipher.getInstance(key.getAlgorithm() + SUFFIX);
        cipher.init(mode, key);
        return cipher;
    }
}
