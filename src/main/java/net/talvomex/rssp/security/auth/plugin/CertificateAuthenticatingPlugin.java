package net.talvomex.rssp.security.auth.plugin;

import java.io.FileInputStream;
import java.io.InputStream;
import java.net.URL;
import java.security.KeyStore;
import java.security.cert.CertPath;
import java.security.cert.CertPathValidator;
import java.security.cert.CertStore;
import java.security.cert.Certificate;
import java.security.cert.CertificateFactory;
import java.security.cert.CollectionCertStoreParameters;
import java.security.cert.PKIXParameters;
import java.security.cert.X509CRL;
import java.util.Arrays;
import java.util.Date;
import java.util.Map;

import org.apache.log4j.Logger;

/**
 * Does not implement AuthenticationPlugin itself, but its startup signature matches so subclasses
 * can override it and chain to it. With no CA keystore configured, every certificate passes
 * verifyCertificate.
 */
public abstract class CertificateAuthenticatingPlugin {
	private static final Logger log = Logger.getLogger(CertificateAuthenticatingPlugin.class);

	public static final String keyCertificateAuthority = "certificateAuthority"; //$NON-NLS-1$
	public static final String keyCertificateRevocationList = "certificateRevocationList"; //$NON-NLS-1$
	
	protected KeyStore caks;
	protected String crlUrl;
	protected X509CRL crl;
	protected CertStore crlCertStore;
	
	public void startup(Map<String, String> configData) throws Exception {
		//	Setup the CA and CRL
		String caksFilename = configData.get(keyCertificateAuthority);
		if (caksFilename == null) {
			caks = null;
		} else {
			caks = KeyStore.getInstance("JKS"); //$NON-NLS-1$
			// A null password loads the keystore without an integrity check. Only its trusted
			// entries feed PKIXParameters.
			caks.load(new FileInputStream(caksFilename), null);
		}
		
		crlUrl = configData.get(keyCertificateRevocationList);
		if (crlUrl == null) {
			crlCertStore = null;
		} else {
			InputStream instream = new URL(crlUrl).openStream();
			try {
				crl = (X509CRL) CertificateFactory.getInstance("X509").generateCRL(instream); //$NON-NLS-1$
			} finally {
				instream.close();
			}
			// A CRL that lists no revoked certificates leaves crlCertStore null, which turns
			// revocation checking off in verifyCertificate.
			if (crl.getRevokedCertificates() != null) {
				crlCertStore = CertStore.getInstance("Collection", new CollectionCertStoreParameters( //$NON-NLS-1$
					Arrays.asList(new X509CRL[] {crl})));
			} else {
				crlCertStore = null;
			}
		}
	}
	
	/**
	 * @param certs 	Certificates from the remote system (after the first entry, which must match cert). If null or empty treated as an array containing just cert.
	 * @param cert 		Certificate from the remote system
	 */
	protected boolean verifyCertificate(Certificate[] certs, Certificate cert) {
		// Returns before the chain checks, so certificate chains are accepted unvalidated when no
		// certificateAuthority key was given.
		if (caks == null) {
			return true;	//	If no caks, not configured for certificate verification
		}
		
		//	Refresh the CRL if necessary
		if (crl != null && crl.getNextUpdate() != null && crl.getNextUpdate().before(new Date())) {
			// A failed refresh is only logged, and validation goes on with the expired CRL.
			try {
				refreshCRL();
			} catch (Exception e) {
				log.error("Expired CRL, error trying to refresh", e); //$NON-NLS-1$
			}
		}
		
		// An empty chain is treated as the single certificate itself, per
		// CertificateResponse.getCertificateChain.
		if (certs == null || certs.length < 1) {
			certs = new Certificate[]{cert};
		}
		
		if (!certs[0].equals(cert)) {
			return false;	//	First item in cert path should be the actual certificate
		}
		
		try {
			CertPath certPath = CertificateFactory.getInstance("X.509").generateCertPath(Arrays.asList(certs)); //$NON-NLS-1$

			CertPathValidator cpv = CertPathValidator.getInstance("PKIX"); //$NON-NLS-1$
			// Throws if the keystore holds no trusted certificates. The catch below then turns
			// that into a rejection.
			PKIXParameters params = new PKIXParameters(caks);

			// PKIXParameters has revocation checking on by default, and with no CRL store it would
			// fail every path for lack of revocation data.
			if (crlCertStore == null) {
				params.setRevocationEnabled(false);
			} else {
				params.addCertStore(crlCertStore);
			}
			
			cpv.validate(certPath, params);
			
			return true; //	No exception thrown means certificate was accepted
		}
		catch (Exception e) {
			log.debug("Verifying certificate", e); //$NON-NLS-1$
			return false;
		}
	}
	
	protected synchronized void refreshCRL() throws Exception {
		// Double check under the lock, so threads that queued behind a refresh do not fetch the
		// CRL again.
		if (crl.getNextUpdate().after(new Date())) {
			return;	//	CRL was refreshed while waiting on synch
		}
		InputStream instream = new URL(crlUrl).openStream();
		try {
			crl = (X509CRL) CertificateFactory.getInstance("X509").generateCRL(instream); //$NON-NLS-1$
		} finally {
			instream.close();
		}
		if (crl.getRevokedCertificates() != null) {
			crlCertStore = CertStore.getInstance("Collection", new CollectionCertStoreParameters( //$NON-NLS-1$
				Arrays.asList(new X509CRL[] {crl})));
		}
	}

}
