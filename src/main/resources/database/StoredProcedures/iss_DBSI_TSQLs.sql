-- The "ProceduresCreated" database report: the stored procedures and functions of the database, with when each
-- was created and last changed (the last column as text: the text layout fails on a last value longer than its
-- column, and a DATETIME reads back with ".0" past its 19 characters).
-- Callers: console.FolderSyncToolPanel (Tools > Download system logs) through CommandBroker.downloadDatabaseLog and
-- db.DBAccessManager.executeDatabaseCommand, which writes every result set as text, CSV or HTML (text columns are
-- cast to short VARCHARs, as the text layout pads each column to its display size).
CREATE PROCEDURE iss_DBSI_TSQLs ()
BEGIN
    SELECT CAST(ROUTINE_NAME AS CHAR(64)) AS RoutineName, CAST(ROUTINE_TYPE AS CHAR(16)) AS RoutineType,
           CREATED AS Created, CAST(LAST_ALTERED AS CHAR(19)) AS LastAltered
        FROM information_schema.ROUTINES
        WHERE ROUTINE_SCHEMA = DATABASE()
        ORDER BY ROUTINE_NAME;
END
GO
