-- Puts a host (network interface) into a group; a host already in the group stays as it is. Given p_GetPolicyFrom
-- (the auto-grouping job), it returns the agents on the host of the roles whose legacy policy the group sets
-- (GroupPolicy), with that policy: component id, role id, policy id. p_Arg3 and p_Arg4 are taken and not used; the
-- two-argument callers pass the last three as NULL.
-- Callers: server.database.GroupHandler.addHostToGroup and db.HostDAO.addGroupHostLinks (network interface id,
-- group id); db.UngroupedHostsDAO.GroupHost (host id, group id, 1, 0, 1 when the host goes into more than one group)
CREATE PROCEDURE iss_AddGroupHostLinks (
    IN p_NetworkInterfaceID INT,
    IN p_GroupID INT,
    IN p_Arg3 INT,
    IN p_Arg4 INT,
    IN p_GetPolicyFrom INT)
BEGIN
    INSERT IGNORE INTO GroupHostLinks (GroupID, NetworkInterfaceID) VALUES (p_GroupID, p_NetworkInterfaceID);
    IF p_GetPolicyFrom IS NOT NULL THEN
        SELECT c.ComponentID, c.RoleID, gp.PolicyID
        FROM Component c
            JOIN GroupPolicy gp ON gp.GroupID = p_GroupID AND gp.RoleID = c.RoleID
        WHERE c.NetworkInterfaceID = p_NetworkInterfaceID AND c.Deleted = 0;
    END IF;
END
GO
