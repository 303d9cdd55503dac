-- The "SensorDetail" database report: the components (agents and sensors): role, name, version, status, XPU,
-- last heartbeat, address.
-- Callers: console.FolderSyncToolPanel (Tools > Download system logs) through CommandBroker.downloadDatabaseLog and
-- db.DBAccessManager.executeDatabaseCommand, which writes every result set as text, CSV or HTML (text columns are
-- cast to short VARCHARs, as the text layout pads each column to its display size).
CREATE PROCEDURE iss_DBSI_SensorDetail ()
BEGIN
    SELECT c.ComponentID, c.RoleID, CAST(c.sensorName AS CHAR(255)) AS SensorName, CAST(c.version AS CHAR(64)) AS Version,
           c.status AS Status, CAST(c.stateDescription AS CHAR(255)) AS StateDescription,
           CAST(c.LastInstalledXPU AS CHAR(255)) AS LastInstalledXPU, c.lastHeartbeat AS LastHeartbeat,
           CAST(COALESCE(n.IPV4Address, n.HostNameResolved) AS CHAR(255)) AS Address, c.Deleted + 0 AS Deleted
        FROM Component c
        LEFT JOIN NetworkInterface n ON n.NetworkInterfaceID = c.NetworkInterfaceID
        ORDER BY c.ComponentID;
END
GO
