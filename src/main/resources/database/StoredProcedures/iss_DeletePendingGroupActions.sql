-- Drops the actions aimed at a group that is being deleted: its actions are marked deleted, so that the sensor
-- controller no longer runs them, and their pending jobs (state 6) go.
-- Callers: server.database.GroupHandler.deleteTree (each group of the deleted subtree, before iss_DeleteGroup)
CREATE PROCEDURE iss_DeletePendingGroupActions (
    IN p_GroupID INT)
BEGIN
    DELETE FROM ActionJob
        WHERE JobState = 6 AND ActionDetailsID IN (SELECT ActionDetailsID FROM ActionDetails WHERE HostGroupID = p_GroupID);
    UPDATE ActionDetails SET Deleted = 1 WHERE HostGroupID = p_GroupID AND Deleted = 0;
END
GO
