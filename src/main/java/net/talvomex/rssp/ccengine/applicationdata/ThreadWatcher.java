package net.talvomex.rssp.ccengine.applicationdata;

/**
 * Callback through which monitored threads report errors to an observer.
 */
public interface ThreadWatcher {

	//<p>
	//Called when a monitored thread encounters an error.
	//
	//@param	currentThread	the calling thread
	//@param  threadId	the Id of the thread
	//@param msg description of the error
	//</p>
	public void onThreadError(Thread currentThread, long threadId, String msg);

}
