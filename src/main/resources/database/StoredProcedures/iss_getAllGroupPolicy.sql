-- The legacy policies a group sets for the agents of each role in it (GroupPolicy): PolicyID, RoleID, Name,
-- Description, FileName, FormatVersion, LastModifiedAt, LastModifiedBy, Canned (1: a template policy).
-- Callers: server.database.GroupHandler.getAllPolicyFor
CREATE PROCEDURE iss_getAllGroupPolicy (
    IN p_GroupID INT)
BEGIN
    SELECT p.PolicyID, gp.RoleID, p.Name, p.Description, p.FileName, p.FormatVersion, p.LastModifiedAt,
           p.LastModifiedBy, p.Canned
        FROM GroupPolicy gp
        JOIN Policy p ON p.PolicyID = gp.PolicyID
        WHERE gp.GroupID = p_GroupID
        ORDER BY gp.RoleID;
END
GO
