-- Sets the legacy policy that a group sets for the agents of a role in it; a NULL policy removes it.
-- Callers: server.database.GroupHandler.updateGroupPolicy (group id, role id, policy id or NULL)
CREATE PROCEDURE iss_UpdateGroupPolicyByRole (
    IN p_GroupID INT,
    IN p_RoleID INT,
    IN p_PolicyID INT)
BEGIN
    IF p_PolicyID IS NULL THEN
        DELETE FROM GroupPolicy WHERE GroupID = p_GroupID AND RoleID = p_RoleID;
    ELSE
        INSERT INTO GroupPolicy (GroupID, RoleID, PolicyID) VALUES (p_GroupID, p_RoleID, p_PolicyID)
            ON DUPLICATE KEY UPDATE PolicyID = p_PolicyID;
    END IF;
END
GO
