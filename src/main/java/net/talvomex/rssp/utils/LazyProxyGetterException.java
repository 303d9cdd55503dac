/*
 * Unchecked wrapper for a checked exception raised while a lazy proxy fetches its target.
 */
package net.talvomex.rssp.utils;

public class LazyProxyGetterException extends RuntimeException {

    public LazyProxyGetterException(Throwable cause) {
        super(cause);
    }
}
