package net.talvomex.rssp.components.validatingtext;

/**
 * Turns one word of user input into a value of type T for ValidatingTextPane.
 */
public interface TextInputParser<T>
{
    /**
     * Parse the user input and return the resulting object.
     *
     * @param text the text to validate.
     * @return the object representation of the input text.
     * @throws TextParseException if text cannot be parsed successfully.
     */
     T parse(String text) throws TextParseException;

    /**
     * This method is called each time the user input has been entered.  Use this
     * method to reset any external rules about to be applied to this set of userInput.
     */
    void resetExternalRules();
}
