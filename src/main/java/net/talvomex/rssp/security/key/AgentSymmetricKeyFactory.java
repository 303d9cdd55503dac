package net.talvomex.rssp.security.key;

import java.security.GeneralSecurityException;
import java.security.SecureRandom;

import javax.crypto.KeyGenerator;

/**
 * Makes the secret keys that protected (viewable) agent documents carry.
 */
public class AgentSymmetricKeyFactory
{
    private static final String ALGORITHM = "AES";
    private static final int KEY_SIZE = 256;

    /**
     * @return the encoded bytes of a new AES key
     */
    public static byte[] generateKey() throws GeneralSecurityException
    {
        KeyGenerator generator = KeyGenerator.getInstance(ALGORITHM);
        generator.init(KEY_SIZE, new SecureRandom());
        return generator.generateKey().getEncoded();
    }
}
