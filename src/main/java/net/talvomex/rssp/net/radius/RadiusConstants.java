/*
 * Holds the fixed RADIUS values used to build and parse messages: port, sizes, message codes,
 * attribute types and fixed attribute lengths.
 */
package net.talvomex.rssp.net.radius;

public class RadiusConstants {
	// RADIUS Constants
	public static final int Port = 1812;
	/**
	 * Size of the receive buffer in RadiusReceiveThread, so any longer datagram is truncated to
	 * this many bytes.
	 */
	public static final int PacketMaxSize = 4096;
	/**
	 * Header size: 1 code byte, 1 identifier byte, 2 length bytes and a 16-byte authenticator
	 * (1+1+2+16=20), so attributes begin at offset 20.
	 */
	public static final int MessageSize = 20;
	/**
	 * Each attribute starts with a type byte and a length byte, so its value is length-2 bytes
	 * long. Parsing rejects any length below 2.
	 */
	public static final int AttributeSize = 2;
	public static final int AuthenticatorSize = 16;
	/**
	 * User-Password is handled in 16-byte blocks, each XORed with a 16-byte MD5 digest. For
	 * example, a 20-byte password is padded to 32 bytes, giving an attribute length of 34.
	 */
	public static final int PasswordSize = 16;

	// RFC 2865 - RADIUS Message Codes
	public static final byte CodeAccessRequest = 1;
	public static final byte CodeAccessAccept = 2;
	public static final byte CodeAccessReject = 3;
	public static final byte CodeAccountingRequest = 4;
	public static final byte CodeAccountingResponse = 5;
	public static final byte CodeAccessChallenge = 11;
	public static final byte CodeStatusServer = 12;
	public static final byte CodeStatusClient = 13;
	/**
	 * The cast is needed because 255 is outside Java's signed byte range, so the stored value is
	 * -1.
	 */
	public static final byte CodeReserved = (byte) 255;
	
	// RFC 2865 - RADIUS Attribute Types
	public static final byte AttributeUserName = 1;
	public static final byte AttributeUserPassword = 2;
	public static final byte AttributeCHAPPassword = 3;
	public static final byte AttributeNASIPAddress = 4;
	public static final byte AttributeNASPort = 5;
	public static final byte AttributeServiceType = 6;
	public static final byte AttributeFramedProtocol = 7;
	public static final byte AttributeFramedIPAddress = 8;
	public static final byte AttributeFramedIPNetmask = 9;
	public static final byte AttributeFramedRouting = 10;
	public static final byte AttributeFilterId = 11;
	public static final byte AttributeFramedMTU = 12;
	public static final byte AttributeFramedCompression = 13;
	public static final byte AttributeLoginIPHost = 14;
	public static final byte AttributeLoginService = 15;
	public static final byte AttributeLoginTCPPort = 16;
	public static final byte AttributeReplyMessage = 18;
	public static final byte AttributeCallbackNumber = 19;
	public static final byte AttributeCallbackId = 20;
	public static final byte AttributeFramedRoute = 22;
	public static final byte AttributeFramedIPXNetwork = 23;
	public static final byte AttributeState = 24;
	public static final byte AttributeClass = 25;
	public static final byte AttributeVendorSpecific = 26;
	public static final byte AttributeSessionTimeout = 27;
	public static final byte AttributeIdleTimeout = 28;
	public static final byte AttributeTerminationAction = 29;
	public static final byte AttributeCalledStationId = 30;
	public static final byte AttributeCallingStationId = 31;
	public static final byte AttributeNASIdentifier = 32;
	public static final byte AttributeProxyState = 33;
	public static final byte AttributeLoginLATService = 34;
	public static final byte AttributeLoginLATNode = 35;
	public static final byte AttributeLoginLATGroup = 36;
	public static final byte AttributeFramedAppleTalkLink = 37;
	public static final byte AttributeFramedAppleTalkNetwork = 38;
	public static final byte AttributeFramedAppleTalkZone = 39;
	public static final byte AttributeCHAPChallenge = 60;
	public static final byte AttributeNASPortType = 61;
	public static final byte AttributePortLimit = 62;
	public static final byte AttributeLoginLATPort = 63;
	public static final byte AttributeEAPMessage = 79;
	public static final byte AttributeMessageAuthenticator = 80;
	/**
	 * The fixed lengths below include the 2-byte attribute header. CHAP is 1 ident byte + 16
	 * digest bytes + 2 = 19, an IPv4 address is 4 + 2 = 6, and the HMAC-MD5 authenticator is 16 +
	 * 2 = 18.
	 */
	public static final byte AttributeCHAPPasswordLength = 19;
	public static final byte AttributeNASIPAddressLength = 6;
	public static final byte AttributeMessageAuthenticatorLength = 18;
}
