-- The ids of a group and of its subgroups (not deleted) that the user sees (iss_fnc_GroupVisible).
-- p_Principal names the user by the comma list of its principal ids or by its login (domain\login or login); NULL
-- sees every group.
-- Callers: ccengine.applicationdata.Group.getAllGroups(String) (sensor controller)
CREATE PROCEDURE iss_Group_VisibleGroups_ByPrincipal_Get (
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
    SELECT tree.GroupID
        FROM tree
        WHERE iss_fnc_GroupVisible(tree.GroupID, v_PrincipalIDs) = 1;
END
GO
