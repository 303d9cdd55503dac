package net.talvomex.rssp.net.radius;

import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ProtocolException;
import java.net.SocketException;
import java.util.Arrays;

import org.apache.log4j.Logger;
import org.apache.log4j.Priority;

public class RadiusClient {
	private static final Logger log = Logger.getLogger(RadiusClient.class);
	/**
	 * PAP is the default, set in the constructor.
	 */
	public static enum authType {PAP,CHAP};
	// RFC 2865 - RADIUS Client Attributes
	InetSocketAddress[] serverAddress;
	byte[] sharedSecret;
	DatagramSocket socket;
	RadiusReceiveThread receiveThread;
	authType passwordAuthType;
	int retries;
	Long timeout;	// millis
	
	/**
	 * Creates a client that sends requests to the given server
	 * addresses (and ports), using the given shared secret.
	 * 
	 * @param serverAddress an Array of adresses and ports to
	 * send RADIUS packets to
	 * @param sharedSecret a RADIUS-standard shared secret for
	 * use in encrypting certain parts of certain attributes
	 */
	RadiusClient(InetSocketAddress[] serverAddress, String sharedSecret) {
		log.info("RadiusClient starting up... Server Addresses: " + Arrays.toString(serverAddress));
		this.serverAddress = serverAddress;
		this.sharedSecret = sharedSecret.getBytes();
		passwordAuthType = authType.PAP;
		// With the default 3000 ms timeout and 2 retries.
		retries = 2;
		timeout = 3000L;
		try {
			// Unbound socket, the OS picks the local port
			socket = new DatagramSocket();
		} catch (SocketException e) {
			// On socket failure the client stays unusable; later calls on socket or receiveThread
			// will fail.
			socket = null;
			receiveThread = null;
			return;
		}
		
		receiveThread = new RadiusReceiveThread(socket);
		receiveThread.start();
	}
	
	/**
	 * This current constructor is convenience only, so does not
	 * make strict checking of serverAddress and port settings.
	 * 
	 * @param serverAddress
	 * @param sharedSecret
	 */
	public RadiusClient(InetSocketAddress serverAddress, String sharedSecret) {
		this(new InetSocketAddress[] { serverAddress }, sharedSecret);
	}
	
	public RadiusClient(InetAddress serverAddress, String sharedSecret) {
		this(new InetSocketAddress[] { new InetSocketAddress(serverAddress, 
				RadiusConstants.Port) }, sharedSecret);
	}
	
	public void setPasswordAuthType(authType passwordAuthType) {
		log.info("Password attribute is now: " + passwordAuthType.toString());
		this.passwordAuthType = passwordAuthType;
	}
	
	public void setTimeout(Long timeout) {
		this.timeout = timeout;
	}
	
	public void setRetries(int retries) {
		this.retries = retries;
	}
	
	/**
	 * The user of this RadiusClient object must call shutdown()
	 * or else this designated Thread to receive RADIUS packet
	 * responses will intercept all traffic destined to the port
	 * associated with the socket opened by this object (it will
	 * throw those datagram packets away).
	 */
	public void shutdown() {
		log.info("RadiusClient shutting down...");
		receiveThread.shutdown();
	}
	
	public Boolean authenticatePassword(String username, byte[] password) {
		log.debug("RADIUS authenticate password request begin");
		
		RadiusRequest request = new RadiusRequest(socket, serverAddress, timeout, retries);
		RadiusMessage toSend = new RadiusMessage(RadiusConstants.CodeAccessRequest);
		
		try {
			switch (passwordAuthType) {
			case PAP:
				setPasswordPAP(toSend, username, password);
				break;
			case CHAP:
				setPasswordCHAP(toSend, username, password);
				break;
			default:
				return false;
			}
			
			// Also add NAS-IP attribute if possible
			try {
				toSend.addAttribute(new RadiusAttribute().createNasIp(
						InetAddress.getLocalHost()));
			} catch (Exception e) {
				log.error("Not adding NAS-IP attribute: ", e);
			}
			
			request.setSendMessage(toSend);
			// Registered before sending so a fast reply is not dropped as unknown.
			receiveThread.addRequest(request);
			// Signing must come after all attributes are added, since the signature covers them.
			request.signMessage(sharedSecret);
			request.send();
			request.verifyAuthenticator(sharedSecret);
			
			if (log.isEnabledFor(Priority.DEBUG)) {
				log.debug("RADIUS authenticate password " + 
						(request.getReceiveMessage().getCode() == RadiusConstants.CodeAccessAccept ? "PASSED" : "FAILED"));
			}
	
			return request.getReceiveMessage().getCode() == RadiusConstants.CodeAccessAccept;
			
		} catch (ProtocolException e) {
			log.error("RADIUS authentication error", e);
			// Drops the pending entry so its identifier no longer matches later replies.
			receiveThread.removeRequest(request);
		}
		
		return false;
	}
	
	protected void setPasswordPAP(RadiusMessage toSend, String username, byte[] password) throws ProtocolException {
		byte[] usernameBytes = username.getBytes();
		toSend.addAttribute(new RadiusAttribute(RadiusConstants.AttributeUserName, usernameBytes.length, 
				usernameBytes));
		
		toSend.addAttribute(new RadiusAttribute().createUserPassword(password, sharedSecret,
				toSend.getAuthenticator()));
	}
	
	protected void setPasswordCHAP(RadiusMessage toSend, String username, byte[] password) throws ProtocolException {
		/* From RFC2865:
		 *   If the CHAP challenge is 16 octets long it may be placed 
         *   in the Request Authenticator field of the Access-Request packet,
         *   and a CHAP-Challenge attribute need not be included.
		 */
		byte[] usernameBytes = username.getBytes();
		toSend.addAttribute(new RadiusAttribute(RadiusConstants.AttributeUserName, usernameBytes.length, 
				usernameBytes));

		// The request authenticator doubles as the 16-byte CHAP challenge.
		toSend.addAttribute(new RadiusAttribute().createCHAPPassword(password, toSend.getAuthenticator()));
		
		// Also add CHAP-Challenge attribute
		toSend.addAttribute(new RadiusAttribute(RadiusConstants.AttributeCHAPChallenge, 16, toSend.getAuthenticator()));
	}

}
