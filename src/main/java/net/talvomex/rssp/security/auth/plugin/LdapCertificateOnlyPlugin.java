/*
 * Authenticates a login by checking that a certificate sent by the client signed the server's
 * challenge, and then, through the base class, that its chain validates against the configured CA
 * keystore and CRL. Separately, getSID finds the LDAP entry holding that certificate and returns
 * its SID as text. startup builds the JNDI environment from the config map, using a default for
 * each missing key, and it must succeed before authenticate or getSID will run; both throw
 * IllegalStateException otherwise. authenticate never contacts LDAP. getSID searches for an entry
 * whose certificate attribute equals the certificate's encoded bytes, and converts the binary SID
 * it reads back into S-notation.
 */
package net.talvomex.rssp.security.auth.plugin;

import java.io.Serializable;
import java.security.Signature;
import java.security.cert.Certificate;
import java.security.cert.CertificateEncodingException;
import java.security.cert.X509Certificate;
import java.util.Hashtable;
import java.util.Map;

import javax.naming.Context;
import javax.naming.NamingEnumeration;
import javax.naming.directory.Attribute;
import javax.naming.directory.Attributes;
import javax.naming.directory.BasicAttribute;
import javax.naming.directory.BasicAttributes;
import javax.naming.directory.DirContext;
import javax.naming.directory.InitialDirContext;
import javax.naming.directory.SearchResult;

import net.talvomex.rssp.console.I18n;

import org.apache.log4j.Logger;

public class LdapCertificateOnlyPlugin extends CertificateAuthenticatingPlugin implements AuthenticationPlugin, SidIdentifier {
	Logger log = Logger.getLogger(LdapCertificateOnlyPlugin.class);

    public static final String name = I18n.getInstance().getI18n("iss.auth.plugin.ldap.name");

	/**
	 * Keys read from the startup config map; the same map goes to the base class, which reads its
	 * CA keystore and CRL keys from it.
	 */
	public static final String keyServer = "server"; //$NON-NLS-1$
	public static final String keyAuthType = "authType"; //$NON-NLS-1$
	public static final String keyUsername = "username"; //$NON-NLS-1$
	public static final String keyPassword = "password"; //$NON-NLS-1$
	public static final String keySidField = "sidField"; //$NON-NLS-1$
	public static final String keyCertAttributeName = "certAttribute"; //$NON-NLS-1$
	public static final String keyLdapSearchLocation = "searchLocation";//$NON-NLS-1$
	public static final String keySignatureType = "signatureType"; //$NON-NLS-1$
	public static final String keyReferral = "referral"; //$NON-NLS-1$
	
	private static final String configServerDefault = "ldap://localhost:389";//$NON-NLS-1$
	private static final String configAuthTypeDefault = "simple"; //$NON-NLS-1$
	private static final String configUsernameDefault = "ANNONOMYOUS";//$NON-NLS-1$
	private static final String configPasswordDefault = ""; //$NON-NLS-1$
	private static final String configSidFieldDefault = "objectSid"; //$NON-NLS-1$
	private static final String configCertAttributeNameDefault = "userCertificate";//$NON-NLS-1$
	private static final String configLdapSearchLocationDefault = "CN=Users";//$NON-NLS-1$
	private static final String configSignatureTypeDefault = "SHA1withRSA";//$NON-NLS-1$
	private static final String configReferralDefault = "follow";//$NON-NLS-1$

	/**
	 * JNDI environment built by startup and dropped by shutdown; every LDAP context in
	 * getSidFromLdap is created from it.
	 */
	Hashtable<String,String> env = null;
	
	String configSidField = null;
	String configCertAttributeName = null;
	String configLdapSearchLocation = null;
	String configSignatureType = null;
	
	/**
	 * Set only at the end of a successful startup and cleared by shutdown; authenticate and getSID
	 * check it first.
	 */
	boolean running = false;
	


	public String getName() {
		return name;
	}

