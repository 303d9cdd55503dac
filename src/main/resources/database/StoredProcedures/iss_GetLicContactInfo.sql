-- Returns the licence contacts of the licences of a product (StatNameID), or every contact when it is NULL, in the
-- columns of db.LicenseDAO.populateContacts.
-- Callers: db.LicenseDAO.getContactInfos (type 33), getAllContactInfos (sensor controller: licences loaded at start)
CREATE PROCEDURE iss_GetLicContactInfo (
    IN p_StatNameID INT)
BEGIN
    SELECT ci.LicContactInfoGUID, ci.Name, ci.Title, ci.CompanyName, ci.Address1, ci.Address2, ci.City, ci.State,
        ci.PostCode, ci.Country, ci.Email, ci.LastModifiedAt
    FROM LicContactInfo ci
    WHERE p_StatNameID IS NULL
        OR ci.LicContactInfoGUID IN (SELECT LicContactInfoGUID FROM License WHERE StatNameID = p_StatNameID)
    ORDER BY ci.Name;
END
GO
