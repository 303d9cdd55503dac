/*
 * Callback contract that IssdkXPUManager implements and hands to native code through
 * SetJNICallback.
 */
package net.talvomex.rssp.issdk;

public interface JNICallbackInterface {
	public void JNILogMessage(String message);

	public void JNICompEvent(String event, int eventType, int status,
			int change, String message, String jobId);
}
