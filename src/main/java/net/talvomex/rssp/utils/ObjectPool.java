package net.talvomex.rssp.utils;

/**
 * Implementations must finish create() before another thread can create an object.
 */
public interface ObjectPool
{
	//Object creates must be completed entirely before another thread
	//can create another one
	public Object create();
	
	// check the status of the object
	public boolean validate(Object o);
	
	//Tell the pool the object has become invalid, i.e. dropped connection or otherwise
	public void expire(Object o);
	
	// get an object out of the pool
	public Object checkOut();
	
	//check an object from use back into the pool
	public void checkIn(Object o);
}
