/*
 * Localized checked exception for certificate errors. The constructor that takes only an Exception
 * wraps the cause under the fixed message key LocalizedCertificateException.Msg; the other two
 * take a message chosen by the caller.
 */
package net.talvomex.rssp.security.cert;

import net.talvomex.rssp.i18n.LocalizedException;
import net.talvomex.rssp.i18n.LocalizedMessage;

public class LocalizedCertificateException extends LocalizedException {

    public LocalizedCertificateException(Exception e) {
        super(new LocalizedMessage("LocalizedCertificateException.Msg"), e);
    }

    public LocalizedCertificateException(LocalizedMessage msg) {
        super(msg);
    }
    
    public LocalizedCertificateException(LocalizedMessage bundleMessage, Throwable t) {
        super(bundleMessage, t);
    }

}

/** end of LocalizedCertificateException.java **/
