/*
 * Signals a certificate failure as a CertificateException that also carries an X509Certificate and
 * a File, both set at construction and read back through getters, so a catcher can act on them.
 */
package net.talvomex.rssp.security.trust;

import java.io.File;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;

public class SPCertificateChangedException extends CertificateException {
    
    private X509Certificate cert;
    private File existCertFile;

    public SPCertificateChangedException(String reason, X509Certificate cert, File certFile) {
        super(reason);
        this.cert = cert;
        this.existCertFile = certFile;
    }
    
    public X509Certificate getCert() {
        return cert;
    }
    
    public File getExistCertFile() {
        return existCertFile;
    }
}
