-- Takes the nightly snapshot of the database server information (the sizes of the tables, as the hourly one) and
-- keeps of the hourly snapshots older than a day only the nightly ones.
-- Callers: iss_DBJob_Run (job "Nightly DBServerInfo Data", 04:00)
CREATE PROCEDURE iss_DBSI_PrepareData_Update_Nightly ()
BEGIN
    INSERT INTO DBSITableSize (SnapshotTime, TableName, TableRows, DataKB, IndexKB, Nightly)
        SELECT UTC_TIMESTAMP(3), TABLE_NAME, TABLE_ROWS, DATA_LENGTH DIV 1024, INDEX_LENGTH DIV 1024, 1
            FROM information_schema.TABLES WHERE TABLE_SCHEMA = DATABASE() AND TABLE_TYPE = 'BASE TABLE';
    DELETE FROM DBSITableSize WHERE Nightly = 0 AND SnapshotTime < UTC_TIMESTAMP(3) - INTERVAL 1 DAY;
END
GO
