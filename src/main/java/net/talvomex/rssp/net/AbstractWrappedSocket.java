/*
 * Socket subclass that forwards streams, addresses, ports, socket options, shutdown and close to a
 * Socket given at construction, so that a subclass can stand in for an already connected socket
 * and override selected calls. The Socket superclass part created by the implicit super() is a
 * separate, unconnected socket, so Socket methods that are not overridden here, such as connect or
 * isConnected, act on that socket and not on the wrapped one.
 */
package net.talvomex.rssp.net;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.Socket;
import java.net.SocketException;

public abstract class AbstractWrappedSocket extends Socket {
    
    /**
     * All forwarded calls go to this socket; if it was given as null, each of them throws
     * NullPointerException.
     */
    private Socket trueSocket = null;
    
    public AbstractWrappedSocket(Socket trueSocket) {
        this.trueSocket = trueSocket;
    }
    
    public void close() throws IOException {
        // Only the wrapped socket is closed; the superclass part of this object is left as it is.
        trueSocket.close();
    }
    
    public InetAddress getInetAddress() {
        return trueSocket.getInetAddress();
    }
    
    public InputStream getInputStream() throws IOException {
        // These are the wrapped socket's own streams, so by the Socket contract closing either
        // stream closes the wrapped socket.
        return trueSocket.getInputStream();
    }
    
    public boolean getKeepAlive() throws SocketException {
        return trueSocket.getKeepAlive();
    }
    
    public InetAddress getLocalAddress() {
        return trueSocket.getLocalAddress();
    }
    
    public int getLocalPort() {
        return trueSocket.getLocalPort();
    }
    
    public OutputStream getOutputStream() throws IOException {
        return trueSocket.getOutputStream();
    }
    
    public int getPort() {
        return trueSocket.getPort();
    }
    
    public int getReceiveBufferSize() throws SocketException {
        return trueSocket.getReceiveBufferSize();
    }
    
    public int getSendBufferSize() throws SocketException {
        return trueSocket.getSendBufferSize();
    }
    
    public int getSoLinger() throws SocketException {
        return trueSocket.getSoLinger();
    }
    
    public int getSoTimeout() throws SocketException {
        return trueSocket.getSoTimeout();
    }
    
    public boolean getTcpNoDelay() throws SocketException {
        return trueSocket.getTcpNoDelay();
    }
    
    public void setKeepAlive(boolean on) throws SocketException {
        trueSocket.setKeepAlive(on);
    }
    
    public void setReceiveBufferSize(int size) throws SocketException {
        trueSocket.setReceiveBufferSize(size);
    }
    
    public void setSendBufferSize(int size) throws SocketException {
        trueSocket.setSendBufferSize(size);
    }
    
    public void setSoLinger(boolean on, int linger) 
        throws SocketException {
        trueSocket.setSoLinger(on, linger);
    }
    
    public void setSoTimeout(int timeout) throws SocketException {
        trueSocket.setSoTimeout(timeout);
    }
    
    public void setTcpNoDelay(boolean on) throws SocketException {
        trueSocket.setTcpNoDelay(on);
    }
    
    public void shutdownInput() throws IOException {
        trueSocket.shutdownInput();
    }
    
    public void shutdownOutput() throws IOException {
        trueSocket.shutdownOutput();
    }
    
    /**
     * Reports the wrapped socket's addresses and ports, not those of the superclass part.
     */
    public String toString() {
        return trueSocket.toString();
    }
}
