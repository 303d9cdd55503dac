-- Returns the licence contact of a licence, in the columns of db.LicenseDAO.populateContacts.
-- Callers: db.LicenseDAO.getContactInfos (type 12; LicenseDataStoreDbImpl.getLicenseContactInfo)
CREATE PROCEDURE iss_GetLicContactInfoBylicId (
    IN p_LicenseID INT)
BEGIN
    SELECT ci.LicContactInfoGUID, ci.Name, ci.Title, ci.CompanyName, ci.Address1, ci.Address2, ci.City, ci.State,
        ci.PostCode, ci.Country, ci.Email, ci.LastModifiedAt
    FROM LicContactInfo ci
    WHERE ci.LicContactInfoGUID IN (SELECT LicContactInfoGUID FROM License WHERE LicenseID = p_LicenseID)
    ORDER BY ci.Name;
END
GO
