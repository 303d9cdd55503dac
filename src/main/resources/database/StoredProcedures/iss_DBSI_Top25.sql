-- The "Top25Events" database report: the 25 most frequent events (by the events their rows count), each with its
-- security check, number of rows and first and last time.
-- Callers: console.FolderSyncToolPanel (Tools > Download system logs) through CommandBroker.downloadDatabaseLog and
-- db.DBAccessManager.executeDatabaseCommand, which writes every result set as text, CSV or HTML (text columns are
-- cast to short VARCHARs, as the text layout pads each column to its display size).
CREATE PROCEDURE iss_DBSI_Top25 ()
BEGIN
    SELECT o.SecChkID, CAST(s.TagName AS CHAR(255)) AS TagName,
           CAST(SUM(COALESCE(o.ObservanceCount, 1)) AS DECIMAL(20)) AS EventCount, COUNT(*) AS EventRows,
           MIN(o.ObservanceTime) AS FirstEvent, MAX(o.ObservanceTime) AS LastEvent
        FROM Observances o
        LEFT JOIN SecurityChecks s ON s.SecChkID = o.SecChkID
        GROUP BY o.SecChkID, s.TagName
        ORDER BY EventCount DESC, o.SecChkID
        LIMIT 25;
END
GO
