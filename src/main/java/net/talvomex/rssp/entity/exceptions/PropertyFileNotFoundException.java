package net.talvomex.rssp.entity.exceptions;

import net.talvomex.rssp.i18n.LocalizedMessage;

/**
 * Signals that a request to locate an entry in the property file table found no matches.
 * 
 */
public class PropertyFileNotFoundException extends PropertyFileDataStoreException {

    /**
    * Constructor with LocalizedMessage field.  
    * @param bundleMessage LocalizedMessage
    */                  
    public PropertyFileNotFoundException (LocalizedMessage bundleMessage) {
            // Only the message form exists, so a not-found lookup carries no cause; callers can
            // still catch it as PropertyFileDataStoreException.
            super(bundleMessage);
    }
}
