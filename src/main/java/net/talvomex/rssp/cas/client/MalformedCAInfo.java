/*
 * Unchecked exception that keeps the offending info string and uses the cause's text as its
 * message.
 */
package net.talvomex.rssp.cas.client;

public class MalformedCAInfo
    extends RuntimeException
{
    protected String m_caInfo;

    public MalformedCAInfo(String caInfo, Exception e)
    {
        super(e.toString());
        m_caInfo = caInfo;
    }

    public String getCAInfo()
    {
        return m_caInfo;
    }
}
