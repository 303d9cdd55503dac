/*
 * Runs a deployment job through the application server job machinery, with the service facade and
 * the given logger bound at construction. addEventFired records that the job's Quartz trigger
 * fired, inside its own JPA transaction.
 */
package net.talvomex.rssp.cas.server;

import net.talvomex.rssp.config.ConfigBundleException;
import net.talvomex.rssp.db.JpaSessionManager;
import net.talvomex.rssp.db.JpaUtil;
import net.talvomex.rssp.entity.QuartzBaseCommand;
import net.talvomex.rssp.server.LocalServiceFacade;
import net.talvomex.rssp.server.commands.ApplicationServerJob;
import net.talvomex.rssp.server.commands.QuartzJob;
import net.talvomex.rssp.server.commands.QuartzTriggerDao;

import org.apache.log4j.Logger;

/**
 * event policy deployment will be controlled by quartz
 */
public class PolicyDeploymentJob extends ApplicationServerJob {

    public PolicyDeploymentJob(Logger logger) throws ConfigBundleException {
        facade = LocalServiceFacade.getServiceFacade();
        this.commandJobLogger = logger;
    }

    @Override
    protected void removeUserFromThread() {
        // Intentionally empty: the thread's user is left in place.
    }

    protected void addEventFired(QuartzBaseCommand command) {
        // The transaction starts before the DAO takes the entity manager and is committed only
        // after eventFired, so the refresh and the trigger update fall in one transaction; if
        // eventFired throws, the commit is not reached.
        JpaSessionManager.manageTransaction();
        QuartzTriggerDao quartzTriggerDao = new QuartzTriggerDao(JpaSessionManager.getEntityManager());
        QuartzJob job = JpaUtil.refresh(command.getJob());
        quartzTriggerDao.eventFired(job);
        JpaSessionManager.commitTransaction();
    }
}
