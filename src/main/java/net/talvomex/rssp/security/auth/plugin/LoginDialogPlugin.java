package net.talvomex.rssp.security.auth.plugin;

import java.io.Serializable;

/**
 * A null from getSerializableInput means either failed validation or none needed. Callers cannot
 * tell which from the result alone.
 */
public interface LoginDialogPlugin {
	
	public void setChallenge(Serializable challenge); 
	
	/**
	 * Allows for returning the input. This is not meant
	 * for tracking changes, but should only be used to validate the current input and return the 
	 * Serializable result (object, string)
	 * @return null if validation failed, null if no validation necessary
	 */
	public Serializable getSerializableInput(Serializable input) throws Exception;

	/**
	 * @return True if validates
	 */
	public boolean verify(); 

}
