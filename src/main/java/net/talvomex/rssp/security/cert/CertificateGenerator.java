/*
 * Builds X.509 v3 certificates whose issuer and subject are the same distinguished name, signed
 * with the generator's own key pair, so each one is self-signed. The shorter overloads fill in
 * default values or copy fields from an existing certificate, and all of them lead into the
 * ten-argument generateCertificate. That method builds a name table with generateDSNTable and
 * configures a Bouncy Castle generator with setupGenerator. It then signs the certificate and
 * parses the result again through the standard X.509 CertificateFactory. The key pair is instance
 * state: once supplied or created, every later call on the same object reuses it.
 */
package net.talvomex.rssp.security.cert;

import java.io.ByteArrayInputStream;
import java.math.BigInteger;
import java.security.InvalidKeyException;
import java.security.KeyPair;
import java.security.NoSuchProviderException;
import java.security.PublicKey;
import java.security.SecureRandom;
import java.security.SignatureException;
import java.security.cert.Certificate;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.util.Date;
import java.util.Hashtable;

import net.talvomex.rssp.security.KeyPairFactory;
import net.talvomex.rssp.security.SecureObject;

import org.bouncycastle.jce.X509Principal;
import org.bouncycastle.jce.X509V3CertificateGenerator;

public class CertificateGenerator extends SecureObject {
    public static final String DEFAULT_COUNTRY = "US";
    public static final String DEFAULT_ORGANIZATION = "Example Corp";
    public static final String DEFAULT_LOCALE = "Atlanta";
    public static final String DEFAULT_STATE = "Georgia";
    public static final String DEFAULT_CONTACT_ADDRESS = "support@vendor.example";
    /**
     * setupGenerator adds this to the start date to get notAfter. With the default start one day
     * in the past, a default certificate stays valid for about 3599 more days from now.
     */
    public static final long DEFAULT_EXPIRATION = 311040000000l; // 3600 days in millis
    public static final int DEFAULT_SERIAL = 1;
    /**
     * Subtracted from the current time to get the default notBefore, so a new certificate is
     * already valid on a clock that runs up to one day behind.
     */
    public static final long START_DATE_OFFSET = 86400000l; // 1 day in millis

    /**
     * Key size in bits, used only when no key pair was supplied.
     */
    private static final int CERT_KEY_SIZE = 2048;
    /**
     * Null until the constructor supplies it or the first generate call creates it; after that,
     * every certificate from this instance shares it.
     */
    private KeyPair keyPair;

    public CertificateGenerator() {

    }

    public CertificateGenerator(KeyPair keyPair) {
        this.keyPair = keyPair;
    }

    /**
     * Generate a self-signed certificate with default values.
     */
    public CertificateCredentials generateCertificate() throws CertificateException {
        // Passes a null common name, so the subject gets no CN entry.
        return generateCertificate(DEFAULT_COUNTRY, DEFAULT_ORGANIZATION, DEFAULT_LOCALE, DEFAULT_STATE, DEFAULT_CONTACT_ADDRESS,
                null, new Date(new Date().getTime() - START_DATE_OFFSET), DEFAULT_EXPIRATION, DEFAULT_SERIAL, "RSA");
    }

    /**
     * Generate/renew a certificate based upon an existing certificate.
     */
    public CertificateCredentials generateCertificate(X509Certificate cert) throws CertificateException {
        // Country, organization, locale, state and email are read from the issuer name's string
        // form; the issuer's common name is not carried over.
        DSN dsn = new DSN(cert.getIssuerDN().getName());
        // The serial number is the old one plus one, so serial 7 renews as 8, and validity
        // restarts from one day before now.
        return generateCertificate(dsn.getCountry(), dsn.getOrganization(), dsn.getLocale(), dsn.getState(),
                dsn.getEmailAddress(), null, new Date(new Date().getTime() - START_DATE_OFFSET), DEFAULT_EXPIRATION,
                cert.getSerialNumber().intValue() + 1, "RSA");
    }

    public CertificateCredentials generateCertificate(String principalCountry, String principalOrganization,
            String principalLocale, String principalState, String principalContactAddress, Date startValidityDate,
            long expiration, int serial) throws CertificateException {
        // Delegates with no common name and RSA as the algorithm.
        return generateCertificate(principalCountry, principalOrganization, principalLocale, principalState,
                principalContactAddress, null, startValidityDate, expiration, serial, "RSA");
    }

