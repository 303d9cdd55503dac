/*
 * Tracks a window over a paged list: a start offset, a page size, an optional total, the current
 * page's payload and a version stamp. A caller reads getStart and getSize to fetch a page, stores
 * it with setPayload, then calls next to move start forward. isDone turns true once start reaches
 * the total. getSize, getTotalSize and next need the total to be set.
 */
package net.talvomex.rssp.entity;

import java.io.Serializable;
import java.util.List;

public class IndexMemento implements Serializable
{
    int start;
    int size;
    Integer totalSize;
    List payload;
    int versionStamp;

    public IndexMemento( int number )
    {
	this( 0, number, Integer.MAX_VALUE );
	// Clears the total that the delegated constructor set, so isInitialized and isDone stay false
	// until setTotalSize is called.
	totalSize = null;
	versionStamp = 0;
    }

    public IndexMemento( int startNumber, int number, int total )
    {
	start = startNumber;
	size = number;
	totalSize = new Integer( total );
	payload = null;
	versionStamp = 0;
    }

    public IndexMemento( int startNumber, int number, int total, int newVersionStamp )
    {
	start = startNumber;
	size = number;
	totalSize = new Integer( total );
	payload = null;
	versionStamp = newVersionStamp;
    }

    public int getStart(){ return start; }
    public int getSize()
    {
        // Clamps the last page: with start 90, size 20 and total 100, 110 is not below 100, so 10
        // is returned.
        if (start + size < totalSize.intValue())
            return size;
        else
            return totalSize.intValue() - start;
    }
    public int getTotalSize(){ return totalSize; }
    public List getPayload(){ return payload; }
    public int getVesionStamp(){ return versionStamp; }
    
    public void setPayload(List nextPayload)
    {
	payload = nextPayload;
    }

    public void setTotalSize(int total)
    {
	totalSize = new Integer( total );
    }

    public void setVersionStamp(int versionStamp)
    {
	this.versionStamp = versionStamp;
    }

    public boolean isDone()
    {
        return isInitialized() && (start >= totalSize.intValue());
    }

    public boolean isInitialized(){ return totalSize != null; }
    public boolean isSameVersion( int versionStamp ){ return (this.versionStamp == versionStamp); }

    public void next()
    {
	size = getSize();
        start += size;
    }
}
