-- Returns every licence, in the columns of db.LicenseDAO.populateDAOFromResultSet (LicenseID, Name, BinaryDataID,
-- Features, FeatureDesc, DeviceCount, MaintDate, ExpDate, State, StateDesc, LicType, KeyString, StatNameID,
-- LicContactInfoGUID, NewLicID, LicenseGUID).
-- Callers: db.LicenseDAO.getAllLicenseDAO, getNewlyAddedLicense (sensor controller: licences loaded at start)
CREATE PROCEDURE iss_getAllLicense ()
BEGIN
    SELECT LicenseID, Name, BinaryDataID, Features, FeatureDesc, DeviceCount, MaintDate, ExpDate, State, StateDesc,
        LicType, KeyString, StatNameID, LicContactInfoGUID, NewLicID, LicenseGUID
    FROM License
    ORDER BY LicenseID;
END
GO
