package net.talvomex.util;

/**
 * Listen for Control-C user cancelation events occuring on the BlockingPanel.
 *
 *
 */
public interface BlockingPanelCancelListener {
	
	/**
	 * Called upon cancel operation by user
	 */
	void abort();

}
