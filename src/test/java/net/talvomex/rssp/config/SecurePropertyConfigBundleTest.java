package net.talvomex.rssp.config;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.fail;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.security.InvalidKeyException;
import java.security.Key;

import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESedeKeySpec;

import org.junit.Test;

public class SecurePropertyConfigBundleTest
{
  static Key key(int seed) throws Exception
  {
    byte[] bytes = new byte[24];
    for (int i = 0; i < bytes.length; i++)
    {
      bytes[i] = (byte) (seed * 31 + i * 7);
    }
    return SecretKeyFactory.getInstance("DESede").generateSecret(new DESedeKeySpec(bytes));
  }

  static Key readKey(Key key) throws Exception
  {
    ByteArrayOutputStream keyFile = new ByteArrayOutputStream();
    EncryptionFile.writeEncodedKey(key, keyFile);
    return EncryptionFile.readEncodedKey(new ByteArrayInputStream(keyFile.toByteArray()));
  }

  private static byte[] store(Key key, String name, String value) throws Exception
  {
    SecurePropertyConfigBundle bundle = new SecurePropertyConfigBundle(key);
    bundle.setConfigProperty(name, value);
    ByteArrayOutputStream out = new ByteArrayOutputStream();
    bundle.store(out);
    return out.toByteArray();
  }

  @Test
  public void valuesStoredEncryptedReadBackWithTheKeyFromTheKeyFile() throws Exception
  {
    byte[] file = store(key(1), "db.password", "s3cret \u00e9");
    String text = new String(file, "ISO-8859-1");
    assertFalse(text.contains("s3cret"));
    SecurePropertyConfigBundle read = new SecurePropertyConfigBundle(readKey(key(1)));
    read.load(new ByteArrayInputStream(file));
    assertEquals("s3cret \u00e9", read.getConfigProperty("db.password"));
  }

  @Test
  public void wrongOrMissingKeyIsRefused() throws Exception
  {
    byte[] file = store(key(1), "db.password", "s3cret");
    try
    {
      new SecurePropertyConfigBundle(key(2)).load(new ByteArrayInputStream(file));
      fail("read with the wrong key");
    }
    catch (ConfigBundleException expected)
    {
    }
    try
    {
      new SecurePropertyConfigBundle(null);
      fail("no key accepted");
    }
    catch (ConfigBundleException expected)
    {
    }
  }

  @Test
  public void incompleteOrDamagedKeyFileIsRefused() throws Exception
  {
    try
    {
      EncryptionFile.readEncodedKey(new ByteArrayInputStream("DESede\n".getBytes("US-ASCII")));
      fail("key file without key accepted");
    }
    catch (InvalidKeyException expected)
    {
    }
    try
    {
      new SecurePropertyConfigBundleFinder(new ByteArrayInputStream("DESede\n!!not base64!!\n".getBytes("US-ASCII")));
      fail("damaged key accepted");
    }
    catch (ConfigBundleException expected)
    {
    }
  }
}
