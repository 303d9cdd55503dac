package net.talvomex.rssp.utils.cache;

import java.io.Serializable;

/**
 * A holder that contains a cached value.  Each value is identified by
 * a key. These cache elements are serializable as this allows
 * serialization of the underlying elements if these are serializable.
 */
public class CacheElement<CacheKey, CacheValue> implements Serializable {
    /**
     * Key and value are set only by the constructor and never change afterwards; serializing an
     * element also requires both of them to be serializable.
     */
    private CacheKey key;
    private CacheValue value;

    public CacheElement( CacheKey key, CacheValue value ) {
        this.key = key;
        this.value = value;
    }

    public CacheKey getKey() {
        return key;
    }

    public CacheValue getValue() {
        return value;
    }
}
