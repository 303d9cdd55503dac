/*
 * Loads a resource bundle through a class loader that adds one extra URL, and flattens the
 * bundle's keys into a Properties object.
 */
package net.talvomex.rssp.utils;

import java.net.URL;
import java.net.URLClassLoader;
import java.util.Enumeration;
import java.util.Locale;
import java.util.Properties;
import java.util.ResourceBundle;

public class ClassLoaderUtil
{
  public static Properties loadBundleLocalized(URL addToClassPath,String baseName)
  {
    return loadBundleLocalized(addToClassPath,baseName,Locale.getDefault());
  }

  /**
   * bundle.getKeys() also yields keys inherited from parent bundles, so fallback-locale values
   * land in the Properties too.
   */
  public static Properties loadBundleLocalized(URL addToClassPath,String baseName,Locale locale)
  {
    ResourceBundle bundle=getBundle(addToClassPath,baseName,locale);
    Properties properties=new Properties();
    for(Enumeration enumeration=bundle.getKeys();enumeration.hasMoreElements();)
    {
      String key=enumeration.nextElement().toString();
      properties.setProperty(key,bundle.getString(key));
    }
    return properties;
  }
  public static ResourceBundle getBundle(URL addToClassPath,String baseName,Locale locale)
  {
    URL[] urls={addToClassPath};
    // A new loader is made on each call; bundle lookup also searches its parent, the system class
    // loader.
    URLClassLoader loader=new URLClassLoader(urls);
    return ResourceBundle.getBundle(baseName,locale,loader);
  }
}
