package net.talvomex.rssp.config;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Iterator;
import java.util.Properties;
import java.util.Set;

/**
 * The <code>VariableInterpreterBundle</code> object gets a value,
 * and replaces variables with their values.
 * It is a kind of ConfigBundle decorator that takes all the ${...} value variables
 * and replaces them with bundle properties. This is easy because we can always call:
 * getProperty(name, default). The function will look up properties and recursively search
 * through values for more properties.
 */
public class VariableInterpreterBundle implements ConfigBundle
{
    /**
     * The contained ConfigBundle, where all of the actions actually happen
     */
    protected ConfigBundle innerBundle;

    /**
     * The characters that signal the start of a variable
     */
    public static final String START_TOKEN = "${";

    /**
     * The characters that signal the end of a variable
     */
    public static final String END_TOKEN = "}";

    /**
     * Constructor.
     * Sets the inner config bundle.
     *
     * @param anInnerBundle - <code>ConfigBundle</code> to use for our properties.
     */
    public VariableInterpreterBundle(ConfigBundle anInnerBundle)
    {
        this.innerBundle = anInnerBundle;
    }

    /**
     * @return the keys in the bundle.
     */
    public Set keys()
    {
        return this.innerBundle.keys();
    }

    /**
     * This function is where all the work happens.
     * It looks for variables and replaces them as it can,
     * then returns the interpreted value.
     *
     * @param key - used to retrieve the value.
     * @return the interpreted string.
     */
    public String getConfigProperty(String key, String defaultValue)
    {
        // get the original bundle value and allocate our buffer
        String bundleValue = this.innerBundle.getConfigProperty(key, defaultValue);
        // A null default with a missing key gives null, never an empty string.
        if (bundleValue == null)
        {
            return null;
        }
        StringBuffer buf = new StringBuffer(bundleValue);

        // The scan position only moves forward past escaped variables; resolved ones are searched
        // again from the same place, so a value that itself holds a variable is expanded too.
        int currentIndex = 0;
        // this loop will end if no variables are found
        while (true)
        {
            // take the buffer we are building up and use to for index calculations
            String partialEvaled = buf.toString();

            // get the start of the var
            int startIndex = VariableInterpreterBundle.getVariableStartIndex(partialEvaled, currentIndex);
            // no more variables, we are done
            if (startIndex < 0)
            {
                return buf.toString();
            }
            else if (startIndex > 0)
            {
                // test to see if the backslash is there and process any escape characters
                if (buf.charAt(startIndex - 1) == '\\')
                {
                    buf.deleteCharAt(startIndex - 1);
                    // Skips past the closing token of the escaped variable, which now starts one
                    // place left, so for example \${a} is left as the literal ${a}.
                    currentIndex = VariableInterpreterBundle.getVariableEndIndex(buf.toString(), startIndex - 1);
                    continue;
                }
            }

            // ok the variable seems to have an index lets see if it has a name
            String variable = VariableInterpreterBundle.getVariable(partialEvaled, currentIndex);
            if (variable == null)
            {
                // A start token with no closing token means the rest is plain text and is returned
                // as it is.
                return buf.toString();
            }

            // get the the index for the final token end
            int endIndex = VariableInterpreterBundle.getVariableEndIndex(partialEvaled, startIndex);

            // ok lets get the value for the variable
            String value = getConfigProperty(variable);
            // The first unknown variable stops all further expansion, so later variables stay
            // unexpanded too.
            if (value == null)
            {
                // we don't have a value, we are not going to be able to evaluate, return value if any
                return buf.toString();
            }

            // replace the variable in the buffer
            buf.replace(startIndex, endIndex, value);
        }
    }

    /**
     * This function is where all the work happens.
     * It looks for variables and replaces them as it can,
     * then returns the interpreted value.
     *
     * @param key - used to retrieve the value.
     * @return the interpreted string.
     */
    public String getConfigProperty(String key)
    {
        // Variables are resolved through this same decorator, so nested references are expanded
        // recursively, with no guard against a value that refers to itself.
        return getConfigProperty(key, null);
    }

