/*
 * Supplies the target object for a lazy proxy, the first time one of the proxy's methods is
 * called.
 */
package net.talvomex.rssp.utils;

public interface LazyProxiedObjectGetter {
    Object get() throws Throwable;
}
