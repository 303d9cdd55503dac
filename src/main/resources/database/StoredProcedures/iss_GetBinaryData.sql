-- Returns the binary data row of an id: id, type, contents, checksum, file name, last modified at, the login of
-- the principal that last modified it.
-- Callers: db.BinaryDataDAO(int) (RepositoryItemUpgrade: the contents of the policy it upgrades)
CREATE PROCEDURE iss_GetBinaryData (
    IN p_BinaryDataID INT)
BEGIN
    SELECT b.binaryDataId, b.binaryDataType, b.value, b.checksum, b.fileName, b.lastModifiedAt, u.Login
    FROM BinaryData b LEFT JOIN SPUser u ON u.PrincipalID = b.LastModifiedByPrincipalID
    WHERE b.binaryDataId = p_BinaryDataID;
END
GO
