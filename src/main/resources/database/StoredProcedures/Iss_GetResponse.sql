-- Returns the response of an id (RepositoryItemDAO's columns).
-- Callers: db.ResponseDAO(int) (CommandBroker.getResponseFromID, RepositoryItemUpgrade)
CREATE PROCEDURE Iss_GetResponse (
    IN p_ResponseID INT)
BEGIN
    SELECT ResponseID, Name, Description, FileName, FormatVersion, RoleID, RoleID AS ProductID, Deleted, LastModifiedAt,
        LastModifiedBy, BinaryDataID, Canned, EditorKey, Valid, SensorVersions, ACLID
    FROM Response
    WHERE ResponseID = p_ResponseID;
END
GO
