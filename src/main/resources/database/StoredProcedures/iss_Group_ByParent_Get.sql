-- Returns the subgroups (not deleted) of a group: GroupID, GroupName, GroupDesc, ParentGroupID.
-- Callers: ccengine.applicationdata.Group.checkIfHasChild (sensor controller: the group tree)
CREATE PROCEDURE iss_Group_ByParent_Get (
    IN p_GroupID INT)
BEGIN
    SELECT GroupID, GroupName, GroupDesc, ParentGroupID
    FROM Groups
    WHERE ParentGroupID = p_GroupID AND Deleted = 0
    ORDER BY GroupName, GroupID;
END
GO
