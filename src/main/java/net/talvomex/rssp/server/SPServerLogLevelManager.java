/*
 * Reads and rewrites the log levels in two log4j properties files, one for the sensor controller
 * and one for the application server, through one shared instance. Both file paths are fixed once
 * at construction from configuration properties. setNewLevel routes a requested integer level to
 * one or both private setters. Each setter maps the integer through SPLogLevel, swaps only the
 * level text in front of the first comma, and writes the file back only when a value changed.
 * getDefaultLogLevel reads the current levels. The file readers and writers are synchronized on
 * the instance, so their file access does not interleave.
 */
package net.talvomex.rssp.server;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import net.talvomex.rssp.config.ConfigBundle;
import net.talvomex.rssp.config.ConfigBundleException;
import net.talvomex.rssp.config.PropertiesBundle;
import net.talvomex.rssp.config.PropertiesBundleFinder;
import net.talvomex.rssp.console.command.SPLogLevel;
import net.talvomex.rssp.entity.SPCoreEnum;
import net.talvomex.rssp.i18n.LocalizedMessage;

import org.jdom.Attribute;
import org.jdom.Element;
import org.jdom.JDOMException;

public class SPServerLogLevelManager
{
  private String serverLogConfigFilePath;
  private String scLogConfiglFilePath;
  private static SPServerLogLevelManager instance;
  private static final String SC_LOG_RESOURCE_NAME = "sclog.properties";
  private static final String AS_LOG_RESOURCE_NAME = "server-log4j.properties";
  private final String SC_RootLogger = "log4j.rootLogger";
  /**
   * Keys are lowercased before they are matched against this prefix, so the prefix itself must
   * stay lower case.
   */
  private final String AppServer_RootLogger = "log4j.category.net.talvomex";

	public String getServerLogConfigFilePath()
	{
		return serverLogConfigFilePath;
	}

	public String getSCLogConfigFilePath()
	{
		return scLogConfiglFilePath;
	}

  /**
   * The instance is created lazily. The outer check skips locking once it exists, and the second
   * check inside the lock stops two threads that both saw null from each building one. If path
   * setup throws, instance stays null and the next call tries again.
   */
  public static SPServerLogLevelManager getLogLevelManager()
          throws ConfigBundleException {
    if (instance != null)
    {
      return instance;
    } else
    {
      synchronized (SPServerLogLevelManager.class)
      {
        if (instance == null)
          instance = new SPServerLogLevelManager();
      }
      return instance;
    }
  }

  protected SPServerLogLevelManager() throws ConfigBundleException
  {
    setupPath();
  }

  private void setupPath() throws ConfigBundleException
  {
    String configBaseDir = null;
    String j2eeServerBaseDir = null;

    // For example, a config dir of conf and a base of base give conf/sclog.properties and
    // base/var/log/server-log4j.properties where the separator is /.
    configBaseDir  = ServerUtils.getConfigurationProperty("iss.config.dir");
    j2eeServerBaseDir = ServerUtils.getConfigurationProperty("iss.j2ee.base");

    scLogConfiglFilePath = configBaseDir + File.separator + SC_LOG_RESOURCE_NAME;
    serverLogConfigFilePath = j2eeServerBaseDir + File.separator + "var" + File.separator + "log" + File.separator + AS_LOG_RESOURCE_NAME;
  }

  /**
   * Walks the direct content of a JDOM category element, skipping non-element content such as
   * text. For each child named priority, in any case, it sets the value attribute to the requested
   * level's internal name, writing only when the two differ ignoring case.
   */
  @SuppressWarnings("unchecked")
  private void setSPCategoryLogLevel(Element isscategory, Integer newLevel)
  {
     List contents = isscategory.getContent();

     for (int i = 0; i < contents.size(); i++)
     {
       Object o = contents.get(i);
       if(o instanceof Element)
       {
         Element contentElm = (Element) o;
         if(contentElm.getName().equalsIgnoreCase("priority"))
         {
           Attribute attribute = contentElm.getAttribute("value");
           String value = attribute.getValue();
           SPLogLevel logLevel = SPLogLevel.toLogLevel(newLevel);
           if(!logLevel.getInternal().toString().equalsIgnoreCase(value))
           {
             attribute.setValue(logLevel.getInternal().toString());
           }
         }
       }
     }

  }

