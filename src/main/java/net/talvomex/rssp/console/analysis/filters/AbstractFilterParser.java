package net.talvomex.rssp.console.analysis.filters;

import java.util.regex.Matcher;

import net.talvomex.rssp.components.validatingtext.TextInputParser;
import net.talvomex.rssp.components.validatingtext.TextParseException;

/**
 * AbstractFilterParser declares the interface for filter parsing and the operator parser subclass.
 */
public abstract class AbstractFilterParser implements TextInputParser<Object>
{
  /**
   * Carries state across calls, so a parser instance is tied to one input sequence until
   * resetExternalRules is called.
   */
  protected boolean lastObjectWasOperator = false;
  
  /**
   * Parses a text segment into an operator or a list element.
   *
   * @param text			Text string to separate into text values and operators.
   * @return				An operator or a list element that will be used by the model to display in the list.
   */
  public Object parse(String text) throws TextParseException {
      Object ret = null;
      // Null and empty text are both rejected with TextParseException rather than returning null.
      if (text != null && !text.equals("")) {
          Matcher matcher = getOperatorMatcher(text);
          if (matcher.matches()) {
              // Rejects two operators in a row, e.g. "in in"; the flag stays set, so a third try
              // fails the same way.
              if (lastObjectWasOperator) {
                  throw new TextParseException("Multiple operators in a row");
              }
              lastObjectWasOperator = true;
              ret = createOperator(matcher);
          }
          else {
              // Cleared before continueParse, so the flag is false even when continueParse throws.
              lastObjectWasOperator = false;
              ret = continueParse(text);
          }
      }
      else {
          throw new TextParseException("Empty or null text");
      }
      return ret;
  }

  /**
   * Resets external rules applied to the parser state.
   */
  public void resetExternalRules() {
      // Call this before parsing a new input, or an operator left over from the last text can
      // reject the first operator.
      lastObjectWasOperator = false;
  }

  /**
   * Continues parsing of non-operator text
   *
   * @param text The filter text
   * @return a new list element
   */
  public abstract Object continueParse(String text) throws TextParseException;
  
  /**
   * Gets the matcher for the operator pattern
   *
   * @param text  Text to compare with the pattern
   * @return the pattern matcher
   */
  public abstract Matcher getOperatorMatcher(String text);

  /**
   * Creates an operator from the pattern match
   *
   * @param matcher the pattern matcher
   * @return a FilterOperator containing the operator text
   */
  public abstract FilterOperator createOperator(Matcher matcher);
}
