/*
 * Stand-in for the gplugins Quartz GBean (org.gplugins.quartz.QuartzScheduler), which no Maven
 * registry serves: the scheduler service of a Geronimo 1 server, of which the project only asks
 * for the Quartz scheduler it runs.
 */
package org.gplugins.quartz;

import org.quartz.Scheduler;

public interface QuartzScheduler
{
	Scheduler getNativeScheduler();
}
