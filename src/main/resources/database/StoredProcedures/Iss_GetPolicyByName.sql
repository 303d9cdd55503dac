-- Returns the legacy policy of a name, format version and role that is not deleted (RepositoryItemDAO's columns).
-- Callers: db.LegacyPolicyDAO (RepositoryItemDAO.getMatchingItem; DatabaseSeed)
CREATE PROCEDURE Iss_GetPolicyByName (
    IN p_Name VARCHAR(255),
    IN p_FormatVersion VARCHAR(255),
    IN p_RoleID INT)
BEGIN
    SELECT PolicyID, Name, Description, FileName, FormatVersion, RoleID, RoleID AS ProductID, Deleted, LastModifiedAt,
        LastModifiedBy, BinaryDataID, Canned, EditorKey, Valid, SensorVersions, ACLID
    FROM Policy
    WHERE Name = p_Name AND FormatVersion = p_FormatVersion AND RoleID = p_RoleID AND Deleted = 0
    ORDER BY PolicyID;
END
GO
