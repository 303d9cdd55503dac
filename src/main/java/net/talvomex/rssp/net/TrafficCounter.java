package net.talvomex.rssp.net;

/**
 * This class maintains a count of bytes either read or written as relates
 * to a given object.  It is generally to be used as a Runnable object in
 * its own thread.  It keeps track of the given input or output stream
 * byte count and periodically outputs to the console the current count.
 * the constructor takes an object and expects from there to recieve
 * increments of that object's current count
 */
public class TrafficCounter implements Runnable {
    private Object monitoredObject = null;
    private long size;
    private boolean quit;

    /**
     * Sole constructor. Takes a reference to the monitored object
     * (InputStream/OutputStream) TrafficCounter is monitoring.
     * TrafficCounter expects calls to it to increment the size
     * at the rate it is occuring.
     * invoking Runnable.run() (this.run()), starts TrafficCounter,
     * interrupting the running thread causes TrafficCounter to halt
     *
     * @param monitoredObject the stream which it is monitoring
     */
    public TrafficCounter(Object monitoredObject) {
        super();

        this.monitoredObject = monitoredObject;
        this.quit = false;
    }

    /**
     * Increments this.size by numBytes
     *
     * @param numBytes the amount of bytes to increment this.size by
     */
    public void incrementSize(int numBytes) {
        // Not synchronized; increments from several threads can be lost.
        this.size += numBytes;
    }

    public String toString() {
        return new String("TrafficCounter: Monitoring " + 
                this.monitoredObject + ", byteCount " + this.size);
    }

    /** Outputs current count (this.size), waits for 5 seconds
     * and then loops. */
    public void run() {
        // Runs until the thread is interrupted during the sleep, printing the count to stderr
        // every 5 seconds.
        while(!this.quit) {
            System.err.println(this);
            try {
                Thread.sleep(5000);
            } catch (InterruptedException exc) {
                //a request to exit caught
                this.quit = true;
            }
        }
    }

}
