-- The "Desktop" database report: the desktop agent licences (their agent and device counts, dates and state),
-- then the desktop agent versions held for download.
-- Callers: console.FolderSyncToolPanel (Tools > Download system logs) through CommandBroker.downloadDatabaseLog and
-- db.DBAccessManager.executeDatabaseCommand, which writes every result set as text, CSV or HTML (text columns are
-- cast to short VARCHARs, as the text layout pads each column to its display size).
CREATE PROCEDURE iss_DBSI_Desktop ()
BEGIN
    SELECT DesktopLicenseID, CAST(Name AS CHAR(255)) AS Name, AgentCount, DeviceCount,
           CAST(MaintDate AS CHAR(64)) AS MaintDate, CAST(ExpDate AS CHAR(64)) AS ExpDate, State,
           CAST(StateDesc AS CHAR(255)) AS StateDesc, LicType
        FROM DesktopLicense
        ORDER BY DesktopLicenseID;
    SELECT RoleID, CAST(Version AS CHAR(255)) AS Version, CAST(COALESCE(LENGTH(Readme), 0) AS INT) AS ReadmeBytes
        FROM DesktopVersionFile
        ORDER BY RoleID, Version;
END
GO
