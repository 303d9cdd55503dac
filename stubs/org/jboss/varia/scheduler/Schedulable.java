/*
 * Stand-in for the JBoss scheduler's task interface (org.jboss.varia.scheduler.Schedulable), which
 * no Maven registry serves: a task the scheduler runs at each of its times.
 */
package org.jboss.varia.scheduler;

import java.util.Date;

public interface Schedulable
{
	/**
	 * @param now the time of this run
	 * @param remainingRepetitions the runs still to come, -1 for unlimited
	 */
	void perform(Date now, long remainingRepetitions);
}
