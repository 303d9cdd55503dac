package net.talvomex.rssp.net.radius;

import java.io.ByteArrayInputStream;
import java.net.InetAddress;
import java.net.ProtocolException;
import java.security.GeneralSecurityException;
import java.security.MessageDigest;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

/**
 * One RADIUS attribute; length counts the 2-byte type/length header plus the value.
 */
public class RadiusAttribute implements Comparable {
	// No default
	Byte type;
	// Only for attribute Length < 255 bytes
	int length;	// No default
	// Length - 2 bytes
	byte[] value;
	
	public RadiusAttribute (byte type, int length, byte[] value){
		this.type = type;
		// The argument is the value length; the 2 header bytes are added here.
		this.length = length+2;
		this.value = value;
	}
	
	public RadiusAttribute() {
		this.type = null;
		this.length = 2;
		this.value = null;
	}
	
	public RadiusAttribute(ByteArrayInputStream in) {
		type = (byte) in.read();
		length = in.read();
		// A length below 2 cannot even hold the header.
		if (length < RadiusConstants.AttributeSize)
			throw new IllegalArgumentException("RADIUS attribute length invalid");
		value = new byte[length-2];
		// The stored length byte is unsigned, so the value holds at most 253 bytes.
		in.read(value, 0, length-2);
	}
	
	public RadiusAttribute createUserPassword(byte[] password, byte[] secret, byte[] authenticator) throws ProtocolException {
		// Make sure user password length in bytes is null padded to 16 byte
		// multiples
		byte[] passwordPiece = new byte[RadiusConstants.PasswordSize];
		int processedLength = 0;
		byte[] digest;
		
		// Validate input
		if (authenticator.length != 16)
			throw new IllegalArgumentException("RADIUS message authenticator invalid");
		if (password.length == 0)
			throw new IllegalArgumentException("Cannot encode empty password");
		
		// Build attribute
		type = RadiusConstants.AttributeUserPassword;
		// Rounds up to a multiple of 16; a 20-byte password gives 2 + 16 + 16 = 34.
		length = 2 + (password.length & ~0xf) +
				((password.length & 0xf) > 0 ? 16 : 0);
		value = new byte[length-2];
		
		// Generate digest
		digest = genHash(secret, authenticator);
		
		// Each 16-byte block is XORed with MD5(secret + previous ciphertext block), and the first
		// block uses the request authenticator.
		do {
			// Fill in password piece
			for (int i=0; i<16; i++) {
				if (processedLength+i >= password.length) {
					// NULL padding
					passwordPiece[i] = 0;
				} else {
					// Piece padding
					passwordPiece[i] = password[processedLength+i];
				}
				
				// Encrypt piece in place
				passwordPiece[i] = (byte) (passwordPiece[i] ^ digest[i]);
			}
			
			// Copy to attribute
			System.arraycopy(passwordPiece, 0, value, processedLength, 16);
			processedLength += 16;
			
			// Update digest
			if (processedLength >= password.length)
				break;
			// Chains on the encrypted block, so blocks must be produced in order.
			digest = genHash(secret, passwordPiece);
		} while (true);
		
		return this;
	}
	
	/**
	 * Reverses createUserPassword; the value length must be a multiple of 16 or the block copy
	 * runs past the array.
	 */
	public String extractUserPassword(byte[] secret, byte[] authenticator) throws ProtocolException {
		byte[] passwordPiece = new byte[RadiusConstants.PasswordSize];
		int processedLength = 0;
		byte[] digest;
		byte[] valueOut = new byte[length];
		int passwordLength = length-2;
		
		// Validate input
		if (type != RadiusConstants.AttributeUserPassword)
			throw new IllegalArgumentException("Attribute is not User-Password type");
		if (authenticator.length != 16)
			throw new IllegalArgumentException("RADIUS message authenticator invalid");
		
		// Generate digest
		digest = genHash(secret, authenticator);
		
		do {
			// Copy password fragment and decrypt
			for (int i=0; i<16; i++) {
				passwordPiece[i] = value[processedLength+i];
				valueOut[processedLength+i] = (byte) (passwordPiece[i] ^ digest[i]);
			}
			
			processedLength += 16;
			
			// Update digest
			if (processedLength >= passwordLength)
				break;
			// Chains on the received ciphertext block, matching the encoder.
			digest = genHash(secret, passwordPiece);
		} while (true);
		
		/* Note - If the `User-Password' is not a multiple of 16 octets long,
		   it is padded on the right by zeros. The length of the password 
		   string is unknown, but the encrypted string is still be a multiple
		   of 16 octets. This is not a security problem, as the repeating 16-octet
		   blocks in the encrypted string do not reveal any information in this
		   case. */
		return new String(valueOut).trim();
	}
	
