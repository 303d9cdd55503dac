-- The "Policy" database report: the legacy policies (role, format, state, last change) with the number of groups
-- that set each, then the policies each group sets for a role.
-- Callers: console.FolderSyncToolPanel (Tools > Download system logs) through CommandBroker.downloadDatabaseLog and
-- db.DBAccessManager.executeDatabaseCommand, which writes every result set as text, CSV or HTML (text columns are
-- cast to short VARCHARs, as the text layout pads each column to its display size).
CREATE PROCEDURE iss_DBSI_Policy ()
BEGIN
    SELECT p.PolicyID, CAST(p.Name AS CHAR(255)) AS Name, p.RoleID, CAST(p.FormatVersion AS CHAR(64)) AS FormatVersion,
           p.Deleted + 0 AS Deleted, p.LastModifiedAt, CAST(p.LastModifiedBy AS CHAR(255)) AS LastModifiedBy,
           (SELECT COUNT(*) FROM GroupPolicy gp WHERE gp.PolicyID = p.PolicyID) AS GroupCount
        FROM Policy p
        ORDER BY p.PolicyID;
    SELECT gp.GroupID, CAST(g.GroupName AS CHAR(255)) AS GroupName, gp.RoleID, gp.PolicyID,
           CAST(p.Name AS CHAR(255)) AS PolicyName
        FROM GroupPolicy gp
        LEFT JOIN Groups g ON g.GroupID = gp.GroupID
        LEFT JOIN Policy p ON p.PolicyID = gp.PolicyID
        ORDER BY gp.GroupID, gp.RoleID;
END
GO
