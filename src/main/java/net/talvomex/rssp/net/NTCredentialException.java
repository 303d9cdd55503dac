/*
 * Subtype of ADInterfaceException that passes its message and error code to the parent unchanged.
 */
package net.talvomex.rssp.net;

public class NTCredentialException extends ADInterfaceException {

    public NTCredentialException(String message, long errorCode) {
        super(message, errorCode);
    }
    
}
