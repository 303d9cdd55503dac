-- Sets whether a group takes the permissions of its parent.
-- Callers: server.database.GroupHandler.setInheritedAcl (GroupBroker.setInheritedACL)
CREATE PROCEDURE iss_Permission_GroupInheritedACL_Update (
    IN p_GroupID INT,
    IN p_InheritedACL BOOLEAN)
BEGIN
    UPDATE Groups SET InheritedACL = p_InheritedACL WHERE GroupID = p_GroupID;
END
GO
