package net.talvomex.rssp.install;

import static org.junit.Assert.assertEquals;

import java.io.File;
import java.nio.file.Files;
import java.util.TimeZone;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class CurrentTimeZoneTest
{
  @Rule
  public TemporaryFolder tmp = new TemporaryFolder();

  @Test
  public void writesDefaultTimeZoneToGivenFile() throws Exception
  {
    File out = new File(tmp.getRoot(), "tz.txt");
    CurrentTimeZone.main(new String[] { out.getPath() });
    assertEquals(TimeZone.getDefault().getID() + "\r\n", new String(Files.readAllBytes(out.toPath()), "US-ASCII"));
  }
}
