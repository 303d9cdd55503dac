/*
 * Authenticates a login by looking up the user's stored certificates in LDAP and accepting it if
 * any of them verifies the client's signature over the server's challenge; the base class then
 * validates the chain the client sent against the configured CA keystore and CRL. startup builds
 * the JNDI environment and the search settings, using a default for each missing key, and it must
 * complete before authenticate, which throws IllegalStateException otherwise. In authenticate, the
 * login fields give the search value and getCerts fetches and decodes the certificates. Each
 * certificate is then tried in turn until one passes both checks.
 */
package net.talvomex.rssp.security.auth.plugin;

import java.io.ByteArrayInputStream;
import java.io.Serializable;
import java.security.Signature;
import java.security.cert.Certificate;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Collection;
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
import javax.naming.ldap.LdapName;

import net.talvomex.rssp.console.I18n;

import org.apache.log4j.Logger;

public class LdapCertificatePlugin extends CertificateAuthenticatingPlugin implements AuthenticationPlugin {
	Logger log = Logger.getLogger(LdapCertificatePlugin.class);

    public static final String name = I18n.getInstance().getI18n("iss.auth.plugin.ldap.name");

	/**
	 * Keys read from the startup config map; the same map goes to the base class, which reads its
	 * CA keystore and CRL keys from it.
	 */
	public static final String keyServer = "server"; //$NON-NLS-1$
	public static final String keyAuthType = "authType"; //$NON-NLS-1$
	public static final String keyUsername = "username"; //$NON-NLS-1$
	public static final String keyPassword = "password"; //$NON-NLS-1$
	public static final String keySearchField = "searchField"; //$NON-NLS-1$
	public static final String keySearchFieldTemplate = "searchTemplate"; //$NON-NLS-1$
	public static final String keyAttributeName = "certAttribute"; //$NON-NLS-1$
	public static final String keyLdapSearchLocation = "searchLocation";//$NON-NLS-1$
	public static final String keySignatureType = "signatureType"; //$NON-NLS-1$
	public static final String keyReferral = "referral"; //$NON-NLS-1$
	
	private static final String configServerDefault = "ldap://localhost:389";//$NON-NLS-1$
	private static final String configAuthTypeDefault = "simple"; //$NON-NLS-1$
	private static final String configUsernameDefault = "ANNONOMYOUS";//$NON-NLS-1$
	private static final String configPasswordDefault = ""; //$NON-NLS-1$
	private static final String configSearchFieldDefault = "userPrincipalName"; //$NON-NLS-1$
	private static final String configSearchFieldTemplateDefault = "%USER%@%DOMAIN%"; //$NON-NLS-1$
	private static final String configAttributeNameDefault = "userCertificate";//$NON-NLS-1$
	private static final String configLdapSearchLocationDefault = "CN=Users";//$NON-NLS-1$
	private static final String configSignatureTypeDefault = "SHA1withRSA";//$NON-NLS-1$
	private static final String configReferralDefault = "follow";//$NON-NLS-1$
	
	/**
	 * Placeholders in the search template, replaced by the login's user name field (-3) and domain
	 * field (-4).
	 */
	public static final String usernameUser = "%USER%"; //$NON-NLS-1$
	public static final String usernameDomain = "%DOMAIN%"; //$NON-NLS-1$

	/**
	 * JNDI environment built by startup and dropped by shutdown; getCerts creates each LDAP
	 * context from it.
	 */
	Hashtable<String,String> env = null;
	
	String configSearchField = null;
	String configSearchFieldTemplate = null;
	String configAttributeName = null;
	String configLdapSearchLocation = null;
	String configSignatureType;
	
