package net.talvomex.rssp.console;

/**
 * Interface to enable the console to lock
 *
 */
public interface LockEnable {
	
	/**
	 * Once this go to work, we enable all the modules
	 * to lock.
	 * @throws Exception
	 */
	public void enableLock() throws Exception ;
	/**
	 * Once this go to work, we enable all the modules
	 * to unlock.
	 * @throws Exception
	 */
	public void enableUnlock() throws Exception ;
}
