-- Deletes a desktop agent licence; licences that named it as their replacement name none any more.
-- Callers: db.LicenseDAO.deleteDesktopLicense (LicenseDataStoreDbImpl.deleteLicense type 1: CommandBroker.deleteLicense)
CREATE PROCEDURE iss_DeleteDesktopLicense (
    IN p_DesktopLicenseID INT)
BEGIN
    UPDATE DesktopLicense SET ReplacementID = NULL WHERE ReplacementID = p_DesktopLicenseID;
    DELETE FROM DesktopLicense WHERE DesktopLicenseID = p_DesktopLicenseID;
END
GO
