-- Returns every binary data row: id, type, contents, checksum, file name, last modified at, the login of the
-- principal that last modified it.
-- Callers: db.BinaryDataDAO.getAllBinaryDataDAO (BinaryDataExport)
CREATE PROCEDURE iss_GetAllBinaryData ()
BEGIN
    SELECT b.binaryDataId, b.binaryDataType, b.value, b.checksum, b.fileName, b.lastModifiedAt, u.Login
    FROM BinaryData b LEFT JOIN SPUser u ON u.PrincipalID = b.LastModifiedByPrincipalID
    ORDER BY b.binaryDataId;
END
GO
