/*
 * Provides a ProgressListener whose every method does nothing, through one shared instance, for
 * callers that need a listener but report no progress.
 */
package net.talvomex.command;

import java.util.List;

public class NullProgressListener implements ProgressListener
{
    static NullProgressListener singleton = new NullProgressListener();
    /**
     * Private, so getInstance is the only way to obtain one.
     */
    private NullProgressListener() {}
    public static NullProgressListener getInstance()
    {
        return singleton;
    }

	public void finishAllProgress() {}

	public void startAllProgress(List keys){}

	public void updateProgress(
		final String key,
		final CommandStatus status,
		final Float percentComplete){}

	public void updateProgress(
		final String key,
		final CommandStatus status,
		final Float percentComplete,
		final String text) {}

}
