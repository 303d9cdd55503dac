-- The "SQLAgent" database report. The database jobs that a SQL Server Agent ran are run here by the application
-- server: the agent status that DatabaseConfiguration stores with the server's event scheduler setting, then each
-- database job (DBJobHistory) with its runs, failures and last run.
-- Callers: console.FolderSyncToolPanel (Tools > Download system logs) through CommandBroker.downloadDatabaseLog and
-- db.DBAccessManager.executeDatabaseCommand, which writes every result set as text, CSV or HTML (text columns are
-- cast to short VARCHARs, as the text layout pads each column to its display size).
CREATE PROCEDURE iss_DBSI_SQLAgent ()
BEGIN
    SELECT CAST((SELECT MAX(SQLAgentStatus) FROM DatabaseConfiguration) AS CHAR(64)) AS SQLAgentStatus,
           CAST(@@event_scheduler AS CHAR(16)) AS EventScheduler;
    SELECT CAST(JobName AS CHAR(255)) AS JobName, COUNT(*) AS Runs,
           CAST(SUM(CASE WHEN Outcome = 'Failed' THEN 1 ELSE 0 END) AS DECIMAL(20)) AS Failures,
           MAX(RunStart) AS LastRunStart,
           CAST((SELECT l.Outcome FROM DBJobHistory l WHERE l.JobName = h.JobName
                     ORDER BY l.DBJobHistoryID DESC LIMIT 1) AS CHAR(32)) AS LastOutcome
        FROM DBJobHistory h
        GROUP BY JobName
        ORDER BY JobName;
END
GO
