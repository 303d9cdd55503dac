-- Returns every job: ActionJobID, ActionDetailsID, ComponentID, JobStartDateTime, JobState, Result, Information.
-- Callers: db.ActionJobDAO.getAllActionJobDAO (sensor controller: ActionJob.getAllActionJob, the -showui job list)
CREATE PROCEDURE iss_getAllActionJob ()
BEGIN
    SELECT ActionJobID, ActionDetailsID, ComponentID, JobStartDateTime, JobState, Result, Information
    FROM ActionJob
    ORDER BY ActionJobID;
END
GO
