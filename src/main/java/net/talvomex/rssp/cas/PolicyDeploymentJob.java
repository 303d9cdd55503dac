/*
 * Scheduler job whose removeUserFromThread does nothing and whose addEventFired records a fired
 * event for a command's job inside one JPA transaction.
 */
package net.talvomex.rssp.cas;

import net.talvomex.rssp.config.ConfigBundleException;
import net.talvomex.rssp.db.JpaSessionManager;
import net.talvomex.rssp.db.JpaUtil;
import net.talvomex.rssp.entity.QuartzBaseCommand;
import net.talvomex.rssp.server.LocalServiceFacade;
import net.talvomex.rssp.server.commands.ApplicationServerJob;
import net.talvomex.rssp.server.commands.QuartzJob;
import net.talvomex.rssp.server.commands.QuartzTriggerDao;

import org.apache.log4j.Logger;

public class PolicyDeploymentJob extends ApplicationServerJob {
	
    /**
     * The facade is fetched once here, and the logger is kept for the job's later logging.
     */
    public PolicyDeploymentJob(Logger logger) throws ConfigBundleException {

        //
        // Get instance of the RS/SP LocalServiceFacade
        //
        facade = LocalServiceFacade.getServiceFacade ();
        //
        // Set the logger.
        //
        this.commandJobLogger = logger;
    }
	
    @Override
    protected void removeUserFromThread() {
    }

    protected void addEventFired(QuartzBaseCommand quartzBaseCommand) {
        // The transaction is opened before the DAO takes the entity manager; if refresh or
        // eventFired throws, commitTransaction is never reached.
        JpaSessionManager.manageTransaction();
        QuartzTriggerDao quartzTriggerDao = new QuartzTriggerDao(JpaSessionManager.getEntityManager());
        // eventFired receives the refreshed job rather than the command's own reference.
        QuartzJob dbJob = JpaUtil.refresh(quartzBaseCommand.getJob());
        quartzTriggerDao.eventFired(dbJob);
        JpaSessionManager.commitTransaction();
    }
}
