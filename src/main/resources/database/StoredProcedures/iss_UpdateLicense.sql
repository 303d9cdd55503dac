-- Writes a licence's fields (as db.LicenseDAO holds them) to its row.
-- Callers: db.LicenseDAO.update
CREATE PROCEDURE iss_UpdateLicense (
    IN p_LicenseID INT,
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
    UPDATE License SET Name = p_Name, BinaryDataID = p_BinaryDataID, Features = p_Features,
            FeatureDesc = p_FeatureDesc, DeviceCount = p_DeviceCount, MaintDate = p_MaintDate, ExpDate = p_ExpDate,
            State = p_State, StateDesc = p_StateDesc, LicType = COALESCE(p_LicType, 0), KeyString = p_KeyString,
            StatNameID = p_StatNameID, LicContactInfoGUID = p_LicContactInfoGUID, NewLicID = p_NewLicID,
            LicenseGUID = p_LicenseGUID
        WHERE LicenseID = p_LicenseID;
END
GO
