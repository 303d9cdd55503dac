-- The legacy policy that a group's agents of a role take: the group's own (GroupPolicy), else that of the nearest
-- ancestor group that sets one. Returns the group that sets it and the policy's binary data (both NULL: none).
-- Callers: db.LegacyPolicyDAO.getPolicyGroupId, getPolicyBinaryDataId
CREATE PROCEDURE Iss_RecurseGroupPolicy (
    IN p_GroupID INT,
    IN p_RoleID INT,
    OUT p_PolicyGroupID INT,
    OUT p_BinaryDataID INT)
BEGIN
    DECLARE v_GroupID INT DEFAULT p_GroupID;
    DECLARE v_Depth INT DEFAULT 0;
    SET p_PolicyGroupID = NULL;
    SET p_BinaryDataID = NULL;
    WHILE v_GroupID IS NOT NULL AND p_PolicyGroupID IS NULL AND v_Depth < 100 DO
        SELECT MIN(gp.GroupID), MIN(p.BinaryDataID) INTO p_PolicyGroupID, p_BinaryDataID
            FROM GroupPolicy gp JOIN Policy p ON p.PolicyID = gp.PolicyID
            WHERE gp.GroupID = v_GroupID AND gp.RoleID = p_RoleID;
        IF p_PolicyGroupID IS NULL THEN
            SELECT MIN(ParentGroupID) INTO v_GroupID FROM Groups WHERE GroupID = v_GroupID;
        END IF;
        SET v_Depth = v_Depth + 1;
    END WHILE;
END
GO