    public CertificateCredentials generateCertificate(String principalCountry, String principalOrganization,
            String principalLocale, String principalState, String principalContactAddress, String principalCommonName,
            Date startValidityDate, long expiration, int serial, String algorithm) throws CertificateException {

        Certificate cert = null;
        try {
            // Generate a key-pair if one wasn't set in the constructor
            if (keyPair == null) {
                // The pair is created only once and kept in the field, so a later call that passes
                // a different algorithm still gets this pair.
                keyPair = KeyPairFactory.getKeyPair(CERT_KEY_SIZE, algorithm);
            }

            Hashtable dsnTable = generateDSNTable(principalCountry, principalOrganization, principalLocale, principalState,
                    principalContactAddress, principalCommonName);

            // The signature algorithm name is built from the key algorithm; for example, "RSA"
            // gives "SHA1withRSA".
            X509V3CertificateGenerator certGen = setupGenerator(dsnTable, startValidityDate, expiration, keyPair.getPublic(),
                    serial, "SHA1with" + algorithm);

            // Signs with the private key through a named JCE provider. If that provider is not
            // installed, NoSuchProviderException is thrown and rethrown below as
            // CertificateException.
            X509Certificate tempCert = certGen.generateX509Certificate(keyPair.getPrivate(), "IBMJCEFIPS", new SecureRandom());

            // Convert the cert's payload into stream before generating cert of same type.
            ByteArrayInputStream bIn = new ByteArrayInputStream(tempCert.getEncoded());
            // Parsing the encoded bytes again yields a certificate object from the default X.509
            // factory instead of the generator's own certificate class.
            CertificateFactory fact = CertificateFactory.getInstance("X.509");
            cert = fact.generateCertificate(bIn);

        } catch (SignatureException exc) {
            // The signing failures are rethrown as CertificateException with only their message,
            // so the original cause and stack trace are lost.
            throw new CertificateException(exc.getMessage());
        } catch (InvalidKeyException exc) {
            throw new CertificateException(exc.getMessage());
        } catch (NoSuchProviderException exc) {
            throw new CertificateException(exc.getMessage());
        }

        // The private key returned belongs to the same pair as the public key inside the
        // certificate.
        return new CertificateCredentials(keyPair.getPrivate(), cert);

    }

    private Hashtable generateDSNTable(String principalCountry, String principalOrganization,
            String principalLocale, String principalState, String principalContactAddress,
            String principalCommonName) {
        // The initial capacity is the four required entries (C, O, L, ST) plus one for each
        // optional email and common name that is present; for example, 6 when both are given.
        int fields = 4;
        if (principalContactAddress != null) {
            fields++;
        }
        if (principalCommonName != null) {
            fields++;
        }

        Hashtable dsnTable = new Hashtable(fields);
        // Hashtable rejects null values with NullPointerException, so country, organization,
        // locale and state must all be non-null.
        dsnTable.put(X509Principal.C, principalCountry);
        dsnTable.put(X509Principal.O, principalOrganization);
        dsnTable.put(X509Principal.L, principalLocale);
        dsnTable.put(X509Principal.ST, principalState);

        if (principalContactAddress != null) {
            dsnTable.put(X509Principal.EmailAddress, principalContactAddress);
        }

        if (principalCommonName != null) {
            dsnTable.put(X509Principal.CN, principalCommonName);
        }

        return dsnTable;

    }

    private X509V3CertificateGenerator setupGenerator(Hashtable dsnTable, Date startDate, long expiration, PublicKey publicKey,
            int serial, String algorithm) {
        X509V3CertificateGenerator certGen = new X509V3CertificateGenerator();
        certGen.setSerialNumber(BigInteger.valueOf(serial));
        // Issuer and subject come from the same table, which makes the certificate self-issued.
        certGen.setIssuerDN(new X509Principal(dsnTable));
        certGen.setSubjectDN(new X509Principal(dsnTable));
        certGen.setNotBefore(startDate);
        // notAfter is the start time plus the expiration in milliseconds; for example, a start
        // time T with the default expiration gives T + 3600 days.
        certGen.setNotAfter(new Date(startDate.getTime() + expiration));
        certGen.setPublicKey(publicKey);
        certGen.setSignatureAlgorithm(algorithm);

        return certGen;
    }

}

/** end of CertificateGenerator.java **/
