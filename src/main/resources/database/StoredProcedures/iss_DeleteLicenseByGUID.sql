-- Deletes every licence of a licence file (its GUID), and the licence file's binary data that no licence row holds
-- any more.
-- Callers: db.LicenseDAO.deleteLicensesByGUID (sensor controller: LicenseListDialog "Delete")
CREATE PROCEDURE iss_DeleteLicenseByGUID (
    IN p_LicenseGUID VARCHAR(64))
BEGIN
    DROP TEMPORARY TABLE IF EXISTS tmp_LicenseBinaryData;
    CREATE TEMPORARY TABLE tmp_LicenseBinaryData (BinaryDataID INT);
    INSERT INTO tmp_LicenseBinaryData (BinaryDataID)
        SELECT DISTINCT BinaryDataID FROM License WHERE LicenseGUID = p_LicenseGUID AND BinaryDataID IS NOT NULL;
    DELETE FROM License WHERE LicenseGUID = p_LicenseGUID;
    DELETE FROM BinaryData
        WHERE binaryDataId IN (SELECT BinaryDataID FROM tmp_LicenseBinaryData)
          AND binaryDataId NOT IN (SELECT BinaryDataID FROM License WHERE BinaryDataID IS NOT NULL);
    DROP TEMPORARY TABLE tmp_LicenseBinaryData;
END
GO
