package net.talvomex.rssp.utils.cache;

/**
 * Checked exception of the caches; it carries the failure of the underlying cache or loader as
 * its cause.
 */
public class CacheException extends Exception
{
    private static final long serialVersionUID = 1L;

    public CacheException(Throwable cause)
    {
        super(cause);
    }
}
