/*
 * A snapshot of one received message for display as a table row. It records the arrival time, the
 * site, the serialized size, the type, the message's class name and the payload's toString text,
 * all computed once in the constructor.
 */
package net.talvomex.rssp.console.jmsconsole;

import java.util.Date;

import net.talvomex.jms.IssMessage;

public class JMSMessageCluster
{
    private String payloadClassname;
    private String payloadType;
    private String payloadRepresentation;
    private Date date;
    private String site;
    private long sizeof;

    public JMSMessageCluster(IssMessage message, long time, String site)
    {
        date = new Date(time);
        this.site = site;

        // The serialized byte count from SizeOf, which is 0 if writing fails.
        sizeof = SizeOf.sizeOf(message);

        payloadRepresentation = message.getPayload() != null ?
                message.getPayload().toString() : null;
        payloadType = message.getType();
        // The class of the message object itself, not of its payload.
        payloadClassname = message.getClass().getName();
    }

    public String getPayloadClassname()
    {
        return payloadClassname;
    }

    public String getPayloadType()
    {
        return payloadType;
    }

    public String getPayloadRepresentation()
    {
        return payloadRepresentation;
    }

    public Date getDate()
    {
        return date;
    }

    public String getSite()
    {
        return site;
    }

    public long getSizeof()
    {
        return sizeof;
    }
}
