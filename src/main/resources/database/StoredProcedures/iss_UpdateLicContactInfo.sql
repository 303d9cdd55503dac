-- Adds a licence contact (as the licence manager reports it), or updates the one of the same GUID.
-- Callers: db.LicenseDAO.addUpdateContactInfo (sensor controller: LicenseManager.resyncLicense)
CREATE PROCEDURE iss_UpdateLicContactInfo (
    IN p_LicContactInfoGUID VARCHAR(64),
    IN p_Name VARCHAR(255),
    IN p_Title VARCHAR(255),
    IN p_CompanyName VARCHAR(255),
    IN p_Address1 VARCHAR(255),
    IN p_Address2 VARCHAR(255),
    IN p_City VARCHAR(255),
    IN p_State VARCHAR(255),
    IN p_PostCode VARCHAR(64),
    IN p_Country VARCHAR(255),
    IN p_Email VARCHAR(255),
    IN p_LastModifiedAt VARCHAR(64))
BEGIN
    INSERT INTO LicContactInfo (LicContactInfoGUID, Name, Title, CompanyName, Address1, Address2, City, State,
            PostCode, Country, Email, LastModifiedAt)
        VALUES (p_LicContactInfoGUID, p_Name, p_Title, p_CompanyName, p_Address1, p_Address2, p_City, p_State,
            p_PostCode, p_Country, p_Email, COALESCE(CAST(p_LastModifiedAt AS DATETIME(3)), UTC_TIMESTAMP(3)))
        ON DUPLICATE KEY UPDATE Name = p_Name, Title = p_Title, CompanyName = p_CompanyName, Address1 = p_Address1,
            Address2 = p_Address2, City = p_City, State = p_State, PostCode = p_PostCode, Country = p_Country,
            Email = p_Email, LastModifiedAt = COALESCE(CAST(p_LastModifiedAt AS DATETIME(3)), UTC_TIMESTAMP(3));
END
GO
