-- Returns the response of a name, format version and role that is not deleted (RepositoryItemDAO's columns).
-- Callers: db.ResponseDAO (RepositoryItemDAO.getMatchingItem; DatabaseSeed)
CREATE PROCEDURE Iss_GetResponseByName (
    IN p_Name VARCHAR(255),
    IN p_FormatVersion VARCHAR(255),
    IN p_RoleID INT)
BEGIN
    SELECT ResponseID, Name, Description, FileName, FormatVersion, RoleID, RoleID AS ProductID, Deleted, LastModifiedAt,
        LastModifiedBy, BinaryDataID, Canned, EditorKey, Valid, SensorVersions, ACLID
    FROM Response
    WHERE Name = p_Name AND FormatVersion = p_FormatVersion AND RoleID = p_RoleID AND Deleted = 0
    ORDER BY ResponseID;
END
GO
