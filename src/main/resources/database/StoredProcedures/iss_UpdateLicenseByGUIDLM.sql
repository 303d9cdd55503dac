-- Writes a licence key as the licence manager (issdk) reports it after loading the licence files: the row of its key
-- id (the LicenseID it was read from), else the row of the same licence file (GUID) and product (the LM name in
-- FeatureDesc), else a new row. A NULL Features (the stored key string) is left as it is.
-- Callers: db.LicenseDAO.updateLicenseByGUIDLM, updateLicense (sensor controller: LicenseManager.resyncLicense)
CREATE PROCEDURE iss_UpdateLicenseByGUIDLM (
    IN p_KeyID INT,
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
    IN p_NewLicID INT,
    IN p_StatNameID INT,
    IN p_LicContactInfoGUID VARCHAR(64),
    IN p_LicenseGUID VARCHAR(64))
BEGIN
    DECLARE v_LicenseID INT DEFAULT NULL;

    SELECT LicenseID INTO v_LicenseID FROM License WHERE LicenseID = p_KeyID;
    IF v_LicenseID IS NULL AND p_LicenseGUID IS NOT NULL THEN
        SELECT MIN(LicenseID) INTO v_LicenseID FROM License
            WHERE LicenseGUID = p_LicenseGUID AND FeatureDesc <=> p_FeatureDesc;
    END IF;

    IF v_LicenseID IS NULL THEN
        INSERT INTO License (Name, BinaryDataID, Features, FeatureDesc, DeviceCount, MaintDate, ExpDate, State,
                StateDesc, LicType, KeyString, StatNameID, LicContactInfoGUID, NewLicID, LicenseGUID)
            VALUES (p_Name, NULLIF(p_BinaryDataID, 0), p_Features, p_FeatureDesc, p_DeviceCount, p_MaintDate,
                p_ExpDate, p_State, p_StateDesc, COALESCE(p_LicType, 0), p_KeyString, p_StatNameID,
                p_LicContactInfoGUID, p_NewLicID, p_LicenseGUID);
    ELSE
        UPDATE License SET Name = p_Name, BinaryDataID = COALESCE(NULLIF(p_BinaryDataID, 0), BinaryDataID),
                Features = COALESCE(p_Features, Features), FeatureDesc = p_FeatureDesc, DeviceCount = p_DeviceCount,
                MaintDate = p_MaintDate, ExpDate = p_ExpDate, State = p_State, StateDesc = p_StateDesc,
                LicType = COALESCE(p_LicType, 0), KeyString = p_KeyString, NewLicID = p_NewLicID,
                StatNameID = p_StatNameID, LicContactInfoGUID = p_LicContactInfoGUID, LicenseGUID = p_LicenseGUID
            WHERE LicenseID = v_LicenseID;
    END IF;
END
GO
