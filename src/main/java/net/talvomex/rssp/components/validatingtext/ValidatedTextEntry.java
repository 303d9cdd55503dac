/*
 * Records one word of the input: its span in the pane's text and either the parsed value or an
 * error message. A null value marks the entry as an error. The error-message constructor leaves
 * the value null, so isError returns true for it.
 */
package net.talvomex.rssp.components.validatingtext;

public class ValidatedTextEntry<T>
{
    private T validated;
    private String errorMessage;
    private int start;
    private int end;

    public ValidatedTextEntry(T validated, int start, int end)
    {
        setValidated(validated);
        setStart(start);
        setEnd(end);
    }

    public ValidatedTextEntry(String msg, int start, int end)
    {
        setErrorMessage(msg);
        setStart(start);
        setEnd(end);
    }

    /**
     * Both bounds are inclusive: with start 4 and end 9, positions 4 through 9 all match.
     */
    public boolean contains(int poistion)
    {
        return poistion >= getStart() && poistion <= getEnd();
    }

    public T getValidated()
    {
        return validated;
    }

    public void setValidated(T validated)
    {
        this.validated = validated;
    }

    public String getErrorMessage()
    {
        return errorMessage;
    }

    public void setErrorMessage(String errorMessage)
    {
        this.errorMessage = errorMessage;
    }

    public int getStart()
    {
        return start;
    }

    public void setStart(int start)
    {
        this.start = start;
    }

    public int getEnd()
    {
        return end;
    }

    public void setEnd(int end)
    {
        this.end = end;
    }

    public boolean isError()
    {
        return validated == null;
    }
}
