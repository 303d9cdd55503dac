-- Renames, describes or moves a group; a NULL tree or type keeps the group's own.
-- Callers: server.database.GroupHandler.updateGroup (name, description, tree, type, parent, group id, a value
-- it leaves NULL)
CREATE PROCEDURE iss_UpdateGroup (
    IN p_GroupName VARCHAR(255),
    IN p_GroupDesc VARCHAR(1024),
    IN p_GroupViewID INT,
    IN p_GroupTypeID INT,
    IN p_ParentGroupID INT,
    IN p_GroupID INT,
    IN p_Unused1 INT)
BEGIN
    IF NOT EXISTS (SELECT 1 FROM Groups WHERE GroupID = p_GroupID AND Deleted = 0) THEN
        SIGNAL SQLSTATE '45000' SET MYSQL_ERRNO = 13000, MESSAGE_TEXT = 'Group not found';
    END IF;
    UPDATE Groups
        SET GroupName = p_GroupName, GroupDesc = p_GroupDesc, ParentGroupID = p_ParentGroupID,
            GroupViewID = COALESCE(p_GroupViewID, GroupViewID), GroupTypeID = COALESCE(p_GroupTypeID, GroupTypeID)
        WHERE GroupID = p_GroupID;
END
GO
