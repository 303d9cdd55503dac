-- Returns the binary data rows of a type changed after a time (UTC; NULL: all): id, type, contents (none when the
-- summary flag is 1), checksum, file name, last modified at, the login of the principal that last modified it.
-- Callers: db.BinaryDataDAO.getAllBinaryDataDAOByType (CommandBroker.getBinaryDataByType: the console's repository
-- tables and global responses)
CREATE PROCEDURE iss_GetAllBinaryDataByType (
    IN p_BinaryDataType INT,
    IN p_LastModifiedAt DATETIME(3),
    IN p_Summary INT)
BEGIN
    SELECT b.binaryDataId, b.binaryDataType, IF(p_Summary = 1, NULL, b.value) AS value, b.checksum, b.fileName,
        b.lastModifiedAt, u.Login
    FROM BinaryData b LEFT JOIN SPUser u ON u.PrincipalID = b.LastModifiedByPrincipalID
    WHERE b.binaryDataType = p_BinaryDataType
      AND (p_LastModifiedAt IS NULL OR b.lastModifiedAt > p_LastModifiedAt)
    ORDER BY b.binaryDataId;
END
GO
