package net.talvomex.rssp.net.radius;

import java.io.ByteArrayInputStream;
import java.net.ProtocolException;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.util.HashMap;
import java.util.Map;
import java.util.Random;

/**
 * RADIUS packet; attributes are keyed by type, so only one attribute per type is kept.
 */
public class RadiusMessage {
	//No default code
	byte code;
	//No default identifier
	byte identifier;
	//Minimum length: header 20 bytes
	// Note: this is unsigned; java bytes are signed, so doesn't directly map
	int length;
	//No default value
	byte[] authenticator;
	HashMap<Byte, RadiusAttribute> attributes;
	
	protected static Random rand;
	/**
	 * Shared across all messages so identifiers cycle through 256 values; more than 256
	 * outstanding requests would collide.
	 */
	protected static Byte idSeed = (byte) 0;
	protected static final Object idSeedLock = new Object();
	
	public RadiusMessage() {
		length = 20;
		attributes = new HashMap<Byte, RadiusAttribute>();
		authenticator = new byte[16];
		// Lazy initialisation is unsynchronised, so concurrent first use may create more than one
		// generator.
		if (rand == null) {
			try {
				rand = SecureRandom.getInstance("SHA1PRNG");
			} catch (NoSuchAlgorithmException e) {
				rand = new Random();
			}
		}
		giveIdentifier();
	}
	
	public RadiusMessage(byte[] messageByteArray, int length) {
		ByteArrayInputStream in = new ByteArrayInputStream(messageByteArray);
		authenticator = new byte[16];
		attributes = new HashMap<Byte, RadiusAttribute>();
		int read;
		RadiusAttribute attrib;
		
		code = (byte) in.read();
		identifier = (byte) in.read();
		// Network byte order: the high byte comes first.
		this.length = in.read() << 8;	// big endian
		this.length += in.read();
		read = 4;
		read += in.read(authenticator, 0, 16);
		// When the header length is below the received length the attributes are left unparsed.
		if (this.length < length)
			return;
		
		this.length = read;
		while (read < length) {
			try {
				attrib = new RadiusAttribute(in);
			} catch (IllegalArgumentException e) {
				// A malformed attribute stops parsing, keeping the attributes read so far.
				return;
			}
			addAttribute(attrib);
			read += attrib.getLength();
		}
	}
	
	public RadiusMessage(byte code) {
		this();
		this.code = code;
	}

	public void addAttribute(RadiusAttribute attribute) {
		// Replacing an attribute of the same type first removes its length from the total.
		if (attributes.get(attribute.getType()) != null) {
			length -= attributes.get(attribute.getType()).getLength();
		}
		attributes.put(attribute.getType(), attribute);
		length += attribute.getLength();
	}
	
	public RadiusAttribute getAttribute(Byte type) {
		return attributes.get(type);
	}
	
	/**
	 * Tell this RadiusMessage object to generate enough randomness for
	 * the RADIUS request authenticator and to be unique from all of the
	 * other message identifiers sent on the network to the RADIUS server
	 * from this RADIUS client.
	 */
	private void giveIdentifier() {
		// Do the replay recommendation
		synchronized(RadiusMessage.idSeedLock) {
			identifier = (RadiusMessage.idSeed = (byte) (RadiusMessage.idSeed + 1));
		}
		// This should do the commitment recommendation
		rand.nextBytes(authenticator);
	}
	
	public byte getIdentifier() {
		return identifier;
	}
	
	public byte[] getAuthenticator() {
		return authenticator;
	}
	
	public byte getCode() {
		return code;
	}


	public byte[] getByteArray() {
		byte[] out = new byte[length];
		int location = RadiusConstants.MessageSize;	// 20 converts to hex 0x14
		
		out[0] = code;
		out[1] = identifier;
		out[2] = (byte) ((length >> 8) & 0xff);
		out[3] = (byte) (length & 0xff);
		
		System.arraycopy(authenticator, 0, out, 4, RadiusConstants.AuthenticatorSize);
		
		// HashMap order is arbitrary, so attribute order on the wire is not stable.
		for (Map.Entry<Byte, RadiusAttribute> entry: attributes.entrySet()) {
			byte[] attrOut = entry.getValue().toByteArray();
			System.arraycopy(attrOut, 0, out, location, attrOut.length);
			location += attrOut.length;
		}
		
		return out;
	}
	
	/**
	 * Appends a Message-Authenticator attribute, computed with the
	 * given secret, to this message
	 * 
	 * @param secret
	 * @return a byte array message whose validity can be verified;
	 * this method is designed for Access-Request messages whose types
	 * include the RADIUS attribute Message-Authenticator
	 * @throws ProtocolException
	 */
	public byte[] getByteArray(byte []secret) throws ProtocolException {
		// Adds 18 bytes for the Message-Authenticator attribute.
		int newLength = (this.length + RadiusConstants.AttributeMessageAuthenticatorLength);
		byte[] out = new byte[newLength];
		byte[] message = getByteArray();
		
		// The header length must already include the authenticator before the HMAC is computed
		// over it.
		message[2] = (byte) ((newLength >> 8) & 0xff);
		message[3] = (byte) (newLength & 0xff);
		
		System.arraycopy(message, 0, out, 0, this.length);
		System.arraycopy(new RadiusAttribute().createMessageAuthenticator(message, secret).toByteArray(), 0,
				out, this.length, RadiusConstants.AttributeMessageAuthenticatorLength);
		return out;
	}
}
