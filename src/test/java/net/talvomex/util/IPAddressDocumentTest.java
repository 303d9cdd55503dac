package net.talvomex.util;

import static org.junit.Assert.assertEquals;

import javax.swing.text.BadLocationException;

import org.junit.Test;

public class IPAddressDocumentTest
{
  private static String type(String... pieces) throws BadLocationException
  {
    IPAddressDocument doc = new IPAddressDocument();
    for (int i = 0; i < pieces.length; i++)
    {
      doc.insertString(doc.getLength(), pieces[i], null);
    }
    return doc.getText(0, doc.getLength());
  }

  @Test
  public void keepsOnlyWhatLeavesAPartialIPv4Address() throws Exception
  {
    assertEquals("192.168.1.10", type("192.168.1.10"));
    assertEquals("192.168.1.25", type("192.168.1.", "256"));
    assertEquals("10.0", type(".", "10", "..", "0"));
    assertEquals("1.2.3.4", type("1.2.3.4", ".5"));
    assertEquals("1", type("1a0.1"));
  }

  @Test
  public void insertInTheMiddleIsCheckedAsTheWholeText() throws Exception
  {
    IPAddressDocument doc = new IPAddressDocument();
    doc.insertString(0, "10.1.1", null);
    doc.insertString(3, "9", null);
    assertEquals("10.91.1", doc.getText(0, doc.getLength()));
    doc.insertString(3, "9", null);
    assertEquals("10.91.1", doc.getText(0, doc.getLength()));
  }

  @Test
  public void typingAfterADeleteThatLeftTwoDotsChangesNothing() throws Exception
  {
    IPAddressDocument doc = new IPAddressDocument();
    doc.insertString(0, "1.2.3", null);
    doc.remove(2, 1);
    doc.insertString(doc.getLength(), "4", null);
    assertEquals("1..3", doc.getText(0, doc.getLength()));
  }
}
