/*
 * Stand-in for the vendor's certificate client library (com.ibm.security.certclient), which no
 * registry serves: makes self-signed X.509 v3 certificates, handing on to BouncyCastle's
 * certificate generator and the named JCA provider. Not the vendor's code.
 */
package com.ibm.security.certclient.util;

import java.math.BigInteger;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.SecureRandom;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Vector;

import org.bouncycastle.asn1.ASN1Encodable;
import org.bouncycastle.asn1.DERSequence;
import org.bouncycastle.asn1.x509.BasicConstraints;
import org.bouncycastle.asn1.x509.ExtendedKeyUsage;
import org.bouncycastle.asn1.x509.GeneralName;
import org.bouncycastle.asn1.x509.KeyPurposeId;
import org.bouncycastle.asn1.x509.KeyUsage;
import org.bouncycastle.asn1.x509.X509Extensions;
import org.bouncycastle.asn1.x509.X509Name;
import org.bouncycastle.x509.X509V3CertificateGenerator;
import org.bouncycastle.x509.extension.SubjectKeyIdentifierStructure;

import com.ibm.security.certclient.base.PkRejectionException;

public class PkSsCertFactory
{
    private static final long ONE_DAY = 24L * 60 * 60 * 1000;

    private static final Map<String, Integer> KEY_USAGES = new HashMap<String, Integer>();
    private static final Map<String, KeyPurposeId> EXT_KEY_USAGES = new HashMap<String, KeyPurposeId>();

    static
    {
        KEY_USAGES.put("digital_signature", KeyUsage.digitalSignature);
        KEY_USAGES.put("non_repudiation", KeyUsage.nonRepudiation);
        KEY_USAGES.put("key_encipherment", KeyUsage.keyEncipherment);
        KEY_USAGES.put("data_encipherment", KeyUsage.dataEncipherment);
        KEY_USAGES.put("key_agreement", KeyUsage.keyAgreement);
        KEY_USAGES.put("key_cert_sign", KeyUsage.keyCertSign);
        KEY_USAGES.put("crl_sign", KeyUsage.cRLSign);
        KEY_USAGES.put("encipher_only", KeyUsage.encipherOnly);
        KEY_USAGES.put("decipher_only", KeyUsage.decipherOnly);

        EXT_KEY_USAGES.put("ServerAuth_Id", KeyPurposeId.id_kp_serverAuth);
        EXT_KEY_USAGES.put("ClientAuth_Id", KeyPurposeId.id_kp_clientAuth);
        EXT_KEY_USAGES.put("CodeSigning_Id", KeyPurposeId.id_kp_codeSigning);
        EXT_KEY_USAGES.put("EmailProtection_Id", KeyPurposeId.id_kp_emailProtection);
        EXT_KEY_USAGES.put("IPSecEndSystem_Id", KeyPurposeId.id_kp_ipsecEndSystem);
        EXT_KEY_USAGES.put("IPSecTunnel_Id", KeyPurposeId.id_kp_ipsecTunnel);
        EXT_KEY_USAGES.put("IPSecUser_Id", KeyPurposeId.id_kp_ipsecUser);
        EXT_KEY_USAGES.put("TimeStamping_Id", KeyPurposeId.id_kp_timeStamping);
    }

    /**
     * Makes a self-signed certificate.
     *
     * @param keySize size of the key made when keyPair is null
     * @param keyAlgorithm algorithm of the key made when keyPair is null
     * @param signatureAlgorithm e.g. SHA256withRSA
     * @param subjectDN subject and issuer, e.g. "CN=host,O=org,C=US"
     * @param validityDays days the certificate is valid from startDate
     * @param useSubjectKeyIdentifier whether to add the subject key identifier
     * @param subjectAltNames e-mail addresses, URIs (with "://") and DNS names; nulls are skipped
     * @param keyUsages key usage names, e.g. "digital_signature"
     * @param extKeyUsages extended key usage names, e.g. "ServerAuth_Id"
     * @param provider the JCA provider that makes the key and the signature
     * @param keyPair the key pair to certify, or null to make one
     * @param ca whether the certificate may sign certificates (basic constraints)
     */
    public static PkSsCertificate newSsCert(int keySize, String keyAlgorithm, String signatureAlgorithm,
        String subjectDN, int validityDays, Date startDate, boolean useSubjectKeyIdentifier,
        List<String> subjectAltNames, List<String> keyUsages, List<String> extKeyUsages, String provider,
        KeyPair keyPair, boolean ca) throws PkRejectionException
    {
        try
        {
            if (keyPair == null)
            {
                KeyPairGenerator generator = KeyPairGenerator.getInstance(keyAlgorithm, provider);
                generator.initialize(keySize, new SecureRandom());
                keyPair = generator.generateKeyPair();
            }
            X509Name name = new X509Name(subjectDN);
            X509V3CertificateGenerator certGen = new X509V3CertificateGenerator();
            certGen.setSerialNumber(new BigInteger(64, new SecureRandom()).abs().add(BigInteger.ONE));
            certGen.setIssuerDN(name);
            certGen.setSubjectDN(name);
            certGen.setNotBefore(startDate);
            certGen.setNotAfter(new Date(startDate.getTime() + validityDays * ONE_DAY));
            certGen.setPublicKey(keyPair.getPublic());
            certGen.setSignatureAlgorithm(signatureAlgorithm);

            certGen.addExtension(X509Extensions.BasicConstraints, ca, new BasicConstraints(ca));
            if (useSubjectKeyIdentifier)
            {
                certGen.addExtension(X509Extensions.SubjectKeyIdentifier, false,
                    new SubjectKeyIdentifierStructure(keyPair.getPublic()));
            }
            if (keyUsages != null && !keyUsages.isEmpty())
            {
                int usage = 0;
                for (String u : keyUsages)
                {
                    usage |= lookup(KEY_USAGES, u, "key usage").intValue();
                }
                certGen.addExtension(X509Extensions.KeyUsage, true, new KeyUsage(usage));
            }
            if (extKeyUsages != null && !extKeyUsages.isEmpty())
            {
                Vector<KeyPurposeId> purposes = new Vector<KeyPurposeId>();
                for (String u : extKeyUsages)
                {
                    purposes.add(lookup(EXT_KEY_USAGES, u, "extended key usage"));
                }
                certGen.addExtension(X509Extensions.ExtendedKeyUsage, false, new ExtendedKeyUsage(purposes));
            }
            if (subjectAltNames != null)
            {
                Vector<ASN1Encodable> names = new Vector<ASN1Encodable>();
                for (String san : subjectAltNames)
                {
                    if (san == null)
                    {
                        continue;
                    }
                    int tag = san.contains("@") ? GeneralName.rfc822Name
                        : san.contains("://") ? GeneralName.uniformResourceIdentifier : GeneralName.dNSName;
                    names.add(new GeneralName(tag, san));
                }
                if (!names.isEmpty())
                {
                    certGen.addExtension(X509Extensions.SubjectAlternativeName, false,
                        new DERSequence(names.toArray(new ASN1Encodable[names.size()])));
                }
            }
            return new PkSsCertificate(keyPair.getPrivate(), certGen.generate(keyPair.getPrivate(), provider));
        }
        catch (PkRejectionException e)
        {
            throw e;
        }
        catch (Exception e)
        {
            throw new PkRejectionException(e.getMessage(), e);
        }
    }

    private static <T> T lookup(Map<String, T> table, String name, String what) throws PkRejectionException
    {
        T value = table.get(name);
        if (value == null)
        {
            throw new PkRejectionException("Unknown " + what + ": " + name, null);
        }
        return value;
    }
}
