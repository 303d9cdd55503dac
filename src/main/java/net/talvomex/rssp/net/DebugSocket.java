/*
 * Wraps a socket so that its input and output streams are replaced by debug streams that count
 * traffic. Each wrapper is built on first request and cached, so later calls return the same
 * stream and keep adding to one count.
 */
package net.talvomex.rssp.net;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.Socket;

public class DebugSocket extends AbstractWrappedSocket {
    private InputStream is = null;
    private OutputStream os = null;
    
    public DebugSocket(Socket s) {
        super(s);
    }

    public InputStream getInputStream() throws IOException {
        if(this.is == null) {
            this.is =  new DebugInputStream(super.getInputStream());
        }
        return this.is;
    }

    public OutputStream getOutputStream() throws IOException {
        if(this.os == null) {
            this.os = new DebugOutputStream(super.getOutputStream());
        }
        return this.os;
    }

}
