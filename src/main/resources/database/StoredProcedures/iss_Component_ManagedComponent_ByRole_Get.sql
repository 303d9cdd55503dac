-- The ids of the components (not deleted) of a role on the hosts of a group and of its subgroups that the user
-- sees (iss_fnc_GroupVisible). p_Principal names the user by the comma list of its principal ids (an action's
-- PrincipalIDList) or by its login (domain\login or login); NULL sees every group.
-- Callers: ccengine.applicationdata.Group.getAllComponentIDs (sensor controller: the agents that a group command
-- of an action runs on, ActionJob; ScheduleFactory)
CREATE PROCEDURE iss_Component_ManagedComponent_ByRole_Get (
    IN p_RoleID INT,
    IN p_Principal VARCHAR(4000),
    IN p_GroupID INT)
BEGIN
    DECLARE v_PrincipalIDs VARCHAR(4000) DEFAULT p_Principal;
    IF p_Principal IS NOT NULL AND p_Principal NOT REGEXP '^[0-9,]*$' THEN
        SELECT GROUP_CONCAT(p.PrincipalID) INTO v_PrincipalIDs
            FROM (SELECT u.PrincipalID FROM SPUser u
                      WHERE u.Login = p_Principal OR CONCAT(u.Domain, '\\', u.Login) = p_Principal
                  UNION
                  SELECT m.SPUserGroupPrincipalID FROM SPUserGroupMember m JOIN SPUser u ON u.PrincipalID = m.PrincipalID
                      WHERE u.Login = p_Principal OR CONCAT(u.Domain, '\\', u.Login) = p_Principal) p;
        SET v_PrincipalIDs = COALESCE(v_PrincipalIDs, '');
    END IF;
    WITH RECURSIVE tree (GroupID) AS (
        SELECT GroupID FROM Groups WHERE GroupID = p_GroupID AND Deleted = 0
        UNION
        SELECT g.GroupID FROM Groups g JOIN tree t ON g.ParentGroupID = t.GroupID WHERE g.Deleted = 0)
    SELECT DISTINCT c.ComponentID
        FROM tree
        JOIN GroupHostLinks ghl ON ghl.GroupID = tree.GroupID
        JOIN Component c ON c.NetworkInterfaceID = ghl.NetworkInterfaceID
        WHERE c.RoleID = p_RoleID AND c.Deleted = 0 AND iss_fnc_GroupVisible(tree.GroupID, v_PrincipalIDs) = 1
        ORDER BY c.ComponentID;
END
GO
