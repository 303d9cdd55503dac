-- Returns the pending job (state 6) of an action, the newest first: ActionJobID, ActionDetailsID, ComponentID, JobStartDateTime, JobState, Result, Information.
-- Callers: db.ActionJobDAO.getPendingActionJob (sensor controller: ActionJob.createActionJob,
-- ActionDetails.processPendingJobRecord)
CREATE PROCEDURE iss_GetPendingActionJob (
    IN p_ActionDetailsID INT)
BEGIN
    SELECT ActionJobID, ActionDetailsID, ComponentID, JobStartDateTime, JobState, Result, Information
    FROM ActionJob
    WHERE ActionDetailsID = p_ActionDetailsID AND JobState = 6
    ORDER BY ActionJobID DESC;
END
GO
