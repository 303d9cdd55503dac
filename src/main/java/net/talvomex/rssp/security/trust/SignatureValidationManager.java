/*
 * Decides whether a certificate chain, leaf first, leads to a certificate held in a keystore, and
 * records why it failed in lastReason. The constructor collects the keystore's trusted-certificate
 * entries and the first certificate of each key entry into certMap. checkX509Certificates first
 * swaps expired or not-yet-valid chain members for valid keystore copies with the same subject,
 * issuer and key. It then walks the chain checking critical extensions, trust membership,
 * issuer-subject linkage and signatures. getLastReason reports the outcome of the latest check, so
 * read it after that call and before the next.
 */
package net.talvomex.rssp.security.trust;

import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.Principal;
import java.security.PublicKey;
import java.security.cert.Certificate;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Date;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import net.talvomex.rssp.i18n.LocalizedMessage;

public class SignatureValidationManager {
	
    
    public static final int TRUSTED = 0;

    public static final int UNTRUSTED_NO_ROOT_CA = -1;

    public static final int UNTRUSTED_CRITICAL_EXTENSIONS = -2;

    public static final int UNTRUSTED_SUBJECT_ISSUER_MISMATCH = -3;

    public static final int UNTRUSTED_PUBSIGN_MISMATCH = -4;
    
    /**
     * Holds one of the constants above; it is reset to TRUSTED at the start of each check and left
     * there on success.
     */
    private int lastReason = TRUSTED;
   
    /**
     * Used as a set: each certificate maps to itself. Lookups rely on Certificate.equals, which
     * compares encoded forms, so duplicates from several aliases collapse into one entry.
     */
    private Map certMap = new HashMap();

    private X509Certificate[] certs;
    
    
    protected SignatureValidationManager(KeyStore keystore) throws KeyStoreException
    {
        
        

                
        // A null keystore yields an empty trust set, so every chain ends as UNTRUSTED_NO_ROOT_CA
        // or an earlier failure.
        if (keystore == null) {
        	certs = new X509Certificate[0];
        	return;
        }
        
        for (Enumeration enumeration = keystore.aliases(); enumeration.hasMoreElements();)
        {
        	String alias = (String)enumeration.nextElement();
        	if (keystore.isCertificateEntry(alias)) 
        	{
        		Certificate certificate = keystore.getCertificate(alias);
        		if (certificate instanceof X509Certificate) 
        		{
        			certMap.put(certificate, certificate);
        		}
        	} 
        	else if (keystore.isKeyEntry(alias)) 
        	{
        		Certificate[] certChain = keystore.getCertificateChain(alias);
        		if (certChain != null && certChain.length > 0
        				&& certChain[0] instanceof X509Certificate) 
        		{
                    certMap.put(certChain[0], certChain[0]);       			
        		}
        	}
        }
        certs = new X509Certificate[certMap.size()];
        certMap.values().toArray(certs);
    }
    
    public boolean checkX509Certificates(X509Certificate[] x509certs) 
    {
          
    	lastReason = TRUSTED;
    	
        x509certs = validateAndUpdateX509Certificates(x509certs);

        // An empty chain skips the loop and returns false with UNTRUSTED_NO_ROOT_CA.
        for (int i = 0; i < x509certs.length; i++)
        {
            X509Certificate x509temp = x509certs[i];

            try
            {
                criticalExtensionsCheck(x509temp, i);
            }
            catch (Exception exception)
            {
                lastReason = UNTRUSTED_CRITICAL_EXTENSIONS;
                return false;
            }

            // Trust is tested before linkage, so the walk stops at the first keystore member. For
            // [leaf, intermediate, root] with the intermediate stored, the leaf is linked to and
            // verified against the intermediate, then the intermediate's extensions are checked
            // and true is returned.
            if(checkTrustedX509Certificate(x509temp))
            {
                return true;
            }

            Principal issuer = x509temp.getIssuerDN();
            X509Certificate x509next;

            // The last certificate is paired with itself, so it passes only if it is self-issued
            // and self-signed.
            if(i + 1 >= x509certs.length)
            {
                x509next = x509temp;
            }
            else
            {
                x509next = x509certs[i + 1];
            }

            if(!issuer.equals(x509next.getSubjectDN()))
            {
                lastReason = UNTRUSTED_SUBJECT_ISSUER_MISMATCH;
                return false;
            }

            try
            {

                // Each certificate must be signed by the key of the next one in the chain.
                x509temp.verify(x509next.getPublicKey());
            }
            catch(Exception exception)
            {
                lastReason = UNTRUSTED_PUBSIGN_MISMATCH;
                return false;
            }
        }

        lastReason = UNTRUSTED_NO_ROOT_CA;
        return false;
    }
 
    public int getLastReason()
    {
        return lastReason;
    }
    
