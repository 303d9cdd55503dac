package net.talvomex.rssp.utils;

import java.util.HashMap;

/**
 * This class is used for simple temporary object locking.
 * <br>If the designer wants to safely lock an object,
 *  it must use this class for verification.
 * <br><br>
 * <b>Note: A lock remains in the hashmap once the corresponding object is no longer in use!</b>
 * <br>
 */
public class ObjectLockManager
{
	/**
	 * Guarded by this manager's monitor. Entries are never removed, so every locked object stays strongly
	 * reachable.
	 */
	private HashMap map = null;

	/**
	 * Constructor
	 */
	public ObjectLockManager()
	{
		this.map = new HashMap();
	}

	/**
	 * @param obj the object to lock.
	 * @throws ObjectAlreadyLockedException if the <i>obj</i> is already locked.
	 */
	public synchronized void lock(Object obj)
		throws ObjectAlreadyLockedException
	{
		ObjectLock lock = (ObjectLock) this.map.get( obj );
		if ( lock == null )
		{
			lock = new ObjectLock( obj );
			this.map.put( obj, lock );
		}
		// A lock is reused on later calls for an equal object.
		lock.lock();
	}

	/**
	 * @param obj the object to unlock.
	 */
	public synchronized void unlock(Object obj)
	{
		ObjectLock lock = (ObjectLock) this.map.get( obj );
		if ( lock == null )
		{
			// Unlocking an object that was never locked does nothing.
			return;
		}
		lock.unlock();
	}

	/**
	 * @param obj the object to be checked.
	 * @return <i>true</i> if the object is locked, otherwise <i>false</i>.
	 */
	public synchronized boolean isLocked(Object obj)
	{
		ObjectLock lock = (ObjectLock) this.map.get( obj );
		if ( lock == null )
		{
			return false;
		}
		else
		{
			return lock.isLocked();
		}
	}

};
