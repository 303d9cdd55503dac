/*
 * Wraps an output stream so that the size of each write is reported to a TrafficCounter, which
 * keeps the running byte total. The counter is handed to a separate thread, and that thread is
 * interrupted when this stream is finalized.
 */
package net.talvomex.rssp.net;

import java.io.FilterOutputStream;
import java.io.IOException;
import java.io.OutputStream;

public class DebugOutputStream extends FilterOutputStream {
    private Thread monitorThread = null;
    private TrafficCounter tc = null;

    public DebugOutputStream(OutputStream os) {
        super(os);
        this.tc = new TrafficCounter(os);
        this.monitorThread = new Thread(this.tc);
    }

    public void write(byte[] b) throws IOException {
        super.write(b);
        this.tc.incrementSize(b.length);
    }

    public void write(byte[] b, int off, int len) throws IOException {
        super.write(b, off, len);
        this.tc.incrementSize(len);
    }

    public void write(int b) throws IOException {
        super.write(b);
        this.tc.incrementSize(1);
    }

    /**
     * Interrupting the monitor thread makes TrafficCounter.run catch the interruption and leave
     * its print-and-sleep loop.
     */
    protected void finalize() {
        this.monitorThread.interrupt();
    }

}
