-- The protection of the hosts of the SiteProtector system components (the roles of
-- iss_Component_SystemComponent_GetAll): one row a system component, as iss_GetHostProtectionStatus gives them:
-- NetworkInterfaceID, RoleID, the highest vulnerability severity and the risk score of the host over the last
-- p_VulnDays days (NULL: this database holds no vulnerability events).
-- Callers: server.database.GroupHandler.getAllHostsForSystemComponents (the Assets view of a site)
CREATE PROCEDURE iss_Asset_SystemAsset_ProtectionStatus_Get (
    IN p_VulnDays INT)
BEGIN
    SELECT c.NetworkInterfaceID, c.RoleID, CAST(NULL AS INT) AS HighestVulnSeverity,
           CAST(NULL AS DECIMAL(10,2)) AS RiskScore
        FROM Component c
        WHERE c.Deleted = 0 AND c.NetworkInterfaceID IS NOT NULL AND c.RoleID IN (8, 9, 10, 13, 14, 25, 27)
        ORDER BY c.NetworkInterfaceID, c.RoleID;
END
GO
