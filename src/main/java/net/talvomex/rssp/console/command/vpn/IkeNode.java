/*
 * Holds one set of IKE parameters as a Swing tree node labelled "IKE Settings" and converts them
 * to and from a JDOM "ike" element. Every field starts at a default, and the Element constructor
 * overrides each one from an attribute. toElement writes them back, adding PreSharedKey only in
 * pre-shared key mode and AESEncKeyLength only when the algorithm is AES. The static getters
 * return the allowed values of each setting as new arrays. The pre-shared key is generated lazily
 * from random bytes the first time it is read.
 */
package net.talvomex.rssp.console.command.vpn;

import java.security.SecureRandom;

import javax.swing.tree.DefaultMutableTreeNode;

import net.talvomex.rssp.utils.Base64;

import org.jdom.Element;

public class IkeNode extends DefaultMutableTreeNode {	

	/**
	 * One generator is shared by all instances and is used only to create pre-shared keys.
	 */
	private static final SecureRandom random = new SecureRandom();

	public static final String AUTH_ALGORITHM_SHA1 = "SHA1";	

	public static final String AUTH_ALGORITHM_MD5 = "MD5";

	public static final String ID_TYPE_IP = "IPADDRESS";

	public static final String ID_TYPE_FQDN = "FQDN";

	public static final String ID_TYPE_USER_FQDN = "USERFQDN";

	public static final String ID_TYPE_DER_ASN1_DN = "DERASN1DN";

	public static final String AUTH_MODE_PRESHARED_KEY = "Pre-SharedKey";

	public static final String AUTH_MODE_RSA_SIGNED = "RSA_SIGN";

	public static final String AUTH_MODE_DSS_SIGNED = "DSS_SIGN";

	public static final String DH_GROUP_GROUP1 = "MODP_768";

	public static final String DH_GROUP_GROUP2 = "MODP_1024";

	public static final String DH_GROUP_GROUP5 = "MODP_1536";

	public static final String ENCRYPTION_ALGO_DES = "DES";

	public static final String ENCRYPTION_ALGO_3DES = "3DES";

	public static final String ENCRYPTION_ALGO_AES = "AES";

	/**
	 * These values are key sizes in bytes, stored as strings: 16 bytes is 128 bits, 24 is 192 and
	 * 32 is 256.
	 */
	public static final String ENCRYPTION_AES_LENGTH_128 = "16";

	public static final String ENCRYPTION_AES_LENGTH_192 = "24";

	public static final String ENCRYPTION_AES_LENGTH_256 = "32";

	private String authAlgorithm = AUTH_ALGORITHM_SHA1;

	private String authMode = AUTH_MODE_PRESHARED_KEY;

	private String encryptionAlgo = ENCRYPTION_ALGO_AES;

	/**
	 * This default applies to nodes built without an element. The Element constructor supplies its
	 * own default when AESEncKeyLength is missing.
	 */
	private String keyLength = ENCRYPTION_AES_LENGTH_192;

	private String dhGroup = DH_GROUP_GROUP2;

	/**
	 * Stays null until it is loaded from an element or first read through getPreSharedKey.
	 */
	private String preSharedKey;

	public IkeNode() {
		super("IKE Settings");				
	}

	public IkeNode(Element element) {
		// this() sets the tree label first. A null element keeps every field default.
		this();
		if (element != null) {
			this.authMode = element.getAttributeValue("AuthMode", AUTH_MODE_PRESHARED_KEY);
			// There is no default, so a missing attribute leaves the key null and a new one is
			// generated on first read.
			this.preSharedKey = element.getAttributeValue("PreSharedKey");
			this.authAlgorithm = element.getAttributeValue("EncAuthAlg", AUTH_ALGORITHM_SHA1);
			this.encryptionAlgo = element.getAttributeValue("EncryptionAlg", ENCRYPTION_ALGO_AES);
			dhGroup = element.getAttributeValue("DHGroup", DH_GROUP_GROUP2);
			keyLength = element.getAttributeValue("AESEncKeyLength", ENCRYPTION_AES_LENGTH_128);
		}
	}

