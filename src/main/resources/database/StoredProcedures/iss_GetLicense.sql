-- Returns the licence of an id, in the columns of db.LicenseDAO.populateDAOFromResultSet (as iss_getAllLicense).
-- Callers: db.LicenseDAO(int)
CREATE PROCEDURE iss_GetLicense (
    IN p_LicenseID INT)
BEGIN
    SELECT LicenseID, Name, BinaryDataID, Features, FeatureDesc, DeviceCount, MaintDate, ExpDate, State, StateDesc,
        LicType, KeyString, StatNameID, LicContactInfoGUID, NewLicID, LicenseGUID
    FROM License
    WHERE LicenseID = p_LicenseID;
END
GO
