package net.talvomex.rssp.console.analysis.filters;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * AVPFilterParser parses a filter element in an analysis view file as below:
 * <pre>
 * Example: AVP.9 in MPS2RFS, Completely
 * </pre>
 * The text is a column name replaced by the column's database name by the client-side strategy, followed by a criteria to constrain
 * the filter. The AVP criteria can be of two types:
 * <p/><ul>
 * <li>a comma-delimited list of values
 * <li>a 'wildcard' pattern containing an asterisk or a percent sign
 * </ul><p/>
 */
public class AVPFilterParser extends AbstractFilterParser
{
  // Properties

  /**
   * The regular expression to parse the filter operator.
   * Only the "in" operation is supported.
   */
  private static final String OPERATOR_REGEX = "in";

  /**
   * The stateless compiled operator pattern
   */
  private static Pattern operatorPattern = Pattern.compile(OPERATOR_REGEX, Pattern.CASE_INSENSITIVE);

  // Methods
  
  /**
   * Gets the matcher for the operator pattern
   *
   * @param text  Text to compare with the pattern
   * @return the pattern matcher
   */
  public Matcher getOperatorMatcher(String text) {
    // The matcher is used with matches(), so only a whole segment reading "in" in any case counts
    // as the operator.
    return operatorPattern.matcher(text);
  }

  /**
   * Continues parsing of non-operator text
   *
   * @param text The filter text
   * @return a new list element
   */
  public FilterListDataElement continueParse(String text) {
    // Any value that is not a wildcard becomes a plain IN match.
    String operator = "IN";

    // Either "*" or "%" marks a wildcard pattern, e.g. "MPS*" gives a LIKE element.
    if (text.contains("*") || text.contains("%")) {
      operator = "LIKE";
    }

    // The end value stays empty because AVP criteria are never ranges.
    return new FilterListDataElement(text, "", operator);
  }

  /**
   * Creates an operator from the pattern match
   *
   * @param matcher the pattern matcher
   * @return a FilterOperator containing the operator text
   */
  public FilterOperator createOperator(Matcher matcher) {
    // Keeps the operator exactly as the user typed it, including its original case.
    return new FilterOperator(matcher.group(0));
  }
}
