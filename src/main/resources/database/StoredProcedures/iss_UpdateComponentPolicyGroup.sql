-- Sets the policy group (the group whose policies the agents take; NULL: none) of the components in the comma list,
-- marking them changed for the sensor controller (iss_GetChangedComponent).
-- Callers: db.IssComponentDAO.updatePolicyGroup (SensorDataStore.updatePolicyGroup)
CREATE PROCEDURE iss_UpdateComponentPolicyGroup (
    IN p_GroupID INT,
    IN p_ComponentIDs VARCHAR(8000))
BEGIN
    UPDATE Component
        SET policyGroupId = p_GroupID, LastModifiedAt = UTC_TIMESTAMP(3), SCChanged = 1
        WHERE FIND_IN_SET(ComponentID, p_ComponentIDs) > 0;
END
GO
