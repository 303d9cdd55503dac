package net.talvomex.rssp.db;

import org.apache.openjpa.persistence.OptimisticLockException;

/**
 * Runs the specified Action, then commits the JpaSessionManager transaction,
 * rolling it back on failure, and always closes the session afterwards.
 * 
 */
public class SessionContext {
    private Action action;

    public SessionContext(Action action) {
        this.action = action;
    }

    /**
     * Commits only after the action returns; any failure rolls back, and the session is closed in
     * every case.
     */
    public Object run() throws Exception {
        try {
            Object ret = action.run();
            JpaSessionManager.commitTransaction();
            return ret;
        } catch (Error e) {
            JpaSessionManager.rollbackTransaction();
            throw e;
        } catch (OptimisticLockException e) {
            JpaSessionManager.rollbackTransaction();
            throw new StaleObjectStateException(e);
        } catch (Exception e) {
            JpaSessionManager.rollbackTransaction();
            throw e;
        } finally {
            JpaSessionManager.closeSession();
        }
    }

    public interface Action {
        Object run() throws Exception;
    }
}
