-- Returns the jobs in a state: ActionJobID, ActionDetailsID, ComponentID, JobStartDateTime, JobState, Result,
-- Information.
-- Callers: db.ActionJobDAO.getAllActionJobDAOWithState (sensor controller: ActionJobDispatcher.processOldJobs)
CREATE PROCEDURE iss_getAllActionJobWithState (
    IN p_JobState INT)
BEGIN
    SELECT ActionJobID, ActionDetailsID, ComponentID, JobStartDateTime, JobState, Result, Information
    FROM ActionJob
    WHERE JobState = p_JobState
    ORDER BY ActionJobID;
END
GO
