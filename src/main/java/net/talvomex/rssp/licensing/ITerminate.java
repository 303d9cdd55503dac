package net.talvomex.rssp.licensing;

/**
 * Tells whether an object was marked as terminated.
 */
public interface ITerminate {
	/**
	 * Reports the flag last set by setTerminated.
	 */
	public boolean isTerminated();
	public void setTerminated( boolean isTerminated );
}
