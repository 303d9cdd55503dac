package net.talvomex.rssp.utils;

import java.util.ArrayList;
import java.util.List;

/**
 * Holds a reference that several parts share and may replace; the listeners hear of each update
 * that is fired.
 */
public class ReferenceWrapper<T>
{
    private T reference;
    private List<ReferenceUpdateListener> listeners;

    public ReferenceWrapper(T reference)
    {
        this.reference = reference;
    }

    public T getReference()
    {
        return reference;
    }

    /**
     * The listeners are not told; call fireReferenceUpdate afterwards.
     */
    public void setReference(T reference)
    {
        this.reference = reference;
    }

    public void fireReferenceUpdate()
    {
        if (listeners != null)
        {
            for (ReferenceUpdateListener listener : new ArrayList<ReferenceUpdateListener>(listeners))
            {
                listener.referenceUpdated(getReference());
            }
        }
    }

    public void addListener(ReferenceUpdateListener listener)
    {
        if (listeners == null)
        {
            listeners = new ArrayList<ReferenceUpdateListener>();
        }
        listeners.add(listener);
    }

    public void removeListener(ReferenceUpdateListener listener)
    {
        if (listeners != null)
        {
            listeners.remove(listener);
        }
    }
}
