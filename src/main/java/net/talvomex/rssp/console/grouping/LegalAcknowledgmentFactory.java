package net.talvomex.rssp.console.grouping;

import net.talvomex.rssp.entity.LegalAcknowledgmentData;

/**
 * Chooses the legal acknowledgment to use for the given data.
 */
public class LegalAcknowledgmentFactory
{
    public static LegalAcknowledgment create(LegalAcknowledgmentData data)
    {
        //we use a silent acknowledgment if there is no content, so no legal ack screen is shown.
        if(!data.hasContent())
            return new SilentLegalAcknowledgment();

        //otherwise, show the acknowledgment for the given data.
        return new LegalAcknowledgmentImpl( data);
    }
}
