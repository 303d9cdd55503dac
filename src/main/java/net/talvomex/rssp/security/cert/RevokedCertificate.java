/*
 * Serializable revocation-list entry that pairs a certificate with the time the entry object was
 * created. Equality depends only on the wrapped certificate, which lets the revocation manager
 * find and remove entries created at other times.
 */
package net.talvomex.rssp.security.cert;

import java.io.Serializable;
import java.security.MessageDigest;
import java.security.cert.X509Certificate;
import java.util.Date;

import net.talvomex.rssp.security.MessageDigestHashGenerator;

public class RevokedCertificate implements Serializable {
    
    private X509Certificate cert = null;
    private Date revokedDate = null;
    
    public RevokedCertificate(X509Certificate cert) {
        this.cert = cert;
        // Set when the object is built, so even lookup objects created by isRevoked carry the
        // current time.
        this.revokedDate = new Date();
    }
    
    public X509Certificate getCertificate() {
        return cert;
    }
    
    public Date getDate() {
        return revokedDate;
    }
    
    public boolean equals(Object o) {
        if (!(o instanceof RevokedCertificate)) return false;
        
        return cert.equals(((RevokedCertificate)o).getCertificate());
    }
    
    /**
     * The key shown is a SHA-1 digest of the certificate's signature bytes; if hashing fails, the
     * exception is ignored and null is returned.
     */
    public String toString() {
        String string = null;
        try {
            MessageDigest digest = MessageDigest.getInstance("SHA-1");
            digest.update(cert.getSignature());
            string = "Key: " + MessageDigestHashGenerator.getHash(digest) + ", revoked: " + revokedDate;
        } catch (Exception exc) {
            // ignore, will return null
        }
        return string;
    }
    
}

/** end of RevokedCertificate.java **/
