package net.talvomex.util;

import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Method;
import java.net.URL;
import java.net.URLClassLoader;
import java.security.GeneralSecurityException;
import java.security.SignatureException;

import javax.swing.JProgressBar;

/**
 * Description: 
 * Verifies the signature of classes in a jar and loads them
 * by adding the jar URL to the system classloader.
 *
 */
public class NativeJarClassLoaderAndVerifier 
{
	private static final Class[] parameters = new Class[]
	{URL.class};
	private JarClassVerifier verifier;


	/**
	 * Constructor accepting the Jar downloaded and the keystore used.
	 * @param aJarUrl 	 URL to the Jar file to verify and/or load classes from.
	 * @param aKeystoreName The keystore name to use for certificates used.
	 * @throws GeneralSecurityException If the verifier could not be initialized.
	 * @throws IOException If problem downloading the supplied Jar URL.
	 */
	public NativeJarClassLoaderAndVerifier(URL aJarUrl, String aKeystoreName) throws GeneralSecurityException, IOException 
	{
    verifier = new JarClassVerifier();
    verifier.keystoreName = aKeystoreName;
    verifier.init(aJarUrl);
	}

	/**
	 * Constructor accepting the Jar downloaded and the keystore used,
	 * plus a progress bar to update.
	 * 
	 * @param aJarUrl 	1) URL to the Jar file to verify and/or load classes from.
	 * @param aKeystoreName 2) The keystore name to use for certificates used.
	 * @param progressMonitor 	3) The progress bar to update.
	 * @throws GeneralSecurityException If the verifier could not be initialized.
	 * @throws IOException If problem downloading the supplied Jar URL.
	 */
	public NativeJarClassLoaderAndVerifier(URL aJarUrl, String aKeystoreName, JProgressBar progressMonitor) throws GeneralSecurityException, IOException 
	{
		verifier = new JarClassVerifier();
		verifier.keystoreName = aKeystoreName;
		verifier.init(aJarUrl, progressMonitor);
	}
	
	/**
	 * Loads and verifies the class.
	 * 
	 * @return The class.
	 * @throws ClassNotFoundException If could not load the class.
	 */
	public Class loadClass(String className) throws ClassNotFoundException 
	{
		// The class must pass the signature check before the jar is put on the system class path;
		// a failure becomes ClassNotFoundException with the cause kept.
		try
		{
			verifier.verifyClassSigned(className);
		}
		catch (SignatureException e)
		{
			throw new ClassNotFoundException(verifier.jarUrl + " signature could not be verified. " + className + " not loaded.", e);
		}
		
    // Each call adds the jar URL again, even if it was added before.
    addURL(verifier.jarUrl);
		return ClassLoader.getSystemClassLoader().loadClass(className);
	}
	
  /**
	 * Gets a named resource from the jar contained in supplied URL 
   * made in this constructor.
	 * Fails if the resource is an entry within the jar file,
	 * and either the entry is not signed, or the signature cannot be verified.
	 * 
	 */
	public InputStream getResource(String resourceName) throws SignatureException
	{
		return verifier.getResourceAsStream(resourceName);
	}

	/**
	 * Adds a URL to the system classloader.
   * @TODO Make threadsafe
	 * 
	 * @param url To be added to classpath.
	 */
  private void addURL(URL url) throws ClassNotFoundException 
  {
    // The cast throws ClassCastException when the system loader is not a URLClassLoader; the catch
    // below turns that into ClassNotFoundException.
    URLClassLoader sysloader 
      = (URLClassLoader) ClassLoader.getSystemClassLoader();
    Class sysclass = URLClassLoader.class;
    try 
    {
        // addURL is protected on URLClassLoader, so it is reached by reflection and made
        // accessible.
        Method method = sysclass.getDeclaredMethod("addURL", parameters);
        method.setAccessible(true);
        method.invoke(sysloader, url);                
    } 
    catch (ThreadDeath death)
    {
        throw death;
    } 
    catch (Throwable t) 
    {
      throw new ClassNotFoundException("Error, could not add URL to " 
        + "system classloader", t);
    }
  }
}
