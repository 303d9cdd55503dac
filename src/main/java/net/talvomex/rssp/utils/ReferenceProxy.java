package net.talvomex.rssp.utils;

/**
 * 
 * This is interface used to interact with proxy objects.
 *
 */
public interface ReferenceProxy
{
    /**
     * Returns the object that calls are currently forwarded to.
     */
    public Object getReference();
    public void setReference(Object reference);
    public void fireReferenceUpdate();
    
    public void addListener(ReferenceUpdateListener listener);
    public void removeListener(ReferenceUpdateListener listener);
}
