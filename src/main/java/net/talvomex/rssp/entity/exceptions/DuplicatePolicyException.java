package net.talvomex.rssp.entity.exceptions;

import net.talvomex.rssp.entity.DocumentTypeMemento;
import net.talvomex.rssp.remote.interfaces.ServiceException;

/**
 * This exception is thrown when a <code>Policy</code> already exists.
 */
public class DuplicatePolicyException extends ServiceException {
    
    private String policyName;                       // The name of the duplicated policy.
    private DocumentTypeMemento docTypeMemento;      // The document type of the duplicated policy.

    /**
     * constructs a default DuplicatePolicyException  
     */
    public DuplicatePolicyException() {
        super("");
    }
	
    public DuplicatePolicyException(String policyName, DocumentTypeMemento docTypeMemento) {
        // Delegates to the default constructor so the message is the empty string; details come
        // from the getters.
        this();
		
        this.policyName = policyName;
        this.docTypeMemento = docTypeMemento;
		}
			
    public String getPolicyName() {
        return policyName;
    }
    
    public DocumentTypeMemento getDocTypeMemento() {
        return docTypeMemento;
    }

}
