-- Deletes the jobs of the action type that have not started yet (JobState 0).
-- Callers: failover.SensorJob.deletePendingImportJobs (28, the failover import; FO_ManageSensorJob on the secondary
-- site)
CREATE PROCEDURE iss_ActionJobs_ByActionType_Delete (
    IN p_ActionType INT)
BEGIN
    DELETE aj FROM ActionJob aj JOIN ActionDetails ad ON ad.ActionDetailsID = aj.ActionDetailsID
        WHERE ad.ActionType = p_ActionType AND aj.JobState = 0;
END
GO