    /**
     * Calls the inner config bundle to set the property.
     */
    public void setConfigProperty(String key, String value)
    {
        this.innerBundle.setConfigProperty(key, value);
    }

    /**
     * Calls the inner config bundle to remove the property
     * @param key
     * @return the value returned by the inner bundle
     */
    public String removeConfigProprety(String key)
    {
       return this.innerBundle.removeConfigProprety(key);
    }
    /**
     * This function returns the complete set of properties for the inner bundle.
     * It makes a set of properties, interpreted.
     *
     * @return the interpreted properties for this bundle.
     */
    public Properties getProperties()
    {
        Properties props = new Properties();
        Iterator i = this.innerBundle.keys().iterator();
        while (i.hasNext())
        {
            String key = (String) i.next();
            // Each value is interpreted, unlike the raw values kept in the inner bundle.
            props.setProperty(key, this.getConfigProperty(key));
        }
        return props;
    }

    /**
     * Calls the inner config bundle.
     */
    public void load(InputStream is) throws IOException, ConfigBundleException
    {
        this.innerBundle.load(is);
    }

    /**
     * Calls the inner config bundle.
     */
    public void store(OutputStream os) throws IOException, ConfigBundleException
    {
        this.innerBundle.store(os);
    }

    /**
     * @param bundleValue - the value to get search for ${
     * @param fromIndex   - search from index to the end of the string
     * @return index of the variable or -1 if not found
     */
    public static int getVariableStartIndex(String bundleValue, int fromIndex)
    {
        return bundleValue.indexOf(START_TOKEN, fromIndex);
    }

    /**
     * @param bundleValue - the value to get search for }
     * @param fromIndex   - search from index to the end of the string
     * @return index just past the end token, or 0 if not found
     */
    public static int getVariableEndIndex(String bundleValue, int fromIndex)
    {
        // If there is no end token, indexOf gives -1, so this returns 0.
        return bundleValue.indexOf(END_TOKEN, fromIndex) + 1;
    }

    /**
     * True if a start token is found and the end token
     * lies after it
     *
     * @param propertyValue the value to look for ${
     * @param fromIndex     the index to start looking
     * @return true if there is variable in the string
     */
    public static boolean hasVariable(String propertyValue, int fromIndex)
    {
        int startIndex = VariableInterpreterBundle.getVariableStartIndex(propertyValue, fromIndex);
        int endIndex = VariableInterpreterBundle.getVariableEndIndex(propertyValue, startIndex);
        // endIndex is always at least 0, so the endIndex > -1 test always passes.
        return (startIndex > -1 && endIndex > -1 && startIndex < endIndex);
    }

    /**
     * @param bundleValue the value to look for ${
     * @param fromIndex   the index to start looking
     * @return the variable name in this string, or null if none is found
     */
    public static String getVariable(String bundleValue, int fromIndex)
    {
        // get the start of the var
        int variableStartIndex = VariableInterpreterBundle.getVariableStartIndex(bundleValue, fromIndex);
        if (variableStartIndex < 0)
        {
            return null;
        }

        // we found a start index, lets make sure there is a name
        variableStartIndex += VariableInterpreterBundle.START_TOKEN.length();
        // The search starts after the start token, so in "${}" the name found is the empty string.
        int variableEndIndex = bundleValue.indexOf(VariableInterpreterBundle.END_TOKEN, variableStartIndex);
        if (variableEndIndex == -1)
        {
            return null;
        }

        // this is our variable
        return bundleValue.substring(variableStartIndex, variableEndIndex);
    }

    /**
     * Values read directly from the inner bundle are the raw ones,
     * not the interpreted ones.
     *
     * @return the  inner bundle
     */
    public ConfigBundle getInnerBundle()
    {
        return this.innerBundle;
    }

    /**
     * Helper method to get property int, just calls inner bundle.
     */
    public int getConfigPropertyInt(String propertyName, int minValue, int maxValue,
                    int defaultValue)
    {
        return innerBundle.getConfigPropertyInt(propertyName, minValue, maxValue, defaultValue);
    }
}
