package net.talvomex.rssp.entity.exceptions;

import net.talvomex.rssp.security.PermissionSecurityException;

/**
 * An exception class to represent an error condition error for reference to non-existent
 * group.
 * 
 */
public class UnknownGroupException extends PermissionSecurityException {

    /**
    * Constructor with an empty message.  
    */                  
    public UnknownGroupException () {
            // The message is always empty; callers must not expect the missing group's name in it.
            super("");
    }
}
