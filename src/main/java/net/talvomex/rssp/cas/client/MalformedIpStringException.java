/*
 * Unchecked exception with an optional message about an IP string.
 */
package net.talvomex.rssp.cas.client;

public class MalformedIpStringException
        extends RuntimeException
{
    public MalformedIpStringException() {}

    public MalformedIpStringException(String s) {
        super(s);
    }
}
