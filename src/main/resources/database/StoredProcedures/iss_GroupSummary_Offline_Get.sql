-- The inactive (offline) agents of a group and its subgroups that a user sees: one row an agent and a group its host
-- is in: GroupID, ComponentID.
-- Callers: db.PortletHandler.getOfflineAgentDataSet (the offline agents portlet)
CREATE PROCEDURE iss_GroupSummary_Offline_Get (
    IN p_GroupID INT,
    IN p_PrincipalIDs VARCHAR(4000))
BEGIN
    CALL iss_GroupScope_Fill(p_GroupID, 1, p_PrincipalIDs);
    SELECT ghl.GroupID, c.ComponentID
        FROM tmp_GroupScope s
        JOIN GroupHostLinks ghl ON ghl.GroupID = s.GroupID
        JOIN Component c ON c.NetworkInterfaceID = ghl.NetworkInterfaceID
        WHERE c.Deleted = 0 AND iss_fnc_IsComponentActive(c.status) = 0
        ORDER BY ghl.GroupID, c.ComponentID;
END
GO