	@Override
	public void startup(Map<String,String> configData) throws Exception {
		// A fresh table each time, so a reconfigure carries over no settings from the previous
		// config.
		this.env = new Hashtable<String,String>();
		
		// Set server
		String configServer = configData.get(keyServer);
		// Each setting falls back to its default only when the key is absent; an empty string is
		// kept as given.
		if(configServer == null)
			configServer = configServerDefault;
		
		// Set authtype
		String configAuthType = configData.get(keyAuthType);
		if(configAuthType == null)
			configAuthType = configAuthTypeDefault;
		
		// Set username
		String configUsername = configData.get(keyUsername);
		if(configUsername == null)
			configUsername = configUsernameDefault;
		
		// Set password
		String configPassword = configData.get(keyPassword);
		if(configPassword == null)
			configPassword = configPasswordDefault;

		// Set referral
		String configReferral = configData.get(keyReferral);
		if(configReferral == null)
			configReferral = configReferralDefault;

		this.configSidField = configData.get(keySidField);
		if(configSidField == null)
			configSidField = configSidFieldDefault;

		this.configCertAttributeName = configData.get(keyCertAttributeName);
		if(configCertAttributeName == null)
			configCertAttributeName = configCertAttributeNameDefault;
	
		this.configLdapSearchLocation = configData.get(keyLdapSearchLocation);
		if (configLdapSearchLocation == null)
			configLdapSearchLocation = configLdapSearchLocationDefault;
		
		this.configSignatureType = configData.get(keySignatureType);
		if (configSignatureType == null)
			configSignatureType = configSignatureTypeDefault;
		
		// Hashtable rejects null values, which is why every value above is defaulted before these
		// puts.
		env.put(Context.INITIAL_CONTEXT_FACTORY, "com.sun.jndi.ldap.LdapCtxFactory"); //$NON-NLS-1$
		env.put(Context.PROVIDER_URL, configServer);
		env.put(Context.SECURITY_AUTHENTICATION, configAuthType);
		env.put(Context.SECURITY_PRINCIPAL, configUsername);
		env.put(Context.SECURITY_CREDENTIALS, configPassword);
		env.put(Context.REFERRAL, configReferral);
		// Tells the JNDI LDAP provider to return these attributes as byte arrays rather than
		// strings, which getSidFromLdap relies on when it casts the SID value to byte[]; names are
		// space-separated, e.g. "objectSid userCertificate" with the defaults.
		env.put("java.naming.ldap.attributes.binary", configSidField + ' ' + configCertAttributeName); //$NON-NLS-1$
		
		// Loads the CA keystore and CRL; if this throws, running stays false and the plugin cannot
		// be used.
		super.startup(configData);
		
		running = true;
	}

	@Override
	public void reconfigure(Map<String, String> configData) throws Exception {
		// Stops first, so running is false while the new config loads; if startup then fails, the
		// plugin stays stopped.
		shutdown();
		startup(configData);
	}

	@Override
	public boolean authenticate(Map<Integer,Serializable> loginData) throws Exception {
		if (!running)
			throw new IllegalStateException("Plugin not in running state"); //$NON-NLS-1$

		// Field 0 must hold a CertificateResponse with a certificate, or IllegalArgumentException
		// is thrown before any signature work.
		CertificateResponse certResponse = extractCertResponse(loginData);
			
		// The server's challenge in field -1 must be a byte array; it is the data the client was
		// expected to sign.
		byte[] challenge = (byte[]) loginData.get(AuthenticationPlugin.fieldSpChallenge);
	
		byte[] response = certResponse.getSignature();
		Certificate cert = certResponse.getCertificate();
		
		//	Verify the signature given the ONE cert-file we're looking for
		Signature sign = Signature.getInstance(configSignatureType);
		// The signature is checked with the public key of the certificate the client sent, so no
		// directory lookup is involved here.
		sign.initVerify(cert);
		sign.update(challenge);
		if (sign.verify(response)) {
			//	Also validate downline certificates if necessary (CA List)
			if (verifyCertificate(certResponse.getCertificateChain(), cert)) {
				if (cert instanceof X509Certificate) {
					log.debug("Verified " + ((X509Certificate)cert).getSubjectDN());  //$NON-NLS-1$
				}
				return true;
			}
		}
		log.debug("Could not validate signature"); //$NON-NLS-1$
		return false;
	}
	
