/*
 * Static facade over one shared ObjectLockManager, so every caller's lock and unlock calls act on
 * the same lock state.
 */
package net.talvomex.rssp.utils;

public class LockManager {

    private static ObjectLockManager lockManager = new ObjectLockManager();

    public static void lock(Object obj) throws ObjectAlreadyLockedException {
        lockManager.lock(obj);
    }

    public static void unlock(Object obj) {
        lockManager.unlock(obj);
    }
    

}
