-- Adds a job of an action; returns its id.
-- Callers: db.ActionJobDAO.add (sensor controller: ActionJob.createActionJob)
CREATE PROCEDURE iss_AddActionJob (
    OUT p_ActionJobID INT,
    IN p_ActionDetailsID INT,
    IN p_ComponentID INT,
    IN p_JobStartDateTime DATETIME(3),
    IN p_LastModifiedAt DATETIME(3),
    IN p_JobState INT,
    IN p_Result LONGTEXT,
    IN p_Information LONGTEXT)
BEGIN
    INSERT INTO ActionJob (ActionDetailsID, ComponentID, JobStartDateTime, LastModifiedAt, JobState, Result, Information)
        VALUES (p_ActionDetailsID, p_ComponentID, p_JobStartDateTime, p_LastModifiedAt, p_JobState, p_Result, p_Information);
    SET p_ActionJobID = LAST_INSERT_ID();
END
GO
