package net.talvomex.rssp.net.radius;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetSocketAddress;
import java.net.ProtocolException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

  /* A wrapper for an outstanding RADIUS Request
   * 
   * sends and receives radius messages
   */
  public class RadiusRequest
  {
    // outgoing request message and the parsed response
    RadiusMessage send;
    RadiusMessage receive;

    // incoming and outgoing packets
    byte[] receiveBuffer;
    byte[] sendBuffer;
    int receiveBufferLength;
    // time in milliseconds to wait for a response
    // before resending
    Long timeout = 3000L;
    // how many times it should try again
    int retries = 2;

    // socket used process communications
    // can be shared by several requests
    DatagramSocket socket;

    // servers to try, in order
    InetSocketAddress[] addresses;

    public RadiusRequest(DatagramSocket socket, InetSocketAddress[] addresses)
    {
      this.socket = socket;
      this.addresses = addresses;
      receiveBuffer = null;
    }

    public RadiusRequest(DatagramSocket socket, InetSocketAddress[] address, Long timeout, int retries)
    {
      this(socket, address);
      this.timeout = timeout;
      this.retries = retries;
    }

    public byte getIdentifier()
    {
      return send.getIdentifier();
    }

    public void setSendMessage(RadiusMessage rm)
    {
      send = rm;
      sendBuffer = null;
    }

    public void setTimeout(Long longValue)
    {
      this.timeout = longValue;
    }

    public void send(RadiusMessage rm)
    {
      if(rm == null) { throw new NullPointerException("No message to send"); }
      setSendMessage(rm);
      send();
    }

    /**
     * does not throw on I/O errors; the request just goes unanswered
     */
    public void send()
    {
      // The monitor is held for the whole retry loop; wait() releases it so setReceiveBuffer() can
      // notify. A response stops the loop. Otherwise it makes up to retries × addresses sends,
      // each waiting up to timeout ms. With 2 retries, 2 servers and 3000 ms that is 4 sends and
      // about 12 s.
      synchronized(this) {
        for(int r = 0; r < retries; r++) {
          for(InetSocketAddress addres : addresses) {
            sendAsync(addres);
            try {
              // A notify, a spurious wakeup or an interrupt ends the wait early. The receive
              // buffer check below decides whether to keep trying.
              wait(timeout);
            } catch(InterruptedException iex) {
            }
            if(receiveBuffer != null) {
              break;
            }
          }
          if(receiveBuffer != null) {
            break;
          }
        }
      }
    }

    /**
     * does not throw on I/O errors; the request just goes unanswered
     */
    public void sendAsync(InetSocketAddress address)
    {
      if(send == null) { throw new IllegalStateException("No message to send"); }
      try {
        // The message is serialized once and reused for every resend. setSendMessage() clears it
        // so a new message gets serialized again, and signMessage() fills it with the signed bytes
        // beforehand.
        if(this.sendBuffer == null) {
          getSendBuffer();
        }
        DatagramPacket packet = new DatagramPacket(sendBuffer, 0, sendBuffer.length, address);
        socket.send(packet);
      } catch(IOException ioe) {
        // ignored; the request will time out
      }
    }

    public byte[] getSendBuffer() throws IOException
    {
      sendBuffer = send.getByteArray();
      return sendBuffer;
    }

    /**
     * Called from the receiving side. The notify wakes a send() that is waiting, so the buffer
     * must be set before notifying.
     */
    public void setReceiveBuffer(byte[] buff, int length)
    {
      receiveBuffer = buff;
      receiveBufferLength = length;
      synchronized(this) {
        notify();
      }
    }

    public RadiusMessage getReceiveMessage() throws ProtocolException
    {
      // A null buffer here means every try timed out or every send failed.
      if(receiveBuffer == null) { throw new ProtocolException("RADIUS no response from server"); }
      if(receive == null) {
        receive = new RadiusMessage(receiveBuffer, receiveBufferLength);
      }
      return receive;
    }

    public void verifyAuthenticator(byte[] secret) throws ProtocolException
    {
      RadiusMessage toVerify = getReceiveMessage();
      MessageDigest md5;
      try {
        md5 = MessageDigest.getInstance("MD5");
      } catch(NoSuchAlgorithmException nsae) {
        throw new ProtocolException("RADIUS cannot authenticate a response packet: MD5 unavailable\n" + nsae.toString());
      }
      // The expected authenticator is the MD5 of the response header (code, id, length), then the
      // request's 16-byte authenticator in place of the response's, then the attributes, then the
      // secret. Attributes start at offset 20, so receiveBufferLength must be at least 20.
      md5.reset();
      md5.update(receiveBuffer, 0, 4); // hdr: code+id+length
      md5.update(send.getAuthenticator()); // auth: copy from request
      md5.update(receiveBuffer, 20, receiveBufferLength - 20); // data: attributes
      md5.update(secret); // secret

      byte[] received = toVerify.getAuthenticator();
      byte[] generated = md5.digest();

      // compare with the authenticator the server sent
      for(int i = 0; i < received.length; i++) {
        if(generated[i] != received[i]) { throw new ProtocolException("RADIUS Invalid Response Authenticator"); }
      }
    }

    public void signMessage(byte[] secret) throws ProtocolException
    {
      try {
        sendBuffer = send.getByteArray(secret);
      } catch(IOException ioe) {
        throw new ProtocolException("Failed serializing/signing message\n" + ioe.toString());
      }
    }
  }
