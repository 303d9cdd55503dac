-- Updates a response; returns the sensor versions it serves (those of its format version).
-- Callers: db.ResponseDAO.update (RepositoryItemDAO.update: CommandBroker.updateRepositoryItem)
CREATE PROCEDURE Iss_UpdateResponse (
    IN p_ResponseID INT,
    IN p_Name VARCHAR(255),
    IN p_Description VARCHAR(1024),
    IN p_FileName VARCHAR(255),
    IN p_FormatVersion VARCHAR(255),
    IN p_RoleID INT,
    IN p_Deleted INT,
    IN p_LastModifiedAt DATETIME(3),
    IN p_LastModifiedBy VARCHAR(255),
    IN p_BinaryDataID INT,
    IN p_Canned INT,
    IN p_EditorKey VARCHAR(255),
    IN p_Valid INT,
    OUT p_SensorVersions VARCHAR(1024))
BEGIN
    UPDATE Response SET Name = p_Name, Description = p_Description, FileName = p_FileName,
            FormatVersion = p_FormatVersion, RoleID = p_RoleID, Deleted = p_Deleted, LastModifiedAt = p_LastModifiedAt,
            LastModifiedBy = p_LastModifiedBy, BinaryDataID = p_BinaryDataID, Canned = p_Canned,
            EditorKey = p_EditorKey, Valid = p_Valid, SensorVersions = p_FormatVersion
        WHERE ResponseID = p_ResponseID;
    SET p_SensorVersions = p_FormatVersion;
END
GO
