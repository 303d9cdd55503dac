/*
 * Runs a scheduled analysis data export inside one JPA transaction. execute reloads the schedule
 * by id through a DAO on the session's entity manager, hands it to the analysis broker, commits,
 * and logs the job id. Any failure is logged, rolled back and rethrown. The session is closed on
 * every path.
 */
package net.talvomex.rssp.server.commands;

import java.util.Date;

import net.talvomex.rssp.db.ActionDetailsDAO;
import net.talvomex.rssp.db.AnalysisDataExportScheduleDao;
import net.talvomex.rssp.db.JpaSessionManager;
import net.talvomex.rssp.entity.analysis.AnalysisDataExportSchedule;
import net.talvomex.rssp.server.LocalServiceFacade;

/**
 * Command execution for scheduled export of data for analysis
 */
public class AnalysisDataExportJobExecution implements CommandExecution {

    /**
     * Replaced in execute by the instance reloaded by id, so the broker works on the copy from the
     * current session.
     */
    AnalysisDataExportSchedule schedule;

    /**
     * Create new data export execution
     * @param exportSchedule export schedule containing export parameters
     */
    public AnalysisDataExportJobExecution(
            AnalysisDataExportSchedule exportSchedule) {
        schedule = exportSchedule;
    }

    @Override
    public void execute(CommandJobContext context) throws Exception {
        AnalysisDataExportScheduleDao scheduleDao = new AnalysisDataExportScheduleDao(
                JpaSessionManager.getEntityManager());
        context.getCommandJobLogger().info(
                "Run report job " + schedule.getId() + ".");
        JpaSessionManager.manageTransaction();
        try {
            schedule = scheduleDao.find(schedule.getId());

            // process data export report
            LocalServiceFacade.getSessionManagedFacade()
                    .getAnalysisBroker().processExecuteAnalysisDataExport(
                            schedule);

            // Success is logged only after the commit goes through.
            JpaSessionManager.commitTransaction();
            context.getCommandJobLogger().info(
                    "Run Data Export: " + schedule.getJob().getId() + " at: "
                            + new Date());
        } catch (Exception e) {
            context.getCommandJobLogger().error(
                    "Run Data Export failed.  Rolling back transaction.", e);
            JpaSessionManager.rollbackTransaction();
            throw e;
        } catch (Throwable t) {
            // Catches Errors and other non-Exception throwables, rolls back, and rethrows them as
            // a new Exception that carries only the message.
            context.getCommandJobLogger().error(
                    "Run Data Export failed.  Rolling back transaction.", t);
            JpaSessionManager.rollbackTransaction();
            throw new Exception(t.getMessage());
        } finally {
            // Closes the session whether the export committed or rolled back.
            JpaSessionManager.closeSession();
        }
    }

    /**
     * This execution updates no action detail.
     */
    @Override
    public void updateActionDetail(ActionDetailsDAO actionDetail) {
    }

    /**
     * @return none
     */
    @Override
    public String getCommandExecutionMessages() {
        // Always empty, since no messages are collected.
        return "";
    }

}
