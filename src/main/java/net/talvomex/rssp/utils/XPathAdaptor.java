/*
 * Runs a Jaxen XPath query over a JDOM element with a given namespace context, optionally filling
 * MessageFormat placeholders in the expression first.
 */
package net.talvomex.rssp.utils;

import java.text.MessageFormat;
import java.util.Collections;
import java.util.List;

import org.apache.log4j.Logger;
import org.jaxen.JaxenException;
import org.jaxen.NamespaceContext;
import org.jaxen.jdom.JDOMXPath;
import org.jdom.Element;

public class XPathAdaptor
{
  public static List selectNodes(Element e, String xpath, Object[] args,
      NamespaceContext fullNc)
  {
    // Placeholders {0}, {1} and so on are replaced from args before parsing, and single quotes act
    // as MessageFormat quote characters.
    xpath = MessageFormat.format(xpath, args);

    return selectNodes(e, xpath, fullNc);
  }

  public static List selectNodes(Element e, String xpath, NamespaceContext fullNc)
  {
    try
    {
      JDOMXPath xPath = new JDOMXPath(xpath);
      xPath.setNamespaceContext(fullNc);
      List nodes = xPath.selectNodes(e);
      return nodes;
    }
    catch (JaxenException e1)
    {
      // A parse or evaluation error is logged and the immutable empty list returned, so callers
      // cannot tell failure from no match.
      Logger.getLogger(XPathAdaptor.class).error(e1);
    }

    return Collections.EMPTY_LIST;
  }
}
