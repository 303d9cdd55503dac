/*
 * Checked exception a parser throws for text it cannot parse; the pane stores its message as the
 * entry's error text.
 */
package net.talvomex.rssp.components.validatingtext;

public class TextParseException extends Exception
{
    public TextParseException()
    {
    }

    public TextParseException(Exception e)
    {
        super(e);
    }

    public TextParseException(String message)
    {
        super(message);
    }
}
