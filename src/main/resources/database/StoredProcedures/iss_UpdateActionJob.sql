-- Writes the state, result, start time and information of a job.
-- Callers: db.ActionJobDAO.update (sensor controller: ActionJob, ActionJobDispatcher.processOldJobs)
CREATE PROCEDURE iss_UpdateActionJob (
    IN p_ActionJobID INT,
    IN p_JobState INT,
    IN p_Result LONGTEXT,
    IN p_JobStartDateTime DATETIME(3),
    IN p_LastModifiedAt DATETIME(3),
    IN p_Information LONGTEXT)
BEGIN
    UPDATE ActionJob
        SET JobState = p_JobState, Result = p_Result, JobStartDateTime = p_JobStartDateTime,
            LastModifiedAt = p_LastModifiedAt, Information = p_Information
        WHERE ActionJobID = p_ActionJobID;
END
GO
