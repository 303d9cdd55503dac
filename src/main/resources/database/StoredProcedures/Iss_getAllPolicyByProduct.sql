-- Returns the legacy policies of a role that are not deleted (RepositoryItemDAO's columns).
-- Callers: db.LegacyPolicyDAO (RepositoryItemDAO.getAllItemDAOByType; RepositoryItemUpgrade)
CREATE PROCEDURE Iss_getAllPolicyByProduct (
    IN p_RoleID INT)
BEGIN
    SELECT PolicyID, Name, Description, FileName, FormatVersion, RoleID, RoleID AS ProductID, Deleted, LastModifiedAt,
        LastModifiedBy, BinaryDataID, Canned, EditorKey, Valid, SensorVersions, ACLID
    FROM Policy
    WHERE RoleID = p_RoleID AND Deleted = 0
    ORDER BY PolicyID;
END
GO