  /**
   * Each target uses only its own argument, so scLevel is ignored for APPSERVER and appLevel for
   * SENSORCONTROLER. BOTH updates the sensor controller first, so if that throws, the server file
   * is left as it was. Any other value does nothing.
   */
  public void setNewLevel(SPCoreEnum spCoreType, Integer appLevel, Integer scLevel) throws IOException, ConfigBundleException, JDOMException
  {
    switch (spCoreType)
    {
      case APPSERVER:
      {
        this.setServerLogLevel(appLevel);
        break;
      }
      case SENSORCONTROLER:
      {
        this.setSensorControllerLogLevel(scLevel);
        break;
      }
      case BOTH:
      {
        this.setSensorControllerLogLevel(scLevel);
        this.setServerLogLevel(appLevel);
        break;
      }
      default:
       break;
    }
  }

    private synchronized void setSensorControllerLogLevel(Integer newLevel) throws ConfigBundleException, IOException
    {
      FileOutputStream fout = null;

      try {
        PropertiesBundleFinder finder = new PropertiesBundleFinder();
        // Current values come from the bundle the finder locates by resource name, while the write
        // below goes to the path built in setupPath. If there is no bundle, the call fails instead
        // of doing nothing.
        ConfigBundle bundle = finder.find(SC_LOG_RESOURCE_NAME);

        if (bundle == null)
        {
          throw new ConfigBundleException( new LocalizedMessage(
                              SPServerLogLevelManager.class,
                              "fileNotFound.exception.message",
                              SC_LOG_RESOURCE_NAME));
        }
        String rootLoggerStr = bundle.getConfigProperty(SC_RootLogger);
        SPLogLevel level = SPLogLevel.toLogLevel(newLevel);
        if(rootLoggerStr != null)
        {
          // the level is the part before the first comma, appenders follow
          int index          = rootLoggerStr.indexOf(',');
          String levelStr    = rootLoggerStr.substring(0,index).trim();
          if (!level.getInternal().toString().equalsIgnoreCase(levelStr)) {

            // Only the level is swapped; the appender list after the comma is kept. With "INFO,
            // A1" stored and a requested level whose internal name is DEBUG, the result is "DEBUG,
            // A1".
            String newRootLoggerStr = level.getInternal().toString() + ","
                    + rootLoggerStr.substring(index + 1, rootLoggerStr.length());

            // The output file is opened only once a change is needed, so an unchanged level leaves
            // the file on disk untouched.
            fout = new FileOutputStream(this.scLogConfiglFilePath);
            bundle.setConfigProperty(SC_RootLogger, newRootLoggerStr);
            bundle.store(fout);
          }
        }
      } finally {
        // An IOException from flush or close is printed and swallowed, so it does not replace an
        // exception thrown in the try block.
        if (fout != null) {
          try {
            fout.flush();
            fout.close();
          } catch (IOException e) {
            //Close Quietly
            e.printStackTrace();
          }
        }
      }

    }

