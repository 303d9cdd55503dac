-- The "MaintananceLog" database report: the runs of the database jobs (DBJobHistory), the latest first.
-- Callers: console.FolderSyncToolPanel (Tools > Download system logs) through CommandBroker.downloadDatabaseLog and
-- db.DBAccessManager.executeDatabaseCommand, which writes every result set as text, CSV or HTML (text columns are
-- cast to short VARCHARs, as the text layout pads each column to its display size).
CREATE PROCEDURE iss_DBSI_MaintananceLog ()
BEGIN
    SELECT DBJobHistoryID, CAST(JobName AS CHAR(255)) AS JobName, RunStart, RunEnd,
           CAST(Outcome AS CHAR(32)) AS Outcome, CAST(Message AS CHAR(255)) AS Message
        FROM DBJobHistory
        ORDER BY DBJobHistoryID DESC;
END
GO
