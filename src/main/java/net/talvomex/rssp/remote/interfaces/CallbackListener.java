/*
 * Callback interface that receives CallbackEvent progress notifications through its single notify
 * method.
 */
package net.talvomex.rssp.remote.interfaces;

public interface CallbackListener {
	public void notify(CallbackEvent aEvent);
}
