-- Returns every response that is not deleted (RepositoryItemDAO's columns).
-- Callers: db.ResponseDAO.getAllResponseDAO (BinaryDataExport)
CREATE PROCEDURE Iss_getAllResponse ()
BEGIN
    SELECT ResponseID, Name, Description, FileName, FormatVersion, RoleID, RoleID AS ProductID, Deleted, LastModifiedAt,
        LastModifiedBy, BinaryDataID, Canned, EditorKey, Valid, SensorVersions, ACLID
    FROM Response
    WHERE Deleted = 0
    ORDER BY ResponseID;
END
GO
