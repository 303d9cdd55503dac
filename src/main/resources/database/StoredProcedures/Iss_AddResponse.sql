-- Adds a response of a role, its contents being the binary data row given; returns its id, the sensor versions
-- it serves (those of its format version) and its ACL id: the one given, or else (the seed gives none) a new ACL owned
-- by the internal system user.
-- Callers: db.ResponseDAO.add (RepositoryItemDAO.add; DatabaseSeed)
CREATE PROCEDURE Iss_AddResponse (
    OUT p_ResponseID INT,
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
    OUT p_SensorVersions VARCHAR(1024),
    INOUT p_ACLID INT)
BEGIN
    IF p_ACLID IS NULL THEN
        INSERT INTO ACL (OwnerID) VALUES (1);
        SET p_ACLID = LAST_INSERT_ID();
    END IF;
    INSERT INTO Response (Name, Description, FileName, FormatVersion, RoleID, Deleted, LastModifiedAt, LastModifiedBy,
            BinaryDataID, Canned, EditorKey, Valid, SensorVersions, ACLID)
        VALUES (p_Name, p_Description, p_FileName, p_FormatVersion, p_RoleID, p_Deleted, p_LastModifiedAt,
            p_LastModifiedBy, p_BinaryDataID, p_Canned, p_EditorKey, p_Valid, p_FormatVersion, p_ACLID);
    SET p_ResponseID = LAST_INSERT_ID();
    SET p_SensorVersions = p_FormatVersion;
END
GO