	@Override
	public String getSID(Map<Integer,Serializable> loginData) throws Exception {
		if (!running)
			throw new IllegalStateException("Plugin not in running state"); //$NON-NLS-1$

		CertificateResponse certResponse = extractCertResponse(loginData);

		// Returns the SID of the entry whose certificate attribute equals this certificate, or
		// null when none is found.
		return getSidFromLdap(configLdapSearchLocation, configCertAttributeName, certResponse.getCertificate(), configSidField);
	}
	
	@Override
	public void shutdown() throws Exception {
		running = false;
		this.env = null;
	}

	private CertificateResponse extractCertResponse(Map<Integer,Serializable> fields) {
		if (fields.get(AuthenticationPlugin.fieldUserNameDirect) == null)
			throw new IllegalArgumentException("Field " + AuthenticationPlugin.fieldUserNameDirect + " empty"); //$NON-NLS-1$ //$NON-NLS-2$
			
		Serializable certResponse = fields.get(AuthenticationPlugin.fieldUserNameDirect);
		// Anything else, including a response without a certificate, is rejected here rather than
		// passed on as null.
		if ((certResponse instanceof CertificateResponse) && 
			(((CertificateResponse)certResponse).getCertificate() != null))
		{
			return (CertificateResponse) certResponse;
		} else {
			throw new IllegalArgumentException("No CertificateResponse or did not contain certificate"); //$NON-NLS-1$
		}
	}

	private String getSidFromLdap(String searchLocation, String searchField, Certificate searchValue, String attributeName) {
		// Search for objects that have the certificate
		Attributes attrs = new BasicAttributes();
		NamingEnumeration<SearchResult> names;
		try  {
			// Matches on the certificate's full encoded form, so the value stored in LDAP must be
			// byte-identical.
			attrs.put(new BasicAttribute(searchField, searchValue.getEncoded()));
			names = null;
		} catch (CertificateEncodingException e) {
			log.debug("Bad Certificate, could not encode for LDAP search"); //$NON-NLS-1$
			return null;
		}
		try {
			DirContext ctx = new InitialDirContext(env);
			// Only the SID attribute is requested; on a connection or search failure, names stays
			// null and the method returns null.
			names = ctx.search(searchLocation, attrs, new String[]{attributeName});
		}
		catch (Exception e) {
			log.error("Failure to contact and query LDAP. Will not be able to validate signature.", e); //$NON-NLS-1$
		}
		if (names != null) {
			try {
				// Only the first matching entry is read; no entries (next throws), a missing
				// attribute or a SID too short to parse all end in the catch below and yield null.
				Attribute response = names.next().getAttributes().get(attributeName);
				return binarySidToStringSid((byte[]) response.get());
			} catch (Exception e) {
				log.debug("No SID found", e); //$NON-NLS-1$
				return null;
			}
		} else {
			return null;
		}

	}
	// Converts a binary SID into its textual "S-version-authority-rid..." form
	private String binarySidToStringSid(byte[] SID) {
        StringBuilder strSID = new StringBuilder();

        strSID.append("S");
        // Byte 0 gives the version.
        final int version = SID[0];
        strSID.append("-").append(version);
        // authority ends as bytes 4 to 7 read big-endian: each of the four 8-bit shifts moves
        // earlier bytes up, and the starting value is shifted out entirely; e.g. 00 00 00 05 gives
        // 5.
        int authority = SID[4];
        for (int i = 0; i < 4; i++) {
            authority <<= 8;
            authority += SID[4+i] & 0xFF;
        }
        strSID.append("-").append(authority);
        // Each sub-authority is 4 bytes from offset 8 on; the test on its last byte keeps reads
        // inside the array, e.g. a 16-byte SID yields two values, from bytes 8-11 and 12-15.
        for (int j = 0; ((11+j*4) < SID.length); j++) {
            // Read little-endian: start at the top byte 11+4j, then shift in bytes 10, 9 and 8 of
            // that group; e.g. 15 00 00 00 at bytes 8-11 gives 21, while a top byte of 0x80 or
            // more gives a negative number because rid is an int.
            int rid = SID[11+j*4] & 0xFF;
            
        	for (int k = 1; k < 4; k++) {
                rid <<= 8;
                rid += SID[11-k+j*4] & 0xFF;
            }
        		strSID.append("-").append(rid);
        }

        return strSID.toString();
    }

}
