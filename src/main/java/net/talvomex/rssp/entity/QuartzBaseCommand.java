/*
 * Extends the base command contract with a Quartz trigger schedule and job that can be read and
 * replaced, callbacks for a fired or misfired trigger, and cancellation.
 */
package net.talvomex.rssp.entity;

import net.talvomex.rssp.server.commands.QuartzJob;
import net.talvomex.rssp.server.commands.QuartzTrigger;

public interface QuartzBaseCommand extends BaseCommand {
    public QuartzTrigger getCommandSchedule();
    public void setCommandSchedule(QuartzTrigger schedule);
    public QuartzJob getJob();
    public void setJob(QuartzJob jobToSet);
    public void triggerFired();
    public void triggerMisfired();
    public void cancel();
    public Object getCommandObject();
}
