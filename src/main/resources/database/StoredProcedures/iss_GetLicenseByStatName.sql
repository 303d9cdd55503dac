-- Returns the licences of a product (StatNameID), or every licence when it is NULL, in the columns of
-- db.LicenseDAO.populateLicense (LIC_*): LicenseID, Name, BinaryDataID, FeatureDesc (the product), DeviceCount,
-- MaintDate, ExpDate, State, StateDesc, LicType, KeyString, StatNameID, LicContactInfoGUID, NewLicID, LicenseGUID.
-- Callers: db.LicenseDAO.getAllLicensesByProdNameId (CommandBroker.getAllLicensesByProdNameId: the console's Agent
-- licensing, Licenses tab)
CREATE PROCEDURE iss_GetLicenseByStatName (
    IN p_StatNameID INT)
BEGIN
    SELECT LicenseID, Name, BinaryDataID, FeatureDesc, DeviceCount, MaintDate, ExpDate, State, StateDesc, LicType,
        KeyString, StatNameID, LicContactInfoGUID, NewLicID, LicenseGUID
    FROM License
    WHERE p_StatNameID IS NULL OR StatNameID = p_StatNameID
    ORDER BY LicenseID;
END
GO
