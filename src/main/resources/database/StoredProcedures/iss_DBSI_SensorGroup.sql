-- The "SensorGroup" database report: the groups (parent, type, state) with the number of hosts linked to each and
-- of the policies it sets.
-- Callers: console.FolderSyncToolPanel (Tools > Download system logs) through CommandBroker.downloadDatabaseLog and
-- db.DBAccessManager.executeDatabaseCommand, which writes every result set as text, CSV or HTML (text columns are
-- cast to short VARCHARs, as the text layout pads each column to its display size).
CREATE PROCEDURE iss_DBSI_SensorGroup ()
BEGIN
    SELECT g.GroupID, g.ParentGroupID, CAST(g.GroupName AS CHAR(255)) AS GroupName, g.GroupTypeID, g.GroupViewID,
           g.Deleted + 0 AS Deleted,
           (SELECT COUNT(*) FROM GroupHostLinks l WHERE l.GroupID = g.GroupID) AS Hosts,
           (SELECT COUNT(*) FROM GroupPolicy p WHERE p.GroupID = g.GroupID) AS Policies
        FROM Groups g
        ORDER BY g.GroupID;
END
GO
