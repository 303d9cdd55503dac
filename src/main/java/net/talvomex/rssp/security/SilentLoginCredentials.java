/*
 * Serializable pair of a login user and a guid string.
 */
package net.talvomex.rssp.security;

import java.io.Serializable;

import net.talvomex.rssp.entity.dash.User;

public class SilentLoginCredentials implements Serializable {
	private User loginUser = null;
	private String guid;

	public SilentLoginCredentials(User aLoginUser, String guid) {
		this.loginUser = aLoginUser;
		this.guid = guid;
	}

	public User getLoginUser() {
		return loginUser;
	}

	public String getGuid() {
		return guid;
	}

	/**
	 * Equality depends only on the login user; two credentials with different guid values are
	 * equal when their users are equal.
	 */
	public boolean equals(Object obj) {
		if (!(obj instanceof SilentLoginCredentials)) {
			return false;
		}

		return loginUser.equals(((SilentLoginCredentials) obj).getLoginUser());
	}
}
