/*
 * Reads certificates and private keys from a smart card through a PKCS#11 library, registering an
 * IBMPKCS11Impl provider built from a generated config that names the library. It keeps two
 * keystores of the same provider type: one for certificates, loaded lazily without a PIN, and one
 * for private keys, loaded lazily with the PIN given to setPIN. Each keystore is loaded once and
 * flagged, so setPIN must come before the first getKey. Listed certificate aliases have a trailing
 * "cert0" stripped, and getCertificate re-adds it when the plain alias finds nothing. With
 * useOnlySigningCertificates set, certificates failing the signing checks are left out of the
 * list.
 */
package net.talvomex.rssp.security.auth;

import com.ibm.crypto.pkcs11impl.provider.IBMPKCS11Impl;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.StringReader;
import java.security.Key;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.Security;
import java.security.cert.Certificate;
import java.security.cert.CertificateException;
import java.security.cert.CertificateParsingException;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Enumeration;
import java.util.List;

import org.apache.log4j.Logger;

public class IBMPKCS11SmartCardAccessor implements SmartCardAccessor {

    private static final String PROVIDER_NAME = "IssSmartCard";

	private Logger log = Logger.getLogger(IBMPKCS11SmartCardAccessor.class);

	private String pkcs11Library = null;

	private boolean useOnlySigningCertificates;

	private IBMPKCS11Impl pkcs11Provider = null;

	private String pin = "";

	private KeyStore certificateKS, privateKeyKS;

    private boolean certificateKSLoaded = false, privateKeyKSLoaded = false;

	public IBMPKCS11SmartCardAccessor(final String pkcs11Library,
			final boolean useOnlySigningCertificates) throws Exception {

		this.pkcs11Library = pkcs11Library;
		this.useOnlySigningCertificates = useOnlySigningCertificates;

        // Security.addProvider does nothing when a provider of the same name is already installed,
        // so any earlier one under the name buildProviderName derives is removed first.
        final String providerName = buildProviderName();
		Security.removeProvider(providerName);
		
		// The config is two lines: "library = <path>" and "name = IssSmartCard".
		final BufferedReader configInput = new BufferedReader(new StringReader(
                "library = " + pkcs11Library + '\n' + "name = " + PROVIDER_NAME));

		pkcs11Provider = new IBMPKCS11Impl(configInput);
		Security.addProvider(pkcs11Provider);

		// Keeping two keystores lets certificates be read without a PIN while keys are read
		// through a separately loaded, PIN-protected keystore.
		certificateKS = KeyStore.getInstance("PKCS11IMPLKS", pkcs11Provider);
		privateKeyKS = KeyStore.getInstance("PKCS11IMPLKS", pkcs11Provider);
	}

    private String buildProviderName() {
        return "IBMPKCS11Impl" + '-' + PROVIDER_NAME;
    }

	@Override
	public boolean areCertificatesPublic() {
		return true;
	}

	@Override
	public void setPIN(final String pin) {
		this.pin = pin;
	}

	@Override
	public String getProviderName() {
        return buildProviderName();
	}

	@Override
	public List<String> getCertificateAliases() {

		try {
			loadCertificateKS();

			final List<String> aliasList = new ArrayList<>();

			final Enumeration<String> aliases = certificateKS.aliases();
			while (aliases.hasMoreElements()) {
				final String alias = aliases.nextElement();
				// Only certificate entries are listed; key entries are skipped.
				if (!certificateKS.isCertificateEntry(alias))
					continue;
                // filter returns true to exclude an alias and returns false for every alias when
                // useOnlySigningCertificates is off.
                if (!filter(alias)) {
                    aliasList.add(fixCertAlias(alias));
                }
			}

			return aliasList;
		} catch (Exception e) {
			// Any failure, including a failed card load, is logged and yields an empty list
			// instead of an exception.
			log.error("Error loading certificates from keystore: " +
                    certificateKS.toString(), e);
			return new ArrayList<>();
		}

	}

