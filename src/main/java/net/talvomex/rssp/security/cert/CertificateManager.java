/*
 * Process-wide singleton that fronts certificate creation and revocation. Generation calls go to
 * one shared CertificateGenerator, and revocation calls go to the CertificateRevocationManager
 * singleton. verify checks the validity dates first and the revocation list second. status turns
 * the outcome of verify into a CertificateStatus code instead of throwing. Because the generator
 * is shared, every certificate it creates reuses the same key pair once that pair exists.
 */
package net.talvomex.rssp.security.cert;

import java.security.cert.CertificateException;
import java.security.cert.CertificateExpiredException;
import java.security.cert.CertificateNotYetValidException;
import java.security.cert.X509Certificate;
import java.util.Date;

import net.talvomex.rssp.config.ConfigBundleException;
import net.talvomex.rssp.remote.interfaces.UnrecoverableEnvironmentException;
import net.talvomex.rssp.security.SecureObject;

public class CertificateManager extends SecureObject {
    
    private static CertificateManager theInstance = null;
    
    private CertificateGenerator certGen = null;
    
    private CertificateRevocationManager crm = null;
    
    private CertificateManager() throws ConfigBundleException {
        certGen = new CertificateGenerator();
        crm = CertificateRevocationManager.getInstance();
    }
    
    /**
     * The instance is created lazily under the class lock. A configuration failure becomes an
     * unchecked UnrecoverableEnvironmentException and leaves theInstance null, so the next call
     * tries again.
     */
    public synchronized static CertificateManager getInstance() {
        if (theInstance == null) {
            try {
                theInstance = new CertificateManager();
            } catch (ConfigBundleException cbe) {
                throw new UnrecoverableEnvironmentException(cbe.getDetailMessage(), cbe);
            }
        }
        return theInstance;
    }
    
    public CertificateCredentials generate() throws CertificateException {
        return certGen.generateCertificate();
    }
    
    public CertificateCredentials generate(String principalCountry, String principalOrganization, String principalLocale,
            String principalState, String principalContactAddress, Date startValidityDate, long expiration, int serial)
            throws CertificateException {
        return certGen.generateCertificate(principalCountry, principalOrganization, principalLocale, principalState,
                principalContactAddress, startValidityDate, expiration, serial);
    }
        
    public CertificateCredentials generate(X509Certificate cert) throws CertificateException {
        return certGen.generateCertificate(cert);
    }
    
    public boolean isRevoked(X509Certificate cert) throws CertificateException {
        return crm.isRevoked(cert);
    }
    
    public void revoke(X509Certificate cert) throws CertificateException {
        crm.revoke(cert);
    }
    
    public void unrevoke(X509Certificate cert) throws CertificateException {
        crm.unrevoke(cert);
    }
    
    public void verify(X509Certificate cert) throws CertificateException {
        // First ensure that the date is valid, and then ensure that the cert isn't revoked
        cert.checkValidity(); // check validity date(s)
        // Reached only for certificates inside their validity window, so a certificate that is
        // both expired and revoked reports as expired.
        if (crm.isRevoked(cert)) {
            throw new CertificateRevokedException();
        }
    }
    
    /**
     * The specific catches must come before the general one because they are all
     * CertificateException subclasses. Any other CertificateException, such as a failure reading
     * the revocation file, maps to INVALID.
     */
    public int status(X509Certificate cert) throws CertificateException {
        int status = CertificateStatus.VALID;
        try {
            verify(cert);
        } catch (CertificateExpiredException exc) {
            status = CertificateStatus.EXPIRED;
        } catch (CertificateNotYetValidException exc) {
            status = CertificateStatus.NOT_YET_VALID;
        } catch (CertificateRevokedException exc) {
            status = CertificateStatus.REVOKED;
        } catch (CertificateException exc) {
            status = CertificateStatus.INVALID;
        }
        return status;
    }
    
}
/** end of CertificateManager.java **/
