package net.talvomex.rssp.security.key;

import java.security.GeneralSecurityException;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.SecureRandom;

/**
 * Makes the key pairs of protected (non-viewable) agent documents: the public key goes in one
 * document, the private key in another.
 */
public class AgentAsymmetricKeyFactory
{
    private static final String ALGORITHM = "RSA";
    private static final int KEY_SIZE = 2048;

    public static KeyPair generateKey() throws GeneralSecurityException
    {
        KeyPairGenerator generator = KeyPairGenerator.getInstance(ALGORITHM);
        generator.initialize(KEY_SIZE, new SecureRandom());
        return generator.generateKeyPair();
    }

    /**
     * @return the public key in its X.509 encoding
     */
    public static byte[] encodePublic(KeyPair keyPair)
    {
        return keyPair.getPublic().getEncoded();
    }

    /**
     * @return the private key in its PKCS#8 encoding
     */
    public static byte[] encodePrivate(KeyPair keyPair)
    {
        return keyPair.getPrivate().getEncoded();
    }
}
