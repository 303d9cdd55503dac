package net.talvomex.util;

import java.util.Properties;

/**
 * <B>VariableInterpreterProperties</B> extends Properties to perform
 * variable substitution on property values.
 * <p>Assume the following property content
 *<pre>
 * <code>
 * ERROR=Error occurred!
 * message=${ERROR} Please consult logs.
 * </code>
 *</pre>
 * Requesting <code>message</code> then yields
 * <code>Error occurred! Please consult logs.</code>
 */
public class VariableInterpreterProperties extends Properties
{
   /**
    * This token symbolizes the start of a variable.
    */
   private static final String START_TOKEN = "${";

   /**
    * This token symbolizes the end of a variable.
    */
   private static final String END_TOKEN = "}";

   /**
    * This token symbolizes an escaped start of a variable, which is not
    * evaluated.
    */
   private static final String ESCAPED_TOKEN = "\\" + START_TOKEN;

   /**
    * Creates an empty property list with no default values.
    */
   public VariableInterpreterProperties()
   {
      super();
   }

   /**
    * Creates an empty property list with the specified defaults.
    *
    * @param defaults the defaults.
    */
   public VariableInterpreterProperties(Properties defaults)
   {
      super(defaults);
   }

   /**
    * Searches for the property with the specified key.
    * Returns the property's value where all variables denoted with
    * {@link #START_TOKEN} are substituted for the first expression between
    * {@link #START_TOKEN} and the next matching {@link #END_TOKEN}.
    * If any specified variable cannot be resolved, the method returns the
    * resolved property up until the unresolvable variable occurred.
    *
    * Returns null if the property is not found.
    *
    * @param   key   the property key.
    * @return  the Property's value or null if the property is not found.
    */
   public String getProperty(String key)
   {
      String bundleValue = super.getProperty(key);
      if (bundleValue == null)
      {
         return null;
      }

      //index on the entire value of the requested property
      StringBuffer buf = new StringBuffer(bundleValue);
      int currentIndex = 0;

      while(true)
      {
         //Make a copy of the buffer, then search for START_TOKEN ${
         String partialEvaled = buf.toString();

         // Find first START_TOKEN from offset currentIndex in evaled
         int startIndex = getVariableStartIndex(partialEvaled, currentIndex);
         if (startIndex < 0)
         {
            //No further variables, so the value is complete
            return buf.toString();
         }

         // Skip escaped variables
         // This is done by stripping the escape character from the
         // requested property value via the StringBuffer.
         if (startIndex > 0 && buf.charAt(startIndex - 1) == '\\')
         {
            // The backslash is removed so "\${X}" stays literal as "${X}". The search then
            // continues after the next '}' found from currentIndex.
            buf.deleteCharAt (startIndex-1);
            currentIndex = getVariableEndIndex (partialEvaled, currentIndex);
            continue;
         }

         String variable = getVariable(partialEvaled, currentIndex);
         // whatever is in between the START_TOKEN and END_TOKEN is the
         // variable that is to be evaluated by a recursive call
         if (variable == null)
         {
            //No valid END_TOKEN, return what has been resolved so far
            return buf.toString();
         }

         // This points just past the matching '}', so replace removes the whole "${name}" token.
         int endIndex = getVariableEndIndex(partialEvaled, startIndex);
         // Recursion resolves nested variables. A property that refers back to itself leads to
         // unbounded recursion and StackOverflowError.
         String value = getProperty(variable);

         if (value == null)
         {
            //Variable is not defined, return what has been resolved so far
            return buf.toString();
         }

         // Replace occurrences in result with understood expression values.
         buf.replace(startIndex, endIndex, value);
      }
   }

   /**
    * @param evaled
    * @param fromIndex
    * @return int
    */
   private int getVariableStartIndex(String evaled, int fromIndex)
   {
      return evaled.indexOf(START_TOKEN, fromIndex);
   }

   /**
    * @param evaled
    * @param fromIndex
    * @return index just past the next END_TOKEN
    */
   private int getVariableEndIndex(String evaled, int fromIndex)
   {
      // If there is no '}', this gives 0, because -1 + 1 is 0.
      return evaled.indexOf(END_TOKEN, fromIndex) + 1;
   }

   /**
    * Obtain the contents of a variable within the requested text. Assuming
    * the requested text contains a token pair, then the returned value is the
    * contents between the tokens.
    *
    * @param evaled text to be searched which contains a token pair.
    * @param fromIndex starting index of the search.
    */
   private String getVariable(String evaled, int fromIndex)
   {
      int variableStartIndex = getVariableStartIndex(evaled, fromIndex);
      if (variableStartIndex < 0)
      {
         return null;
      }
      // move beyond token
      variableStartIndex += START_TOKEN.length();

      int variableEndIndex = evaled.indexOf(END_TOKEN, variableStartIndex);
      if (variableEndIndex == -1)
      {
         return null;
      }

      // get the variable without tokens
      return evaled.substring(variableStartIndex, variableEndIndex);
   }
}