	public Element toElement() {
		Element ikeElement = new Element("ike");
		ikeElement.setAttribute("AuthMode", getAuthMode());
		if (getAuthMode().equalsIgnoreCase(AUTH_MODE_PRESHARED_KEY)) {
			// Going through the getter means a node with no stored key gets one generated here, so
			// a pre-shared mode element always carries a key.
			ikeElement.setAttribute("PreSharedKey", getPreSharedKey());
		}
		ikeElement.setAttribute("EncAuthAlg", getAuthAlgorithm());
		ikeElement.setAttribute("EncryptionAlg", getEncryptionAlgo());
		if (getEncryptionAlgo().equalsIgnoreCase(ENCRYPTION_ALGO_AES)) {
			ikeElement.setAttribute("AESEncKeyLength", getKeyLength());
		}
		ikeElement.setAttribute("DHGroup", getDhGroup());
		return ikeElement;
	}

	/**
	 * Each call builds a new array with the same order, so a caller can change its copy without
	 * affecting later calls.
	 */
	public static Object[] getAuthModes() {
		return new Object[] {
				AUTH_MODE_PRESHARED_KEY, AUTH_MODE_RSA_SIGNED, AUTH_MODE_DSS_SIGNED
		};
	}

	public static Object[] getAuthAlgos() {
		return new Object[] {
				AUTH_ALGORITHM_SHA1, AUTH_ALGORITHM_MD5
		};
	}

	public static Object[] getEncryptionAlgos() {
		return new Object[] {
				ENCRYPTION_ALGO_3DES, ENCRYPTION_ALGO_DES, ENCRYPTION_ALGO_AES
		};
	}

	public static Object[] getEncryptionKeyLengths() {
		return new Object[] {
				ENCRYPTION_AES_LENGTH_128, ENCRYPTION_AES_LENGTH_192, ENCRYPTION_AES_LENGTH_256
		};
	}

	public static Object[] getDHGroups() {
		return new Object[] {
				DH_GROUP_GROUP1, DH_GROUP_GROUP2, DH_GROUP_GROUP5
		};
	}

	public static Object[] getIDTypes() {
		return new Object[] {
				ID_TYPE_IP, ID_TYPE_FQDN, ID_TYPE_USER_FQDN, ID_TYPE_DER_ASN1_DN
		};
	}

	public String getAuthAlgorithm() {
		return authAlgorithm;
	}

	public String  getAuthMode() {
		return authMode;
	}

	public String getEncryptionAlgo() {
		return encryptionAlgo;
	}

	public String getKeyLength() {
		return keyLength;
	}

	public String getDhGroup() {
		return dhGroup;
	}

	/**
	 * The first call generates and stores a key, and later calls return that same key until a new
	 * element is loaded.
	 */
	public String getPreSharedKey() {
		if (preSharedKey == null) {
			generatePresharedKey();
		}
		return preSharedKey;
	}	

	private void generatePresharedKey() {		
		// 32 random bytes are Base64 encoded so the key can be stored as an XML attribute string.
		byte shared[] = new byte[32];
		random.nextBytes(shared);		
		preSharedKey = Base64.byteArrayToBase64(shared);
	}

	public void setAuthMode(String authMode) {
		this.authMode = authMode;
	}

	public void setAuthAlgorithm(String authAlgorithm) {
		this.authAlgorithm = authAlgorithm;
	}

	public void setEncryptionAlgo(String encryptionAlgo) {
		this.encryptionAlgo = encryptionAlgo;
	}

	public void setKeyLength(String keyLength) {
		this.keyLength = keyLength;
	}

	public void setDhGroup(String dhGroup) {
		this.dhGroup = dhGroup;
	}
}
