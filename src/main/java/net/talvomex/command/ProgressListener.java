package net.talvomex.command;

import java.util.List;

/**
 * Status and percentComplete together describe a step: EXECUTING with START begins it, another
 * status with FINISH ends it, and other values report progress in between.
 */
public interface ProgressListener
{
	/**
	 * Implementations compare against these exact objects by reference.
	 */
	public static final Float START = new Float(0.0f);
	public static final Float FINISH = new Float(1.0f);
                
	/**
	 * Notification method that is called first with a full List of the step keys that will be
     * executed
     * @param keys the list of steps
     */
	public void startAllProgress(List keys);
    /**
     * Notification method that is called when any progress occurs
     * @param status is always non-null and will return that status of the step at the time
     * odf this this message
     * @param percentComplete is non-null and contains the percent complete information
     */
	public void updateProgress(
		final String key,
		final CommandStatus status,
		final Float percentComplete);
                
		public void updateProgress(
		final String key,
		final CommandStatus status,
		final Float percentComplete,
		final String text);
    /**
     * Notification method that is called last. This is <b>always</b> called regardless of
     * the state of the steps or any exceptions.
     */
	public void finishAllProgress();
}
