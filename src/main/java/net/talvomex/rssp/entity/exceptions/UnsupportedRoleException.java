package net.talvomex.rssp.entity.exceptions;

import net.talvomex.rssp.entity.Role;
import net.talvomex.rssp.i18n.LocalizedException;
import net.talvomex.rssp.i18n.LocalizedMessage;
import net.talvomex.rssp.remote.interfaces.OperationFailedException;

/**
 * This exception signals that an attempt was made to set an unsupported Role on a node.
 * 
 */
public class UnsupportedRoleException extends OperationFailedException {

	public UnsupportedRoleException(LocalizedMessage bundleMessage) {
		super(bundleMessage);
	}

	public UnsupportedRoleException(LocalizedMessage bundleMessage, Throwable t) {
		super(bundleMessage,t);
	}

	public UnsupportedRoleException(LocalizedMessage bundleMessage, LocalizedException bundleException) {
		super(bundleMessage,bundleException);
	}

	/**
	 * Sets the rejected role - set before the exception is thrown.
	 * @param role the rejected role.
	 */
	public void setUnsupportedRole(Role role) {
		// No constructor sets the role, so it stays null unless this is called before the throw; a
		// caller must allow for null.
		this.unsupportedRole = role;
	}

	/**
	 * Gets the unsupported role 
	 * @return the Role that triggered the exception
	 */
	public Role getUnsupportedRole() {
		return unsupportedRole;
	}

	/**
	 * Protected, so subclasses can set it directly without the setter.
	 */
	protected Role unsupportedRole = null;
}
