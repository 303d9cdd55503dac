package net.talvomex.rssp.licensing;

import net.talvomex.rssp.i18n.LocalizedMessage;
import net.talvomex.rssp.remote.interfaces.ServiceException;

/**
 * Exception thrown when someone tries to remove or edit a token that is not removable.
 */
public class UnmodifiableTokenException extends ServiceException
{
    private String token;

    public UnmodifiableTokenException(LocalizedMessage bundleMessage, String token) {
        super(bundleMessage);
        // Keeps the token value that was refused, for callers to report.
        this.token = token;
    }

    /**
     * Get the token.
     * @return token a token object's value.
     */
    public String getToken() {
        return token;
    }
}
