-- Returns the settings of a group: group id, binary data id, the document, its checksum, namespace, schema version.
-- Callers: server.database.GroupHandler.getGroupSettings (reads the document, column 3)
CREATE PROCEDURE iss_GetGroupSettings (
    IN p_GroupID INT)
BEGIN
    SELECT gs.GroupID, gs.BinaryDataID, b.value, b.checksum, gs.Namespace, gs.SchemaVersion
        FROM GroupSettings gs JOIN BinaryData b ON b.binaryDataId = gs.BinaryDataID
        WHERE gs.GroupID = p_GroupID;
END
GO
