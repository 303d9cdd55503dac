-- Returns the licence file (binary data) of a licence: id, type, contents, checksum, file name, last modified at, the
-- login of the principal that last modified it.
-- Callers: db.BinaryDataDAO.getBinaryDataByLicenseID (CommandBroker.getLicenseContents: the console's Agent licensing
-- "Save licence file")
CREATE PROCEDURE iss_GetBinaryDataByLicenseId (
    IN p_LicenseID INT)
BEGIN
    SELECT b.binaryDataId, b.binaryDataType, b.value, b.checksum, b.fileName, b.lastModifiedAt, u.Login
    FROM License l
        JOIN BinaryData b ON b.binaryDataId = l.BinaryDataID
        LEFT JOIN SPUser u ON u.PrincipalID = b.LastModifiedByPrincipalID
    WHERE l.LicenseID = p_LicenseID;
END
GO
