package net.talvomex.rssp.utils;

/**
 * Receives the result or the failure of an asynchronous load.
 */
public interface AsynchronousCallback {

	/**
	 * Called when data is loaded
	 * @param o
	 */
	public void dataLoaded(Object o);
	
	/**
	 * Called for an error
	 * @param t
	 */
	public void error(Throwable t);
	
}