	/**
	 * Value is the identifier 1 followed by MD5(identifier + password + challenge), giving 17
	 * bytes plus the header = 19.
	 */
	public RadiusAttribute createCHAPPassword(byte[] password, byte[] authenticator) throws ProtocolException {
		type = RadiusConstants.AttributeCHAPPassword;
		length = RadiusConstants.AttributeCHAPPasswordLength;
		value = new byte[17];
		
		try {
			MessageDigest md5 = MessageDigest.getInstance("MD5");
			
			md5.update((byte)1);
			md5.update(password);
			md5.update(authenticator);
			value[0] = 1;
			System.arraycopy(md5.digest(), 0, value, 1, 16);
		}
		catch (Exception e) {
			throw new ProtocolException("RADIUS error encrypting CHAP password\n" + e.toString());
		}
		
		return this;
	}

	private byte[] genHash(byte[] key, byte[] data) throws ProtocolException {
		byte[] digest;
		try {
			MessageDigest md5 = MessageDigest.getInstance("MD5");

			md5.update(key);
			md5.update(data);
			digest = md5.digest();
		}
		catch (Exception e) {
			throw new ProtocolException("Password encrypting hash generation failure.\n" + e.toString());
		}
		
		return digest;
	}
	
	public byte getType() {
		return type;
	}

	public int getLength() {
		return length;
	}

	public byte[] toByteArray() {
		byte[] out = new byte[length];
		
		out[0] = type;
		// Length is written as one byte, so only lengths up to 255 survive.
		out[1] = (byte) length;
		System.arraycopy(value, 0, out, 2, Math.min(length - 2, value.length));
		for (int i=0; i < length - value.length - 2; i++) {
			// Pad the remainder of the attribute with zeros
			out[length - i - 1] = 0;
		}
		
		return out;
	}
	
	public byte[] getValue() {
		return value;
	}
	
	/**
	 * Orders attributes by signed type byte.
	 */
	public int compareTo(Object o) {
		if (RadiusAttribute.class.isInstance(o)) {
			return this.type.compareTo(((RadiusAttribute) o).getType());
		}
		else {
			throw new IllegalArgumentException("Unsupported type");
		}
	} 
	
	public RadiusAttribute createUsername(byte[] username) {
		type = RadiusConstants.AttributeUserName;
		length = 2 + username.length;
		value = username;
		
		return this;
	}
	
	public RadiusAttribute createNasIp(InetAddress addr) {
		type = RadiusConstants.AttributeNASIPAddress;
		length = RadiusConstants.AttributeNASIPAddressLength;
		value = addr.getAddress();
		
		return this;
	}
	
	public RadiusAttribute createMessageAuthenticator(byte[] message, byte[] secret) throws ProtocolException {
		type = RadiusConstants.AttributeMessageAuthenticator;
		length = RadiusConstants.AttributeMessageAuthenticatorLength;
		// HMAC is computed over the attribute with a zeroed value, and the result then replaces
		// it.
		value = new byte[] {0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0};
		
		Mac hmac;
		try {
			hmac = Mac.getInstance("HmacMD5");
			hmac.init(new SecretKeySpec(secret, "HmacMD5"));
			hmac.update(message);
			hmac.update(this.toByteArray());
			value = hmac.doFinal();
		} catch (GeneralSecurityException e) {
			throw new ProtocolException("Could not create message authenticator");
		}
		
		return this;
	}
}
