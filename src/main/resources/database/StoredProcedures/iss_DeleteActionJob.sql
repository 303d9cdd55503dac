-- Deletes a job of an action.
-- Callers: db.ActionJobDAO.delete (sensor controller: ActionJob)
CREATE PROCEDURE iss_DeleteActionJob (
    IN p_ActionJobID INT)
BEGIN
    DELETE FROM ActionJob WHERE ActionJobID = p_ActionJobID;
END
GO
