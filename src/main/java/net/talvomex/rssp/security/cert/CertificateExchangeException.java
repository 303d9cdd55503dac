/*
 * Checked exception for failures while exchanging certificates with a remote site; both
 * constructors pass a localized message, and optionally a cause, straight to RemoteSiteException.
 */
package net.talvomex.rssp.security.cert;

import net.talvomex.rssp.i18n.LocalizedMessage;
import net.talvomex.rssp.remote.RemoteSiteException;

public class CertificateExchangeException extends RemoteSiteException {

    public CertificateExchangeException(LocalizedMessage bundleMessage) {
        super(bundleMessage);
    }

    public CertificateExchangeException(LocalizedMessage bundleMessage, Exception e) {
        super(bundleMessage, e);
    }

}

/** end of CertificateExchangeException.java **/
