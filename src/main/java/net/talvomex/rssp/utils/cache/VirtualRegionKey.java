package net.talvomex.rssp.utils.cache;

import java.io.Serializable;

/**
 * This is a convenience class that provides a composite key for tagging cache entries in a flat cache with a name
 * (a "category" or "region").  This allows multiple caches to share the same underlying storage and handle clear
 * methods properly.
 *
 */
public class VirtualRegionKey<T> implements Serializable {
    private String region;
    private T key;

    public VirtualRegionKey(String region, T key) {
        this.region = region;
        this.key = key;
    }

    public String getRegion() {
        return region;
    }

    public T getKey() {
        return key;
    }

    /**
     * Both region and key must be non-null: equals and hashCode dereference them and would throw
     * NullPointerException.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof VirtualRegionKey)) return false;

        VirtualRegionKey virtualRegionKey = (VirtualRegionKey) o;

        if (!key.equals(virtualRegionKey.key)) return false;
        if (!region.equals(virtualRegionKey.region)) return false;

        return true;
    }

    @Override
    public int hashCode() {
        int result = region.hashCode();
        // Example: region hash 3 and key hash 5 give 29 * 3 + 5 = 92.
        result = 29 * result + key.hashCode();
        return result;
    }
}
