-- The "License" database report: the licences held (device counts, maintenance and expiry dates, state), then the
-- licence statistics (limits, counts and compliance of each licensed item).
-- Callers: console.FolderSyncToolPanel (Tools > Download system logs) through CommandBroker.downloadDatabaseLog and
-- db.DBAccessManager.executeDatabaseCommand, which writes every result set as text, CSV or HTML (text columns are
-- cast to short VARCHARs, as the text layout pads each column to its display size).
CREATE PROCEDURE iss_DBSI_Licence ()
BEGIN
    SELECT LicenseID, CAST(Name AS CHAR(255)) AS Name, DeviceCount, CAST(MaintDate AS CHAR(64)) AS MaintDate,
           CAST(ExpDate AS CHAR(64)) AS ExpDate, State, CAST(StateDesc AS CHAR(255)) AS StateDesc, LicType,
           CAST(LicenseGUID AS CHAR(64)) AS LicenseGUID
        FROM License
        ORDER BY LicenseID;
    SELECT StatNameID, SiteID, CAST(LMDisplayName AS CHAR(255)) AS LMDisplayName, LicenseLimit, ProvisionedCount,
           InLicCompliance, MaintLimit, MaintCount, InMaintCompliance, CAST(StateDesc AS CHAR(255)) AS StateDesc
        FROM Statistic
        ORDER BY StatNameID, SiteID;
END
GO
