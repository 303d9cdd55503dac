-- Writes a group's name, description, type and parent (NULL: a top group). The role that the sensor controller's
-- group carries (p_RoleID) has no column in Groups and is not stored.
-- Callers: ccengine.applicationdata.Group.update (sensor controller)
CREATE PROCEDURE Iss_UpdateGroupUI (
    IN p_GroupName VARCHAR(255),
    IN p_GroupDesc VARCHAR(1024),
    IN p_GroupTypeID INT,
    IN p_RoleID INT,
    IN p_ParentGroupID INT,
    IN p_GroupID INT)
BEGIN
    UPDATE Groups
        SET GroupName = p_GroupName, GroupDesc = p_GroupDesc, GroupTypeID = p_GroupTypeID,
            ParentGroupID = p_ParentGroupID
        WHERE GroupID = p_GroupID;
END
GO
