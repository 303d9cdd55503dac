-- The "LoginsAndProcesses" database report: the sessions of the database server, each with its login, host,
-- database, command, time in it, state and statement.
-- Callers: console.FolderSyncToolPanel (Tools > Download system logs) through CommandBroker.downloadDatabaseLog and
-- db.DBAccessManager.executeDatabaseCommand, which writes every result set as text, CSV or HTML (text columns are
-- cast to short VARCHARs, as the text layout pads each column to its display size).
CREATE PROCEDURE iss_DBSI_LoginSPID ()
BEGIN
    SELECT p.ID AS SessionID, CAST(p.USER AS CHAR(128)) AS Login, CAST(p.HOST AS CHAR(255)) AS Host,
           CAST(p.DB AS CHAR(64)) AS DatabaseName, CAST(p.COMMAND AS CHAR(32)) AS Command, p.TIME AS Seconds,
           CAST(p.STATE AS CHAR(64)) AS State, CAST(p.INFO AS CHAR(255)) AS Statement
        FROM information_schema.PROCESSLIST p
        ORDER BY p.ID;
END
GO
