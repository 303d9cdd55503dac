-- The summary of a group, for a user (comma list of principal ids, NULL for all), of the group alone ('N') or with
-- its subgroups ('Y'). First result: GroupID, GroupName, GroupDesc, the hosts in the groups covered, the active and
-- the inactive agents on those hosts (iss_fnc_IsComponentActive) - no row when the user does not see the group.
-- Second result: the legacy policy set for each role in the group or (flag 1) in one of its subgroups: RoleID,
-- policy name, subgroup flag.
-- Callers: server.database.GroupHandler.getGroupSummaryFor (GroupBroker, the group summary portlet),
-- db.PortletHandler.getGroupSummary (first result only)
CREATE PROCEDURE iss_GroupSummary_Get (
    IN p_GroupID INT,
    IN p_PrincipalIDs VARCHAR(4000),
    IN p_SubTree VARCHAR(1))
BEGIN
    DECLARE v_HostCount INT;
    CALL iss_GroupScope_Fill(p_GroupID, p_SubTree = 'Y', p_PrincipalIDs);
    CALL iss_GroupScopeHost_Fill(NULL);
    SELECT COUNT(*) INTO v_HostCount FROM tmp_ScopeHost;

    SELECT g.GroupID, g.GroupName, g.GroupDesc, v_HostCount AS HostCount,
           iss_fnc_ToInt(COALESCE(SUM(iss_fnc_IsComponentActive(c.status) = 1), 0)) AS ActiveSensors,
           iss_fnc_ToInt(COALESCE(SUM(c.ComponentID IS NOT NULL AND iss_fnc_IsComponentActive(c.status) = 0), 0)) AS InactiveSensors
        FROM Groups g
        LEFT JOIN (Component c JOIN tmp_ScopeHost h ON h.NetworkInterfaceID = c.NetworkInterfaceID)
            ON c.Deleted = 0
        WHERE g.GroupID = p_GroupID AND iss_fnc_GroupVisible(g.GroupID, p_PrincipalIDs) = 1
        GROUP BY g.GroupID, g.GroupName, g.GroupDesc;

    SELECT gp.RoleID, p.Name, iss_fnc_ToInt(gp.GroupID <> p_GroupID) AS SubGroupFlag
        FROM GroupPolicy gp
        JOIN Policy p ON p.PolicyID = gp.PolicyID
        JOIN tmp_GroupScope s ON s.GroupID = gp.GroupID
        ORDER BY gp.RoleID, gp.GroupID <> p_GroupID;
END
GO
