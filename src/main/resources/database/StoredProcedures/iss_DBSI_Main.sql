-- The "MainReport" database report: the database (name, server, version, host, time since the server started,
-- size and table count), then each of its tables with its rows and sizes.
-- Callers: console.FolderSyncToolPanel (Tools > Download system logs) through CommandBroker.downloadDatabaseLog and
-- db.DBAccessManager.executeDatabaseCommand, which writes every result set as text, CSV or HTML (text columns are
-- cast to short VARCHARs, as the text layout pads each column to its display size).
CREATE PROCEDURE iss_DBSI_Main ()
BEGIN
    SELECT CAST(DATABASE() AS CHAR(64)) AS DatabaseName, CAST(VERSION() AS CHAR(64)) AS ServerVersion,
           CAST(@@hostname AS CHAR(255)) AS ServerHost, UTC_TIMESTAMP() AS ReportTime,
           (SELECT CAST(MAX(VARIABLE_VALUE) AS DECIMAL(20)) FROM information_schema.GLOBAL_STATUS
                WHERE VARIABLE_NAME = 'UPTIME') AS UptimeSeconds,
           (SELECT CAST(COALESCE(SUM(DATA_LENGTH + INDEX_LENGTH), 0) DIV 1024 AS DECIMAL(20))
                FROM information_schema.TABLES WHERE TABLE_SCHEMA = DATABASE()) AS SizeKB,
           (SELECT COUNT(*) FROM information_schema.TABLES WHERE TABLE_SCHEMA = DATABASE()) AS TableCount;
    SELECT CAST(TABLE_NAME AS CHAR(64)) AS TableName, CAST(TABLE_TYPE AS CHAR(32)) AS TableType, TABLE_ROWS AS TableRows,
           CAST(COALESCE(DATA_LENGTH, 0) DIV 1024 AS DECIMAL(20)) AS DataKB,
           CAST(COALESCE(INDEX_LENGTH, 0) DIV 1024 AS DECIMAL(20)) AS IndexKB
        FROM information_schema.TABLES
        WHERE TABLE_SCHEMA = DATABASE()
        ORDER BY TABLE_NAME;
END
GO
