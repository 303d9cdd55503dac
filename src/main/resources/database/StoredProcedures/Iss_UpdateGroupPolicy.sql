-- Sets the legacy policy that a group sets for the agents of a role in it; a policy id of 0 or less removes it.
-- Callers: ccengine.applicationdata.Group.updateGroupPolicy (sensor controller: ActionJob, a group policy applied)
CREATE PROCEDURE Iss_UpdateGroupPolicy (
    IN p_GroupID INT,
    IN p_RoleID INT,
    IN p_PolicyID INT)
BEGIN
    IF p_PolicyID IS NULL OR p_PolicyID <= 0 THEN
        DELETE FROM GroupPolicy WHERE GroupID = p_GroupID AND RoleID = p_RoleID;
    ELSE
        INSERT INTO GroupPolicy (GroupID, RoleID, PolicyID) VALUES (p_GroupID, p_RoleID, p_PolicyID)
            ON DUPLICATE KEY UPDATE PolicyID = p_PolicyID;
    END IF;
END
GO
