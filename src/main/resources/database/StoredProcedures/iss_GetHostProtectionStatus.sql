-- The protection of the hosts of a group ('Y': with its subgroups) that a user sees, at most p_MaxRows hosts: one row
-- an agent on a host (one row, RoleID NULL, for a host with no agent): NetworkInterfaceID, RoleID of the agent, the
-- highest vulnerability severity and the risk score of the host over the last p_VulnDays days (NULL: all days). The
-- severity: the lowest SeverityID (1 high, 2 medium, 3 low) of the vulnerability events (ObservanceType 2) that
-- target the host, NULL when it has none; the risk score is NULL.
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
    SELECT h.NetworkInterfaceID, c.RoleID,
           (SELECT MIN(o.SeverityID) FROM Observances o
                WHERE o.TargetID = h.NetworkInterfaceID AND o.ObservanceType = 2
                  AND (p_VulnDays IS NULL OR o.ObservanceTime >= UTC_TIMESTAMP() - INTERVAL p_VulnDays DAY))
               AS HighestVulnSeverity,
           CAST(NULL AS DECIMAL(10,2)) AS RiskScore
        FROM tmp_ScopeHost h
        LEFT JOIN Component c ON c.NetworkInterfaceID = h.NetworkInterfaceID AND c.Deleted = 0
        ORDER BY h.NetworkInterfaceID, c.RoleID;
END
GO
