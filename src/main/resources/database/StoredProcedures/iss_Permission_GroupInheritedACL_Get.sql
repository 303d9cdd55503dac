-- Whether a group takes the permissions of its parent (InheritedACL, BIT read as Boolean); no row for an unknown group.
-- Callers: server.database.GroupHandler.getInheritedAcl (GroupBroker.isInheritedACL)
CREATE PROCEDURE iss_Permission_GroupInheritedACL_Get (
    IN p_GroupID INT)
BEGIN
    SELECT InheritedACL FROM Groups WHERE GroupID = p_GroupID;
END
GO
