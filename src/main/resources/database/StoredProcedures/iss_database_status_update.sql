-- Stores the configuration of the database and its server: server version and name, size of the database (KB).
-- Callers: iss_DBJob_Run (job "Database Configuration Manager", every minute); db.AgentHandler.forceUpdateHealthDB
CREATE PROCEDURE iss_database_status_update ()
BEGIN
    UPDATE DatabaseConfiguration
        SET ServerVersion = VERSION(), ServerName = @@hostname,
            DatabaseSizeKB = (SELECT COALESCE(SUM(DATA_LENGTH + INDEX_LENGTH), 0) DIV 1024
                                  FROM information_schema.TABLES WHERE TABLE_SCHEMA = DATABASE()),
            LastUpdated = UTC_TIMESTAMP(3);
END
GO
