-- Deletes a licence, and its licence file (binary data) when no other licence row holds it.
-- Callers: db.LicenseDAO.delete, deleteLicenseById (LicenseDataStoreDbImpl.deleteLicense: CommandBroker.deleteLicense,
-- the console's Agent licensing "Remove"; sensor controller: the loaded new licence rows)
CREATE PROCEDURE iss_DeleteLicense (
    IN p_LicenseID INT)
BEGIN
    DECLARE v_BinaryDataID INT DEFAULT NULL;

    SELECT BinaryDataID INTO v_BinaryDataID FROM License WHERE LicenseID = p_LicenseID;
    DELETE FROM License WHERE LicenseID = p_LicenseID;
    IF v_BinaryDataID IS NOT NULL
        AND NOT EXISTS (SELECT 1 FROM License WHERE BinaryDataID = v_BinaryDataID) THEN
        DELETE FROM BinaryData WHERE binaryDataId = v_BinaryDataID;
    END IF;
END
GO
