/*
 * Receives ProgressStatus updates and reports whether cancellation was requested.
 */
package net.talvomex.rssp.migration;

public interface StatusCallback
{
    public void statusChanged(ProgressStatus status);
    public boolean isCanceled();
}
