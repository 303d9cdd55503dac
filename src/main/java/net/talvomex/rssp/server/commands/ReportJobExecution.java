/*
 * Runs one scheduled report as a command job and writes its progress to the job logger the caller
 * supplies through CommandJobContext. execute opens a transaction and reloads the schedule by its
 * ID. It then hands the schedule to the report broker, commits, and logs the template name. On any
 * exception it rolls back and rethrows, and in every case the JPA session is closed.
 */
package net.talvomex.rssp.server.commands;

import java.util.Date;

import net.talvomex.rssp.db.ActionDetailsDAO;
import net.talvomex.rssp.db.JpaSessionManager;
import net.talvomex.rssp.db.ReportScheduleDao;
import net.talvomex.rssp.entity.report.ReportSchedule;
import net.talvomex.rssp.server.LocalServiceFacade;

/**
 * This class executes a report. 
 */
public class ReportJobExecution implements CommandExecution {

    ReportSchedule schedule;
    
    public ReportJobExecution(ReportSchedule reportSchedule) {
        schedule = reportSchedule;
    }

    public void execute(CommandJobContext context) throws Exception {
        
        ReportScheduleDao scheduleDao = new ReportScheduleDao(JpaSessionManager.getEntityManager());
        context.getCommandJobLogger().info("Run report job " + schedule.getId() + ".");
        JpaSessionManager.manageTransaction();
        try {
            // The schedule is reloaded by ID inside this transaction so the broker works on an
            // entity fetched through the current EntityManager rather than on the instance passed
            // to the constructor.
            schedule = scheduleDao.find(schedule.getId().intValue());
            // Run the report
            LocalServiceFacade.getSessionManagedFacade().getReportBroker().processExecuteReport(schedule);
            JpaSessionManager.commitTransaction();
            context.getCommandJobLogger().info("Run Report: " + schedule.getReportTemplate().getTemplateName() + " at: " + new Date());
        } catch (Exception e) {
            context.getCommandJobLogger().error("Run Report failed.  Rolling back transaction.", e);
            JpaSessionManager.rollbackTransaction();
            // Rethrowing lets the caller see the failure; SingleTaskRunner turns it into
            // STATUS_FAILED with the message as the job result.
            throw e;
        } finally {
            JpaSessionManager.closeSession();
        }

    }

    public void updateActionDetail(ActionDetailsDAO actionDetail) {
        //Nothing to do here       
    }

    /**
     * SingleTaskRunner appends this to the duration text, so a report job's result is just its
     * elapsed time.
     */
    public String getCommandExecutionMessages() {
        //No life cycle messages for reports
        return "";
    }

}
