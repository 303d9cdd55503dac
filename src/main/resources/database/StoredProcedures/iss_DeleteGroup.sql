-- Deletes a group: it is marked deleted, and its host links and auto-grouping rules go.
-- Callers: server.database.GroupHandler (group removal, children first)
CREATE PROCEDURE iss_DeleteGroup (
    IN p_GroupID INT)
BEGIN
    DELETE FROM GroupHostLinks WHERE GroupID = p_GroupID;
    DELETE FROM GroupRules WHERE GroupID = p_GroupID;
    UPDATE Groups SET Deleted = 1 WHERE GroupID = p_GroupID;
END
GO
