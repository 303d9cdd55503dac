-- Returns a job: ActionJobID, ActionDetailsID, ComponentID, JobStartDateTime, JobState, Result, Information.
-- Callers: db.ActionJobDAO(int) (sensor controller: ActionJob)
CREATE PROCEDURE iss_GetActionJob (
    IN p_ActionJobID INT)
BEGIN
    SELECT ActionJobID, ActionDetailsID, ComponentID, JobStartDateTime, JobState, Result, Information
    FROM ActionJob
    WHERE ActionJobID = p_ActionJobID;
END
GO
