-- Returns the responses of a role that are not deleted (RepositoryItemDAO's columns).
-- Callers: db.ResponseDAO (RepositoryItemDAO.getAllItemDAOByType; RepositoryItemUpgrade)
CREATE PROCEDURE Iss_getAllResponseByProduct (
    IN p_RoleID INT)
BEGIN
    SELECT ResponseID, Name, Description, FileName, FormatVersion, RoleID, RoleID AS ProductID, Deleted, LastModifiedAt,
        LastModifiedBy, BinaryDataID, Canned, EditorKey, Valid, SensorVersions, ACLID
    FROM Response
    WHERE RoleID = p_RoleID AND Deleted = 0
    ORDER BY ResponseID;
END
GO
