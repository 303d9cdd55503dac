-- The "EventSummary" database report: the events held, for each event type and severity: how many rows, how
-- many events they count, the first and the last.
-- Callers: console.FolderSyncToolPanel (Tools > Download system logs) through CommandBroker.downloadDatabaseLog and
-- db.DBAccessManager.executeDatabaseCommand, which writes every result set as text, CSV or HTML (text columns are
-- cast to short VARCHARs, as the text layout pads each column to its display size).
CREATE PROCEDURE iss_DBSI_EventSummary ()
BEGIN
    SELECT o.ObservanceType, CAST(t.ObservanceTypeDesc AS CHAR(255)) AS ObservanceTypeDesc,
           o.SeverityID, CAST(s.SeverityDesc AS CHAR(255)) AS SeverityDesc,
           COUNT(*) AS EventRows, CAST(SUM(COALESCE(o.ObservanceCount, 1)) AS DECIMAL(20)) AS EventCount,
           MIN(o.ObservanceTime) AS FirstEvent, MAX(o.ObservanceTime) AS LastEvent
        FROM Observances o
        LEFT JOIN ObservanceType t ON t.ObservanceType = o.ObservanceType
        LEFT JOIN Severity s ON s.SeverityID = o.SeverityID
        GROUP BY o.ObservanceType, t.ObservanceTypeDesc, o.SeverityID, s.SeverityDesc
        ORDER BY o.ObservanceType, o.SeverityID;
END
GO
