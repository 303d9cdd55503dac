/*
 * When authentication completes, puts a given Subject into a LoginContext by setting its private
 * subject field through reflection inside a privileged block. getDeclaredField searches only the
 * exact runtime class, so a LoginContext subclass makes run throw NoSuchFieldException; any such
 * failure is only printed.
 */
package net.talvomex.rssp.security;

import java.lang.reflect.Field;
import java.security.AccessController;
import java.security.PrivilegedActionException;
import java.security.PrivilegedExceptionAction;

import javax.security.auth.Subject;
import javax.security.auth.login.LoginContext;

public class SilentLoginCompletedListener implements AuthenticationCompletedListener,
		PrivilegedExceptionAction {
	private Subject subj = null;
	private LoginContext lc = null;

	public SilentLoginCompletedListener(Subject subj, LoginContext lc) {
		this.subj = subj;
		this.lc = lc;
	}

	public Object run() throws Exception {
		Field subjectField = lc.getClass().getDeclaredField("subject");
		subjectField.setAccessible(true);
		subjectField.set(lc, subj);
		return null;
	}

	public void authenticationComplete() {
		try {
			AccessController.doPrivileged(this);
		} catch (PrivilegedActionException exc) {
			exc.printStackTrace();
		}
	}
}
