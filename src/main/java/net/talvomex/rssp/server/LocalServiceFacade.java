/*
 * Holds one process-wide ServiceFacade, set once through init, and returns it either directly or
 * wrapped in a new SessionManagedFacade on each call.
 */
package net.talvomex.rssp.server;

public class LocalServiceFacade {
    private static ServiceFacade facade;

    public static ServiceFacade getSessionManagedFacade() {
        return new SessionManagedFacade(getServiceFacade());
    }

    public static ServiceFacade getServiceFacade() {
        return facade;
    }

    public static void init(ServiceFacade facade) {
        assert LocalServiceFacade.facade == null;
        LocalServiceFacade.facade = facade;
    }
}
