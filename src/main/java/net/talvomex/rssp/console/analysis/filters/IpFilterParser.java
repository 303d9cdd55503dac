package net.talvomex.rssp.console.analysis.filters;

import java.net.InetAddress;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.talvomex.rssp.components.validatingtext.TextParseException;
import net.talvomex.rssp.utils.IPAddress;

/**
 * Parses the text of an IP address filter: single addresses ("10.0.0.1"), ranges
 * ("10.0.0.1-10.0.0.255") and the keyword not, in any case, which excludes the address or range
 * that follows.
 */
public class IpFilterParser extends AbstractFilterParser
{
  private static final String OPERATOR_REGEX = "not";

  private static Pattern operatorPattern = Pattern.compile(OPERATOR_REGEX, Pattern.CASE_INSENSITIVE);

  public Matcher getOperatorMatcher(String text) {
    return operatorPattern.matcher(text);
  }

  /**
   * A single address becomes an IN element, a range a BETWEEN element.
   */
  public FilterListDataElement continueParse(String text) throws TextParseException {
    int dash = text.indexOf('-');
    if (dash > 0) {
      String start = text.substring(0, dash);
      String end = text.substring(dash + 1);
      validateAddress(start);
      validateAddress(end);
      return new FilterListDataElement(start, end, "BETWEEN");
    }
    validateAddress(text);
    return new FilterListDataElement(text, "", "IN");
  }

  /**
   * Accepts dotted IPv4 addresses and IPv6 literals; host names are not looked up.
   */
  private void validateAddress(String text) throws TextParseException {
    try {
      if (text.indexOf(':') >= 0) {
        InetAddress.getByName(text);
      } else {
        new IPAddress(text);
      }
    } catch (Exception e) {
      throw new TextParseException(e);
    }
  }

  public FilterOperator createOperator(Matcher matcher) {
    return new FilterOperator("NOT IN");
  }
}
