/*
 * Runs a loop that receives RADIUS datagrams on the client's socket and hands each one to the
 * registered request whose identifier equals the reply's second byte. Requests are added before
 * sending and are removed on delivery.
 */
package net.talvomex.rssp.net.radius;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

class RadiusReceiveThread extends Thread {
	DatagramSocket socket;
	/**
	 * The map is keyed by the one-byte identifier, so a new request with the same identifier
	 * replaces the earlier one.
	 */
	Map<Byte, RadiusRequest> waitingRequests;	// Synchronized map
	volatile boolean running;	// stay active until requested to stop
	
	RadiusReceiveThread(DatagramSocket socket) {
		this.socket = socket;
		waitingRequests = Collections.synchronizedMap(new HashMap<Byte, RadiusRequest>());
	}
	
	public void addRequest(RadiusRequest request) {
		waitingRequests.put(request.getIdentifier(), request);
	}
	
	public void removeRequest(RadiusRequest request) {
		waitingRequests.remove(request.getIdentifier());
	}
	
	@Override
	public void run() {
		byte[] buff = new byte[RadiusConstants.PacketMaxSize];
		DatagramPacket radiusPacket = new DatagramPacket(buff, 
				RadiusConstants.PacketMaxSize);
		byte[] messageData;
		RadiusRequest request;
		
		running = true;
		while (running) {
			try {
				socket.receive(radiusPacket);
				messageData = radiusPacket.getData();
				
				// Packets shorter than 3 bytes are ignored, which guarantees the identifier byte
				// exists.
				if (radiusPacket.getLength() > 2) {
					request = waitingRequests.get(messageData[1]);
					
					if (request != null) {
						// The reply is copied because the same buffer is reused by the next
						// receive.
						request.setReceiveBuffer(Arrays.copyOf(radiusPacket.getData(), 
								radiusPacket.getLength()), radiusPacket.getLength());
						waitingRequests.remove(messageData[1]);
					}
				}
			} catch (IOException e) {
				if (socket == null || socket.isClosed()) {
					running = false;
					break;
				}
				try {
					sleep(10000);	// Just wait for errors to hopefully go away
				}
				catch (InterruptedException e1) {}
				finally {
					// Rebuilds the packet with the full buffer length before receiving again.
					radiusPacket = new DatagramPacket(buff, RadiusConstants.PacketMaxSize);
				}
			}
		}
	}
	
	public void shutdown() {
		running = false;
		// Closing the socket makes a blocked receive throw, and the closed-socket check then ends
		// the loop.
		socket.close();
		interrupt();
	}
}
