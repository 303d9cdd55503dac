-- Deletes an asset function with its links to assets, unless the auto-ticketing rules of groups match assets of
-- that function: then nothing is deleted and the result is the names of those groups (GroupName, one row a group).
-- Without such groups the procedure returns no result set.
-- Callers: server.database.HostHandler.deleteFunction (GroupBroker.deleteAssetFunction: AssetFunctionPanel)
CREATE PROCEDURE iss_Asset_AssetFunction_Delete (
    IN p_AssetFunctionID INT)
BEGIN
    IF EXISTS (SELECT 1 FROM AutoTicketRule r JOIN Groups g ON g.GroupID = r.GroupID
                   JOIN AssetFunction af ON af.AssetFunctionName = r.AssetFunctionality
                   WHERE af.AssetFunctionID = p_AssetFunctionID AND g.Deleted = 0) THEN
        SELECT DISTINCT g.GroupName
            FROM AutoTicketRule r JOIN Groups g ON g.GroupID = r.GroupID
            JOIN AssetFunction af ON af.AssetFunctionName = r.AssetFunctionality
            WHERE af.AssetFunctionID = p_AssetFunctionID AND g.Deleted = 0
            ORDER BY g.GroupName;
    ELSE
        DELETE FROM AssetFunctionMember WHERE AssetFunctionID = p_AssetFunctionID;
        DELETE FROM AssetFunction WHERE AssetFunctionID = p_AssetFunctionID;
    END IF;
END
GO
