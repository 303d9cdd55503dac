package net.talvomex.rssp.utils;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLClassLoader;
import java.util.Enumeration;
import java.util.Locale;
import java.util.Properties;
import java.util.ResourceBundle;
import java.util.Stack;
import java.util.Vector;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;

/**
 * This class is used to load locate and load resources from a Jar file contained in
 * a local file system, or from extracted resources in a folder of a local file system
 * this is used to locate some .properties files of the component directory.
 */
public class LocalResourceLoader
{
  private File fileResource = null;
  private URLClassLoader loaderResource = null;

  /**
   *
   * @param fileResource File represents a file system File object that should reference a file or folder
   *                     containing the resource resources to load
   * @throws IOException if the file is a Jar file, make sure it is a correct jar file.
   */
  public LocalResourceLoader(File fileResource) throws IOException
  {
      // The resource must exist; anything that is not a directory has to open as a jar, else the
      // constructor fails.
      if (!fileResource.exists())
          throw new FileNotFoundException(fileResource.getAbsolutePath());
      // validates that fileResource is a jar file or a folder.
      if(!fileResource.isDirectory()) {
          // Opening without verification only checks the archive can be read; it is closed right
          // away.
          JarFile j = new JarFile(fileResource,false);
          j.close();
      }
      this.fileResource=fileResource;
      // builds the ClassLoader
      URL oURL = new URL("file:" + this.fileResource.getPath() + (fileResource.isDirectory()?"/":""));
      URL oURLs[] = new URL[]{oURL};
      loaderResource = new URLClassLoader(oURLs);
  }

  /**
   * This method returns a enumeration of names of entries (or files) which names begins with startWith
   * and ends with endWith. If isDirectory is true it returns only directories, otherwise only files
   * @param startsWith String
   * @param endWith String
   * @param isDirectory boolean
   * @return Enumeration
   * @throws IOException
   */
  public Enumeration entries(String startsWith, String endWith, boolean isDirectory) throws IOException {
      // Names always use '/' and directory names end with '/', so one filter works for folders and
      // jars alike.
      Vector v = new Vector();
      if (fileResource.isDirectory()) {
          Stack stack = new Stack();
          stack.push(fileResource);
          String rootResource = fileResource.getPath() + File.separator;
          while (!stack.isEmpty()) {
              File file = (File)stack.pop();
              File fileChildren[] = file.listFiles();
              for (int i = 0; i < fileChildren.length; i++) {
                  if (fileChildren[i].isDirectory())
                      stack.push(fileChildren[i]);
                  // Paths are made relative by dropping the root folder plus one separator.
                  String name = fileChildren[i].getPath().substring(rootResource.length());
                  if (fileChildren[i].isDirectory())
                      name += File.separator;
                  name = name.replace(File.separatorChar, '/');
                  // Directories are pushed before filtering, so the walk descends even into
                  // directories that are filtered out.
                  if (applyFilters(name, startsWith, endWith, isDirectory == fileChildren[i].isDirectory()))
                      v.add(name);
              }

          }
      } else {
          JarFile jarFile = new JarFile(fileResource);
          for (Enumeration enumeration = jarFile.entries(); enumeration.hasMoreElements();) {
              JarEntry jarEntry = (JarEntry)enumeration.nextElement();
              if (applyFilters(jarEntry.getName(), startsWith, endWith, isDirectory == jarEntry.isDirectory()))
                  v.add(jarEntry.getName());
          }

          jarFile.close();
      }
      return v.elements();
  }

  private boolean applyFilters(String name, String startsWith, String endWith, boolean attributeDirectory) {
      // A null startsWith or endWith matches any name; the last argument is true only when the
      // entry kind matches the requested kind.
      return (startsWith == null || name.startsWith(startsWith)) & (endWith == null || name.endsWith(endWith)) & attributeDirectory;
  }

  /**
   * This method returns an InputStream which content matches with the entries indicates
   * @param entryName String
   * @return InputStream null if the resource do not exists
   */
  public InputStream getInputStream(String entryName)
  {
      // Looks the name up through the class loader built over the resource, so '/'-separated
      // relative names are expected.
      return loaderResource.getResourceAsStream(entryName);

  }

  /**
   * This method returns a Properties containing key/values from a Bundle
   * like "folder.folder.fileNot_lang_localisation.properties"
   * @param entryName String
   * @return Properties
   */
  public Properties loadBundleLocalized(String entryName)
  {
      // Looks up the bundle for the default locale with the usual fallback to less specific
      // bundles; a missing bundle throws MissingResourceException.
      ResourceBundle bundle=ResourceBundle.getBundle(entryName,
                                         Locale.getDefault(),
                                         this.loaderResource);
      Properties prop=new Properties();
      for (Enumeration e = bundle.getKeys() ; e.hasMoreElements() ;) {
          String key=e.nextElement().toString();
          prop.setProperty(key,bundle.getString(key));
      }
      return prop;
  }
}
