-- Returns the legacy policy of an id (RepositoryItemDAO's columns).
-- Callers: db.LegacyPolicyDAO(int) (RepositoryItemUpgrade: the policy it upgrades)
CREATE PROCEDURE Iss_GetPolicy (
    IN p_PolicyID INT)
BEGIN
    SELECT PolicyID, Name, Description, FileName, FormatVersion, RoleID, RoleID AS ProductID, Deleted, LastModifiedAt,
        LastModifiedBy, BinaryDataID, Canned, EditorKey, Valid, SensorVersions, ACLID
    FROM Policy
    WHERE PolicyID = p_PolicyID;
END
GO
