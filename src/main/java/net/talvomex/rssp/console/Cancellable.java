package net.talvomex.rssp.console;

/**
 * Implemented to allow a view to react to a request to "cancel" the current operation
 * for that view.
 *
 */
public interface Cancellable {
	/**
	 * @return a unique string representing the query id
	 */
	public String getUniqueQueryId();
	
	/**
	 * @return the tab context of the view
	 */
	public TabContext getTabContext();
}
