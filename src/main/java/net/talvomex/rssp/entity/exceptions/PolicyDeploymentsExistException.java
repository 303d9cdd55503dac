package net.talvomex.rssp.entity.exceptions;

import net.talvomex.rssp.i18n.LocalizedMessage;
import net.talvomex.rssp.remote.interfaces.ServiceException;

/**
 * Signals that there are active policies deployments and a 
 * policy delete operation cannot complete.
 * 
 */
public class PolicyDeploymentsExistException extends ServiceException {

	/** <p><code>PolicyDeploymentsExistException</code> constructor that sets
	 * an arbitrary warning message.</p>
	 * 
	 * @param message the warning message
	 */
	public PolicyDeploymentsExistException(String message) {
		// The String constructors carry plain text that is not localized; use the LocalizedMessage
		// forms when the text reaches users.
		super(message);
	}

	/** <p><code>PolicyDeploymentsExistException</code> constructor that sets
	 * an arbitrary warning message and a root cause.</p>
	 * 
	 * @param message the warning message
	 * @param cause the root cause
	 */
	public PolicyDeploymentsExistException(String message, Throwable cause) {
		super(message,cause);
	}

	/** <p><code>PolicyDeploymentsExistException</code> constructor that sets
	 * a root cause.</p>
	 * 
	 * @param cause the root cause
	 */
	public PolicyDeploymentsExistException(Throwable cause) {
		// With only a cause, the message is whatever ServiceException derives from that cause.
		super(cause);
	}
    /**
    * Constructor with LocalizedMessage field.  
    * @param bundleMessage LocalizedMessage
    */                  
    public PolicyDeploymentsExistException (LocalizedMessage bundleMessage) {
            // The LocalizedMessage constructors let the deployment conflict be reported in the
            // user's language.
            super(bundleMessage);
    }
    
    /**
    * Constructor with LocalizedMessage and Throwable fields.  
    * @param bundleMessage LocalizedMessage
    * @param t Throwable
    */       
    public PolicyDeploymentsExistException (LocalizedMessage bundleMessage, Throwable t) {
            super(bundleMessage, t);
    }
    
    /**
    * Constructor with LocalizedMessage, detail LocalizedMessage and Throwable fields.  
    * @param bundleMessage LocalizedMessage
    * @param aDetailMsg LocalizedMessage
    * @param t Throwable
    */   
    public PolicyDeploymentsExistException (LocalizedMessage bundleMessage, LocalizedMessage aDetailMsg, Throwable t) {
            // The detail message is kept apart from the main message, so a client can show a
            // summary and the detail separately.
            super(bundleMessage, aDetailMsg, t);
    }
}
