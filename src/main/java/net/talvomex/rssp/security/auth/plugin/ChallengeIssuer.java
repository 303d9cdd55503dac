package net.talvomex.rssp.security.auth.plugin;

import java.io.Serializable;

/**
 * @see AuthenticationPlugin
 */
public interface ChallengeIssuer {

	/**
	 * @param input	Any string the user input without parsing or munging of string
	 * @return String outputs that can be used to inform the user of needed steps for authentication
	 * incident to generating the challenge 
	 */
	public Serializable getChallenge(String input) throws Exception;

}
