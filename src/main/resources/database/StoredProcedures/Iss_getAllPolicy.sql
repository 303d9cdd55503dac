-- Returns every legacy policy that is not deleted (RepositoryItemDAO's columns).
-- Callers: db.LegacyPolicyDAO.getAllPolicyDAO (BinaryDataExport)
CREATE PROCEDURE Iss_getAllPolicy ()
BEGIN
    SELECT PolicyID, Name, Description, FileName, FormatVersion, RoleID, RoleID AS ProductID, Deleted, LastModifiedAt,
        LastModifiedBy, BinaryDataID, Canned, EditorKey, Valid, SensorVersions, ACLID
    FROM Policy
    WHERE Deleted = 0
    ORDER BY PolicyID;
END
GO
