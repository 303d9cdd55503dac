package net.talvomex.rssp.entity;

/**
 * Wraps up a request to update the license stats.
 * 
 */
public class LicenseUpdateRequest implements UpdateRequest
{
    /**
     * Every instance equals every other and the hash is constant, so a set or map holds at most
     * one pending license update request.
     */
    public boolean equals(Object obj)
    {
        return obj instanceof LicenseUpdateRequest;
    }

    public int hashCode()
    {
        return 1;
    }
}
