/*
 * Checked exception, since it extends Exception, with an optional message.
 */
package net.talvomex.rssp.licensing;

public class UnknownEntitlement extends java.lang.Exception
{
    public UnknownEntitlement()
    {
        super();
    }

    public UnknownEntitlement(String s)
    {
        super(s);
    }
}
