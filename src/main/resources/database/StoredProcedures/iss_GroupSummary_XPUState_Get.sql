-- The update (XPU) state of the agents of a group ('Y': and of its subgroups) that a user sees, per role, version and
-- last installed update: version, last installed XPU, RoleID, the agents up to date (XPUState 2) and out of date
-- (XPUState 3).
-- Callers: db.PortletHandler.getXPUState(Group, ...)
CREATE PROCEDURE iss_GroupSummary_XPUState_Get (
    IN p_GroupID INT,
    IN p_PrincipalIDs VARCHAR(4000),
    IN p_SubTree VARCHAR(1))
BEGIN
    CALL iss_GroupScope_Fill(p_GroupID, p_SubTree = 'Y', p_PrincipalIDs);
    SELECT c.version, c.LastInstalledXPU, c.RoleID,
           iss_fnc_ToInt(SUM(c.XPUState = 2)) AS UpToDate, iss_fnc_ToInt(SUM(c.XPUState = 3)) AS OutOfDate
        FROM Component c
        WHERE c.Deleted = 0
          AND c.NetworkInterfaceID IN (SELECT ghl.NetworkInterfaceID FROM GroupHostLinks ghl
                                           JOIN tmp_GroupScope s ON s.GroupID = ghl.GroupID)
        GROUP BY c.version, c.LastInstalledXPU, c.RoleID
        ORDER BY c.RoleID, c.version;
END
GO
