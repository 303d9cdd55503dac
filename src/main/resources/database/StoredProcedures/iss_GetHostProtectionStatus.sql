-- The protection of the hosts of a group ('Y': with its subgroups) that a user sees, at most p_MaxRows hosts: one row
-- an agent on a host: NetworkInterfaceID, RoleID of the agent, the highest vulnerability severity and the risk score
-- of the host over the last p_VulnDays days (NULL: this database holds no vulnerability events).
-- Callers: server.database.GroupHandler.getAllHostsFor (getHostProtectionStatusForGroup)
CREATE PROCEDURE iss_GetHostProtectionStatus (
    IN p_GroupID INT,
    IN p_PrincipalIDs VARCHAR(4000),
    IN p_Recurse CHAR(1),
    IN p_MaxRows INT,
    IN p_VulnDays INT)
BEGIN
    CALL iss_GroupScope_Fill(p_GroupID, p_Recurse = 'Y', p_PrincipalIDs);
    CALL iss_GroupScopeHost_Fill(p_MaxRows);
    SELECT h.NetworkInterfaceID, c.RoleID, CAST(NULL AS INT) AS HighestVulnSeverity,
           CAST(NULL AS DECIMAL(10,2)) AS RiskScore
        FROM tmp_ScopeHost h
        JOIN Component c ON c.NetworkInterfaceID = h.NetworkInterfaceID AND c.Deleted = 0
        ORDER BY h.NetworkInterfaceID, c.RoleID;
END
GO
