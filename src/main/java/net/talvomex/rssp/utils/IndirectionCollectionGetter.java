/*
 * Single-method callback that maps a value of type V to a result of type T.
 */
package net.talvomex.rssp.utils;

public interface IndirectionCollectionGetter<T, V> {
    T get(V value);
}
