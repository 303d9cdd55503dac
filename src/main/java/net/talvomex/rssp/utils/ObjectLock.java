package net.talvomex.rssp.utils;

/**
 * This class represents a lock on an object.
 */
public class ObjectLock
{
	private Object obj = null;
	private Boolean lock = null;

	/**
	 * Create a lock for the specified object.
	 * <br>
	 * @param obj the object to lock.
	 */
	public ObjectLock(Object obj)
	{
		this.obj = obj;
		this.lock = new Boolean( false );
	}

	/**
	 * @throws ObjectAlreadyLockedException if the current object is already locked.
	 */
	public void lock()
		throws ObjectAlreadyLockedException
	{
		// Synchronizes on this instance, so the check and the set are atomic.
		synchronized ( this )
		{
			if ( this.lock.booleanValue() == true )
			{
				throw new ObjectAlreadyLockedException();
			}
			this.lock = new Boolean( true );
		}
	}

	/**
	 * Unlock the object.
	 */
	public void unlock()
	{
		synchronized( this )
		{
			this.lock = new Boolean( false );
		}
	}

	/**
	 * @return <i>true</i> if the object is locked.
	 */
	public boolean isLocked()
	{
		synchronized( this )
		{
			return this.lock.booleanValue();
		}
	}

	/**
	 * Returns <tt>true</tt> if the specified object <i>obj</i> equals
	 *  the locked object, otherwise returns <tt>false</tt>.
	 * <br>
	 * @param obj the object to compare.
	 */
	public boolean equals(Object obj)
	{
		// Equality and hash are delegated to the locked object, so a lock matches its target.
		return this.obj.equals( obj );
	}

	/**
	 * @return the hash code value of the locked object.
	 */
	public int hashCode()
	{
		return this.obj.hashCode();
	}

};
