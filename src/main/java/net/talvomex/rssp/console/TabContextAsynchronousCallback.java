/*
 * Base callback that routes any asynchronous failure to the tab context's error display, leaving
 * subclasses to handle loaded data.
 */
package net.talvomex.rssp.console;

import net.talvomex.rssp.utils.AsynchronousCallback;

public abstract class TabContextAsynchronousCallback implements AsynchronousCallback {

	private TabContext context;
	
	public TabContextAsynchronousCallback(TabContext context)
	{
		this.context = context;
	}
	
	public void error(Throwable t) {
		context.showError(t);
	}

	public abstract void dataLoaded(Object data);
}
