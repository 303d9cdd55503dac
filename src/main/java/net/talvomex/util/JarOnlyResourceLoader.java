package net.talvomex.util;

import java.net.URL;
import java.net.URLClassLoader;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.ResourceBundle;

/**
 * Used to load a ResourceBundle without looking up the properties/resources
 * in remote HTTP directories of the class loader path.
 * A URLClassLoader is created with a copy of the caller's URLs from which any
 * HTTP directory entries have been removed.
 *
 */
public class JarOnlyResourceLoader {

	/**
	 * Class loaders of this type are used as they are, without stripping their URLs.
	 */
	private static final String GERONIMO_LOADER_CLASSNAME = "org.apache.geronimo.kernel.classloader.JarFileClassLoader";
	
	// no instantiation of this class allowed
	private JarOnlyResourceLoader() {};
	
	public static ResourceBundle getBundle(String name, Class callerClass)
	{
		return getBundle(name, Locale.getDefault(), callerClass);
	}
	
	public static ResourceBundle getBundle(String name, Locale locale, Class callerClass)
	{
		// For a class loaded by the bootstrap loader this is null. It is passed through unchanged,
		// and ResourceBundle.getBundle rejects a null loader.
		return getBundle(name, locale, callerClass.getClassLoader());
	}
	
	public static ResourceBundle getBundle(String name, Locale locale, ClassLoader classLoader)
	{
		classLoader = stripRemoteDirectoryEntriesFromClassLoaderPath(classLoader);
		return ResourceBundle.getBundle(name, locale, classLoader);
	}
	
	/** 
	 * Returns a URL class loader whose path no longer contains HTTP directory entries.
	 * <p>Other class loaders, the geronimo loader and loaders without URLs are returned unchanged.
	 */
	private static ClassLoader stripRemoteDirectoryEntriesFromClassLoaderPath(ClassLoader classLoaderForBundles){
		if (!(classLoaderForBundles instanceof URLClassLoader)) return classLoaderForBundles;
		// Compared by name so this class does not depend on the geronimo classes.
		if (classLoaderForBundles.getClass().getName().equals(GERONIMO_LOADER_CLASSNAME)) return classLoaderForBundles;
		URL[] urls = ((URLClassLoader) classLoaderForBundles).getURLs();
		if (urls.length == 0) return classLoaderForBundles;
		List urlsNoRemoteDirectories = new ArrayList();
		for (int i=0; i < urls.length; i++) {
			if (urls[i].getProtocol().startsWith("http") && urls[i].toString().endsWith("/")) // if directory or site folder
				continue;
			urlsNoRemoteDirectories.add(urls[i]);
		}
		// The new loader uses the system class loader as its parent, not the original loader's
		// parent.
		classLoaderForBundles = URLClassLoader.newInstance((URL[])urlsNoRemoteDirectories.toArray(new URL[0]));
		return classLoaderForBundles;
	}

}