  private synchronized void setServerLogLevel(Integer newLevel) throws ConfigBundleException, IOException
  {
    FileOutputStream fout = null;
    final String entryToSet = AppServer_RootLogger;

    try
    {
      ConfigBundle bundle = new PropertiesBundle();
      bundle.load(new FileInputStream(serverLogConfigFilePath));

      if (bundle == null)
      {
        throw new ConfigBundleException(new LocalizedMessage(
                            SPServerLogLevelManager.class,
                            "fileNotFound.exception.message",
                            AS_LOG_RESOURCE_NAME));
      }
      // needUpdate gathers changes across all matching keys, so the file is written at most once
      // per call, and not at all when every level already matches.
      boolean needUpdate = false;
      SPLogLevel level   = SPLogLevel.toLogLevel(newLevel);
      Set<String> keySet = bundle.keys();

      for (String entryString : keySet)
      {
        // Every key starting with the prefix is updated, so child categories of net.talvomex get the
        // same level as the parent category.
        if(entryString != null && entryString.toLowerCase().startsWith(entryToSet))
        {
        String entryValue = bundle.getConfigProperty(entryString);
        int index            = entryValue.indexOf(',');
        String levelStr      = entryValue.substring(0,index).trim();
        if (!level.getInternal().toString().equalsIgnoreCase(levelStr))
        {
          String newLevelStr   = level.getInternal().toString() + ","
                  + entryValue.substring(index + 1, entryValue.length());
          bundle.setConfigProperty(entryString, newLevelStr);
          needUpdate = true;
        }
        }
      }

      if (needUpdate)
      {
        fout = new FileOutputStream(this.serverLogConfigFilePath);
        bundle.store(fout);
      }
    } finally
    {
      if (fout != null)
      {
        try
        {
          fout.flush();
          fout.close();
        } catch (IOException e)
        {
          //Close Quietly
          e.printStackTrace();
        }
      }
    }
  }


  /**
   * Index 0 holds the sensor controller level and index 1 the server level. Each is the trimmed
   * text before the first comma, or null when no matching entry exists.
   */
  public ArrayList getDefaultLogLevel() throws ConfigBundleException, IOException
  {
    ArrayList defaultLogLevelValues = new ArrayList();
    defaultLogLevelValues.add(this.getSensorControllerLogLevel());
    defaultLogLevelValues.add(this.getServerLogLevel());
    return defaultLogLevelValues;
  }

  /**
   * Throws when the finder cannot locate sclog.properties, but returns null when the file has no
   * root logger entry.
   */
  private synchronized String getSensorControllerLogLevel() throws ConfigBundleException, IOException
  {
    String levelStr = null;
    PropertiesBundleFinder finder = new PropertiesBundleFinder();
    ConfigBundle bundle = finder.find(SC_LOG_RESOURCE_NAME);
    if (bundle != null)
    {
      String rootLoggerStr = bundle.getConfigProperty(SC_RootLogger);
      if(rootLoggerStr != null)
      {
        int index   = rootLoggerStr.indexOf(',');
        levelStr    = rootLoggerStr.substring(0,index);
        if(levelStr != null)
          levelStr = levelStr.trim();
      }
      return levelStr;
    } else
    {
      throw new ConfigBundleException(
             "Could not find the file " + SC_LOG_RESOURCE_NAME);
    }

  }

  private synchronized String getServerLogLevel() throws ConfigBundleException, IOException
  {
    String levelStr = null;
    ConfigBundle bundle = new PropertiesBundle();
    bundle.load(new FileInputStream(serverLogConfigFilePath));
    if (bundle != null)
    {
      boolean needUpdate = false;
      Set<String> keySet = bundle.keys();
      // Each key with the category prefix overwrites levelStr, so when several match, the result
      // is the one seen last in the key set's iteration order.
      for (String entryString : keySet)
      {
        if(entryString != null && entryString.toLowerCase().startsWith(AppServer_RootLogger))
        {
          String entryValue = bundle.getConfigProperty(entryString);

          int index            = entryValue.indexOf(',');
          levelStr      = entryValue.substring(0,index);
          if(levelStr != null)
             levelStr = levelStr.trim();
        }
      }

      return levelStr;
    } else
    {
      throw new ConfigBundleException(
             "Could not find the file " + AS_LOG_RESOURCE_NAME);
    }

  }

  /**
   * Sets the server and then the sensor controller to the level mapped from 0. Each call reads
   * only the argument for its own target.
   */
  public static void main(String[] args) throws Exception
	{
    SPServerLogLevelManager mgr = SPServerLogLevelManager.getLogLevelManager();

    mgr.setNewLevel(SPCoreEnum.APPSERVER, new Integer(0), new Integer(0) );
    mgr.setNewLevel(SPCoreEnum.SENSORCONTROLER, new Integer(0), new Integer(0) );

	}

    
}
