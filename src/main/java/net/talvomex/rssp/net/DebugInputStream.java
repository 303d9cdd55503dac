package net.talvomex.rssp.net;

import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Wraps an input stream and adds the length of every read to a TrafficCounter; the counter's
 * thread is created here but never started by this class.
 */
public class DebugInputStream extends FilterInputStream {
    private Thread monitorThread = null;
    private TrafficCounter tc = null;

    public DebugInputStream(InputStream is) {
        super(is);
        this.tc = new TrafficCounter(is);
        this.monitorThread = new Thread(this.tc);
    }

    public int read() throws IOException {
        int b = super.read();
        if (b >= 0) {
            this.tc.incrementSize(1);
        }
        return b;
    }

    public int read(byte[] b, int off, int len) throws IOException {
        int n = super.read(b, off, len);
        if (n > 0) {
            this.tc.incrementSize(n);
        }
        return n;
    }

    /**
     * Interrupting the monitor thread is how its run loop is told to stop.
     */
    protected void finalize() {
        this.monitorThread.interrupt();
    }

}
