package net.talvomex.rssp.security.auth;

import java.security.Security;

import org.apache.log4j.Logger;

/**
 * Utility class containing all settings related to client certificate
 * revocation checking, applied as JVM security and system properties.
 */
public class CertificateRevocationSettings {

    private static Logger log = Logger.getLogger(
            CertificateRevocationSettings.class);

    /**
     * Enable\disable OCSP checking.
     */
    public static final String OCSP_ENABLE_PROP = "ocsp.enable";

    /**
     * OCSP responder URL.
     * Example: "http://myocsp.example.net:port"
     */
    public static final String OCSP_RESPONDER_PROP = "ocsp.responderURL";

    /**
     * The subject name of the OCSP responder's certificate.
     * Example: "CN=some responder, C=US"
     */
    public static final String OCSP_CERT_SUBJ_NAME_PROP =
            "ocsp.responderCertSubjectName";

    /**
     * The issuer Name of the OCSP responder's certificate.
     * Example: "CN=another responder, C=DE"
     */
    public static final String OCSP_CERT_ISSUER_NAME_PROP =
            "ocsp.responderCertIssuerName";

    /**
     * The  serial Number of the OCSP responder's certificate.
     * Example: "1234567"
     */
    public static final String OCSP_CERT_SERIAL_NUM_PROP =
            "ocsp.responderCertSerialNumber";

    /**
     * Enable\disable CRL Distribution Point extension checking.
     */
    public static final String CRLDP_ENABLE_PROP = "com.ibm.security.enableCRLDP";

    /**
     * CRL LDAP caching settings - the time (in seconds) that CRLs are cached in
     * the JVM.
     * Example: 3600
     */
    public static final String CRL_LDAP_CACHE_LIFETIME_PROP =
            "ibm.security.certpath.ldap.cache.lifetime";

    /**
     * Should Delta CRL checking be enabled or not.

     * A Delta CRL contains information about certificates that have had their 
     * status changed since the last CRL was published. OCSP is preferred, 
     * however if the use of OCSP is not possible and CRLs checking is required 
     * then the use of Delta CRLs should be considered.
     */
    public static final String CRL_DELTA_ENABLE_PROP =
            "com.ibm.security.enableDELTACRL";

    /**
     * Should the JVM perform LDAP lookup to get certificates from Certificate
     * Authority Certificate Store and CA Issuers attributes in the Authority 
     * Information Access extension of the client certificate chain.
     */
    public static final String OCSP_LDAP_CERT_STORE_ENABLE_PROP =
            "com.ibm.security.enableAIAEXT";

    /**
     * Reads the java.security property; only a case-insensitive "true" counts as enabled, and a
     * missing property counts as disabled.
     */
    public static boolean isOCSPEnabled() {
        return (Security.getProperty(OCSP_ENABLE_PROP) != null &&
                Security.getProperty(OCSP_ENABLE_PROP).toString()
                .equalsIgnoreCase("true"));
    }

    /**
     * OCSP is a security property, while the CRL and LDAP options below are system properties; the
     * setters must match whichever store each checker reads.
     */
    public static void setOCSP(boolean enable) {
        setSecurityProperty(OCSP_ENABLE_PROP, Boolean.toString(enable));
    }

    public static void setOCSPLdapCertStore(boolean enable) {
        setSystemProperty(OCSP_LDAP_CERT_STORE_ENABLE_PROP,
                Boolean.toString(enable));
    }

    /**
     * Each null argument leaves its existing responder property untouched, so partial
     * configuration is possible.
     */
    public static void configureOCSPResponder(String url, String certSubjectName,
            String certIssuerName, String certSerialNumber) {
        // Set security properties of users choosing
        if (url != null) {
            setSecurityProperty(OCSP_RESPONDER_PROP, url);
        }
        if (certSubjectName != null) {
            setSecurityProperty(OCSP_CERT_SUBJ_NAME_PROP, certSubjectName);
        }
        if (certIssuerName != null) {
            setSecurityProperty(OCSP_CERT_ISSUER_NAME_PROP, certIssuerName);
        }
        if (certSerialNumber != null) {
            setSecurityProperty(OCSP_CERT_SERIAL_NUM_PROP, certSerialNumber);
        }
    }

    public static boolean isCRLDPEnabled() {
        return (System.getProperty(CRLDP_ENABLE_PROP) != null
                && System.getProperty(CRLDP_ENABLE_PROP).toString()
                .equalsIgnoreCase("true"));
    }

    public static void setCRLDP(boolean enable) {
        setSystemProperty(CRLDP_ENABLE_PROP,
                Boolean.toString(enable));
    }

    public static void setLdapCacheLifetime(int lifetimeInSeconds) {
        setSystemProperty(CRL_LDAP_CACHE_LIFETIME_PROP,
                Integer.toString(lifetimeInSeconds));
    }

    public static void setDeltaCrl(boolean enable) {
        setSystemProperty(CRL_DELTA_ENABLE_PROP,
                Boolean.toString(enable));
    }

    /**
     * Changes the security property identified by the
     * <code>propertyName</code> argument to the new value.
     *
     * @param propertyName   the name of the property to change.
     * @param value          the new value of the property.
     */
    public static void setSecurityProperty(String propertyName, String value) {
        // Writes and warns only when the value differs, ignoring case, so repeated startAll calls
        // log nothing for values that have not changed.
        if (Security.getProperty(propertyName) == null ||
                !Security.getProperty(propertyName).equalsIgnoreCase(value)) {
            log.warn("Changing security property " + propertyName + " from " +
                Security.getProperty(propertyName) + " to " + value);
            Security.setProperty(propertyName, value);
        }
    }

    /**
     * Sets the system property identified by the <code>propertyName</code> 
     * to the new value.
     *
     * @param propertyName   the name of the property to change.
     * @param value          the new value of the property.
     */
    public static void setSystemProperty(String propertyName, String value) {
        // Same rule as the security setter, applied to System properties.
        if (System.getProperty(propertyName) == null ||
                !System.getProperty(propertyName).equalsIgnoreCase(value)) {
            log.warn("Changing system property " + propertyName + " from " +
                System.getProperty(propertyName) + " to " + value);
            System.setProperty(propertyName, value);
        }
    }
}
