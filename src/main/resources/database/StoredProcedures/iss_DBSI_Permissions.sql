-- The "Permissions" database report: the grants of the site (each ACL's principal, user or group, with the action
-- it may take on the target), then the database server's privileges on this database.
-- Callers: console.FolderSyncToolPanel (Tools > Download system logs) through CommandBroker.downloadDatabaseLog and
-- db.DBAccessManager.executeDatabaseCommand, which writes every result set as text, CSV or HTML (text columns are
-- cast to short VARCHARs, as the text layout pads each column to its display size).
CREATE PROCEDURE iss_DBSI_Permissions ()
BEGIN
    SELECT g.GrantListID, g.ACLID, g.PrincipalID,
           CAST(COALESCE(u.Login, n.NTGroupName, ug.SPUserGroupName) AS CHAR(255)) AS PrincipalName,
           CAST(a.PermissionActionName AS CHAR(255)) AS Action, CAST(t.PermissionTargetName AS CHAR(255)) AS Target
        FROM GrantList g
        LEFT JOIN SPUser u ON u.PrincipalID = g.PrincipalID
        LEFT JOIN NTGroup n ON n.PrincipalID = g.PrincipalID
        LEFT JOIN SPUserGroup ug ON ug.PrincipalID = g.PrincipalID
        LEFT JOIN PermissionAction a ON a.PermissionActionID = g.PermissionActionID
        LEFT JOIN PermissionTarget t ON t.PermissionTargetID = g.PermissionTargetID
        ORDER BY g.ACLID, g.GrantListID;
    SELECT CAST(GRANTEE AS CHAR(255)) AS Grantee, CAST(PRIVILEGE_TYPE AS CHAR(64)) AS Privilege,
           CAST(IS_GRANTABLE AS CHAR(3)) AS Grantable
        FROM information_schema.SCHEMA_PRIVILEGES
        WHERE TABLE_SCHEMA = DATABASE()
    UNION ALL
    SELECT CAST(GRANTEE AS CHAR(255)), CAST(PRIVILEGE_TYPE AS CHAR(64)), CAST(IS_GRANTABLE AS CHAR(3))
        FROM information_schema.USER_PRIVILEGES;
END
GO
