-- Stores the settings document of a group as binary data of the given type (with its checksum, namespace and schema
-- version), replacing the group's earlier settings; with a NULL document it removes them.
-- Callers: server.database.GroupHandler.setGroupSettings (group id, type 21, document, checksum, namespace,
-- schema version; to clear the settings, the group id and NULL for the rest)
CREATE PROCEDURE iss_SetGroupSettings (
    IN p_GroupID INT,
    IN p_BinaryDataType INT,
    IN p_Settings LONGBLOB,
    IN p_Checksum INT,
    IN p_Namespace VARCHAR(255),
    IN p_SchemaVersion VARCHAR(255))
BEGIN
    DECLARE v_BinaryDataID INT;
    SELECT BinaryDataID INTO v_BinaryDataID FROM GroupSettings WHERE GroupID = p_GroupID;
    IF p_Settings IS NULL THEN
        DELETE FROM GroupSettings WHERE GroupID = p_GroupID;
        DELETE FROM BinaryData WHERE binaryDataId = v_BinaryDataID;
    ELSEIF v_BinaryDataID IS NULL THEN
        INSERT INTO BinaryData (binaryDataType, value, checksum, lastModifiedAt)
            VALUES (p_BinaryDataType, p_Settings, p_Checksum, UTC_TIMESTAMP(3));
        INSERT INTO GroupSettings (GroupID, BinaryDataID, Namespace, SchemaVersion)
            VALUES (p_GroupID, LAST_INSERT_ID(), p_Namespace, p_SchemaVersion);
    ELSE
        UPDATE BinaryData SET binaryDataType = p_BinaryDataType, value = p_Settings, checksum = p_Checksum,
                lastModifiedAt = UTC_TIMESTAMP(3)
            WHERE binaryDataId = v_BinaryDataID;
        UPDATE GroupSettings SET Namespace = p_Namespace, SchemaVersion = p_SchemaVersion WHERE GroupID = p_GroupID;
    END IF;
END
GO
