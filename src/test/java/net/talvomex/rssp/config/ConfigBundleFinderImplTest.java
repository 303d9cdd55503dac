package net.talvomex.rssp.config;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.fail;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLClassLoader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.Key;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class ConfigBundleFinderImplTest
{
  @Rule
  public TemporaryFolder tmp = new TemporaryFolder();

  private ClassLoader savedLoader;

  private File configDir;

  private File keyDir;

  @Before
  public void setUp() throws Exception
  {
    configDir = tmp.newFolder("conf");
    keyDir = tmp.newFolder("keys");
    savedLoader = Thread.currentThread().getContextClassLoader();
    Thread.currentThread().setContextClassLoader(new URLClassLoader(new URL[] {configDir.toURI().toURL()}, null));
  }

  @After
  public void tearDown()
  {
    Thread.currentThread().setContextClassLoader(savedLoader);
  }

  private void write(String name, String text) throws Exception
  {
    Files.write(new File(configDir, name).toPath(), text.getBytes(StandardCharsets.ISO_8859_1));
  }

  private void writeSecure(Key key, String text) throws Exception
  {
    SecurePropertyConfigBundle bundle = new SecurePropertyConfigBundle(key);
    bundle.setConfigProperty("db.password", text);
    OutputStream os = new FileOutputStream(new File(configDir, "add.properties"));
    bundle.store(os);
    os.close();
    os = new FileOutputStream(new File(keyDir, "config.key"));
    EncryptionFile.writeEncodedKey(key, os);
    os.close();
  }

  @Test
  public void findsConfigWithVariablesAndSecureBundleWithTheKeyOfTheConfigDir() throws Exception
  {
    write("config.properties", "iss.config.dir=" + keyDir.getPath().replace('\\', '/') + "\nhome=/opt/sp\nlog.dir=${home}/logs\n");
    writeSecure(SecurePropertyConfigBundleTest.key(3), "s3cret");
    ConfigBundleFinderImpl finder = new ConfigBundleFinderImpl();
    assertEquals("/opt/sp/logs", finder.find("config.properties").getConfigProperty("log.dir"));
    assertEquals("s3cret", finder.find("add.properties").getConfigProperty("db.password"));
  }

  @Test
  public void bundlesAreKeptUntilAddedAgainAndSavedToTheirFile() throws Exception
  {
    write("config.properties", "a=1\n");
    ConfigBundleFinderImpl finder = new ConfigBundleFinderImpl();
    ConfigBundle first = finder.find("config.properties");
    write("config.properties", "a=2\n");
    assertSame(first, finder.find("config.properties"));
    assertEquals("1", finder.find("config.properties").getConfigProperty("a"));
    finder.addBundle("config.properties");
    assertEquals("2", finder.find("config.properties").getConfigProperty("a"));
    ConfigBundle bundle = finder.find("config.properties");
    bundle.setConfigProperty("b", "3");
    finder.save("config.properties", bundle);
    assertEquals("3", new ConfigBundleFinderImpl().find("config.properties").getConfigProperty("b"));
  }

  @Test
  public void missingBundleOrKeyIsAConfigBundleException() throws Exception
  {
    write("config.properties", "iss.config.dir=" + keyDir.getPath().replace('\\', '/') + "\n");
    write("add.properties", "db.password=AAAA\n");
    ConfigBundleFinderImpl finder = new ConfigBundleFinderImpl();
    String[] names = {"missing.properties", "add.properties"};
    for (int i = 0; i < names.length; i++)
    {
      try
      {
        finder.find(names[i]);
        fail("found " + names[i]);
      }
      catch (ConfigBundleException expected)
      {
      }
    }
  }
}
