package net.talvomex.util;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.security.GeneralSecurityException;
import java.security.SecureClassLoader;
import java.security.SignatureException;

/**
 * Loads classes from a jar whose entries JarClassVerifier checks against a keystore, trying the
 * jar before the parent loader.
 */
public class JarClassLoaderAndVerifier extends SecureClassLoader
{
    private JarClassVerifier verifier = new JarClassVerifier();

    public JarClassLoaderAndVerifier(URL aJarUrl, ClassLoader aParent, String aKeystoreName) throws GeneralSecurityException, IOException
    {
        super(aParent);
        verifier.keystoreName = aKeystoreName;
        verifier.init(aJarUrl);

    }
     /**
      * Has no explicit parent, so the default parent of SecureClassLoader applies, and the
      * keystore name is fixed.
      */
     public JarClassLoaderAndVerifier(URL aJarUrl) throws GeneralSecurityException, IOException
    {
        verifier.keystoreName = "cpeKeystore";
        verifier.init(aJarUrl);

    }
    /**
     * Override ClassLoader.loadClass(String, boolean) to ensure that jar file loads
     * the class before parent loaded since we may want the jar file name to
     * override any existing name
     */
    protected synchronized Class loadClass(String name, boolean resolve) throws ClassNotFoundException
    {
        Class c = findLoadedClass(name);
        if (c == null)
        {
            try
            {
                c = findClass(name);
                if (resolve)
                {
                    resolveClass(c);
                }
            }
            catch (ClassNotFoundException e)
            {
                // A ClassNotFoundException that has a cause comes from a signature failure in
                // findClass. It is rethrown so the parent loader cannot supply that class instead.
                if ( e.getCause() != null ||
                     e.getCause() instanceof SignatureException )
                {   // Signature problem!!!   Don't try to load a class
                    // that has potentially been corrupted!!!!
                    throw e;
                }

                // Only classes that are not in the jar at all are delegated to the parent.
                c = super.loadClass(name, resolve);
            }
        }

        return c;
    }

    /**
     * Override SecureClassLoader.findClass(String) to load firstly
     * from jar for a jar exists for class
     */
    protected Class findClass(String name) throws ClassNotFoundException
    {
        JarClassVerifier.SavedJarEntry entry = null;

        try
        {
            entry = verifier.getClassEntry(name);
        }
        catch (SignatureException e)
        {
            throw new ClassNotFoundException(name, e);
        }

        if (entry == null)
        {
            throw new ClassNotFoundException(name);
        }

        byte[] b = entry.getData();

        return defineClass(name, b, 0, b.length, entry.getProtectionDomain());

    }

    public InputStream getResourceAsStream(String name)
    {
        // Resources come only from the jar entries in entryMap; names not found there give null
        // and do not fall back to the parent.
        JarClassVerifier.SavedJarEntry savedEntry = (JarClassVerifier.SavedJarEntry)verifier.entryMap.get(name);
        if (savedEntry == null)
        {
            return null;
        }

        return new ByteArrayInputStream(savedEntry.getData());
    }
}
