package net.talvomex.rssp.security.server;

import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;

import net.talvomex.rssp.i18n.LocalizedMessage;
import net.talvomex.rssp.security.LocalizedSecurityException;

/**
 * This helper is a factory class to create instances of the
 * UserSecurityManager class, localizing how these instances need to be
 * created.
 */
public class DefaultUserSecurityManagerFactory
{
    /**
     * Defines a resource bundle key to use if a general security exception is thrown, providing
     * a people-readable message about the security conditions that the exception reported on.
     */
    static final String GENERAL_SECURITY_EXCEPTION =
        "TokenGeneratorSingleReference.GeneralSecurityException";

    /**
     * Use this factory method to create a UserSecurityManager instance.  The returned reference
     * uses the system properties 'iss.security.token.*' to configure itself.
     *
     * @return The newly created UserSecurityManager reference.
     */
    public static UserSecurityManager createInstance()
    {
        try
        {
            // Both settings come from system properties. Unset values give SHA1PRNG and a size of
            // 8.
            String algorithm = System.getProperty(
                "iss.security.token.algorithm",
                "SHA1PRNG");
            // Integer.getInteger also returns the default when the property is not a valid
            // integer, so "abc" gives 8 and -Diss.security.token.size=16 gives 16.
            Integer tokenSize = Integer.getInteger(
                "iss.security.token.size",
                8);
            
            return new UserSecurityManager(
                SecureRandom.getInstance(algorithm), tokenSize.intValue());
        }
        catch (NoSuchAlgorithmException e)
        {
           // An unknown algorithm name surfaces as an unchecked localized exception, since this
           // method declares none.
           LocalizedMessage msg = new LocalizedMessage(GENERAL_SECURITY_EXCEPTION);
           throw new LocalizedSecurityException(msg, e);
        }
    }
}
