-- Sets the replacement licence (NULL: none) and the description of a desktop agent licence.
-- Callers: db.LicenseDAO.updateDesktopLicenseProperty (CommandBroker.updateDesktopLicenseProperty: the console's
-- desktop licence properties)
CREATE PROCEDURE iss_UpdateDesktopLicenseProperty (
    IN p_DesktopLicenseID INT,
    IN p_ReplacementID INT,
    IN p_Description VARCHAR(1024))
BEGIN
    UPDATE DesktopLicense SET ReplacementID = p_ReplacementID, Description = p_Description
        WHERE DesktopLicenseID = p_DesktopLicenseID;
END
GO
