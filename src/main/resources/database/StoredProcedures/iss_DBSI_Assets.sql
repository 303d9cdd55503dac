-- The "Assets" database report: each asset with its host name, operating system, domain, criticality and the
-- number of its network interfaces.
-- Callers: console.FolderSyncToolPanel (Tools > Download system logs) through CommandBroker.downloadDatabaseLog and
-- db.DBAccessManager.executeDatabaseCommand, which writes every result set as text, CSV or HTML (text columns are
-- cast to short VARCHARs, as the text layout pads each column to its display size).
CREATE PROCEDURE iss_DBSI_Assets ()
BEGIN
    SELECT a.AssetID, CAST(a.Hostname AS CHAR(255)) AS Hostname, CAST(a.OSName AS CHAR(255)) AS OSName,
           CAST(a.OSVersion AS CHAR(255)) AS OSVersion, CAST(a.Domain AS CHAR(255)) AS Domain, a.AssetCriticality,
           CAST(COUNT(n.NetworkInterfaceID) AS INT) AS Interfaces
        FROM Asset a
        LEFT JOIN NetworkInterface n ON n.AssetID = a.AssetID
        GROUP BY a.AssetID, a.Hostname, a.OSName, a.OSVersion, a.Domain, a.AssetCriticality
        ORDER BY a.AssetID;
END
GO
