-- Adds a binary data row (type, contents, CRC32 checksum, file name, delete reference count, the principal adding
-- it); returns its id.
-- Callers: db.BinaryDataDAO.add (DatabaseSeed: the contents of the legacy policies and responses)
CREATE PROCEDURE iss_AddBinaryData (
    OUT p_BinaryDataID INT,
    IN p_BinaryDataType INT,
    IN p_Value LONGBLOB,
    IN p_Checksum INT,
    IN p_FileName VARCHAR(255),
    IN p_DeleteRefCount INT,
    IN p_PrincipalID INT)
BEGIN
    INSERT INTO BinaryData (binaryDataType, value, checksum, fileName, lastModifiedAt, LastModifiedByPrincipalID,
            DeleteRefCount)
        VALUES (COALESCE(p_BinaryDataType, 0), p_Value, p_Checksum, p_FileName, UTC_TIMESTAMP(3), p_PrincipalID,
            COALESCE(p_DeleteRefCount, 0));
    SET p_BinaryDataID = LAST_INSERT_ID();
END
GO
