/*
 * Anything whose running database work can be stopped by calling cancel.
 */
package net.talvomex.rssp.db;

public interface CancellableObject {
    public void cancel() throws Exception;
}
