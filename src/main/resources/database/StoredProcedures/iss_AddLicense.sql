-- Adds a licence (a licence file stored as binary data, state 6 until the sensor controller has loaded it, or a key
-- the licence manager read from one); returns its id.
-- Callers: db.LicenseDAO.add (LicenseDataStoreDbImpl.addLicense: CommandBroker.createLicense, the console's Agent
-- licensing "Add")
CREATE PROCEDURE iss_AddLicense (
    OUT p_LicenseID INT,
    IN p_Name VARCHAR(255),
    IN p_BinaryDataID INT,
    IN p_Features LONGTEXT,
    IN p_FeatureDesc VARCHAR(1024),
    IN p_DeviceCount INT,
    IN p_MaintDate VARCHAR(64),
    IN p_ExpDate VARCHAR(64),
    IN p_State INT,
    IN p_StateDesc VARCHAR(1024),
    IN p_LicType INT,
    IN p_KeyString LONGTEXT,
    IN p_StatNameID INT,
    IN p_LicContactInfoGUID VARCHAR(64),
    IN p_NewLicID INT,
    IN p_LicenseGUID VARCHAR(64))
BEGIN
    INSERT INTO License (Name, BinaryDataID, Features, FeatureDesc, DeviceCount, MaintDate, ExpDate, State, StateDesc,
            LicType, KeyString, StatNameID, LicContactInfoGUID, NewLicID, LicenseGUID)
        VALUES (p_Name, p_BinaryDataID, p_Features, p_FeatureDesc, p_DeviceCount, p_MaintDate, p_ExpDate, p_State,
            p_StateDesc, COALESCE(p_LicType, 0), p_KeyString, p_StatNameID, p_LicContactInfoGUID, p_NewLicID,
            p_LicenseGUID);
    SET p_LicenseID = LAST_INSERT_ID();
END
GO