    /**
     * Removes the "cert0" suffix that the IBM PKCS11Impl keystore appends to
     * certificate aliases.
     */
    private String fixCertAlias(String alias) {
        String valueToRemove = "cert0";

        // For example "Signcert0" becomes "Sign"; an alias without the suffix comes back
        // unchanged.
        if (alias.endsWith(valueToRemove)) {
           alias = alias.substring(0,
                   alias.length() - valueToRemove.length());
        }

        return alias;
    }

	@Override
	public Certificate getCertificate(final String alias) throws Exception {
		try {
			loadCertificateKS();
			Certificate c = certificateKS.getCertificate(alias);
			if (c == null) {
				c = certificateKS.getCertificate(alias + "cert0");
				// Must try adding cert0 as some certAliases don't have it
			}
			return c;
		} catch (Exception e) {
			log.error("Error loading certificate from keystore: " +
                    certificateKS.toString(), e);
			throw e;
		}
	}

	@Override
	public Key getKey(final String certAlias) throws Exception {

		try {
			loadPrivateKeyKS();
			// The PIN both unlocks the keystore at load time and serves as the key's password
			// here.
			return privateKeyKS.getKey(certAlias, pin.toCharArray());
		} catch (Exception e) {
			log.error("Error loading private key from keystore: " +
                    privateKeyKS.toString(), e);
			throw e;
		}

	}

    private void loadCertificateKS()
            throws IOException, NoSuchAlgorithmException, CertificateException {
        // The flag is set only after load succeeds, so a failed load is retried on the next call.
        if (!certificateKSLoaded) {
            certificateKS.load(null, null);// No PIN required to load
            this.certificateKSLoaded = true;
        }
    }

    private void loadPrivateKeyKS()
            throws IOException, NoSuchAlgorithmException, CertificateException {
        if (!privateKeyKSLoaded) {
            // Only the PIN present on this first load is used to open the keystore; later setPIN
            // calls don't reload it.
            privateKeyKS.load(null, pin.toCharArray());
            this.privateKeyKSLoaded = true;
        }
    }

	private boolean filter(final String alias) throws KeyStoreException,
			CertificateParsingException {

		if (!useOnlySigningCertificates)
			return false;

		final X509Certificate c =
                (X509Certificate) certificateKS.getCertificate(alias);

		// getKeyUsage returns null when the extension is absent, which counts as no
		// digitalSignature below.
		final boolean[] keyUsage = c.getKeyUsage();
		final List<String> extendedKeyUsage = c.getExtendedKeyUsage();

		boolean smartCardLogin = false;
		if (extendedKeyUsage != null) {
			for (String s : extendedKeyUsage) {
				// OID of the (Microsoft) SmartCard Login extension
				if (s.equals("1.3.6.1.4.1.311.20.2.2")) {
					smartCardLogin = true;
					break;
				}
			}
		}

        // Check for an otherName entry in the Subject Alternative Names
		boolean otherNameUPN = false;
        Collection<List<?>> subjectAlternativeNames =
                c.getSubjectAlternativeNames();
		if (subjectAlternativeNames != null) {
			for (List<?> subjectAlternativeName : subjectAlternativeNames) {
				if (subjectAlternativeName != null) {
					// Each alternative name is a list whose first element is its integer type;
					// type 0 is otherName.
					int type = ((Integer)
                            subjectAlternativeName.get(0)).intValue();
					if (type == 0) { // OtherName present
						otherNameUPN = true;
						break;
					}
				}
			}
		}

		// Key usage bit 0 is digitalSignature
		boolean digitalSignature = keyUsage != null && keyUsage[0];
		// All three must hold; a certificate with digitalSignature and the login usage but only an
		// email alternative name is filtered out.
		boolean validCertificate =
                (digitalSignature && smartCardLogin && otherNameUPN);
		return !validCertificate;
	}

}
