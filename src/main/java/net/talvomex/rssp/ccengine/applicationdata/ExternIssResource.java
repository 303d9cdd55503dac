/*
 * A resource that is polled with the current hour and minute.
 */
package net.talvomex.rssp.ccengine.applicationdata;

public interface ExternIssResource {
    /**
     * Each call decides whether to download now, based on the given time.
     */
    public void downLoad(int hour, int min) ;
}