	/**
	 * Set only at the end of a successful startup and cleared by shutdown; authenticate checks it
	 * first.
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

		this.configSearchField = configData.get(keySearchField);
		if(configSearchField == null)
			configSearchField = configSearchFieldDefault;
		
		this.configSearchFieldTemplate = configData.get(keySearchFieldTemplate);
		if(configSearchFieldTemplate == null)
			configSearchFieldTemplate = configSearchFieldTemplateDefault;

		this.configAttributeName = configData.get(keyAttributeName);
		if(configAttributeName == null)
			configAttributeName = configAttributeNameDefault;
	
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
		// Makes the JNDI LDAP provider return the certificate attribute as byte arrays, which
		// getCerts needs when it casts each value.
		env.put("java.naming.ldap.attributes.binary", configAttributeName); //$NON-NLS-1$
		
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

		// The certificate response is carried in field 2
		if (loginData.get(2) == null ||
			!(loginData.get(2) instanceof CertificateResponse))
			throw new IllegalArgumentException("No signature to authenticate"); //$NON-NLS-1$
	
		// Like the CertificateResponse in field 2 above, the challenge in field -1 must be
		// present; both checks run before LDAP is contacted.
		if (loginData.get(AuthenticationPlugin.fieldSpChallenge) == null)
			throw new IllegalArgumentException("No signature to authenticate"); //$NON-NLS-1$
			
		// Determine username.  Use the search template if one is configured, otherwise the username as given
		
		String loginUserName = ""; //$NON-NLS-1$
		
		// Field 0 may arrive as a String or as a char array; any other type leaves the name empty.
		if (loginData.get(AuthenticationPlugin.fieldUserNameDirect) instanceof String)
			loginUserName = (String) loginData.get(AuthenticationPlugin.fieldUserNameDirect);
		else if (loginData.get(AuthenticationPlugin.fieldUserNameDirect) instanceof char[])
			loginUserName = new String((char[])loginData.get(AuthenticationPlugin.fieldUserNameDirect));
		
		String modifiedUsername = this.configSearchFieldTemplate;
		
		// After startup the template is never null, so this branch is taken only when the template
		// was configured as an empty string.
		if(modifiedUsername == null || modifiedUsername.equals("")) //$NON-NLS-1$
			modifiedUsername = loginUserName;
		else {
			modifiedUsername = modifiedUsername.replaceAll(usernameUser, (String)loginData.get(AuthenticationPlugin.fieldUserName));
			modifiedUsername = modifiedUsername.replaceAll(usernameDomain, (String)loginData.get(AuthenticationPlugin.fieldUserDomain));
		}
		
		
		// An empty list, whether from no match or from any LDAP failure, means the loop below runs
		// zero times and the method returns false.
		Collection<Certificate> certs = getCerts(modifiedUsername);
		CertificateResponse certResponse = (CertificateResponse) loginData.get(2);
		byte[] challenge = (byte[]) loginData.get(AuthenticationPlugin.fieldSpChallenge);
	
		byte[] response = certResponse.getSignature();		
		// Each stored certificate is tried in turn; the first one that verifies the signature and
		// passes the chain check ends the search with true.
		for (Certificate cert : certs) {
			//	Verify the signature against each certificate found in LDAP
			Signature sign = Signature.getInstance(configSignatureType);
			sign.initVerify(cert);
			sign.update(challenge);
			if (sign.verify(response)) {
				//	Also validate downline certificates if necessary (CA List)
				if (verifyCertificate(certResponse.getCertificateChain(), certResponse.getCertificate())) {
					if (cert instanceof X509Certificate) {
						log.debug("Verified " + ((X509Certificate)cert).getSubjectDN());  //$NON-NLS-1$
					}
					return true;
				}
			}
		}
		log.debug("Could not validate signature"); //$NON-NLS-1$
		return false;
	}

	@Override
	public void shutdown() throws Exception {
		running = false;
		this.env = null;
	}

	private Collection<Certificate> getCerts(String username) {
		// Supplies the configured search base, search attribute and certificate attribute.
		return getCerts(configLdapSearchLocation, configSearchField, username, configAttributeName);
	}

	private Collection<Certificate> getCerts(String searchLocation, String searchField, String searchValue, String attributeName) {
		
		Attributes attrs = new BasicAttributes();
		attrs.put(new BasicAttribute(searchField, searchValue));
		Collection<Certificate> certList = new ArrayList<Certificate>();
		
		try {
			DirContext ctx = new InitialDirContext(env);
			// The search base is parsed as an LDAP name first, so a malformed base ends in the
			// catch below with an empty list.
			NamingEnumeration<SearchResult> names = ctx.search(new LdapName(searchLocation), attrs, new String[]{attributeName});
			// Only the first matching entry is used, even if the search returns several.
			if (names.hasMore()) {
				Attribute response = names.next().getAttributes().get(attributeName);
				CertificateFactory cf = CertificateFactory.getInstance("X.509"); //$NON-NLS-1$
				// Every value of the attribute is decoded as an X.509 certificate; if one fails,
				// those before it stay in the list and the rest are skipped, and a missing
				// attribute ends in the catch with an empty list.
				for (int i = 0; i < response.size(); ++i)
					certList.add(cf.generateCertificate(new ByteArrayInputStream((byte[])response.get(i))));
			} else {
				log.debug("LDAP query for " + searchValue + " returned no results."); //$NON-NLS-1$ //$NON-NLS-2$
			}
			
		} catch (Exception e) {
			log.error("Failure to contact and query LDAP. Will not be able to validate signature.", e); //$NON-NLS-1$
		}
		
		// Never null; failures are only logged, so callers cannot tell an LDAP error from a user
		// with no certificates.
		return certList;
	}

}
