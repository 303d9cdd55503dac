-- Adds a group under its parent group, with an ACL of its own (owned by the given principal) that starts out
-- inheriting; returns the group id, the id of the tree it is in (the parent's tree, or the given tree for a
-- root group) and the ACL id.
-- Callers: server.database.GroupHandler.insertGroup (name, description, tree, type, parent, OUT group id,
-- OUT tree id, two values it leaves NULL, owner, OUT ACL id)
CREATE PROCEDURE iss_AddGroup (
    IN p_GroupName VARCHAR(255),
    IN p_GroupDesc VARCHAR(1024),
    IN p_GroupViewID INT,
    IN p_GroupTypeID INT,
    IN p_ParentGroupID INT,
    OUT p_GroupID INT,
    OUT p_TreeID INT,
    IN p_Unused1 INT,
    IN p_Unused2 INT,
    IN p_OwnerPrincipalID INT,
    OUT p_ACLID INT)
BEGIN
    SET p_TreeID = COALESCE((SELECT GroupViewID FROM Groups WHERE GroupID = p_ParentGroupID), p_GroupViewID, 1);
    INSERT INTO ACL (OwnerID) VALUES (p_OwnerPrincipalID);
    SET p_ACLID = LAST_INSERT_ID();
    INSERT INTO Groups (ParentGroupID, GroupViewID, GroupName, GroupDesc, GroupTypeID, InheritedACL, ACLID, Deleted)
        VALUES (p_ParentGroupID, p_TreeID, p_GroupName, p_GroupDesc, COALESCE(p_GroupTypeID, 0), 1, p_ACLID, 0);
    SET p_GroupID = LAST_INSERT_ID();
END
GO
