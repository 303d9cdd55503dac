/*
 * Signals that a certificate is on the revocation list; as a CertificateException subclass, it
 * lets status report REVOKED as its own case.
 */
package net.talvomex.rssp.security.cert;

import java.security.cert.CertificateException;

public class CertificateRevokedException extends CertificateException {
    public CertificateRevokedException() {
        super();
    }
    
    public CertificateRevokedException(String msg) {
        super(msg);
    }
}
/** end of CertificateRevokedException.java **/
