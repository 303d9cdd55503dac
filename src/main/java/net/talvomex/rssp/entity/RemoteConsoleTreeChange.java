/*
 * A message with a payload and a target destination that also carries an identification token,
 * which its setter can replace after construction.
 */
package net.talvomex.rssp.entity;

import net.talvomex.jms.IssMessage;
import net.talvomex.rssp.security.IdentificationToken;

public class RemoteConsoleTreeChange extends IssMessage {

	IdentificationToken token;
	
	public RemoteConsoleTreeChange(Object payload, String targetDestination,
			IdentificationToken token) {
		super(payload, targetDestination);
		this.token = token;
	}

	public IdentificationToken getToken() {
		return token;
	}

	public void setToken(IdentificationToken token) {
		this.token = token;
	}
	
	
}