    /**
     * Returns the input array itself when nothing was replaced, and a new array otherwise. A
     * certificate with no valid replacement stays as it was, so its expiry alone does not fail the
     * chain.
     */
    private X509Certificate[] validateAndUpdateX509Certificates(X509Certificate[] x509certs)
    {
        ArrayList modifiedList = new ArrayList(x509certs.length);
        boolean updated = false;

        if (x509certs.length == 0)
        {
        	return x509certs;
        }
        
        Date now = new Date();
        
        for(int i = 0; i < x509certs.length; i++)
        {
            X509Certificate x509cert = x509certs[i];
            
            try
            {
                x509cert.checkValidity(now);
            }
            catch (Exception e)
            {
                x509cert = updateX509Certificate(x509cert);

                if (x509cert != null)
                {
                    updated = true;
                }
                else x509cert = x509certs[i];
            }
            modifiedList.add(x509cert);
        }
        
        if (updated)
        {
            return (X509Certificate[])modifiedList.toArray(
                    new X509Certificate[modifiedList.size()]);
        }
        
        return x509certs;

    }

    private X509Certificate updateX509Certificate(X509Certificate x509cert)
    {
        Principal subject = x509cert.getSubjectDN();
        Principal issuer = x509cert.getIssuerDN();
        PublicKey pubKey = x509cert.getPublicKey();
        Date now = new Date();
        
        for (Iterator iterator = certMap.values().iterator(); iterator.hasNext();)
        {
            X509Certificate x509temp = (X509Certificate)iterator.next();
            // A replacement must match subject, issuer and public key and must itself be valid
            // now; the first such entry in map iteration order wins.
            if(x509temp.getSubjectDN().equals(subject)
                    && x509temp.getIssuerDN().equals(issuer)
                    && x509temp.getPublicKey().equals(pubKey))
            {
                try
                {
                    x509temp.checkValidity(now);
                    return x509temp;
                }

                catch (Exception e1)
                {
                }
            }
        }

        return null;
    }

    private void criticalExtensionsCheck(X509Certificate x509certificate, int i) throws Exception
    {
        Set set = x509certificate.getCriticalExtensionOIDs();

        // Certificates without critical extensions pass every extension check.
        if(set == null || set.size() == 0)
        {
            return;
        }
        
        checkOIDTypes(set);
        checkBasicConstraints(x509certificate, set, i);

        if(i == 0)
        {
            checkFirstKeyUsage(x509certificate, set);
        }
        else
        {
            checkRestKeyUsage(x509certificate, set);
        }
    }

    private void checkOIDTypes(Set set) throws Exception
    {
        if (set.size() == 1)
        {
        	if ((set.contains(new String("2.5.29.19")) || set.contains(new String("2.5.29.15"))) == false) {
        		LocalizedMessage bmsg = new LocalizedMessage("SignatureValidationManager.UnknownCritExt");
        		throw new Exception(bmsg.safeRenderMessage());
        	}
            
            return;
        }

        if (set.size() == 2)
        {
        	if ((set.contains(new String("2.5.29.19")) && set.contains(new String("2.5.29.15"))) == false) {
        		LocalizedMessage bmsg = new LocalizedMessage("SignatureValidationManager.UnknownCritExt");
        		throw new Exception(bmsg.safeRenderMessage());
        	}
        }
    }
      
    private void checkBasicConstraints(X509Certificate x509certificate, Set set, int i) throws Exception
    {
        if(set == null || set.isEmpty() || !set.contains(new String("2.5.29.19")))
        {
            return;
        }

        // getBasicConstraints returns -1 for a non-CA certificate, which is accepted here, and
        // otherwise returns the path length limit.
        int j = x509certificate.getBasicConstraints();

        if(j < 0)
        {
            return;
        }

        // For the certificate at index i, i - 1 CA certificates lie between it and the leaf. At
        // index 3 with a path length of 1, 2 > 1 fails, while a path length of 2 passes. The leaf
        // at index 0 is never limited.
        if((i > 0) && ((i - 1) > j))
        {
        	LocalizedMessage bmsg = new LocalizedMessage("SignatureValidationManager.ViolatedConstraints");
        	throw new Exception(bmsg.safeRenderMessage());
        }
    }

    private void checkFirstKeyUsage(X509Certificate x509certificate, Set set) throws Exception
    {
        if(set == null || set.isEmpty() || !set.contains(new String("2.5.29.15")))
        {
            return;
        }

        boolean usageBits[] = x509certificate.getKeyUsage();
        
        if(usageBits == null || usageBits.length <= 0)
        {
            return;
        }

        // Bit 0 of key usage is digitalSignature; the leaf must have it when key usage is
        // critical.
        if(!usageBits[0])
        {
        	LocalizedMessage bmsg = new LocalizedMessage("SignatureValidationManager.KeyUsage");
        	throw new Exception(bmsg.safeRenderMessage());
        }
    }

    private void checkRestKeyUsage(X509Certificate x509certificate, Set set) throws Exception
    {
        if(set == null || set.isEmpty() || !set.contains(new String("2.5.29.15")))
            return;

        boolean usageBits[] = x509certificate.getKeyUsage();
        if(usageBits == null || usageBits.length <= 5)
            return;

        // Bit 5 is keyCertSign; each issuing certificate must have it when key usage is critical,
        // but arrays shorter than six entries skip the check.
        if(!usageBits[5])
        {
        	LocalizedMessage bmsg = new LocalizedMessage("SignatureValidationManager.KeyUsage");
        	throw new Exception(bmsg.safeRenderMessage());
        }
    }

    private boolean checkTrustedX509Certificate(X509Certificate x509certificate)
    {
    	return certMap.containsKey(x509certificate);
    }
        
}
