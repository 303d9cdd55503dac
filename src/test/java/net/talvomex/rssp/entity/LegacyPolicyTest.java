package net.talvomex.rssp.entity;

import static org.junit.Assert.assertEquals;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Collections;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class LegacyPolicyTest
{
  @Rule
  public TemporaryFolder tmp = new TemporaryFolder();

  /** Renaming a policy keeps a line that starts with the key's name but has no '=', and the lines after it. */
  @Test
  public void renamingKeepsALineWithTheKeysNameButNoValue() throws Exception
  {
    File file = tmp.newFile("Old.policy");
    Files.write(file.toPath(), Arrays.asList("templatenameHistory", "templatename =S Old;", "templatetype =S ServerSensor;"));
    new LegacyPolicy(file, Collections.emptyList()).setPolicyName("New");
    assertEquals(Arrays.asList("templatenameHistory", "templatename =S New;", "templatetype =S ServerSensor;"),
        Files.readAllLines(file.toPath()));
  }
}
