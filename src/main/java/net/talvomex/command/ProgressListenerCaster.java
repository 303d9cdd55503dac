/*
 * Joins two ProgressListeners into one that forwards each call to first and then to second. add
 * and remove build and shrink such chains, so nested casters form a tree and any number of
 * listeners act as one.
 */
package net.talvomex.command;

import java.util.List;

public class ProgressListenerCaster implements ProgressListener
{
	private final ProgressListener first;
	private final ProgressListener second;

	private ProgressListenerCaster(
		ProgressListener first,
		ProgressListener second)
	{
		this.first = first;
		this.second = second;
	}

	public void startAllProgress(List keys)
	{
		first.startAllProgress(keys);
		second.startAllProgress(keys);
	}

	public void finishAllProgress()
	{
		first.finishAllProgress();
		second.finishAllProgress();
	}

	public void updateProgress(
		String key,
		CommandStatus status,
		Float percentComplete)
	{
		first.updateProgress(key, status, percentComplete);
		second.updateProgress(key, status, percentComplete);
	}

	public void updateProgress(
		String key,
		CommandStatus status,
		Float percentComplete,
		String text)
	{
		first.updateProgress(key, status, percentComplete, text);
		second.updateProgress(key, status, percentComplete, text);
	}

	public static ProgressListener add(
		ProgressListener first,
		ProgressListener second)
	{
		// A null side collapses to the other one, so add(null, x) returns x itself and add(null,
		// null) returns null.
		return (first == null ? second : second == null ? first : new ProgressListenerCaster(first, second));
	}

	public static ProgressListener remove(
		ProgressListener list,
		ProgressListener remove_me)
	{
		// Removing the whole list, or removing from null, gives null; a plain listener that is not
		// remove_me comes back unchanged.
		if (list == remove_me || list == null)
		{
			return null;
		} else if (! (list instanceof ProgressListenerCaster))
		{
			return list;
		} else
		{
			return ((ProgressListenerCaster)list).remove(remove_me);
		}
	}

	private ProgressListener remove(ProgressListener remove_me)
	{
		if (remove_me == first)
		{
			return second;
		} else if (remove_me == second)
		{
			return first;
		} else
		{
			// Neither direct child matched, so removal goes down into both; when nothing changed
			// the same caster is returned, and otherwise add rebuilds the pair and drops any side
			// that became null.
			ProgressListener firstRemoved = remove(first, remove_me);
			ProgressListener secondRemoved = remove(second, remove_me);
			return (
				firstRemoved == first && secondRemoved == second
					? this
					: add(firstRemoved, secondRemoved));
		}
	}
}
