-- Returns a group that is not deleted: GroupID, GroupName, GroupDesc, ParentGroupID.
-- Callers: ccengine.applicationdata.Group(int) (sensor controller: the group of an action)
CREATE PROCEDURE iss_Group_Get (
    IN p_GroupID INT)
BEGIN
    SELECT GroupID, GroupName, GroupDesc, ParentGroupID
    FROM Groups
    WHERE GroupID = p_GroupID AND Deleted = 0;
END
GO
