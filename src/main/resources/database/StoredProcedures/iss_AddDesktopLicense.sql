-- Adds a desktop agent licence key (state 6 until the desktop controller has read it); returns its id.
-- Callers: db.LicenseDAO.addDesktopAgentLicense (LicenseDataStoreDbImpl.addLicense type 1: CommandBroker.createLicense,
-- the console's desktop licence "Add")
CREATE PROCEDURE iss_AddDesktopLicense (
    OUT p_DesktopLicenseID INT,
    IN p_Name VARCHAR(255),
    IN p_Features VARCHAR(1024),
    IN p_DeviceCount SMALLINT,
    IN p_MaintDate VARCHAR(64),
    IN p_ExpDate VARCHAR(64),
    IN p_FeatureDesc VARCHAR(1024),
    IN p_State INT,
    IN p_StateDesc VARCHAR(1024),
    IN p_LicType INT,
    IN p_KeyString LONGTEXT,
    IN p_ReplacementID INT,
    IN p_Description VARCHAR(1024))
BEGIN
    INSERT INTO DesktopLicense (Name, Features, DeviceCount, MaintDate, ExpDate, FeatureDesc, State, StateDesc, LicType,
            KeyString, ReplacementID, Description)
        VALUES (p_Name, p_Features, p_DeviceCount, p_MaintDate, p_ExpDate, p_FeatureDesc, p_State, p_StateDesc,
            COALESCE(p_LicType, 1), p_KeyString, p_ReplacementID, p_Description);
    SET p_DesktopLicenseID = LAST_INSERT_ID();
END
GO
