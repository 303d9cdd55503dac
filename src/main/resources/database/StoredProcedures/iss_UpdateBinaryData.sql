-- Updates a binary data row (type, contents, CRC32 checksum, file name) with the principal changing it.
-- Callers: db.BinaryDataDAO.update (RepositoryItemUpgrade: the upgraded policy's contents)
CREATE PROCEDURE iss_UpdateBinaryData (
    IN p_BinaryDataID INT,
    IN p_BinaryDataType INT,
    IN p_Value LONGBLOB,
    IN p_Checksum INT,
    IN p_FileName VARCHAR(255),
    IN p_PrincipalID INT)
BEGIN
    UPDATE BinaryData SET binaryDataType = COALESCE(p_BinaryDataType, binaryDataType), value = p_Value,
            checksum = p_Checksum, fileName = p_FileName, lastModifiedAt = UTC_TIMESTAMP(3),
            LastModifiedByPrincipalID = p_PrincipalID
        WHERE binaryDataId = p_BinaryDataID;
END
GO
