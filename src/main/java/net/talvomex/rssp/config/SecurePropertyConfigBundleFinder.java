package net.talvomex.rssp.config;

import java.io.IOException;
import java.io.InputStream;
import java.security.InvalidKeyException;
import java.security.Key;
import java.security.NoSuchAlgorithmException;
import java.security.spec.InvalidKeySpecException;

import net.talvomex.rssp.i18n.LocalizedMessage;

/**
 * This class can make SecurePropertyConfigBundles
 * It can interface with a stream, or a Key that has already been read.
 * It implements the ConfigBundleFinder interface.
 */
public class SecurePropertyConfigBundleFinder extends PropertiesBundleFinder
{
    // need this to make config bundles
    Key key;

    /**
     * Constructor.
     * Tries to read the key out of the given stream.
     *
     * @param keyIs - The stream that should contain the key.
     */
    public SecurePropertyConfigBundleFinder(InputStream keyIs)
        throws ConfigBundleException
    {
        try
        {
            // Every checked failure from reading the key is rethrown as a ConfigBundleException,
            // so no finder is ever built without a key.
            key = EncryptionFile.readEncodedKey(keyIs);
        }
        // we failed to read the key out of the stream, we cannot be finding anything now
        catch (IOException ioe)
        {
            LocalizedMessage msg = new LocalizedMessage("SecurePropertyConfigBundle" + ".IOExceptionKey");
            throw new ConfigBundleException(msg, ioe);
        }
        catch (NoSuchAlgorithmException e)
        {
            LocalizedMessage msg =
                new LocalizedMessage("SecurePropertyConfigBundle" + ".NoSuchAlgorithm");
            throw new ConfigBundleException(msg, e);
        }
        catch (InvalidKeyException e)
        {
            // InvalidKeyException and InvalidKeySpecException share the same message key, so the
            // caller cannot tell them apart by message.
            LocalizedMessage msg = new LocalizedMessage("SecurePropertyConfigBundle" + ".InvalidKey");
            throw new ConfigBundleException(msg, e);
        }
        catch (InvalidKeySpecException e)
        {
            LocalizedMessage msg = new LocalizedMessage("SecurePropertyConfigBundle" + ".InvalidKey");
            throw new ConfigBundleException(msg, e);
        }
    }

    /**
     * Alternate constructor.
     *
     * @param key - The key used to decrypt any encrypted properties.
     */
    public SecurePropertyConfigBundleFinder(Key key)
    {
        // The key is stored as given; a null key is not rejected here and only reaches
        // SecurePropertyConfigBundle when a bundle is created.
        this.key = key;
    }

    /**
     * Creates a SecurePropertyConfigBundle before loading.
     */
    @Override
    protected ConfigBundle createBundleForLoad() throws ConfigBundleException
    {
        // Every bundle this finder loads gets the same key instance.
        return new SecurePropertyConfigBundle(key);
    }

}
