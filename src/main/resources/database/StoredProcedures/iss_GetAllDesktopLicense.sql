-- Returns every desktop agent licence, in the columns of db.LicenseDAO.populateDesktopLicense (DLIC_*): id, name,
-- features, device count, maintenance date, expiry date, state, state description, key string, replacement id,
-- description, agent count.
-- Callers: db.LicenseDAO.getAllDesktopLicenses (CommandBroker.getAllDesktopLicenses: the console's desktop licences;
-- the desktop controller's licence key file)
CREATE PROCEDURE iss_GetAllDesktopLicense ()
BEGIN
    SELECT DesktopLicenseID, Name, Features, DeviceCount, MaintDate, ExpDate, State, StateDesc, KeyString,
        ReplacementID, Description, AgentCount
    FROM DesktopLicense
    ORDER BY DesktopLicenseID;
END
GO
