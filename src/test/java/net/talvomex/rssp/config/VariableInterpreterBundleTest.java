package net.talvomex.rssp.config;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.io.StringReader;
import java.util.Properties;

import org.junit.Test;

public class VariableInterpreterBundleTest
{
  private static VariableInterpreterBundle bundle(String text) throws Exception
  {
    PropertiesBundle inner = new PropertiesBundle();
    Properties props = new Properties();
    props.load(new StringReader(text));
    for (String name : props.stringPropertyNames())
    {
      inner.setConfigProperty(name, props.getProperty(name));
    }
    return new VariableInterpreterBundle(inner);
  }

  @Test
  public void variablesAreReplacedThroughNestedValues() throws Exception
  {
    VariableInterpreterBundle b = bundle("root=/opt\nhome=${root}/sp\nlog=${home}/log and ${root}\n");
    assertEquals("/opt/sp/log and /opt", b.getConfigProperty("log"));
    assertEquals("/opt/sp", b.getProperties().getProperty("home"));
    assertEquals("${home}/log and ${root}", b.getInnerBundle().getConfigProperty("log"));
    assertEquals("dflt", b.getConfigProperty("none", "dflt"));
    assertNull(b.getConfigProperty("none"));
  }

  @Test
  public void escapedUnknownOrUnclosedVariablesStayAsWritten() throws Exception
  {
    VariableInterpreterBundle b = bundle("a=A\nesc=\\\\${a}-${a}\nnext=\\\\${a}${a}\nunknown=${x}/${a}\nopen=${a\n");
    assertEquals("${a}-A", b.getConfigProperty("esc"));
    assertEquals("${a}A", b.getConfigProperty("next"));
    assertEquals("${x}/${a}", b.getConfigProperty("unknown"));
    assertEquals("${a", b.getConfigProperty("open"));
  }
}
