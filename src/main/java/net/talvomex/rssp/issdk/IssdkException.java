package net.talvomex.rssp.issdk;

/**
 * A failure of the native ISSDK interface or of a component it drives. The native side throws it
 * by its class name (see IssdkInterface), with a message.
 */
public class IssdkException extends Exception
{
    private static final long serialVersionUID = 1L;

    public IssdkException()
    {
        super();
    }

    public IssdkException(String message)
    {
        super(message);
    }
}
