-- The active and inactive agents (iss_fnc_IsComponentActive) on the hosts of each group that the principals
-- p_PrincipalIDs see (iss_fnc_GroupVisible; NULL: all): GroupID, active, inactive.
-- Callers: server.database.DatabaseSensorDataReader.readGroupSensorStatusMetrics (AnalysisBroker)
CREATE PROCEDURE iss_GetSensorGroupCounts (
    IN p_PrincipalIDs VARCHAR(4000))
BEGIN
    SELECT g.GroupID,
           iss_fnc_ToInt(COALESCE(SUM(iss_fnc_IsComponentActive(c.status) = 1), 0)) AS ActiveSensors,
           iss_fnc_ToInt(COALESCE(SUM(c.ComponentID IS NOT NULL AND iss_fnc_IsComponentActive(c.status) = 0), 0)) AS InactiveSensors
        FROM Groups g
        LEFT JOIN (GroupHostLinks ghl JOIN Component c ON c.NetworkInterfaceID = ghl.NetworkInterfaceID AND c.Deleted = 0)
            ON ghl.GroupID = g.GroupID
        WHERE g.Deleted = 0 AND iss_fnc_GroupVisible(g.GroupID, p_PrincipalIDs) = 1
        GROUP BY g.GroupID
        ORDER BY g.GroupID;
END
GO
