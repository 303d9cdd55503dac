-- Returns the licence statistics of a site (0: this site), in the columns of db.LicenseDAO.populateLicenseStats.
-- Callers: db.LicenseDAO.getLicenseStats, getAllLicenseStats (sensor controller: licences loaded at start)
CREATE PROCEDURE iss_getLicStats (
    IN p_SiteID INT)
BEGIN
    SELECT StatNameID, LMDisplayName, LimitUpdated, CountUpdated, LicenseLimit, InLicCompliance, ProvisionedCount,
        MaintLimit, MaintCount, InMaintCompliance, LicStartDate, MaintStartDate, Expired30Day, MaintExpired30Day,
        Expired60Day, MaintExpired60Day, Expired90Day, MaintExpired90Day, StateDesc, Mode, Phase, LMName
    FROM Statistic
    WHERE SiteID = p_SiteID
    ORDER BY StatNameID;
END
GO
