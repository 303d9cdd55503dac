/*
 * Runs a wrapped PrivilegedExceptionAction through a new SessionContext by adapting it to
 * SessionContext.Action, returning whatever SessionContext.run yields and letting its exceptions
 * propagate.
 */
package net.talvomex.rssp.security.server;

import java.security.PrivilegedExceptionAction;

import net.talvomex.rssp.db.SessionContext;

class PersistenceContextAction implements PrivilegedExceptionAction {

    private PrivilegedExceptionAction delegate;

    PersistenceContextAction(PrivilegedExceptionAction delegate) {
        this.delegate = delegate;
    }

    public Object run() throws Exception {
        return new SessionContext(new SessionContextAction()).run();
    }

    private class SessionContextAction implements SessionContext.Action {
        public Object run() throws Exception {
            return delegate.run();
        }
    }
}
