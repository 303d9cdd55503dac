/*
 * Builds a self-signed X.509 certificate and its private key from subject fields, a start date, a
 * validity length in milliseconds, a key algorithm and a key pair. It passes these to
 * PkSsCertFactory.newSsCert with fixed key usage, extended key usage and subject alternative name
 * lists, then wraps the result in CertificateCredentials. A PkRejectionException from the factory
 * is rethrown as a CertificateException.
 */
package net.talvomex.rssp.security.cert;

import com.ibm.security.certclient.base.PkRejectionException;
import com.ibm.security.certclient.util.PkSsCertFactory;
import com.ibm.security.certclient.util.PkSsCertificate;

import java.security.KeyPair;
import java.security.PrivateKey;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

import net.talvomex.rssp.security.SecureObject;

/**
 * Creates self-signed certificate credentials through the IBM certificate
 * client API.
 */
public final class NIST800CertGenerator extends SecureObject
{

	private static String signatureAlgorithm = "SHA256withRSA";

	static int ONE_DAY_MILLSEC = 24 * 60 * 60 * 1000;

	public static CertificateCredentials createCertCredentials(
			String principalCountry, String principalOrganization,
			String principalLocale, String principalState,
			String principalContactAddress, String principalCommonName, Date startValidityDate,
			long expiration, String algorithm, KeyPair keyPair)  throws CertificateException
	{
		int keysize = 2048;
		// The expiration is given in milliseconds, the certificate validity in whole days
		int validityDays = (int) (expiration / ONE_DAY_MILLSEC);
		boolean useSSKeyIdentifier = true;
		
		// Fields appear in the order CN, O, L, ST, C, with values inserted as given; a null field
		// becomes the text "null" through string concatenation.
		StringBuffer subjectDNEntries = (new StringBuffer())
				.append("CN=" + principalCommonName).append(
						",")
						.append("O=" + principalOrganization).append(
								",")
								.append("L=" + principalLocale).append(
										",")
								.append("ST=" + principalState).append(
										",").append("C=" + principalCountry);
		// The email entry is added only when a contact address is given.
		if (principalContactAddress != null)
		{
			subjectDNEntries.append(",").append(
					"EmailAddress=" + principalContactAddress);
		}
		String subjectDN = subjectDNEntries.toString();
				
		String[] acceptableUse = { "digital_signature", "non_repudiation",
				"key_encipherment", "data_encipherment", "encipher_only",
				"decipher_only" };
		String[] acceptableExtUse = {
				"ServerAuth_Id", "ClientAuth_Id", "CodeSigning_Id",
				"EmailProtection_Id", "IPSecEndSystem_Id", "IPSecTunnel_Id",
				"IPSecUser_Id", "TimeStamping_Id"
		};
		
		// The contact address is the first entry as given, even when null, followed by two fixed
		// entries.
		String[] acceptableSan = {
				principalContactAddress, "www.vendor.example",
				"http://www.vendor.example"
		};
		List<String> san = Arrays.asList(acceptableSan);
		List<String> kuse = Arrays.asList(acceptableUse);
		List<String> extkuse = Arrays.asList(acceptableExtUse);
		
		
		String provider = "IBMJCE";
		try {
		PkSsCertificate sscert = PkSsCertFactory.newSsCert(keysize, algorithm,
				signatureAlgorithm, subjectDN, validityDays,
				startValidityDate, useSSKeyIdentifier, san, kuse,
				extkuse, provider, keyPair, false);
		PrivateKey key = sscert.getKey();
		X509Certificate cert = sscert.getCertificate();
		
		return new CertificateCredentials(key, cert);
		} catch (PkRejectionException e)
		{
		// Keeps the factory's message and chains the original exception as the cause.
		throw new CertificateException("PkRejectionException thrown, " + e.getMessage(), e);  
		}
	}
}
