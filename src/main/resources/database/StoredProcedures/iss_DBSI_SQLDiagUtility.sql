-- The "SQLDiagnostics" database report: what a SQL Server diagnostics utility collects stands here in the
-- database server's settings (its global variables), then its status counters.
-- Callers: console.FolderSyncToolPanel (Tools > Download system logs) through CommandBroker.downloadDatabaseLog and
-- db.DBAccessManager.executeDatabaseCommand, which writes every result set as text, CSV or HTML (text columns are
-- cast to short VARCHARs, as the text layout pads each column to its display size).
CREATE PROCEDURE iss_DBSI_SQLDiagUtility ()
BEGIN
    SELECT CAST(VARIABLE_NAME AS CHAR(64)) AS Variable, CAST(VARIABLE_VALUE AS CHAR(255)) AS Value
        FROM information_schema.GLOBAL_VARIABLES
        ORDER BY VARIABLE_NAME;
    SELECT CAST(VARIABLE_NAME AS CHAR(64)) AS StatusVariable, CAST(VARIABLE_VALUE AS CHAR(255)) AS Value
        FROM information_schema.GLOBAL_STATUS
        ORDER BY VARIABLE_NAME;
END
GO
