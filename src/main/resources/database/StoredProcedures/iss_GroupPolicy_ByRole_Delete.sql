-- Removes the legacy policy that the subgroups (at any depth) of a group set for the agents of a role, so that
-- they take the group's (Iss_RecurseGroupPolicy). p_UserName, the user of the action, is not used.
-- Callers: ccengine.applicationdata.Group.deleteChildGroupPolicy (sensor controller: ActionJob, a group policy
-- applied)
CREATE PROCEDURE iss_GroupPolicy_ByRole_Delete (
    IN p_GroupID INT,
    IN p_RoleID INT,
    IN p_UserName VARCHAR(255))
BEGIN
    DELETE FROM GroupPolicy
        WHERE RoleID = p_RoleID
          AND GroupID IN (WITH RECURSIVE tree (GroupID) AS (
                              SELECT GroupID FROM Groups WHERE ParentGroupID = p_GroupID
                              UNION
                              SELECT g.GroupID FROM Groups g JOIN tree t ON g.ParentGroupID = t.GroupID)
                          SELECT GroupID FROM tree);
END
GO
